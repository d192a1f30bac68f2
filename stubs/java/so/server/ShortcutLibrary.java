/*
 * Part of the application server's stand-in: the library's shortcuts as D_Shortcut documents, the
 * library middle events and the notices sent after a shortcut changes.
 */
package so.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import so.kernel.core.BinderShortcut;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.TransactionEvent;
import so.kernel.core.exceptions.ServerRuleException;
import so.kernel.services.shortcut.D_Shortcut;
import so.util.SerializeUtilities;

/**
 * The server's library is its list of BinderShortcuts; a D_Shortcut document is one of them seen
 * as a document whose instance id is the shortcut id. Works under the server's lock.
 */
class ShortcutLibrary {

	static final String CLASS = D_Shortcut.class.getName();

	private final InProcessServer server;
	private final List<BinderShortcut> library;
	private int lastId;

	ShortcutLibrary(InProcessServer server, List<BinderShortcut> library) {
		this.server = server;
		this.library = library;
	}

	boolean serves(String documentClass) {
		return CLASS.equals(documentClass);
	}

	private BinderShortcut find(int id) {
		for (BinderShortcut bs : library)
			if (bs.getShortcutId() == id)
				return bs;
		return null;
	}

	/** The shortcut as a document, or null when there is none of that id. */
	D_Shortcut document(int id) {
		BinderShortcut bs = find(id);
		if (bs == null)
			return null;
		D_Shortcut d = new D_Shortcut();
		d.ds("keys").de("instanceId").tryToSetOriginalContent(id);
		d.ds("SYS").de("BINDERNAME").tryToSetOriginalContent(bs.getBinderName());
		d.ds("SYS").de("PFOLDER").tryToSetOriginalContent(bs.getParentFolderId());
		d.ds("SYS").de("FOLDER").tryToSetOriginalContent(bs.isFolder());
		d.ds("VS").de("DESC").tryToSetOriginalContent(bs.getDescription());
		d.ds("VS").de("ICON").tryToSetOriginalContent(bs.getIcon());
		d.ds("VS").de("SKIN").tryToSetOriginalContent(bs.getSkin());
		d.de("TRAN").tryToSetOriginalContent(new HashMap<Locale, String>(bs.getTranslations()));
		return d;
	}

	List<DataSet> find() {
		List<DataSet> rows = new ArrayList<DataSet>();
		for (BinderShortcut bs : library)
			rows.add(document(bs.getShortcutId()));
		return rows;
	}

	/**
	 * Stores the document as a shortcut (a new one when it has no id yet), or deletes it under
	 * "Uninstall", then tells every library window.
	 */
	@SuppressWarnings("unchecked")
	Document commit(Document doc) throws ServerRuleException {
		Integer id = InProcessServer.instanceId(doc);
		BinderShortcut old = id == null ? null : find(id);
		if (id != null && old == null)
			throw InProcessServer.error("No shortcut " + id + ".");
		String op = doc.getStartedOperation() == null ? null : doc.getStartedOperation().getName();
		if ("Uninstall".equals(op)) {
			if (old == null)
				throw InProcessServer.error("No shortcut was named.");
			for (BinderShortcut bs : library)
				if (bs.getParentFolderId() == id)
					throw InProcessServer.error("The folder " + old.getDescription() + " is not empty.");
			library.remove(old);
			notice("delBS", id);
			return doc;
		}
		DataSet sys = doc.ds("SYS"), vs = doc.ds("VS");
		boolean folder = sys.de("FOLDER").getBoolean();
		String binder = folder ? null : text(sys.de("BINDERNAME"));
		int parent = sys.de("PFOLDER") == null ? 0 : sys.de("PFOLDER").getInt(0);
		String desc = text(vs.de("DESC"));
		if (desc == null)
			throw InProcessServer.error("A shortcut needs a description.");
		InProcessServer.BinderEntry entry = binder == null ? null : server.getBinder(binder);
		if (!folder && (entry == null || entry.operations().isEmpty()))
			throw InProcessServer.error("A shortcut needs a binder.");
		refuseFolder(parent, old);
		String operation = folder ? null
				: old != null && binder.equals(old.getBinderName()) ? old.getOperation() : entry.operations().get(0);
		if (id == null) {
			id = nextId();
			doc.ds("keys").de("instanceId").tryToSetOriginalContent(id);
		}
		BinderShortcut bs = new BinderShortcut(id, parent, folder, desc, binder, operation);
		bs.setIcon(text(vs.de("ICON")));
		bs.setSkin(text(vs.de("SKIN")));
		Object tran = doc.de("TRAN") == null ? null : doc.de("TRAN").getContent();
		if (tran instanceof Map)
			bs.setTranslations((Map<Locale, String>) tran);
		if (old == null) {
			library.add(bs);
			notice("insBS", id);
		} else {
			library.set(library.indexOf(old), bs);
			notice("updBS", id);
		}
		return SerializeUtilities.copy(doc);
	}

