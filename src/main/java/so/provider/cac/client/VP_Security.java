/*
 * Admin page for password policy: minimum and maximum length, required character classes (upper,
 * lower, digit, symbol), a dictionary-word check, expiry and warning days, and how many earlier
 * passwords a new one is compared with. The constructor builds a GridBagLayout form, and
 * initFacets binds each control to a value of the SEC DataSet. initRules adds cross-field checks
 * that run on DATA_VERIFY. GTCheck compares two numeric fields, and MinPassLen keeps a length
 * limit from falling below the number of required character classes. Message texts are looked up
 * under "Usr" by the lng helpers.
 */
package so.provider.cac.client;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;

import so.i18n.IntlFormat;
import so.i18n.IntlObj;
import so.kernel.client.KVisualDocument;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.client.facets.VisualFacetKSpinBox;
import so.kernel.services.client.util.AbstractAdminVisualPage;
import so.swing.KSpinBox;
import so.swing.KTextField;

/**
 * Page to define security settings.
 */

public class VP_Security extends AbstractAdminVisualPage {


	/**
	 * Number of entries offered in the old-password spin box. initSpinBox adds the values 0
	 * through 9.
	 */
	private static final int OLD_PASS = 10;

	private final transient KTextField minChars = getKTextField(),
			maxChars = getKTextField(),
			expireDays = getKTextField(),
			expireWarning = getKTextField();

	private final transient KSpinBox oldPass = new KSpinBox ();
	
	private final transient JCheckBox dictCheck = new JCheckBox(),
			containDigit = new JCheckBox(),
			containLower = new JCheckBox(),
			containUpper = new JCheckBox(),
			containSymbol = new JCheckBox();

	/**
	 * Field initializers have already run at this point, so initVisualControls finds every control
	 * already created.
	 */
	public VP_Security() {
		initVisualControls();
	}

	public void initVisualControls() {
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		setLayout (layout);
		set(gbc, 0, 0, 6, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 9, 0));
		add (createTitleStripe(lng("Password restrictions"), new Insets(3, 0, 3, 0)), gbc);

		set(gbc, 0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(9, 10, 6, 10));
		add (createLabel(lng("Minimum characters")), gbc);
		init (minChars, lng("Password minimum characters"));
		// Two columns fit the two-digit fmt_N2 values bound in initFacets. The expiry fields get
		// four columns for their fmt_N3 values.
		minChars.setColumns (2);
		set(gbc, 1, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(9, 0, 6, 0));
		add (minChars, gbc);

		set(gbc, 2, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(9, 10, 6, 10));
		add (createLabel(lng("Maximum characters")), gbc);
		init (maxChars, lng("Password maximum characters"));
		maxChars.setColumns (2);
		set(gbc, 3, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(9, 0, 6, 0));
		add (maxChars, gbc);

