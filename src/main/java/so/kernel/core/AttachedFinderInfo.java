package so.kernel.core;

/**
 * A finder attached to a field: searches the stored documents of a class and puts the chosen
 * row's value at the column path into the field. Rules registered on it with id 99 run before
 * each search.
 */
public class AttachedFinderInfo extends Data {

	private static final long serialVersionUID = 1L;

	private final String documentClass;
	private final String column;

	/**
	 * Both values are fixed once built. The Data name stays null, because the no-argument Data
	 * constructor runs.
	 */
	public AttachedFinderInfo(String documentClass, String column) {
		this.documentClass = documentClass;
		this.column = column;
	}

	public String getDocumentClass() {
		return documentClass;
	}

	/** The slash-separated path of the value taken from the chosen row, such as "IDE/COD". */
	public String getColumn() {
		return column;
	}
}
