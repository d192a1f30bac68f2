package so.provider.usr.client;

/**
 * The local preferences preset for a processor speed and an installed memory: each table is
 * indexed [processor 0..2][memory 0..2], from the slowest, smallest computer to the fastest,
 * largest.
 */
class C_PrfTable {

	/**
	 * Not instantiated. A preset is read as TABLE[processor][memory]. Example: DMX_TBL[0][0]
	 * allows 3 documents, and DMX_TBL[1][2] allows 15. RTC_TBL runs the other way: clean-up is on
	 * for the smaller computers.
	 */
	private C_PrfTable() {
	}

	/** Animated icons. */
	static final boolean[][] EAI_TBL = { { false, false, false }, { false, true, true }, { true, true, true } };
	/** Color gradation. */
	static final boolean[][] ECG_TBL = { { false, false, true }, { false, true, true }, { true, true, true } };
	/** Document zooming. */
	static final boolean[][] EDZ_TBL = { { false, false, false }, { false, false, true }, { false, true, true } };
	/** Maximum documents opened, 1..1000. */
	static final int[][] DMX_TBL = { { 3, 5, 8 }, { 5, 10, 15 }, { 8, 15, 30 } };
	/** Windows shown while dragging: 0 never, 1 small windows only, 2 always. */
	static final int[][] ESW_TBL = { { 0, 0, 1 }, { 0, 1, 2 }, { 1, 2, 2 } };
	/** Unlimited desktop. */
	static final boolean[][] EUD_TBL = { { false, false, false }, { false, true, true }, { true, true, true } };
	/** Smart viewport: 0 never, 1 from the task bar only, 2 always. */
	static final int[][] ESV_TBL = { { 0, 0, 0 }, { 0, 1, 1 }, { 1, 1, 2 } };
	/** Document pool. */
	static final boolean[][] EDP_TBL = { { false, true, true }, { false, true, true }, { true, true, true } };
	/** Component pool. */
	static final boolean[][] ECP_TBL = { { false, false, true }, { false, true, true }, { true, true, true } };
	/** Reference table preloading. */
	static final boolean[][] RTP_TBL = { { false, false, false }, { false, false, true }, { false, true, true } };
	/** Reference table clean up. */
	static final boolean[][] RTC_TBL = { { true, true, false }, { true, true, false }, { true, false, false } };
}
