package so.kernel.core.notary;

import java.io.Serializable;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Certificate chains (element 0 is the subject's certificate), each with the history of its
 * states in chronological order. A chain without history is in state NONE.
 */
public class CertPaths implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	public enum State {
		/** Active since an unknown date. */
		NONE,
		/** Waits for an administrator's approval. */
		ADD,
		ACTIVE,
		DEACTIVE
	}

	/** One chain and its history. */
	static class Entry implements Serializable {
		private static final long serialVersionUID = 1L;
		final Certificate[] chain;
		final List<State> states = new ArrayList<State>();
		final List<Date> dates = new ArrayList<Date>();

		Entry(Certificate[] chain) {
			// Cloned so a later change to the caller's array leaves the stored chain alone. get
			// clones on the way out for the same reason.
			this.chain = chain.clone();
		}

		Entry copy() {
			Entry e = new Entry(chain);
			e.states.addAll(states);
			e.dates.addAll(dates);
			return e;
		}
	}

	List<Entry> entries = new ArrayList<Entry>();

	public int size() {
		return entries.size();
	}

	public Certificate[] get(int index) {
		return entries.get(index).chain.clone();
	}

	/** The index of the chain with the same certificates, or -1. */
	public int indexOf(Certificate[] chain) {
		for (int i = 0; i < entries.size(); i++)
			if (Arrays.equals(entries.get(i).chain, chain))
				return i;
		return -1;
	}

	public void remove(int index) {
		entries.remove(index);
	}

	/** Appends a chain without history. */
	public void add(Certificate[] chain) {
		entries.add(new Entry(chain));
	}

	/** Appends a chain activated now. */
	public void addAndActivate(Certificate[] chain) {
		Entry e = new Entry(chain);
		entries.add(e);
		record(e, State.ACTIVE, new Date());
	}

	public void activate(int index) {
		record(entries.get(index), State.ACTIVE, new Date());
	}

	public void deactivate(int index) {
		record(entries.get(index), State.DEACTIVE, new Date());
	}

	/**
	 * The date is stored as given, not copied.
	 */
	static void record(Entry e, State state, Date date) {
		e.states.add(state);
		e.dates.add(date);
	}

	/** The current state: the newest of the history, NONE without history. */
	public State getState(int index) {
		return getLastState(index);
	}

	public State getLastState(int index) {
		// The last appended entry wins, so the history must be appended in date order.
		List<State> s = entries.get(index).states;
		return s.isEmpty() ? State.NONE : s.get(s.size() - 1);
	}

	/** The date of the newest state, null when unknown. */
	public Date getStateDate(int index) {
		List<Date> d = entries.get(index).dates;
		return d.isEmpty() ? null : d.get(d.size() - 1);
	}

	public State[] getStates(int index) {
		return entries.get(index).states.toArray(new State[0]);
	}

	public Date[] getStatesDate(int index) {
		return entries.get(index).dates.toArray(new Date[0]);
	}

	/** A copy of the same class whose histories can be changed apart from this one's. */
	@Override
	public Object clone() {
		// super.clone shares the entries list, so each Entry is copied for the histories to stay
		// apart.
		try {
			CertPaths c = (CertPaths) super.clone();
			c.entries = new ArrayList<Entry>();
			for (Entry e : entries)
				c.entries.add(e.copy());
			return c;
		} catch (CloneNotSupportedException e) {
			// Cannot happen: the class implements Cloneable.
			throw new AssertionError(e);
		}
	}
}
