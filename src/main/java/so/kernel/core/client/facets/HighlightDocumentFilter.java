package so.kernel.core.client.facets;

import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

import so.kernel.core.DataField;
import so.kernel.core.format.TextPatternFormatter;

/**
 * A filter over a new document for a text component: typed or pasted text goes through restrict,
 * then through the formatter (converted, the refused characters dropped), and is cut to the
 * room the formatter's maximum length leaves. When characters were dropped, the component gives
 * the look and feel's error feedback. Subclasses restrict characters of their own.
 */
public class HighlightDocumentFilter extends DocumentFilter {

	private final JTextComponent component;
	private final TextPatternFormatter formatter;
	private final PlainDocument document = new PlainDocument();

	/** The data is the field the component's text is bound to; the filter itself does not change it. */
	public HighlightDocumentFilter(JTextComponent component, TextPatternFormatter formatter, DataField data) {
		this.component = component;
		this.formatter = formatter;
		// The filter guards only its own document. The component has to use getDocument for it to
		// apply.
		document.setDocumentFilter(this);
	}

	/** The document with this filter installed, for the component's facet. */
	public Document getDocument() {
		return document;
	}

	/** Is the character refused whatever the format says; none is by default. */
	protected boolean isRestricted(char c) {
		return false;
	}

	/** The text without what this filter restricts; the text itself by default. */
	protected String restrict(String text) {
		return text;
	}

	@Override
	public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
			throws BadLocationException {
		// Insertions count as replacing nothing, so both paths share one limit.
		replace(fb, offset, 0, text, attr);
	}

	@Override
	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
			throws BadLocationException {
		// Room is the maximum less what stays after removing the replaced part. For example, with
		// max 10, length 8 and 3 replaced, the room is 5.
		String t = filter(text, formatter.getMaxLength() - (fb.getDocument().getLength() - length));
		// There is feedback only when input was dropped, including all of it for lack of room. A
		// null text gives none.
		if (text != null && t.length() < text.length())
			UIManager.getLookAndFeel().provideErrorFeedback(component);
		// An empty result still removes the replaced range.
		fb.replace(offset, length, t, attrs);
	}

	private String filter(String text, int room) {
		if (text == null || room <= 0)
			return "";
		String r = restrict(text);
		StringBuilder sb = new StringBuilder(r.length());
		// Restrict runs on the whole text first, then each character is checked. The loop stops
		// once the room is filled.
		for (int i = 0; i < r.length() && sb.length() < room; i++) {
			char c = r.charAt(i);
			if (!isRestricted(c) && formatter.accept(c))
				sb.append(formatter.convert(c));
		}
		return sb.toString();
	}
}
