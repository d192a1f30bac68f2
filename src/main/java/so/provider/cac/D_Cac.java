package so.provider.cac;

import so.i18n.IntlObj;
import so.kernel.core.AttachedFinderInfo;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KDocument;
import so.kernel.core.SubDataSet;
import so.kernel.core.SubDocument;

/**
 * The customer account: IDE (code, holder, start date, parent id PAR), TMP/PAR/COD (the parent's
 * code, with a finder over the stored accounts), CTT (contact), FRE (comment), BIL and PAY
 * (billing contract, payment policy), INV (invoicing contact), AUTH/USR and AUTH/PUSR (business
 * units of the users and power users: rows of ID and NAM), SEC (password policy).
 */
public class D_Cac extends KDocument {

	private static final long serialVersionUID = 1L;

	public D_Cac() {
		set("IDE", "COD", "NAM", "DTE", "PAR");
		DataSet par = new DataSet("PAR");
		// The finder searches the stored accounts by their IDE/COD.
		par.add("COD").setAttachedFinder(new AttachedFinderInfo(D_Cac.class.getName(), "IDE/COD"));
		set("TMP").addData(par);
		contact("CTT");
		add("FRE");
		set("BIL", "COD", "DSC");
		set("PAY", "COD", "DSC");
		contact("INV");
		DataSet auth = set("AUTH");
		auth.addData(new SubDataSet("USR", SubDocument.class));
		auth.addData(new SubDataSet("PUSR", SubDocument.class));
		set("SEC", "PMIN", "PMAX", "EDAY", "EWAR", "OPC", "CDT", "CLC", "CUC", "CSY", "DWH");
	}

	/**
	 * Adds the set to the document and returns it, so callers can nest more data under it.
	 */
	private DataSet set(String name, String... fields) {
		DataSet ds = new DataSet(name);
		for (String f : fields)
			ds.add(f);
		addData(ds);
		return ds;
	}

	/**
	 * CTT and INV share this layout, with the country's name nested in CTY.
	 */
	private void contact(String name) {
		DataSet ds = set(name, "NAM", "ADD", "ZIP", "CIT", "TEL", "GSM", "FAX", "NET");
		DataSet cty = new DataSet("CTY");
		cty.add("NAM");
		ds.addData(cty);
	}

	/** The stored id is also reachable as "instanceId" on the document itself. */
	@Override
	public DataField de(String name) {
		// The fallback applies only when no field of that name exists on the document itself.
		DataField df = super.de(name);
		return df == null && "instanceId".equals(name) ? ds("keys").de("instanceId") : df;
	}

	public static String lng(String key) {
		return IntlObj.createMessage("Cac", key);
	}
}
