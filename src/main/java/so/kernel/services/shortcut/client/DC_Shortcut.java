package so.kernel.services.shortcut.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.events.DataChangedEvent;
import so.kernel.services.shortcut.D_Shortcut;

public class DC_Shortcut extends ClientDocument {

	protected void initRules(final D_Shortcut doc) {
		// the disabled state of a folder's fields does not travel with the document
		if (doc.isFolder())
			doc.setFolderMode();
		// 2025 comes from the skin class button.
		doc.addRule(new SkinChooserRule(), 2025);
		// the loaded description reaches the window title once the pages are bound
		final DataField desc = doc.ds("VS").de("DESC");
		doc.addRule(e -> desc.fire(new DataChangedEvent(desc, KernelEventConstants.DATA_LOADED)),
				KernelEventConstants.OPERATION_STARTED);
		// Once the operation is done the window closes itself.
		doc.addRule(e -> doc.fire(new KernelEvent(doc, KernelEventConstants.DO_CLOSE)),
				KernelEventConstants.OPERATION_DONE);
	}
}
