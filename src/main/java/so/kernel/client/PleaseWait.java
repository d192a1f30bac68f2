package so.kernel.client;

import java.awt.Cursor;

/**
 * Shows the busy cursor on the desktop while a slow section runs; sections may nest.
 */
public class PleaseWait {

	private static int depth;

	public static synchronized void enterSection() {
		// Only the outermost section sets the wait cursor. A leave without a matching enter is
		// ignored, so depth never goes below 0.
		if (depth++ == 0)
			DesktopMain.sharedInstance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public static synchronized void leaveSection() {
		if (depth > 0 && --depth == 0)
			DesktopMain.sharedInstance().setCursor(Cursor.getDefaultCursor());
	}
}
