package so.kernel.core.notary;

import java.security.cert.Certificate;
import java.util.Date;

/**
 * Certificate chains whose state histories can be edited entry by entry.
 */
public class CertPaths2 extends CertPaths {

	private static final long serialVersionUID = 1L;

	public CertPaths2() {
	}

	/** A copy of the chains and histories of src. */
	public CertPaths2(CertPaths src) {
		// Copies every Entry, so editing this history never changes src's.
		for (Entry e : src.entries)
			entries.add(e.copy());
	}

	/** The number of history entries of the chain. */
	public int size(int index) {
		return entries.get(index).states.size();
	}

	/** Removes the history entries from (inclusive) to (exclusive) of the chain. */
	public void remove(int index, int from, int to) {
		Entry e = entries.get(index);
		e.states.subList(from, to).clear();
		e.dates.subList(from, to).clear();
	}

	/** Appends a history entry to the chain. */
	public void add(int index, State state, Date date) {
		record(entries.get(index), state, date);
	}

	/** Appends a chain with one history entry. */
	public void add(Certificate[] chain, State state, Date date) {
		Entry e = new Entry(chain);
		entries.add(e);
		record(e, state, date);
	}
}
