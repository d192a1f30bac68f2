/*
 * Tests the password policy page on its own. Setup builds a D_Cac document and an anonymous
 * KVisualDocument whose single form holds only VP_Security, opens it on the EDT, and collects the
 * page's text fields and check boxes by position. Tests type on the EDT and check the error status
 * and messages of the SEC set.
 */
package so.provider.cac.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static so.kernel.client.Components.all;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import so.kernel.client.KVisualDocument;
import so.kernel.client.VisualForm;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.KDocument;
import so.provider.cac.D_Cac;
import so.swing.KTextField;

/**
 * The password policy page on the customer account document, through its facets and rules.
 */
public class VP_SecurityTest {

	private KDocument doc;
	private DataSet sec;
	private List<KTextField> fields;
	private List<JCheckBox> boxes;

	@Before
	public void open() throws Exception {
		doc = new D_Cac();
		sec = doc.ds("SEC");
		// The array lets the lambda hand the created page back to setup.
		final VP_Security[] page = new VP_Security[1];
		SwingUtilities.invokeAndWait(() -> {
			KVisualDocument vd = new KVisualDocument() {
				protected void initializeForms() {
					addForm(new VisualForm() {
						protected void initializePages() {
							page[0] = new VP_Security();
							addPage(page[0]);
						}
					});
				}
			};
			vd.open(doc, null);
		});
		fields = all(page[0], KTextField.class);
		boxes = all(page[0], JCheckBox.class);
	}

	private static void type(final KTextField f, final String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> f.setText(text));
	}

	@Test
	public void warningDaysAboveExpirationDaysIsAnErrorOnBothFieldsUntilCorrected() throws Exception {
		// The third and fourth fields are EDAY and EWAR.
		KTextField expire = fields.get(2), warning = fields.get(3);
		type(expire, "30");
		// A warning of 45 above an expiration of 30 marks both fields with ERROR.
		type(warning, "45");
		assertEquals(Data.ERROR, sec.de("EDAY").getErrorStatus());
		assertEquals(Data.ERROR, sec.de("EWAR").getErrorStatus());
		// Flushes the EDT so that the tooltips, which follow the error messages, are current
		// before they are read.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(sec.de("EWAR").getErrorMessage(), warning.getToolTipText());
		assertEquals(sec.de("EDAY").getErrorMessage(), expire.getToolTipText());

		// A warning of 10, under 30, clears both errors.
		type(warning, "10");
		assertEquals(Data.CORRECT, sec.de("EDAY").getErrorStatus());
		assertEquals(Data.CORRECT, sec.de("EWAR").getErrorStatus());
		assertEquals(10, sec.de("EWAR").getInt(0));
	}

	@Test
	public void threeCharacterClassesNeedMoreThanTwoCharacters() throws Exception {
		type(fields.get(0), "2");
		// upper case, lower case, digit
		for (int i = 0; i < 3; i++) {
			final JCheckBox box = boxes.get(i);
			SwingUtilities.invokeAndWait(box::doClick);
		}
		// With three classes ticked and a minimum of 2, the error lands on PMIN and not on CDT; a
		// minimum of 3 passes.
		assertEquals("Password minimum lenght must be greater than 2", sec.de("PMIN").getErrorMessage());
		assertNull(sec.de("CDT").getErrorMessage());

		type(fields.get(0), "3");
		assertNull(sec.de("PMIN").getErrorMessage());
		assertNotNull(sec.de("CUC").getContent());
	}
}
