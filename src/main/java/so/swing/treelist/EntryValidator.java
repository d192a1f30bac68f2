package so.swing.treelist;

/** Decides whether a typed text may be added as an entry of a {@link TreeList} node. */
public interface EntryValidator {
	/**
	 * Called with the trimmed, non-empty text; false makes the add beep.
	 */
	boolean isValid(String entry);
}