	/** Middle events 1044 to 1047 of a library binder. */
	TransactionEvent middleEvent(int eventId, DataSet request) {
		DataSet result = new DataSet();
		if (eventId == 1044) {
			result.tryToSetContent(server.getBinderName(CLASS));
		} else if (eventId == 1045) {
			BinderShortcut bs = request.getContent() instanceof Integer ? find((Integer) request.getContent()) : null;
			if (bs != null)
				result.addData((BinderShortcut) bs.clone());
		} else {
			try {
				moveOrCopy(eventId == 1047, request);
			} catch (ServerRuleException e) {
				return new TransactionEvent(null, e);
			}
			result.tryToSetContent(Boolean.TRUE);
		}
		return new TransactionEvent(result, null);
	}

	/** Moves or copies the request's BS into the folder PRN_ID (0 for the root). */
	private void moveOrCopy(boolean move, DataSet request) throws ServerRuleException {
		Object sent = request.de("BS") == null ? null : request.de("BS").getContent();
		BinderShortcut bs = sent instanceof BinderShortcut ? find(((BinderShortcut) sent).getShortcutId()) : null;
		if (bs == null)
			throw InProcessServer.error("No such shortcut.");
		int target = request.de("PRN_ID") == null ? 0 : request.de("PRN_ID").getInt(0);
		refuseFolder(target, bs);
		if (move) {
			bs.setParentFolderId(target);
			notice("moveBS", bs.getShortcutId());
		} else
			copy(bs, target);
	}

	/** Copies the shortcut into the folder, a folder with everything in it. */
	private void copy(BinderShortcut bs, int target) {
		BinderShortcut c = new BinderShortcut(nextId(), target, bs.isFolder(), bs.getDescription(), bs.getBinderName(),
				bs.getOperation());
		c.setIcon(bs.getIcon());
		c.setSkin(bs.getSkin());
		c.setTranslations(bs.getTranslations());
		library.add(c);
		notice("insBS", c.getShortcutId());
		for (BinderShortcut child : new ArrayList<BinderShortcut>(library))
			if (child.getParentFolderId() == bs.getShortcutId() && child != c)
				copy(child, c.getShortcutId());
	}

	/** Refuses a parent that is no folder, or that is the shortcut itself or under it. */
	private void refuseFolder(int parent, BinderShortcut bs) throws ServerRuleException {
		for (int c = parent; c != 0;) {
			BinderShortcut f = find(c);
			if (f == null || !f.isFolder())
				throw InProcessServer.error("No folder " + c + ".");
			if (bs != null && c == bs.getShortcutId())
				throw InProcessServer.error(bs.getDescription() + " cannot go under itself.");
			c = f.getParentFolderId();
		}
	}

	private int nextId() {
		for (BinderShortcut bs : library)
			lastId = Math.max(lastId, bs.getShortcutId());
		return ++lastId;
	}

	private static String text(DataField df) {
		Object v = df == null ? null : df.getContent();
		return v == null || v.toString().trim().isEmpty() ? null : v.toString().trim();
	}

	/** Tells every library window which shortcut changed. */
	private void notice(String kind, int id) {
		DataSet data = new DataSet();
		data.tryToSetContent(server.getBinderName(CLASS));
		data.addData(new DataField("ID", id));
		server.notify(kind, data);
	}
}
