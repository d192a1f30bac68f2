package so.kernel.client;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import so.kernel.core.AbstractOperation;
import so.kernel.core.ApplicationServer;
import so.kernel.core.AttachedFinderInfo;
import so.kernel.core.BinderShortcut;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.FinderInfo;
import so.kernel.core.Folder;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.OperationClass;
import so.kernel.core.events.DataChangedEvent;
import so.kernel.core.events.PrepareAttachedFinderEvent;
import so.kernel.core.exceptions.ServerRuleException;
import so.swing.KOptionPane;

/**
 * Opens library shortcuts: starts the operation on the server, for a stored document picked in
 * the finder where the operation needs one, and shows the document in its visual document
 * pkg.client.VD_X.
 */
public class VisualBinderManager {

	/**
	 * Opens the shortcut's binder under the operation; null when nothing opens. "Uninstall"
	 * deletes the picked document after a confirmation. May be called off the EDT.
	 */
	public static VisualBinder startUserTransactionVisualBinder(BinderShortcut shortcut, AbstractOperation operation) {
		final ApplicationServer server = ClientBinder.getServer();
		// A null document class marks a library binder. It opens only if the shortcut names a
		// skin.
		String docClass = server.getDocumentClass(shortcut.getBinderName());
		// a binder without documents is a library, shown by the shortcut's skin
		if (docClass == null)
			return shortcut.getSkin() == null ? null : onEdt(() -> showFolder(shortcut));
		final ClientBinder binder = new ClientBinder(shortcut.getBinderName(), docClass);
		final String op = operation.getName();
		// Keys come only from an OperationClass; other operations leave the document to be picked.
		DataSet keys = operation instanceof OperationClass ? ((OperationClass) operation).getKeys() : null;
		// The finder is asked only when there are no keys, the operation is not "New" and the
		// binder is not an own-document binder.
		if (keys == null && !"New".equals(op) && !server.isOwnDocumentBinder(shortcut.getBinderName())) {
			final FinderInfo finder = new FinderInfo(docClass);
			// The finder dialog must run on the EDT, since this method may run on a worker thread.
			DataSet row = onEdt(() -> FinderDialog.choose(DesktopMain.sharedInstance(), finder.filter(binder.find())));
			// A cancelled finder opens nothing.
			if (row == null)
				return null;
			keys = new DataSet("keys");
			// The picked row's keys/instanceId becomes the "ID" key of the operation.
			keys.addData(new DataField("ID", row.ds("keys").de("instanceId").getContent()));
		}
		try {
			// The server call runs on the calling thread, which is the worker when called from the
			// library.
			final Document doc = binder.startOperation(op, keys);
			if ("Uninstall".equals(op))
				return onEdt(() -> {
					if (KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), lng("Delete the document?"), lng("Delete"),
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
						try {
							binder.commit(doc);
						} catch (ServerRuleException e) {
							new ServerErrorMessenger().showErrors(e);
						}
					return null;
				});
			return onEdt(() -> show(doc, binder, shortcut.getSkin()));
		} catch (ServerRuleException e) {
			// The error dialog goes to the EDT; onEdt wraps any other failure, such as a
			// reflection error in show, in IllegalStateException.
			onEdt(() -> {
				new ServerErrorMessenger().showErrors(e);
				return null;
			});
			return null;
		}
	}

	/** Shows the document in the skin when it is a visual document class, else in pkg.client.VD_X. */
	private static KVisualDocument show(Document doc, ClientBinder binder, String skin) throws ReflectiveOperationException {
		String name = doc.getClass().getName();
		int dot = name.lastIndexOf('.');
		// For document class pkg.Order this loads pkg.client.VOrder. That class must exist even
		// when a skin is used, or ClassNotFoundException is thrown.
		Class<?> vdClass = Class.forName(name.substring(0, dot) + ".client.V" + name.substring(dot + 1));
		// A skin that is not a KVisualDocument class is ignored; a skin naming no loadable class
		// throws.
		if (skin != null && KVisualDocument.class.isAssignableFrom(Class.forName(skin)))
			vdClass = Class.forName(skin);
		// The visual document class needs an accessible no-argument constructor.
		KVisualDocument vd = (KVisualDocument) vdClass.getDeclaredConstructor().newInstance();
		vd.open(doc, binder);
		return place(vd);
	}

	/** Shows the library binder of the shortcut in its skin, a VisualTemplatesFolder class. */
	private static VisualTemplatesFolder showFolder(BinderShortcut shortcut) throws ReflectiveOperationException {
		VisualTemplatesFolder vf = (VisualTemplatesFolder) Class.forName(shortcut.getSkin()).getDeclaredConstructor()
				.newInstance();
		Folder folder = new Folder(shortcut.getBinderName(), ClientBinder.getServer());
		folder.setParentShortcut(shortcut);
		vf.setBinder(folder, null);
		return place(vf);
	}

	private static <V extends VisualBinder> V place(V vd) {
		DesktopMain.sharedInstance().getDesktop().add(vd);
		// sized again on the desktop, where tables in scroll panes get their headers
		if (vd instanceof KVisualDocument)
			vd.pack();
		vd.setVisible(true);
		try {
			// A vetoed selection is ignored.
			vd.setSelected(true);
		} catch (java.beans.PropertyVetoException e) {
			// stays unselected
		}
		return vd;
	}

	/**
	 * Opens the field's attached finder: fires PrepareAttachedFinderEvent on it, lists the rows
	 * its rules leave, and puts the picked row's value into the field as a user change.
	 */
	public static void openAttachedFinder(Component parent, DataField field) {
		AttachedFinderInfo afi = field.getAttachedFinder();
		FinderInfo finder = new FinderInfo(afi.getDocumentClass());
		// The event is fired before filtering, so that the field's rules can set the finder's
		// filters.
		afi.fire(new PrepareAttachedFinderEvent(afi, field.getDocument(), finder));
		// The server search runs on the calling thread, which is the EDT when opened by F4 or a
		// double-click.
		List<DataSet> rows = finder.filter(ClientBinder.getServer().find(afi.getDocumentClass()));
		DataSet row = FinderDialog.choose(parent, rows);
		if (row == null)
			return;
		// A column path written with slashes is read with dots: "keys/instanceId" becomes
		// "keys.instanceId".
		Data value = row.getData(afi.getColumn().replace('/', '.'));
		// A row without that column sets the field to null.
		field.tryToSetContent(value == null ? null : value.getContent());
		// VALUE_CHANGED is fired after the content is set, so rules see the new value.
		field.fire(new DataChangedEvent(field, KernelEventConstants.VALUE_CHANGED));
	}

	private interface EdtTask<T> {
		T run() throws Exception;
	}

	/** Runs the task on the EDT and returns its result. */
	private static <T> T onEdt(EdtTask<T> task) {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		Runnable r = () -> {
			try {
				result.set(task.run());
			} catch (Exception e) {
				failure.set(e);
			}
		};
		// On the EDT the task runs inline, because invokeAndWait throws an Error when called from
		// the EDT.
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (InterruptedException | InvocationTargetException e) {
				throw new IllegalStateException(e);
			}
		// A task's exception is rethrown on the caller's thread, wrapped in IllegalStateException.
		if (failure.get() != null)
			throw new IllegalStateException(failure.get());
		return result.get();
	}

	private static String lng(String key) {
		return so.i18n.IntlObj.createMessage("Kernel", key);
	}
}
