package so.kernel.core.events;

import so.kernel.core.DataSet;
import so.kernel.core.FinderInfo;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;

/**
 * One row of a finder's result; a rule may hide it.
 */
public class FinderEvent extends KernelEvent {

	private final DataSet row;
	/**
	 * Rows start shown; show(false) hides one, and show(true) shows it again.
	 */
	private boolean shown = true;

	public FinderEvent(FinderInfo source, DataSet row) {
		super(source, KernelEventConstants.FINDER_ROW);
		this.row = row;
	}

	/** The row. */
	public DataSet getDocument() {
		return row;
	}

	public void show(boolean show) {
		this.shown = show;
	}

	public boolean isShown() {
		return shown;
	}
}
