/*
 * Edit page for invoicing contact details: name, multi-line address, ZIP code and city, country,
 * phone, cell phone and fax numbers, and e-mail. initVisualControls puts a column of labels at the
 * left and the matching controls to their right. initFacets binds each control to a value of the
 * INV DataSet with a format fitting its kind: AN35 for name and city, UN17 for ZIP, PHONE for the
 * three numbers and EMAIL for e-mail. The country is picked in a combo box bound through a DataSet
 * nested in INV, and no rules are added.
 */
package so.provider.cac.client;

import so.kernel.client.KVisualDocument;
import so.kernel.core.DataSet;
import so.provider.cac.D_Cac;
import so.swing.KComboBox;
import so.swing.KTextAreaScroll;
import so.swing.KTextField;

public class VP_FinAdd extends AbstractCacVisualPage {

	private final transient KTextField fldName = new KTextField();
	private final transient KTextAreaScroll ftxAdd = new KTextAreaScroll();
	private final transient KTextField fldZip = new KTextField();
	private final transient KTextField fldCity = new KTextField();
	private final transient KComboBox fcxCtyNam = new KComboBox();
	private final transient KTextField fldTel = new KTextField();
	private final transient KTextField fldGsm = new KTextField();
	private final transient KTextField fldFax = new KTextField();
	private final transient KTextField fldEmail = new KTextField();
	
	public VP_FinAdd ()  {
		initVisualControlsI18n();
	}

	public void initVisualControls()  {
		addTitleStripe (  0,   4, 500,  24,			D_Cac.lng("Invoicing details") );
		add            ( 12,  44, 128,  20, 		D_Cac.lng("Name") );
		add            ( 12,  84, 128,  20, 		D_Cac.lng("Address") );
		add            ( 12, 164, 128,  20, 		D_Cac.lng("ZIP code, city") );
		add            ( 12, 196, 128,  20, 		D_Cac.lng("Country") );
		add            ( 12, 232, 128,  20, 		D_Cac.lng("Phone#") );
		add            ( 12, 268, 128,  20, 		D_Cac.lng("Cell phone#") );
		add            ( 12, 304, 128,  20, 		D_Cac.lng("Fax") );
		add            ( 12, 340, 128,  20, 		D_Cac.lng("E-mail") );
		add            (148,  44, 312,  20, 		fldName,					D_Cac.lng("Contact person, name") );
		add            (148,  84, 312,  72, 		ftxAdd, 					D_Cac.lng("Contact person, address") );
		// ZIP and city sit side by side in the row at 164, under the single "ZIP code, city"
		// label.
		add            (148, 164,  60,  20,			fldZip,						D_Cac.lng("ZIP code") );
		add            (224, 164, 236,  20, 		fldCity, 					D_Cac.lng("City") );
		add            (148, 196, 264,  20, 		fcxCtyNam,					D_Cac.lng("Country name") );
		add            (148, 232, 148,  20, 		fldTel,						D_Cac.lng("Telephone number of contact person") );
		add            (148, 268, 148,  20, 		fldGsm,						D_Cac.lng("Portable telephone number of contact person") );
		add            (148, 304, 148,  20, 		fldFax,						D_Cac.lng("Fax number of contact person") );
		add            (148, 340, 312,  20, 		fldEmail,					D_Cac.lng("Internet address of contact person") );
	}

	public void initFacets()  {
		// Both casts require this page to be attached to a D_Cac document and a VD_Cac visual
		// document. Any other type throws ClassCastException as soon as facets are set up.
		D_Cac cac = (D_Cac) getDocument ();
		VD_Cac vd = (VD_Cac) getVisualDocument ();
		DataSet inv = ds("INV");
		addFacet ( fldName, 					inv.de("NAM"), 				KVisualDocument.fmt_AN35() );
		addFacet ( ftxAdd,						inv.de("ADD") );
		addFacet ( fldZip, 						inv.de("ZIP"), 				KVisualDocument.fmt_UN17() );
		addFacet ( fldCity, 					inv.de("CIT"), 				KVisualDocument.fmt_AN35() );
		// The country name is read from the CTY DataSet nested inside INV, not from INV itself.
		DataSet cty = inv.ds("CTY");
		// The combo gets its choices through cac.ref("CTY_TAB") and the lookup held in
		// vd.CTY_NAM_lookup, which is why the two cast references above are needed.
		addFacet ( fcxCtyNam,					cty.de("NAM"),	 			cac.ref("CTY_TAB"),	vd.CTY_NAM_lookup );
		addFacet ( fldTel, 						inv.de("TEL"), 				KVisualDocument.fmt_PHONE() );
		addFacet ( fldGsm, 						inv.de("GSM"), 				KVisualDocument.fmt_PHONE() );
		addFacet ( fldFax, 						inv.de("FAX"), 				KVisualDocument.fmt_PHONE() );
		// The e-mail field is bound to the INV value keyed NET.
		addFacet ( fldEmail, 					inv.de("NET"), 				KVisualDocument.fmt_EMAIL() );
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
