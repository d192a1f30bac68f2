/*
 * Checks that facets keep a DataField and a Swing control in step in both directions. The control
 * shows the field's original content, user edits write back into the field, and later field
 * changes reach the control. Facets are built and driven on the EDT, and each field-to-control
 * check follows an empty invokeAndWait so that queued EDT work has run.
 */
package so.kernel.core.client.facets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import so.kernel.client.KVisualDocument;

import so.kernel.core.DataField;
import so.kernel.core.KDocument;
import so.kernel.core.KernelEventConstants;

/**
 * Field to control and control to field, for the text, check box and combo facets.
 */
public class FacetRoundTripTest {

	/**
	 * JUnit creates a new instance for each test, so each test starts with its own document.
	 */
	private final KDocument doc = new KDocument();

	private static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	@Test
	public void textFacetShowsTheFieldAndWritesTypedTextBackAsAUserChange() throws Exception {
		final DataField df = doc.add("NAM");
		df.tryToSetOriginalContent("Smith");
		final int[] userChanges = new int[1];
		df.addRule(e -> userChanges[0]++, KernelEventConstants.VALUE_CHANGED);
		final JTextField field = new JTextField();
		// With this format, the test expects the typed "jones" to be stored upper-cased as JONES.
		edt(() -> new VisualFacetJTextComponent(df, field, KVisualDocument.fmt_UN17()));
		assertEquals("Smith", field.getText());
		edt(() -> field.setText("jones"));
		assertEquals("JONES", df.getContent());
		assertTrue(userChanges[0] > 0);
		edt(() -> df.tryToSetContent("BROWN"));
		edt(() -> { });
		assertEquals("BROWN", field.getText());
	}

	@Test
	public void checkBoxFacetWithAMaskSetsAndClearsOnlyItsBit() throws Exception {
		final DataField flags = doc.add("AFL");
		flags.tryToSetOriginalContent(4);
		final JCheckBox box = new JCheckBox();
		// Mask 1 covers only the lowest bit: 4 (binary 100) shows unchecked, a click gives 5,
		// content 1 shows checked, and the next click clears it to 0.
		edt(() -> new VisualFacetJCheckbox(flags, 1, box));
		assertFalse(box.isSelected());
		edt(box::doClick);
		assertEquals(5, flags.getInt(0));
		edt(() -> flags.tryToSetContent(1));
		edt(() -> { });
		assertTrue(box.isSelected());
		edt(box::doClick);
		assertEquals(0, flags.getInt(0));
	}

	@Test
	public void comboFacetStoresTheValueOfTheChosenLabel() throws Exception {
		final DataField unit = doc.add("TCB");
		unit.tryToSetOriginalContent(7);
		final List<Integer> values = Arrays.asList(0, 7, 9);
		final List<String> labels = Arrays.asList("--- DEFAULT ---", "North", "South");
		final JComboBox<Object> combo = new JComboBox<Object>();
		// Values and labels pair by index: 7 selects "North", index 2 stores 9, and 0 shows the
		// default label.
		edt(() -> new VisualFacetJComboBox(unit, combo, values, labels));
		assertEquals("North", combo.getSelectedItem());
		edt(() -> combo.setSelectedIndex(2));
		assertEquals(9, unit.getContent());
		edt(() -> unit.tryToSetContent(0));
		edt(() -> { });
		assertEquals("--- DEFAULT ---", combo.getSelectedItem());
	}
}