		init (containUpper, lng("Upper case"));
		containUpper.setOpaque(false);
		containUpper.setToolTipText(lng("Password must contain upper case letters"));
		set(gbc, 0, 2, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 9, 0, 0));
		add (containUpper, gbc);

		init (containLower, lng("Lower case"));
		containLower.setOpaque(false);
		containLower.setToolTipText(lng("Password must contain lower case letters"));
		set(gbc, 1, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 2, 0, 2));
		add (containLower, gbc);

		init (containDigit, lng("Digit"));
		containDigit.setOpaque(false);
		containDigit.setToolTipText(lng("Password must contain digits"));
		set(gbc, 2, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 2, 0, 2));
		add (containDigit, gbc);

		init (containSymbol, lng("Symbol"));
		containSymbol.setOpaque(false);
		containSymbol.setToolTipText(lng("Password must contain symbols"));
		set(gbc, 3, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 2, 0, 2));
		add (containSymbol, gbc);

		init (dictCheck, lng("Dictionary Words Check"));
		dictCheck.setOpaque(false);
		set(gbc, 0, 3, 4, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(1, 9, 0, 0));
		add (dictCheck, gbc);

		set(gbc, 0, 4, 6, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(9, 0, 9, 0));
		add (createTitleStripe(lng("Password expiration"), new Insets(3, 0, 3, 0)), gbc);

		set(gbc, 0, 5, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(9, 10, 6, 10));
		add (createLabel(lng("Expiration days")), gbc);
		init (expireDays, lng("Password will be valid only for the number of days specified"));
		expireDays.setColumns (4);
		set(gbc, 1, 5, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(9, 0, 6, 0));
		add (expireDays, gbc);

		set(gbc, 2, 5, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(9, 10, 6, 10));
		add (createLabel(lng("Warning days")), gbc);
		init (expireWarning, lng("Prompt for a new password will be shown for this number of days before expiration"));
		expireWarning.setColumns (4);
		set(gbc, 3, 5, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(9, 0, 6, 0));
		add (expireWarning, gbc);

		set(gbc, 0, 6, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(9, 10, 0, 10));
		add (createLabel(lng("Old passwords check")), gbc);

		// Fills the spin box with 0 to 9 and sets its tooltip before it is placed in row 6.
		initSpinBox (oldPass, lng("How many old passwords in a row will be checked whether they match the new one"));
		set(gbc, 1, 6, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(9, 0, 0, 0));
		add (oldPass, gbc);
	}


	public void initFacets() {
		doLayout();
		DataSet sec = ds("SEC");
		addFacet (minChars, 					sec.de("PMIN"), 			KVisualDocument.fmt_N2());
		addFacet (maxChars, 					sec.de("PMAX"), 			KVisualDocument.fmt_N2());
		addFacet (expireDays, 					sec.de("EDAY"), 			KVisualDocument.fmt_N3());
		addFacet (expireWarning, 					sec.de("EWAR"), 		KVisualDocument.fmt_N3());
		// The old-password count is bound to OPC through a VisualFacetKSpinBox instead of
		// addFacet.
		addVisualFacet (new VisualFacetKSpinBox(sec.de("OPC"), oldPass, true));
		// Each checkbox is bound to a flag in SEC. MinPassLen later reads these flags and accepts
		// either Boolean or numeric content.
		addFacetCheck (containDigit,			sec.de("CDT"));
		addFacetCheck (containLower,			sec.de("CLC"));
		addFacetCheck (containUpper,			sec.de("CUC"));
		addFacetCheck (containSymbol,			sec.de("CSY"));
		addFacetCheck (dictCheck,				sec.de("DWH"));
	}


	public void initRules() {
		Document doc = getDocument();
		DataSet ds = doc.ds("SEC");
		// One GTCheck instance is registered on both EDAY and EWAR, so editing either field
		// re-checks the pair. With mandatory true, a blank EDAY is an error whenever EWAR has a
		// value.
		Rule rule = new GTCheck(ds.de("EDAY"), ds.de("EWAR"), lng("Expiration days value must be greater than the expiration warning days."), true);
		ds.de("EDAY").addRule (rule, KernelEventConstants.DATA_VERIFY);
		ds.de("EWAR").addRule (rule, KernelEventConstants.DATA_VERIFY);
		// With mandatory false, a blank PMAX passes even when PMIN is set.
		rule = new GTCheck(ds.de("PMAX"), ds.de("PMIN"), lng("Password maximum lenght must be greater than the minimum length."), false);
		ds.de("PMAX").addRule (rule, KernelEventConstants.DATA_VERIFY);
		ds.de("PMIN").addRule (rule, KernelEventConstants.DATA_VERIFY);
		// MinPassLen is registered on the length field and on all four class flags, so ticking a
		// checkbox can flag a length that passed before. Its message is passed untranslated and is
		// formatted inside apply with the computed count.
		rule = new MinPassLen (ds.de("PMIN"), "Password minimum lenght must be greater than {0}", ds.de("CDT"), ds.de("CLC"), ds.de("CUC"), ds.de("CSY"));
		ds.de("PMIN").addRule (rule, KernelEventConstants.DATA_VERIFY);
		ds.de("CDT").addRule (rule, KernelEventConstants.DATA_VERIFY);
		ds.de("CLC").addRule (rule, KernelEventConstants.DATA_VERIFY);
		ds.de("CUC").addRule (rule, KernelEventConstants.DATA_VERIFY);
		ds.de("CSY").addRule (rule, KernelEventConstants.DATA_VERIFY);
		// The same check applied to the maximum length. It is skipped while PMAX is blank.
		rule = new MinPassLen (ds.de("PMAX"), "Password maximum lenght must be greater than {0}", ds.de("CDT"), ds.de("CLC"), ds.de("CUC"), ds.de("CSY"));
		ds.de("PMAX").addRule (rule, KernelEventConstants.DATA_VERIFY);
		ds.de("CDT").addRule (rule, KernelEventConstants.DATA_VERIFY);
		ds.de("CLC").addRule (rule, KernelEventConstants.DATA_VERIFY);
		ds.de("CUC").addRule (rule, KernelEventConstants.DATA_VERIFY);
		ds.de("CSY").addRule (rule, KernelEventConstants.DATA_VERIFY);
		
	}

	/**
	 * Is there a background pane for this page.
	 */
	protected boolean isBackgroundPaneUsed() {
		return true;
	}

	//
	// ----- KSpinBox customizations for specific type of use
	//

	private void initSpinBox(KSpinBox spin, String toolTip) {
		// Adds the boxed Integers 0 through OLD_PASS - 1 as items.
		for (int i = 0; i < OLD_PASS; i++) {
			spin.addItem(i);
		}
		
		spin.setToolTipText(toolTip);
		// The fixed 30 by 22 preferred size keeps the one-digit box narrow inside its grid cell.
		spin.setPreferredSize (new Dimension(30, 22));
	}
	

	// 
	// ---- Comparers
	//
	
	private static class GTCheck extends Rule {
		/**
		 * df1 must not be below df2. Any error is reported on both fields through df1.attach(df2).
		 */
		private final DataField df1, df2;
		private final String message;
		private final boolean mandatory;

		GTCheck(DataField df1, DataField df2, String message, boolean mandatory)  {
			this.df1 = df1;
			this.df2 = df2;
			this.message = message;
			this.mandatory = mandatory;
		}


		/**
		 * A blank df2 skips the check, and a blank df1 is an error only when mandatory is set.
		 * Otherwise both strings go through Integer.parseInt, so they must be decimal integers,
		 * and only val1 < val2 is an error. For EDAY/EWAR, 30 with 7 passes, 7 with 7 passes and 5
		 * with 7 fails.
		 */
		protected void apply(KernelEvent e) {
			String
				str1 = df1.getContentString(),
				str2 = df2.getContentString();
			if (str2 == null || str2.isEmpty())
				return;
			if (str1 == null || str1.isEmpty()) {
				if (mandatory)
					setError(df1.attach(df2), message);
				return;
			}
			
			int
				val1 = Integer.parseInt(str1),
				val2 = Integer.parseInt(str2);
			
			if (val1 < val2)
				setError(df1.attach(df2), message);
		}
	}

	/**
	 * Checks if minimum password length is less than sum of one's in boolean (character content control). 
	 */
	private static class MinPassLen extends Rule {
		/**
		 * minDf holds the length being checked, and flags holds the character-class fields whose
		 * selected count sets its lower bound.
		 */
		private final DataField minDf, flags[];
		private final String message;

		MinPassLen(DataField minDf, String message, DataField ... flags)  {
			this.minDf = minDf;
			this.message = message;
			this.flags = flags;
		}


		/**
		 * A Boolean true or any nonzero Number counts as selected. Null or content of any other
		 * type counts as unselected.
		 */
		private boolean isSelected(DataField df) {
			Object content = df.getContent ();
			if (content instanceof Boolean) 
				return Boolean.TRUE.equals(content);
			if (content instanceof Number)
				return ((Number) content).intValue() !=0;
			return false;
		}
		
		
		/**
		 * Returns how many flags are selected, from 0 up to flags.length. With the four flags
		 * given in initRules, ticking digit and upper case gives 2.
		 */
		private int computeMin() {
			int rval = 0;
			for (DataField df : flags) {
				rval += isSelected(df) ? 1 : 0;
			}
			return rval;
		}

		/**
		 * A blank length skips the check. Example: with digit, lower and upper ticked, min is 3.
		 * PMIN 2 fails with the message showing 2 (min - 1), while PMIN 3 passes.
		 */
		protected void apply(KernelEvent e) {
			String s = minDf.getContentString();
			if (s == null || s.isEmpty())
				return; 
			int minLength = Integer.parseInt(s);
			int min = computeMin();
			if (minLength < min) {
				// Attaches minDf and then every flag in turn, so the error is reported on the
				// length field and on each checkbox.
				MessageDestination destinations = minDf;
				for (DataField df : flags)  
					destinations = destinations.attach(df);  
				setError(minDf, lng(message, new Object[] { Integer.valueOf(min-1) }), destinations);
			}
		}
	}

	//
	// --- Convenience accessors
	//
	
	public static String lng (String property) {
		// Returns the text for property looked up under "Usr" by IntlObj.
		return IntlObj.createMessage("Usr", property);
	}


	public static String lng (String property, Object prop) {
		// Returns the "Usr" message for property with prop filling its placeholders, such as the
		// {0} in the MinPassLen messages.
		return IntlFormat.createMessage("Usr", property, prop);
	}


}
