package so.kernel.client;

import javax.swing.JInternalFrame;

/**
 * A window of the desktop showing a binder: a document, or the library.
 */
public abstract class VisualBinder extends JInternalFrame {

	private static final long serialVersionUID = 1L;

	protected VisualBinder() {
		// Empty title; the window is resizable, closable, maximizable and iconifiable.
		super("", true, true, true, true);
	}

	/** What the window shows. */
	public abstract Object getBinder();
}
