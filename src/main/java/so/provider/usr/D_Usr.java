package so.provider.usr;

import java.util.SortedMap;
import java.util.TreeMap;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;

import so.i18n.IntlObj;
import so.kernel.client.ClientBinder;
import so.kernel.core.AttachedFinderInfo;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KDocument;
import so.kernel.core.SubDataSet;
import so.kernel.core.SubDocument;

/**
 * The user account. IDE: login NAM, customer account CAC (COD, holder NAM); DAT: personal data
 * (FUL, ADD, ZIP, CIT, CTY/NAM, TEL, GSM, FAX, EML); ATH: new password PSW and its confirmation PSC,
 * certificates CER (byte[]), force password change FPC and no password login NPSW (Boolean), power
 * user PUSR (Integer, 1 = power user), access flags AFL (Integer bits); BIO: photo PHT, signature SGN
 * and iris EYE (encoded images, byte[]), voice pattern VOI, fingerprints FNG (byte[10][]); EMP: job
 * title JOB, business units BUS (rows of ID and NAM); USP/PRO: the user's properties (a Map of
 * names to values); UI: look and feel LNF, language LNG (COD, NAM), number shape NUM.
 */
public class D_Usr extends KDocument {

	private static final long serialVersionUID = 1L;

	/** The directory entry of the access flags: their bits and descriptions. */
	public static final String ACCESS_FLAGS = "usr:/action=\"getAccessFlags\"";

	/**
	 * Shared by every user document. It is read and replaced only under the class lock.
	 */
	private static SortedMap<Integer, String> userAccessMap;

	public D_Usr() {
		DataSet ide = set(this, "IDE", "NAM");
		DataSet cac = set(ide, "CAC", "COD", "NAM");
		// Picks a stored customer account by its IDE/COD and stores that code in COD.
		cac.de("COD").setAttachedFinder(new AttachedFinderInfo("so.provider.cac.D_Cac", "IDE/COD"));
		DataSet dat = set(this, "DAT", "FUL", "ADD", "ZIP", "CIT");
		set(dat, "CTY", "NAM");
		set(dat, null, "TEL", "GSM", "FAX", "EML");
		DataSet ath = set(this, "ATH", "PSW", "PSC", "CER", "FPC", "NPSW");
		// Both start at 0: not a power user, and no access flags set.
		ath.addData(new DataField("PUSR", 0));
		ath.addData(new DataField("AFL", 0));
		set(this, "BIO", "PHT", "SGN", "EYE", "VOI", "FNG");
		DataSet emp = set(this, "EMP", "JOB");
		emp.addData(new SubDataSet("BUS", SubDocument.class));
		set(this, "USP", "PRO");
		DataSet ui = set(this, "UI", "LNF");
		set(ui, "LNG", "COD", "NAM");
		ui.add("NUM");
	}

	/** Adds the fields to the dataset of that name, made and added to the parent when the name is given. */
	private static DataSet set(DataSet parent, String name, String... fields) {
		DataSet ds = parent;
		if (name != null) {
			ds = new DataSet(name);
			parent.addData(ds);
		}
		for (String f : fields)
			ds.add(f);
		return ds;
	}

	public static String lng(String key) {
		return IntlObj.createMessage("Usr", key);
	}

	/** The access flags' bits and their descriptions; null until loadUserAccessMap read them. */
	public static synchronized SortedMap<Integer, String> getUserAccessMap() {
		return userAccessMap;
	}

	/** Reads the access flags from the server; the map stays as it was when they cannot be read. */
	public void loadUserAccessMap() {
		// With no server, or no entry, the map is left as it is.
		Attributes attrs = ClientBinder.getServer() == null ? null : ClientBinder.getServer().lookup(ACCESS_FLAGS);
		if (attrs == null)
			return;
		try {
			// The two arrays are paired by index. Example: bits {1, 2} with descriptions {"read",
			// "write"} gives {1=read, 2=write}, sorted by bit. A repeated bit keeps its last
			// description.
			Integer[] bits = (Integer[]) attrs.get("bits").get();
			String[] descriptions = (String[]) attrs.get("descriptions").get();
			SortedMap<Integer, String> map = new TreeMap<Integer, String>();
			for (int i = 0; i < bits.length; i++)
				map.put(bits[i], descriptions[i]);
			// The map is built in full before it is published, so a reader sees either the old map
			// or the new one, never a partial one.
			synchronized (D_Usr.class) {
				userAccessMap = map;
			}
		} catch (NamingException e) {
			// A value that cannot be read is raised unchecked, and the map stays unchanged.
			throw new IllegalStateException(e);
		}
	}
}
