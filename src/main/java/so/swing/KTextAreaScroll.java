package so.swing;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A word-wrapping text area inside a scroll pane.
 */
public class KTextAreaScroll extends JScrollPane {

	private final JTextArea textArea;

	public KTextAreaScroll() {
		this(new JTextArea());
	}

	/**
	 * The private constructor lets the one area be both the view passed to super and the stored
	 * field.
	 */
	private KTextAreaScroll(JTextArea textArea) {
		super(textArea);
		this.textArea = textArea;
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
	}

	public JTextArea getTextArea() {
		return textArea;
	}

	public void setColumns(int columns) {
		textArea.setColumns(columns);
	}

	public void setRows(int rows) {
		textArea.setRows(rows);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		textArea.setEnabled(enabled);
	}

	/** The text area covers the pane, so it gets the tooltip too. */
	@Override
	public void setToolTipText(String text) {
		super.setToolTipText(text);
		// The null check covers calls made before the constructor assigns textArea.
		if (textArea != null) {
			textArea.setToolTipText(text);
		}
	}
}
