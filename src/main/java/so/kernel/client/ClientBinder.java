/*
 * Forwards a client's operations on one document class to the application server held in a static
 * field shared by all binders. setServer must run before startOperation, commit or find, because
 * each of them calls that field directly. The binder name is only stored and returned.
 */
package so.kernel.client;

import java.util.List;

import so.kernel.core.ApplicationServer;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.exceptions.ServerRuleException;

/**
 * The client's handle on a binder of the application server.
 */
public class ClientBinder {

	/**
	 * Shared by every ClientBinder, so setServer switches the server for all of them at once.
	 */
	private static ApplicationServer server;

	private final String binderName;
	private final String documentClass;

	public ClientBinder(String binderName, String documentClass) {
		this.binderName = binderName;
		this.documentClass = documentClass;
	}

	/** The server the client is connected to. */
	public static ApplicationServer getServer() {
		return server;
	}

	public static void setServer(ApplicationServer applicationServer) {
		server = applicationServer;
	}

	public String getBinderName() {
		return binderName;
	}

	public String getDocumentClass() {
		return documentClass;
	}

	public Document startOperation(String operation, DataSet keys) throws ServerRuleException {
		return server.startOperation(documentClass, operation, keys);
	}

	public Document commit(Document doc) throws ServerRuleException {
		return server.commit(doc);
	}

	public List<DataSet> find() {
		return server.find(documentClass);
	}
}
