/*
 * Edit page with two sections, billing contract and payment policy, each showing a one-line
 * reference field and a scrolling description area. initVisualControls places the translated
 * labels and the four controls. initFacets ties each control to the COD or DSC value of the BIL or
 * PAY DataSet, and only the reference fields get the fmt_UN17 format. No rules are added, and a
 * background pane is requested.
 */
package so.provider.cac.client;

import so.kernel.client.KVisualDocument;
import so.kernel.core.DataSet;
import so.provider.cac.D_Cac;
import so.swing.KTextAreaScroll;
import so.swing.KTextField;

public class VP_Fin extends AbstractCacVisualPage {

	private final transient KTextField fldBillRef = new KTextField();
	private final transient KTextAreaScroll ftxBillDsc = new KTextAreaScroll();
	private final transient KTextField fldPaymentRef = new KTextField();
	private final transient KTextAreaScroll ftxPaymentDsc = new KTextAreaScroll();
	
	public VP_Fin ()  {
		initVisualControlsI18n();
	}

	public void initVisualControls()  {
		// Billing
		addTitleStripe (  0,   4, 500,  24,			D_Cac.lng("Billing contract") );
		add            (  8,  44, 132,  24,			D_Cac.lng("Reference") );
		add            (  8,  80, 132,  24,			D_Cac.lng("Description") );
		addTitleStripe (  0, 216, 500,  24, 		D_Cac.lng("Payment policy") );
		add            ( 12, 256, 128,  24, 		D_Cac.lng("Reference") );
		add            ( 12, 292, 128,  24, 		D_Cac.lng("Description") );
		// Each control shares its second number with the label to its left (44, 80, 256, 292), so
		// label and control line up in one row. The description areas are 112 and 125 tall rather
		// than the 24 used for one-line rows.
		add            (148,  44, 120,  24, 		fldBillRef, 				D_Cac.lng("Billing contract reference") );
		add            (148,  80, 312, 112, 		ftxBillDsc, 				D_Cac.lng("Billing contract description") );
		add            (148, 256, 120,  24,			fldPaymentRef,				D_Cac.lng("Payment policy reference") );
		add            (148, 292, 312, 125, 		ftxPaymentDsc, 				D_Cac.lng("Payment policy description") );
	}

	public void initFacets()  {
		DataSet bil = ds("BIL");
		addFacet ( fldBillRef, 					bil.de("COD"), 				KVisualDocument.fmt_UN17() );
		addFacet ( ftxBillDsc, 					bil.de("DSC") );


		DataSet pay = ds("PAY");
		addFacet ( fldPaymentRef, 					pay.de("COD"), 				KVisualDocument.fmt_UN17() );
		addFacet ( ftxPaymentDsc, 					pay.de("DSC") );
	}

	public void initRules () {
	}

	/**
	 * Is there a background pane for this page.
	 */
	protected boolean isBackgroundPaneUsed ()  {
		return true;
	}

}
