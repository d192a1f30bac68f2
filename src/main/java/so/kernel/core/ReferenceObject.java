package so.kernel.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a reference table, with the version they were read at.
 */
public class ReferenceObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int version;
	private final List<DataSet> rows;

	public ReferenceObject(int version, List<DataSet> rows) {
		this.version = version;
		// Copied, so later changes to the caller's list do not alter the rows. getRows returns
		// this copy itself.
		this.rows = new ArrayList<DataSet>(rows);
	}

	public int getVersion() {
		return version;
	}

	public List<DataSet> getRows() {
		return rows;
	}
}
