package so.kernel.services.binder.client.rules;

import javax.swing.SwingUtilities;

import so.kernel.client.ClientBinder;
import so.kernel.core.AsynchronousRule;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.exceptions.ServerRuleException;
import so.kernel.services.binder.D_Binder;

/**
 * Loads the binder's operations and the roles from the server into the document's references,
 * off the EDT, then fires 2031 on the document. A load that ends after one of the rule's wait
 * events (the document closed) is dropped.
 */
public class R_LoadBindOp extends AsynchronousRule {

	private final D_Binder doc;

	public R_LoadBindOp(D_Binder doc) {
		this.doc = doc;
	}

	@Override
	protected void perform(KernelEvent event) {
		DataSet keys = new DataSet("keys");
		// The keys name the binder already open, by its instanceId.
		keys.addData(new DataField("ID", doc.ds("keys").de("instanceId").getContent()));
		final Document loaded;
		try {
			loaded = ClientBinder.getServer().startOperation(D_Binder.class.getName(), "View", keys);
		} catch (ServerRuleException e) {
			SwingUtilities.invokeLater(() -> doc.fire(new KernelEvent(doc, 2031)));
			return;
		}
		SwingUtilities.invokeLater(() -> {
			// Checked on the EDT: a document that stopped waiting, for instance because it closed,
			// keeps its references.
			if (!isWaiting())
				return;
			// The references take the loaded document's objects; they are not copied.
			doc.getRefBinderOperations().setReferenceObject(((D_Binder) loaded).getRefBinderOperations().getReferenceObject());
			doc.getRefBinderRoles().setReferenceObject(((D_Binder) loaded).getRefBinderRoles().getReferenceObject());
			doc.fire(new KernelEvent(doc, 2031));
		});
	}
}
