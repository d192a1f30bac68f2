/*
 * Exercises the kernel's rule engine on small in-memory documents. It covers verify rules that
 * mark and clear errors on chained fields, rule priority order and the bubbling of field events up
 * to the document, finder filtering, row events from a sub data set, and an asynchronous rule
 * limited to one thread. Each test registers its rules first, then changes content through
 * tryToSetContent and asserts on status, messages or recorded entries.
 */
package so.kernel.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import so.kernel.core.events.DataChangedEvent;
import so.kernel.core.events.FinderEvent;

public class KernelRulesTest {

	private static DataField field(DataSet ds, String name) {
		return ds.add(name);
	}

	@Test
	public void verifyRuleErrorIsSetOnTheChainAndClearedByALaterPassingRun() {
		KDocument doc = new KDocument();
		final DataField low = field(doc, "LOW"), high = field(doc, "HIGH");
		Rule rule = new Rule() {
			protected void apply(KernelEvent e) {
				// Attaching HIGH to LOW puts the error on both fields as one chain, while the
				// document lists its message only once.
				if (low.getInt(0) > high.getInt(0))
					setError(low.attach(high), "low above high");
			}
		};
		low.addRule(rule, KernelEventConstants.DATA_VERIFY);
		high.addRule(rule, KernelEventConstants.DATA_VERIFY);

		// HIGH is still unset here, yet the test expects 5 > high.getInt(0) to hold, so this first
		// change already fails.
		low.tryToSetContent(5);
		assertEquals(Data.ERROR, low.getErrorStatus());
		assertEquals(Data.ERROR, high.getErrorStatus());
		assertEquals(Collections.singletonList("low above high"), doc.getErrors());

		// With 9 the check passes and the run sets no error, which clears the whole chain even
		// though only HIGH changed.
		high.tryToSetContent(9);
		assertEquals(Data.CORRECT, low.getErrorStatus());
		assertEquals(Data.CORRECT, high.getErrorStatus());
		assertNull(low.getErrorMessage());
	}

	@Test
	public void errorWithClearChainIsClearedFromEveryFieldOfTheChain() {
		KDocument doc = new KDocument();
		final DataField min = field(doc, "MIN"), flag = field(doc, "FLAG");
		Rule rule = new Rule() {
			protected void apply(KernelEvent e) {
				// Only MIN is marked, so FLAG stays CORRECT, while min.attach(flag) is the chain
				// that a later passing run from either field clears.
				if (flag.getBoolean() && min.getInt(0) < 2)
					setError(min, "too short", min.attach(flag));
			}
		};
		min.addRule(rule, KernelEventConstants.DATA_VERIFY);
		flag.addRule(rule, KernelEventConstants.DATA_VERIFY);
		min.tryToSetContent(1);
		flag.tryToSetContent(Boolean.TRUE);
		assertEquals(Data.ERROR, min.getErrorStatus());
		assertEquals(Data.CORRECT, flag.getErrorStatus());
		flag.tryToSetContent(Boolean.FALSE);
		assertEquals(Data.CORRECT, min.getErrorStatus());
	}

	@Test
	public void rulesRunInPriorityOrderAndEventsBubbleToParents() {
		final List<String> order = new ArrayList<String>();
		KDocument doc = new KDocument();
		DataSet sub = new DataSet("SUB");
		doc.addData(sub);
		DataField f = sub.add("F");
		// For the same event 82, Integer.MIN_VALUE runs before Integer.MAX_VALUE, so "early" comes
		// before "late" despite the order of the addRule calls.
		doc.addRule(new Rule() {
			public void apply() {
				order.add("late");
			}
		}, new KernelEvent(82), Integer.MAX_VALUE);
		doc.addRule(new Rule() {
			public void apply() {
				order.add("early");
			}
		}, new KernelEvent(82), Integer.MIN_VALUE);
		// This rule is registered on the document, yet it still sees F's events through SUB; the
		// content change arrives as 19 and the explicit fire as 20.
		doc.addRule(new Rule() {
			protected void apply(KernelEvent e) {
				order.add("field " + e.getDataField().getName() + " " + e.getID());
			}
		}, new KernelEvent(19).attach(20));
		doc.fire(new KernelEvent(82));
		f.tryToSetContent("x");
		f.fire(new KernelEvent(f, 20));
		assertEquals(Arrays.asList("early", "late", "field F 19", "field F 20"), order);
	}

	@Test
	public void finderRuleHidesRowsAndSubDataSetRowsFireRowsChanged() {
		FinderInfo finder = new FinderInfo("D_X");
		finder.addRule(e -> {
			FinderEvent fe = (FinderEvent) e;
			fe.show(!"HIDE".equals(fe.getDocument().de("COD").getContent()));
		});
		DataSet a = new DataSet(), b = new DataSet();
		a.addData(new DataField("COD", "KEEP"));
		b.addData(new DataField("COD", "HIDE"));
		assertEquals(Collections.singletonList(a), finder.filter(Arrays.asList(a, b)));

		KDocument doc = new KDocument();
		DataSet auth = new DataSet("AUTH");
		doc.addData(auth);
		SubDataSet rows = new SubDataSet("USR", SubDocument.class);
		auth.addData(rows);
		final int[] count = new int[1];
		// Counted on AUTH, the parent of the sub data set: one ROWS_CHANGED for the add and one
		// for the delete.
		auth.addRule(e -> count[0]++, KernelEventConstants.ROWS_CHANGED);
		SubDocument row = rows.createSubDocument();
		rows.add(row);
		rows.delete(row);
		assertEquals(2, count[0]);
		assertEquals(0, rows.size());
	}

	@Test
	public void singleThreadedAsynchronousRuleKeepsOrderOffTheCallersThread() throws Exception {
		final List<Integer> seen = Collections.synchronizedList(new ArrayList<Integer>());
		final Thread caller = Thread.currentThread();
		AsynchronousRule rule = new AsynchronousRule() {
			protected void perform(KernelEvent e) {
				if (Thread.currentThread() == caller)
					throw new AssertionError("ran on the caller's thread");
				int value = (Integer) ((DataChangedEvent) e).getValue();
				try {
					// Value 0 sleeps 50 ms, so runs in parallel would let later values overtake
					// it; an interrupt leaves the value unrecorded.
					Thread.sleep(value == 0 ? 50 : 0);
				} catch (InterruptedException ex) {
					return;
				}
				seen.add(value);
			}
		};
		// With one thread, the five events run one after another in firing order, which keeps seen
		// at 0 to 4.
		rule.supportMultiThread(false);
		KDocument doc = new KDocument();
		DataField f = doc.add("N");
		f.addRule(rule, KernelEventConstants.DATA_VERIFY);
		for (int i = 0; i < 5; i++)
			f.tryToSetContent(i);
		// Without this wait, the assertion could read seen before the worker thread has filled it.
		rule.waitForCompletion();
		assertEquals(Arrays.asList(0, 1, 2, 3, 4), seen);
	}
}
