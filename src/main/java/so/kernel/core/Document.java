package so.kernel.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A document: the root dataset an operation works on, with its reference tables.
 */
public class Document extends DataSet {

	private static final long serialVersionUID = 1L;

	private final Map<String, DefaultReferenceModel> refs = new HashMap<String, DefaultReferenceModel>();
	private AbstractOperation startedOperation;
	private Transaction transaction;

	/** Every document has its stored id at keys/instanceId; null until it is stored. */
	public Document() {
		// Built in the constructor, so every document, subclasses too, has keys as its first
		// child.
		DataSet keys = new DataSet("keys");
		keys.addData(new DataField("instanceId"));
		addData(keys);
	}

	/** The reference table of that name, or null. */
	public DefaultReferenceModel ref(String name) {
		return refs.get(name);
	}

	public void setRef(String name, DefaultReferenceModel model) {
		// One table per name; setting a name again replaces that table.
		refs.put(name, model);
	}

	/** The operation started on this document, or null. */
	public AbstractOperation getStartedOperation() {
		return startedOperation;
	}

	public void setStartedOperation(AbstractOperation operation) {
		this.startedOperation = operation;
	}

	public Transaction getTransaction() {
		return transaction;
	}

	public void setTransaction(Transaction transaction) {
		this.transaction = transaction;
	}

	/** The messages of the errors standing on this document's nodes. */
	public List<String> getErrors() {
		List<String> rval = new ArrayList<String>();
		collectErrors(this, rval);
		return rval;
	}

	private static void collectErrors(Data d, List<String> out) {
		String msg = d.getErrorMessage();
		// A message standing on several nodes is listed once. Order is depth first from the root.
		if (msg != null && !out.contains(msg))
			out.add(msg);
		if (d instanceof DataSet)
			for (Data c : ((DataSet) d).getChildren())
				collectErrors(c, out);
	}
}
