package so.util;

/**
 * String helpers.
 */
public class StringUtil {

	/** True for null or "". */
	public static boolean isEmptyString(String s) {
		// A string of only whitespace is not empty here.
		return s == null || s.isEmpty();
	}
}
