package so.util.nshaper;

import java.awt.font.NumericShaper;

/**
 * The numerical types: the digits numbers are shown with.
 */
public class NumericalManager {

	/** The ids of the numerical types; the first shows the digits as they are. */
	public static final String[] NUMERICAL_TYPES = { "European", "Arabic", "Eastern Arabic", "Devanagari", "Thai" };

	/**
	 * Parallel to NUMERICAL_TYPES: RANGES[i] belongs to type i, so both arrays must keep the same
	 * order and length.
	 */
	private static final NumericShaper.Range[] RANGES = { NumericShaper.Range.EUROPEAN, NumericShaper.Range.ARABIC,
			NumericShaper.Range.EASTERN_ARABIC, NumericShaper.Range.DEVANAGARI, NumericShaper.Range.THAI };

	private NumericalManager() {
	}

	/** The shaper turning European digits into those of the type; null for none or an unknown type. */
	public static NumericShaper getShaper(String type) {
		// Starts at 1: the first type keeps digits as they are, so it returns null like an unknown
		// type.
		for (int i = 1; i < NUMERICAL_TYPES.length; i++)
			if (NUMERICAL_TYPES[i].equals(type))
				return NumericShaper.getShaper(RANGES[i]);
		return null;
	}
}
