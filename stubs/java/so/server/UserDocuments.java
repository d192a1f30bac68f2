/*
 * Part of the application server's replacement (see InProcessServer): the user documents. The
 * seeded users are stored as user documents; storing a user document updates the user the server
 * signs in and checks logins against.
 */
package so.server;

import java.util.Enumeration;

import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.SubDataSet;
import so.kernel.core.SubDocument;
import so.kernel.core.exceptions.ServerRuleException;

/**
 * Converts between the server's users and user documents, and checks user documents.
 */
final class UserDocuments {

	/** The class of the user documents. */
	static final String CLASS = "so.provider.usr.D_Usr";
	/** The directory name of the access flags. */
	static final String ACCESS_FLAGS = "usr:/action=\"getAccessFlags\"";

	private UserDocuments() {
	}

	/** A user document holding the user. */
	static Document document(InProcessServer server, InProcessServer.User u) {
		Document doc;
		try {
			doc = (Document) Class.forName(CLASS).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		InProcessServer.Account a = server.getAccount(u.accountId());
		set(doc, "IDE.NAM", u.login());
		set(doc, "IDE.CAC.COD", a.code());
		set(doc, "IDE.CAC.NAM", a.name());
		set(doc, "DAT.FUL", u.fullName());
		set(doc, "ATH.AFL", u.accessFlags());
		InProcessServer.Unit unit = server.getUnit(u.unitId());
		if (unit != null) {
			SubDataSet bus = (SubDataSet) doc.getData("EMP.BUS");
			SubDocument row = bus.createSubDocument();
			row.addData(new DataField("ID", unit.id()));
			row.addData(new DataField("NAM", unit.name()));
			bus.add(row);
		}
		return doc;
	}

	private static void set(Document doc, String path, Object value) {
		doc.getData(path).tryToSetOriginalContent(value);
	}

	private static String text(Document doc, String path) {
		Object v = doc.getData(path).getContent();
		return v == null || v.toString().trim().isEmpty() ? null : v.toString().trim();
	}

	/**
	 * The server's check of a user document: a login no other stored user has, and an account
	 * that exists, whose name it puts into the holder.
	 */
	static void check(Document doc, InProcessServer server) throws ServerRuleException {
		if (!CLASS.equals(doc.getClass().getName()))
			return;
		String login = text(doc, "IDE.NAM");
		if (login == null)
			throw InProcessServer.error("The user login is required.");
		Integer id = InProcessServer.instanceId(doc);
		for (Document other : server.getStoredDocuments(CLASS))
			if (login.equals(text(other, "IDE.NAM")) && !InProcessServer.instanceId(other).equals(id))
				throw InProcessServer.error("The user " + login + " exists already.");
		String code = text(doc, "IDE.CAC.COD");
		InProcessServer.Account a = code == null ? null : server.getAccountByCode(code);
		if (a == null)
			throw InProcessServer.error(code == null ? "The user's account is required."
					: "There is no account " + code + ".");
		set(doc, "IDE.CAC.NAM", a.name());
	}

	/**
	 * The user a stored user document describes. A new user gets the role of the signed-in user
	 * who made it.
	 */
	static InProcessServer.User user(Document doc, InProcessServer server, InProcessServer.User previous) {
		InProcessServer.Account a = server.getAccountByCode(text(doc, "IDE.CAC.COD"));
		String role = previous != null ? previous.role() : server.getSignedInUser().role();
		int unitId = 0;
		Enumeration<?> rows = ((SubDataSet) doc.getData("EMP.BUS")).getAllElements();
		if (rows.hasMoreElements()) {
			Object v = ((DataSet) rows.nextElement()).de("ID").getContent();
			unitId = v instanceof Number ? ((Number) v).intValue() : 0;
		}
		Object flags = doc.getData("ATH.AFL").getContent();
		return new InProcessServer.User(text(doc, "IDE.NAM"), a.id(), role, text(doc, "DAT.FUL"), unitId,
				flags instanceof Number ? ((Number) flags).intValue() : 0);
	}

	/** The access flags: "bits", an Integer[], and "descriptions", a String[]. */
	static Attributes accessFlags(InProcessServer server) {
		Integer[] bits = new Integer[server.getAccessFlags().size()];
		String[] descriptions = new String[bits.length];
		for (int i = 0; i < bits.length; i++) {
			bits[i] = server.getAccessFlags().get(i).bit();
			descriptions[i] = server.getAccessFlags().get(i).description();
		}
		BasicAttributes rval = new BasicAttributes();
		rval.put("bits", bits);
		rval.put("descriptions", descriptions);
		return rval;
	}
}
