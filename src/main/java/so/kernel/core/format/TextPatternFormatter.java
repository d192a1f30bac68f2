package so.kernel.core.format;

/**
 * A text format given by a pattern: one or more class letters, then the maximum length. The
 * classes are X (any character), A (letters and spaces), N (digits), U (upper-case letters;
 * typed lower-case letters become upper case) and W (letters, digits, '.', '_' and '-', as in logins). "UN17" takes up to 17 upper-case letters and digits.
 */
public class TextPatternFormatter {

	private final String pattern;
	private final int maxLength;
	private boolean any;
	private boolean letters;
	private boolean upper;
	private boolean digits;
	private boolean word;

	/**
	 * Leading letters are read as classes up to the first non-letter, the rest must be the length.
	 * "W20" and "AN5" parse; "20", "UN" and "ux3" throw.
	 */
	public TextPatternFormatter(String pattern) {
		this.pattern = pattern;
		int i = 0;
		while (i < pattern.length() && Character.isLetter(pattern.charAt(i))) {
			switch (pattern.charAt(i)) {
			case 'X':
				any = true;
				break;
			case 'A':
				letters = true;
				break;
			case 'U':
				upper = true;
				break;
			case 'N':
				digits = true;
				break;
			case 'W':
				word = true;
				break;
			default:
				throw new IllegalArgumentException("Unknown class '" + pattern.charAt(i) + "' in text pattern " + pattern);
			}
			i++;
		}
		// i == 0 means no class letter, i == length means no length after them.
		if (i == 0 || i == pattern.length())
			throw new IllegalArgumentException("Bad text pattern " + pattern);
		try {
			maxLength = Integer.parseInt(pattern.substring(i));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Bad text pattern " + pattern, e);
		}
	}

	public int getMaxLength() {
		return maxLength;
	}

	/** The character as the format stores it: upper case when the pattern has the U class. */
	public char convert(char c) {
		return upper ? Character.toUpperCase(c) : c;
	}

	/** Is the character, once converted, allowed by the pattern. */
	public boolean accept(char c) {
		// Conversion comes first, so under U a typed 'a' is tested as 'A'. A lower-case letter
		// with no single-character upper case stays lower case and is refused.
		c = convert(c);
		// Control characters are refused even under X.
		if (Character.isISOControl(c))
			return false;
		if (any)
			return true;
		// N takes only ASCII digits, while W takes any Unicode letter or digit.
		if (digits && c >= '0' && c <= '9')
			return true;
		if (letters && (Character.isLetter(c) || c == ' '))
			return true;
		if (word && (Character.isLetterOrDigit(c) || c == '.' || c == '_' || c == '-'))
			return true;
		return upper && Character.isLetter(c) && !Character.isLowerCase(c);
	}

	/** The text converted, without the characters the pattern refuses, cut to the maximum length. */
	public String format(String text) {
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length());
		// Refused characters do not count toward the length: "UN3" turns "a-b7c" into "AB7".
		for (int i = 0; i < text.length() && sb.length() < maxLength; i++) {
			char c = text.charAt(i);
			if (accept(c))
				sb.append(convert(c));
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return pattern;
	}
}
