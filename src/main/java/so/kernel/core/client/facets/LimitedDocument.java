package so.kernel.core.client.facets;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

import so.kernel.core.format.TextPatternFormatter;

/**
 * A text document refusing an insertion that would make it longer than its maximum length or
 * that holds a character its mode does not allow. Modes: 1 any printable text, 3 phone numbers
 * (digits, space, + - ( ) / .), 4 e-mail addresses (no whitespace), 11 person names (letters,
 * space, apostrophe, hyphen, dot). The check is the document's filter, so code that replaces the
 * filter for a moment can set any text.
 */
public class LimitedDocument extends PlainDocument {

	private static final long serialVersionUID = 1L;

	private static final int ANY = 1;
	private static final int PHONE = 3;
	private static final int EMAIL = 4;
	private static final int NAME = 11;

	private final int maxLength;
	private final int charMode;
	private final TextPatternFormatter formatter;

	public LimitedDocument(int maxLength, int charMode) {
		// Mode 0 is refused here; only the formatter constructor sets it.
		if (charMode != ANY && charMode != PHONE && charMode != EMAIL && charMode != NAME)
			throw new IllegalArgumentException("Unknown character mode " + charMode);
		this.maxLength = maxLength;
		this.charMode = charMode;
		this.formatter = null;
		setDocumentFilter(new Limiter());
	}

	/** A document taking the pattern's characters, converted, up to its maximum length. */
	public LimitedDocument(TextPatternFormatter formatter) {
		this.maxLength = formatter.getMaxLength();
		this.charMode = 0;
		this.formatter = formatter;
		setDocumentFilter(new Limiter());
	}

	private boolean accept(char c) {
		// With a formatter, control characters and modes are not checked; the formatter alone
		// decides.
		if (formatter != null)
			return formatter.accept(c);
		if (Character.isISOControl(c))
			return false;
		switch (charMode) {
		case PHONE:
			return c >= '0' && c <= '9' || " +-()/.".indexOf(c) >= 0;
		case EMAIL:
			// isSpaceChar also catches no-break spaces, which isWhitespace lets through.
			return !Character.isWhitespace(c) && !Character.isSpaceChar(c);
		case NAME:
			return Character.isLetter(c) || " '-.".indexOf(c) >= 0;
		default:
			return true;
		}
	}

	/** The text as stored, or null when the document refuses it. */
	private String check(String text, int removed) {
		// Null stores nothing, so a replace with null only removes the range.
		if (text == null)
			return "";
		// An insertion that is too long is refused whole, not cut. For example, max 10, length 8,
		// one character replaced by 4 gives 11, so it is refused.
		if (getLength() - removed + text.length() > maxLength)
			return null;
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// One refused character refuses the whole text.
			if (!accept(c))
				return null;
			sb.append(formatter == null ? c : formatter.convert(c));
		}
		return sb.toString();
	}

	private final class Limiter extends DocumentFilter {

		@Override
		public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
				throws BadLocationException {
			replace(fb, offset, 0, text, attr);
		}

		@Override
		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
				throws BadLocationException {
			String t = check(text, length);
			// A refused change is dropped silently and the document stays as it was.
			if (t != null)
				fb.replace(offset, length, t, attrs);
		}
	}
}
