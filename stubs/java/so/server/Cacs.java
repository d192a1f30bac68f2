/*
 * Part of the application server's stand-in: the customer accounts (D_Cac documents) and their
 * directory entries.
 */
package so.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.SubDataSet;
import so.kernel.core.SubDocument;
import so.kernel.core.exceptions.ServerRuleException;
import so.provider.cac.D_Cac;
import so.server.InProcessServer.Account;
import so.server.InProcessServer.User;

/**
 * The stored D_Cac documents are the customer accounts: they are made from the seed's account
 * records (the power users get the users' units), and each one stored sets the server's account
 * record of its id, so the tree of accounts follows the documents.
 */
final class Cacs {

	static final String CLASS = D_Cac.class.getName();

	private final InProcessServer server;

	Cacs(InProcessServer server) {
		this.server = server;
	}

	/** One document per seeded account, stored under the account's id. */
	void seed(Map<Integer, Document> store) {
		for (Account a : server.getAccounts()) {
			D_Cac doc = new D_Cac();
			doc.ds("keys").de("instanceId").tryToSetOriginalContent(a.id());
			DataSet ide = doc.ds("IDE");
			ide.de("COD").tryToSetOriginalContent(a.code());
			ide.de("NAM").tryToSetOriginalContent(a.name());
			ide.de("PAR").tryToSetOriginalContent(a.parentId());
			Account parent = server.getAccount(a.parentId());
			doc.ds("TMP").ds("PAR").de("COD").tryToSetOriginalContent(parent == null ? null : parent.code());
			for (String set : new String[] { "USR", "PUSR" })
				for (Integer id : a.unitIds()) {
					SubDocument row = new SubDocument();
					row.addData(new DataField("ID", id));
					row.addData(new DataField("NAM", server.getUnit(id) == null ? null : server.getUnit(id).name()));
					((SubDataSet) doc.ds("AUTH").ds(set)).add(row);
				}
			store.put(a.id(), doc);
		}
	}

	/** The account's own checks: a code of its own, and a known parent outside its tree. */
	static void check(Document doc, InProcessServer server) throws ServerRuleException {
		if (!CLASS.equals(doc.getClass().getName()))
			return;
		Integer id = InProcessServer.instanceId(doc);
		String code = doc.ds("IDE").de("COD").getContentString();
		Account same = code == null ? null : server.getAccountByCode(code);
		if (code == null || code.isEmpty() || (same != null && !Integer.valueOf(same.id()).equals(id)))
			throw InProcessServer.error(D_Cac.lng("The account reference is missing or in use."));
		int parent = doc.ds("IDE").de("PAR").getInt(0);
		if (parent != 0 && (server.getAccount(parent) == null
				|| (id != null && server.getAccountTree(id).contains(server.getAccount(parent)))))
			throw InProcessServer.error(D_Cac.lng("Cannot set the same customer account or its children CACs as parent."));
	}

	/** Sets the account record of the stored document, and its children's parent code. */
	void stored(Document doc, int id, Map<Integer, Document> store) {
		DataSet ide = doc.ds("IDE");
		String code = ide.de("COD").getContentString();
		server.putAccount(new Account(id, ide.de("PAR").getInt(0), code, ide.de("NAM").getContentString(),
				ids(doc, "USR")));
		for (Account child : server.getChildAccounts(id))
			if (store.get(child.id()) != null)
				store.get(child.id()).ds("TMP").ds("PAR").de("COD").tryToSetOriginalContent(code);
	}

	private static List<Integer> ids(Document doc, String set) {
		List<Integer> rval = new ArrayList<Integer>();
		DataSet sds = doc == null ? null : doc.ds("AUTH").ds(set);
		if (sds != null)
			for (Data row : sds.getChildren())
				rval.add(((DataSet) row).de("ID").getInt(0));
		return rval;
	}

	/**
	 * "cac:/id=N" and "cac:/code=C": the account's id, code, tree codes and units; "usr:/login=L":
	 * the user's account, its parent and the tree codes. Null when unknown.
	 */
	Attributes lookup(String name, Map<Integer, Document> store) {
		BasicAttributes rval = new BasicAttributes();
		if (name.startsWith("usr:/login=")) {
			User u = server.findUser(name.substring("usr:/login=".length()));
			Account a = u == null ? null : server.getAccount(u.accountId());
			if (a == null)
				return null;
			rval.put("cacId", a.id());
			Account parent = server.getAccount(a.parentId());
			if (parent != null) {
				rval.put("cacParentId", parent.id());
				rval.put("cacParentCode", parent.code());
			}
			rval.put("treeCodes", treeCodes(a));
			return rval;
		}
		Account a = null;
		if (name.startsWith("cac:/id="))
			a = server.getAccount(Integer.parseInt(name.substring("cac:/id=".length())));
		else if (name.startsWith("cac:/code="))
			a = server.getAccountByCode(name.substring("cac:/code=".length()));
		if (a == null)
			return null;
		rval.put("id", a.id());
		rval.put("code", a.code());
		rval.put("treeCodes", treeCodes(a));
		rval.put("usrBUs", ids(store.get(a.id()), "USR").toArray(new Integer[0]));
		rval.put("pusrBUs", ids(store.get(a.id()), "PUSR").toArray(new Integer[0]));
		return rval;
	}

	private String[] treeCodes(Account a) {
		List<String> codes = new ArrayList<String>();
		for (Account t : server.getAccountTree(a.id()))
			codes.add(t.code());
		return codes.toArray(new String[0]);
	}
}
