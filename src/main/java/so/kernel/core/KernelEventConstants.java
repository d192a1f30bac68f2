package so.kernel.core;

/**
 * The ids of the events the kernel fires.
 */
public interface KernelEventConstants {

	/** A field's value was changed by the user through its control. */
	int VALUE_CHANGED = 17;
	/** A field's or sub-dataset's content was set; rules check it. */
	int DATA_VERIFY = 19;
	/** Fired by pages to apply an initial state. */
	int INITIAL_STATE = 20;
	/** A field's content was set as the stored one. */
	int DATA_LOADED = 21;
	/** On the document, before it is verified and sent on commit. */
	int BEFORE_COMMIT = 49;
	/** On the document, after the server accepted the operation. */
	int OPERATION_DONE = 82;
	/** On each row of a finder's result. */
	int FINDER_ROW = 98;
	/** On a field's attached finder, before its dialog opens. */
	int PREPARE_ATTACHED_FINDER = 99;
	/** On the document, after an operation started on it. */
	int OPERATION_STARTED = 1046;
	/** On the document, after its content was (re)loaded. */
	int DOCUMENT_LOADED = 1047;
	/** On a sub-dataset whose rows were added or removed, and its parents. */
	int ROWS_CHANGED = 1048;
	/** On the document, to close its window. */
	int DO_CLOSE = 1049;
	/** On the document, after its window closed. */
	int DOCUMENT_CLOSED = 1050;
	/** Server notices. */
	int NOTIFY = 5;
}
