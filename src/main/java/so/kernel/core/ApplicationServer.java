package so.kernel.core;

import java.util.List;
import java.util.function.Consumer;

import javax.naming.directory.Attributes;

import so.kernel.core.events.NotifyEvent;
import so.kernel.core.exceptions.ServerRuleException;

/**
 * What the client asks of the application server, for the signed-in user. Documents cross it as
 * copies.
 */
public interface ApplicationServer {

	/** The signed-in user's login. */
	String getUser();

	/**
	 * Starts the operation on a document of the class: "New" gives an empty document, the others
	 * the stored one the keys name (its "ID"). The document has its operation and transaction set.
	 */
	Document startOperation(String documentClass, String operation, DataSet keys) throws ServerRuleException;

	/** Carries out the operation started on the document: stores it, or deletes it for "Uninstall". */
	Document commit(Document document) throws ServerRuleException;

	/** The document class of the binder's documents, or null. */
	String getDocumentClass(String binderName);

	/** The binder storing documents of the class, or null. */
	String getBinderName(String documentClass);

	/** The library: a dataset of the BinderShortcuts the signed-in user sees. */
	DataSet getLibrary();

	/** One row per stored document of the class, each holding the document's "ID" and datasets. */
	List<DataSet> find(String documentClass);

	TransactionEvent applyMiddleEvent(String binderName, int eventId, DataSet request);

	/** Does the signed-in user's role give the flag for the operation of the binder. */
	boolean accessedRole(String binderName, String operation, int flag);

	/** May the signed-in user run the operation id on the shortcut. */
	boolean checkAccessRight(Integer shortcutId, int operationId);

	/** The ids of the library shortcuts to documents of the binder. */
	List<Integer> getAllShortcutIds(String binderName);

	/** A directory entry, such as "bu:/action=\"getAllBUs\"". */
	Attributes lookup(String name);

	/** Receives the server's notices. */
	void addNotifyListener(Consumer<NotifyEvent> listener);

	/** Does the binder open the signed-in user's own document, with no finder. */
	default boolean isOwnDocumentBinder(String binderName) {
		// false unless a server overrides it, so every binder uses a finder.
		return false;
	}

	/** Is the password the signed-in user's. */
	default boolean checkPassword(String password) {
		// false unless a server overrides it, so every password is refused.
		return false;
	}
}
