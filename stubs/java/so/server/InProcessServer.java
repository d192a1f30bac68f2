/*
 * Stand-in for the application server: an in-process replacement that keeps every binder's documents
 * in memory, seeded from stubs/seed.txt, and computes every answer from its own data.
 */
package so.server;

import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Logger;

import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;

import so.kernel.core.ApplicationServer;
import so.kernel.core.BinderShortcut;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.swing.treelist.NodeInfo;
import so.kernel.core.DefaultReferenceModel;
import so.kernel.core.Document;
import so.kernel.core.OperationClass;
import so.kernel.core.ReferenceObject;
import so.kernel.core.Transaction;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.NotifyEvent;
import so.kernel.core.events.ServerEvent;
import so.kernel.core.exceptions.ServerRuleException;
import so.kernel.core.SubDataSet;
import so.kernel.core.SubDocument;
import so.kernel.services.binder.D_Binder;
import so.util.SerializeUtilities;

/**
 * The application server replacement. Documents cross it as deep copies; document classes are
 * loaded only when an operation asks for them.
 */
public class InProcessServer implements ApplicationServer {

	private static final Logger LOG = Logger.getLogger(InProcessServer.class.getName());

	/** The seed file read by the no-arg constructor, relative to the working directory. */
	public static final String DEFAULT_SEED = "stubs/seed.txt";

	/** The directory name of the business-unit list. */
	public static final String ALL_BUS = "bu:/action=\"getAllBUs\"";

	/** A check the server runs on a document before storing it. */
	public interface Validation {
		void check(Document doc, InProcessServer server) throws ServerRuleException;
	}

	public record Country(int id, String name) {
	}

	public record Unit(int id, String name) {
	}

	/** A customer account; parentId 0 for the root. */
	public record Account(int id, int parentId, String code, String name, List<Integer> unitIds)
			implements Serializable {
	}

	/** A role; its id is its place in the seed, from 1. */
	public record Role(int id, String name, int restricted) {
	}

	public record User(String login, int accountId, String role, String fullName, int unitId, int accessFlags)
			implements Serializable {
	}

	public record AccessFlag(int bit, String description) {
	}

	/** A binder; documentClass is null for the library editor. */
	public record BinderEntry(String name, String documentClass, List<String> operations) {
	}

	private final List<Country> countries = new ArrayList<Country>();
	private final List<Unit> units = new ArrayList<Unit>();
	private final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
	private final Map<String, Role> roles = new LinkedHashMap<String, Role>();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final List<AccessFlag> flags = new ArrayList<AccessFlag>();
	private final Map<String, BinderEntry> binders = new LinkedHashMap<String, BinderEntry>();
	private final List<BinderShortcut> library = new ArrayList<BinderShortcut>();
	private final ShortcutLibrary shortcuts = new ShortcutLibrary(this, library);

	/** Stored documents: class name, then id, in storing order. */
	private final Map<String, Map<Integer, Document>> documents = new HashMap<String, Map<Integer, Document>>();
	/** The highest id ever given per class, so deleted ids are not given again. */
	private final Map<String, Integer> lastIds = new HashMap<String, Integer>();

	private final List<Validation> validations = new CopyOnWriteArrayList<Validation>();
	private final List<Consumer<NotifyEvent>> listeners = new CopyOnWriteArrayList<Consumer<NotifyEvent>>();
	private final PasswordHistory passwords;
	/** The seed's passwords, until the password history has their hashes. */
	private final Map<String, String> seedPasswords = new HashMap<String, String>();

	private volatile User user;

	/** With -Dso.server.store=FILE, the stored data outlives the program, as a server's database does. */
	private final Path store = System.getProperty("so.server.store") == null ? null
			: Paths.get(System.getProperty("so.server.store"));

	private final Cacs cacs = new Cacs(this);

	/** Seeds from stubs/seed.txt in the working directory. */
	public InProcessServer() {
		this(Paths.get(DEFAULT_SEED));
	}

	public InProcessServer(Path seedFile) {
		List<String> lines;
		try {
			lines = Files.readAllLines(seedFile, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read the seed " + seedFile.toAbsolutePath(), e);
		}
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i).trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			try {
				seed(line.split("\\|", -1));
			} catch (RuntimeException e) {
				throw new IllegalArgumentException(seedFile + ":" + (i + 1) + ": " + e.getMessage(), e);
			}
		}
		checkSeed();
		register(InProcessServer::checkMailMembers);
		cacs.seed(stored(Cacs.CLASS));
		register(Cacs::check);
		register(UserDocuments::check);
		for (User u : users.values())
			storeSeeded(UserDocuments.document(this, u));
		passwords = new PasswordHistory(seedPasswords);
		seedPasswords.clear();
		register(passwords::check);
		if (store != null && Files.exists(store))
			restore();
		LOG.fine(() -> "Seeded from " + seedFile + ": " + accounts.size() + " accounts, " + users.size() + " users, "
				+ library.size() + " library entries");
	}

	/** Reads the data save() kept. */
	@SuppressWarnings("unchecked")
	private void restore() {
		try {
			Object[] kept = (Object[]) SerializeUtilities.load(Files.readAllBytes(store));
			documents.clear();
			documents.putAll((Map<String, Map<Integer, Document>>) kept[0]);
			lastIds.clear();
			lastIds.putAll((Map<String, Integer>) kept[1]);
			library.clear();
			library.addAll((List<BinderShortcut>) kept[2]);
			accounts.clear();
			accounts.putAll((Map<Integer, Account>) kept[3]);
			users.clear();
			users.putAll((Map<String, User>) kept[4]);
			passwords.hashes.clear();
			passwords.hashes.putAll((Map<String, LinkedList<String>>) kept[5]);
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("Cannot read the store " + store, e);
		}
	}

	/** Keeps the stored data in the store file, where one is named. */
	private void save() {
		if (store == null)
			return;
		try {
			Files.write(store, SerializeUtilities.save(new Object[] { documents, lastIds, library, accounts, users,
					passwords.hashes }));
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot write the store " + store, e);
		}
	}

	//
	// ---- seed
	//

	private void seed(String[] f) {
		switch (f[0].trim()) {
		case "country":
			fields(f, 3);
			countries.add(new Country(integer(f[1]), text(f[2])));
			break;
		case "unit":
			fields(f, 3);
			units.add(new Unit(integer(f[1]), text(f[2])));
			break;
		case "account":
			fields(f, 6);
			List<Integer> ids = new ArrayList<Integer>();
			for (String s : list(f[5]))
				ids.add(integer(s));
			Account a = new Account(integer(f[1]), integer(f[2]), text(f[3]), text(f[4]),
					Collections.unmodifiableList(ids));
			accounts.put(a.id(), a);
			break;
		case "role":
			fields(f, 3);
			roles.put(text(f[1]), new Role(roles.size() + 1, text(f[1]), integer(f[2])));
			break;
		case "user":
			fields(f, 8);
			users.put(text(f[1]), new User(text(f[1]), integer(f[2]), text(f[3]), text(f[4]), integer(f[5]),
					integer(f[6])));
			seedPasswords.put(text(f[1]), f[7]);
			break;
		case "flag":
			fields(f, 3);
			flags.add(new AccessFlag(integer(f[1]), text(f[2])));
			break;
		case "binder":
			fields(f, 4);
			binders.put(text(f[1]), new BinderEntry(text(f[1]), text(f[2]), Collections.unmodifiableList(list(f[3]))));
			break;
		case "library":
			if (f.length != 8)
				fields(f, 7);
			String flag = f[3].trim();
			boolean folder = "1".equals(flag) || "true".equalsIgnoreCase(flag);
			BinderShortcut bs = new BinderShortcut(integer(f[1]), integer(f[2]), folder, text(f[4]), text(f[5]), text(f[6]));
			bs.setSkin(f.length == 8 ? text(f[7]) : null);
			library.add(bs);
			break;
		default:
			throw new IllegalArgumentException("unknown record kind '" + f[0] + "'");
		}
	}

	private static void fields(String[] f, int count) {
		if (f.length != count)
			throw new IllegalArgumentException(f[0] + " takes " + count + " fields, not " + f.length);
	}

	private static int integer(String s) {
		return Integer.parseInt(s.trim());
	}

	/** The trimmed text, null when empty. */
	private static String text(String s) {
		s = s.trim();
		return s.isEmpty() ? null : s;
	}

	private static List<String> list(String s) {
		List<String> rval = new ArrayList<String>();
		for (String part : s.split(","))
			if (!part.trim().isEmpty())
				rval.add(part.trim());
		return rval;
	}

	/** The records must name records that exist. */
	private void checkSeed() {
		for (Account a : accounts.values())
			if (a.parentId() != 0 && !accounts.containsKey(a.parentId()))
				throw new IllegalArgumentException("account " + a.code() + ": no parent account " + a.parentId());
		for (User u : users.values()) {
			if (!accounts.containsKey(u.accountId()))
				throw new IllegalArgumentException("user " + u.login() + ": no account " + u.accountId());
			if (!roles.containsKey(u.role()))
				throw new IllegalArgumentException("user " + u.login() + ": no role " + u.role());
		}
		Set<Integer> folders = new LinkedHashSet<Integer>();
		folders.add(0);
		for (BinderShortcut bs : library) {
			if (!folders.contains(bs.getParentFolderId()))
				throw new IllegalArgumentException("library " + bs.getShortcutId() + ": no folder "
						+ bs.getParentFolderId() + " before it");
			if (bs.isFolder())
				folders.add(bs.getShortcutId());
			else if (!binders.containsKey(bs.getBinderName()))
				throw new IllegalArgumentException(
						"library " + bs.getShortcutId() + ": no binder " + bs.getBinderName());
		}
	}

	//
	// ---- sign-in
	//

	/** Signs the user in; an unknown login is refused. */
	public void setUser(String login) {
		User u = users.get(login);
		if (u == null)
			throw new IllegalArgumentException("Unknown user: " + login);
		user = u;
	}

	@Override
	public String getUser() {
		User u = user;
		return u == null ? null : u.login();
	}

	/** The binder of the signed-in user's own user document. */
	public static final String PROFILE_BINDER = "so.admin My Profile";

	@Override
	public boolean isOwnDocumentBinder(String binderName) {
		return PROFILE_BINDER.equals(binderName);
	}

	/** The stored document of the class whose IDE/NAM is the signed-in user's login. */
	private Document ownDocument(String documentClass) throws ServerRuleException {
		for (Document d : stored(documentClass).values()) {
			Data login = d.getData("IDE.NAM");
			if (login != null && getUser().equals(login.getContent()))
				return d;
		}
		throw error("No document of the user " + getUser() + ".");
	}

	@Override
	public boolean checkPassword(String password) {
		User u = user;
		return u != null && passwords.isCurrent(u.login(), password);
	}

	/** The signed-in user's record, or null. */
	public User getSignedInUser() {
		return user;
	}

	/** The signed-in user's role, or null. */
	public Role getSignedInRole() {
		User u = user;
		return u == null ? null : roles.get(u.role());
	}

	//
	// ---- operations
	//

	@Override
	public synchronized Document startOperation(String documentClass, String operation, DataSet keys)
			throws ServerRuleException {
		BinderEntry binder = binderFor(documentClass, operation);
		Document doc;
		if ("New".equals(operation)) {
			doc = newDocument(documentClass);
		} else if (keys == null && isOwnDocumentBinder(binder.name())) {
			doc = SerializeUtilities.copy(ownDocument(documentClass));
		} else {
			Integer id = idOf(keys);
			Document stored = id == null ? null
					: shortcuts.serves(documentClass) ? shortcuts.document(id) : stored(documentClass).get(id);
			if (stored == null)
				throw error("No document " + (id == null ? "was named" : id) + " in " + binder.name() + ".");
			doc = SerializeUtilities.copy(stored);
		}
		doc.setStartedOperation(new OperationClass(operation));
		doc.setTransaction(new Transaction(binder.name()));
		setRefs(doc);
		setBinderRefs(doc);
		return doc;
	}

	/** The binder of the class offering the operation, which the signed-in user's role allows. */
	private BinderEntry binderFor(String documentClass, String operation) throws ServerRuleException {
		boolean known = false;
		String refused = null;
		for (BinderEntry b : binders.values()) {
			if (documentClass == null || !documentClass.equals(b.documentClass()))
				continue;
			known = true;
			if (b.operations().contains(operation) && roleAllows(b.name(), operation))
				return b;
			if (b.operations().contains(operation))
				refused = b.name();
		}
		throw error(refused != null ? "Your accesses to " + refused + " do not allow the operation " + operation + "."
				: known ? "The operation " + operation + " is not offered on " + documentClass + "."
				: "No binder serves " + documentClass + ".");
	}

	@Override
	public String getDocumentClass(String binderName) {
		BinderEntry b = binderName == null ? null : binders.get(binderName);
		return b == null ? null : b.documentClass();
	}

	/** The first seeded binder of the class. */
	@Override
	public String getBinderName(String documentClass) {
		for (BinderEntry b : binders.values())
			if (documentClass != null && documentClass.equals(b.documentClass()))
				return b.name();
		return null;
	}

	/**
	 * Does the binder's accesses for the signed-in user's business unit allow the operation to
	 * the user's role; every operation when the binder has none stored.
	 */
	public synchronized boolean roleAllows(String binderName, String operation) {
		DataSet acc = unitAccesses(binderName);
		Role r = getSignedInRole();
		return acc == null || has(acc.ds("OPS"), "NAM", operation) && r != null && has(acc.ds("ROL"), "ID", r.id());
	}

	/**
	 * The stored accesses of the binder for the signed-in user's unit: the unit's own where it
	 * has some operation or role, else the default unit's (id 0); null when none are stored.
	 */
	private DataSet unitAccesses(String binderName) {
		User u = user;
		storeBinderDocuments(D_Binder.class.getName());
		for (Document d : stored(D_Binder.class.getName()).values()) {
			if (binderName == null || !binderName.equals(content(d.de("NAM"))))
				continue;
			DataSet dflt = null;
			for (Data row : d.ds("BUS").getChildren()) {
				DataSet bu = (DataSet) row;
				Object id = content(bu.de("ID"));
				if (u != null && id instanceof Number && ((Number) id).intValue() == u.unitId()
						&& bu.ds("OPS").size() + bu.ds("ROL").size() > 0)
					return bu;
				if (id instanceof Number && ((Number) id).intValue() == 0)
					dflt = bu;
			}
			return dflt;
		}
		return null;
	}

	/** Has a row of the set the value in the field. */
	private static boolean has(DataSet rows, String field, Object value) {
		for (Data row : rows.getChildren())
			if (value.equals(content(((DataSet) row).de(field))))
				return true;
		return false;
	}

	private static Document newDocument(String documentClass) throws ServerRuleException {
		try {
			Class<?> c = Class.forName(documentClass);
			if (!Document.class.isAssignableFrom(c))
				throw error(documentClass + " is not a document.");
			return (Document) c.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | LinkageError e) {
			LOG.warning(() -> "Cannot create " + documentClass + ": " + e);
			throw error("The document " + documentClass + " cannot be created: " + e);
		}
	}

	/** The id the keys name: "ID", else "instanceId", else keys/instanceId; null when none. */
	private static Integer idOf(DataSet keys) {
		if (keys == null)
			return null;
		Object v = content(keys.de("ID"));
		if (v == null)
			v = content(keys.de("instanceId"));
		if (v == null && keys.ds("keys") != null)
			v = content(keys.ds("keys").de("instanceId"));
		if (v instanceof Number)
			return ((Number) v).intValue();
		if (v != null) {
			try {
				return Integer.valueOf(v.toString().trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	private static Object content(DataField df) {
		return df == null ? null : df.getContent();
	}

	/** The stored id of the document, or null when it is new. */
	public static Integer instanceId(Document doc) {
		DataSet keys = doc.ds("keys");
		Object v = keys == null ? null : content(keys.de("instanceId"));
		return v instanceof Number ? Integer.valueOf(((Number) v).intValue()) : null;
	}

	private void setRefs(Document doc) {
		List<DataSet> rows = new ArrayList<DataSet>();
		for (Country c : countries)
			rows.add(row(c.id(), "ID", c.id(), "NAM", c.name()));
		doc.setRef("CTY_TAB", new DefaultReferenceModel(new ReferenceObject(0, rows)));
		rows = new ArrayList<DataSet>();
		for (Unit u : units)
			rows.add(row(u.id(), "ID", u.id(), "NAM", u.name()));
		doc.setRef("BUS_TAB", new DefaultReferenceModel(new ReferenceObject(0, rows)));
		rows = new ArrayList<DataSet>();
		for (BinderEntry b : binders.values())
			rows.add(row(b.name(), "NAM", b.name(), "CLS", b.documentClass()));
		doc.setRef("BINDER_TAB", new DefaultReferenceModel(new ReferenceObject(0, rows)));
	}

	/** A reference row: the key, then name and value pairs. */
	public static DataSet row(Object key, Object... namesAndValues) {
		DataSet row = new DataSet(key);
		for (int i = 0; i < namesAndValues.length; i += 2)
			row.addData(new DataField((String) namesAndValues[i], namesAndValues[i + 1]));
		return row;
	}

	@Override
	public synchronized Document commit(Document document) throws ServerRuleException {
		Document rval = commitDocument(document);
		save();
		return rval;
	}

	private Document commitDocument(Document document) throws ServerRuleException {
		String cls = document.getClass().getName();
		if (shortcuts.serves(cls))
			return shortcuts.commit(SerializeUtilities.copy(document));
		Map<Integer, Document> stored = stored(cls);
		Document doc = SerializeUtilities.copy(document);
		Integer id = instanceId(doc);
		String op = doc.getStartedOperation() == null ? null : doc.getStartedOperation().getName();
		if ("Uninstall".equals(op)) {
			Document removed = id == null ? null : stored.remove(id);
			if (removed == null)
				throw error("No document " + (id == null ? "was named" : id) + " to delete.");
			return SerializeUtilities.copy(removed);
		}
		dropTemporaryFields(doc);
		validate(doc);
		passwords.store(doc);
		if (id == null) {
			int last = lastIds.getOrDefault(cls, 0);
			for (Integer k : stored.keySet())
				last = Math.max(last, k);
			id = last + 1;
			doc.ds("keys").de("instanceId").tryToSetOriginalContent(id);
		}
		lastIds.merge(cls, id, Math::max);
		Document previous = stored.put(id, doc);
		if (doc instanceof D_Binder)
			notify("update_binder_accesses", new DataField("NAM", content(doc.de("NAM"))));
		if (Cacs.CLASS.equals(cls))
			cacs.stored(doc, id, stored);
		if (UserDocuments.CLASS.equals(cls))
			putUser(previous, UserDocuments.user(doc, this, previous == null ? null : findUser(
					(String) previous.getData("IDE.NAM").getContent())));
		return SerializeUtilities.copy(doc);
	}

	/**
	 * Drops the root fields a fresh document of the class does not have: the client's temporary
	 * fields (KDocument.tmp), which are no stored content.
	 */
	private static void dropTemporaryFields(Document doc) {
		Set<String> own = new LinkedHashSet<String>();
		try {
			for (Data d : doc.getClass().getDeclaredConstructor().newInstance().getChildren())
				own.add(d.getName());
		} catch (ReflectiveOperationException | RuntimeException e) {
			return;
		}
		for (int i = doc.size() - 1; i >= 0; i--) {
			Data d = doc.getDataAt(i);
			if (d instanceof DataField && !own.contains(d.getName()))
				doc.removeDataAt(i);
		}
	}

	/** Runs every registered validation; all their errors are thrown together. */
	private void validate(Document doc) throws ServerRuleException {
		List<ServerRuleException> failed = new ArrayList<ServerRuleException>();
		for (Validation v : validations) {
			try {
				v.check(doc, this);
			} catch (ServerRuleException e) {
				failed.add(e);
			}
		}
		if (failed.size() == 1)
			throw failed.get(0);
		if (!failed.isEmpty()) {
			List<ServerEvent.ErrorItem> items = new ArrayList<ServerEvent.ErrorItem>();
			for (ServerRuleException e : failed) {
				if (e.getErrors() != null)
					items.addAll(e.getErrors());
				else
					items.add(new ServerEvent.ErrorItem(e.getMessage()));
			}
			throw new ServerRuleException(failed.get(0).getMessage(), items);
		}
	}

	/** Stores a document made from the seed, under the next id of its class. */
	private synchronized void storeSeeded(Document doc) {
		String cls = doc.getClass().getName();
		int id = lastIds.getOrDefault(cls, 0) + 1;
		doc.ds("keys").de("instanceId").tryToSetOriginalContent(id);
		lastIds.put(cls, id);
		stored(cls).put(id, doc);
	}

	/** Puts the user of a stored user document in place of the one the previous document held. */
	private void putUser(Document previous, User u) {
		if (previous != null)
			users.remove(previous.getData("IDE.NAM").getContent());
		users.put(u.login(), u);
		User signedIn = user;
		if (signedIn != null && previous != null && signedIn.login().equals(previous.getData("IDE.NAM").getContent()))
			user = u;
	}

	/** Adds a check run on every document before it is stored. */
	public void register(Validation validation) {
		validations.add(validation);
	}

	/** A refusal carrying the message as its one error. */
	public static ServerRuleException error(String message) {
		return new ServerRuleException(message,
				new ArrayList<ServerEvent.ErrorItem>(Arrays.asList(new ServerEvent.ErrorItem(message))));
	}

	/**
	 * A class no binder creates ("New") has one document, such as the tree of mail groups: it is
	 * stored empty when first looked for.
	 */
	private void storeSingleDocument(String documentClass) {
		if (!stored(documentClass).isEmpty() || getBinderName(documentClass) == null)
			return;
		for (BinderEntry b : binders.values())
			if (documentClass.equals(b.documentClass()) && b.operations().contains("New"))
				return;
		try {
			Document doc = (Document) Class.forName(documentClass).getDeclaredConstructor().newInstance();
			doc.ds("keys").de("instanceId").tryToSetOriginalContent(1);
			stored(documentClass).put(1, doc);
		} catch (ReflectiveOperationException | RuntimeException e) {
			LOG.warning("Cannot create " + documentClass + ": " + e);
		}
	}

	/**
	 * The mail groups' and lists' own check: every member is a known user login or an address
	 * with "@".
	 */
	private static void checkMailMembers(Document doc, InProcessServer server) throws ServerRuleException {
		DataField tree = doc.de("GROUPS") != null ? doc.de("GROUPS") : doc.de("LISTS");
		if (tree == null || !(tree.getContent() instanceof List))
			return;
		List<String> unknown = new ArrayList<String>();
		collectUnknown((List<?>) tree.getContent(), server, unknown);
		if (!unknown.isEmpty())
			throw error("Mail members unknown: " + String.join(", ", unknown));
	}

	private static void collectUnknown(List<?> nodes, InProcessServer server, List<String> unknown) {
		for (Object o : nodes) {
			NodeInfo node = (NodeInfo) o;
			for (String entry : node.getEntries())
				if (!entry.contains("@") && server.findUser(entry) == null)
					unknown.add(entry);
			collectUnknown(node.getChildren(), server, unknown);
		}
	}

	private Map<Integer, Document> stored(String documentClass) {
		return documents.computeIfAbsent(documentClass, k -> new LinkedHashMap<Integer, Document>());
	}

	/** The server's own stored documents of the class, not copies: never hand them to the client. */
	public synchronized List<Document> getStoredDocuments(String documentClass) {
		Map<Integer, Document> m = documents.get(documentClass);
		return m == null ? Collections.<Document>emptyList() : new ArrayList<Document>(m.values());
	}

	@Override
	public synchronized List<DataSet> find(String documentClass) {
		if (shortcuts.serves(documentClass))
			return shortcuts.find();
		List<DataSet> rows = new ArrayList<DataSet>();
		storeBinderDocuments(documentClass);
		storeSingleDocument(documentClass);
		Map<Integer, Document> m = documents.get(documentClass);
		if (m == null)
			return rows;
		for (Map.Entry<Integer, Document> e : m.entrySet()) {
			Document row = SerializeUtilities.copy(e.getValue());
			if (row.de("ID") == null)
				row.addData(new DataField("ID", e.getKey()));
			rows.add(row);
		}
		return rows;
	}

	//
	// ---- library and access
	//

	@Override
	public synchronized DataSet getLibrary() {
		DataSet rval = new DataSet("library");
		for (BinderShortcut bs : library)
			if (bs.isFolder() || roleAllows(bs.getBinderName(), bs.getOperation()))
				rval.addData((BinderShortcut) bs.clone());
		return rval;
	}

	@Override
	public TransactionEvent applyMiddleEvent(String binderName, int eventId, DataSet request) {
		switch (eventId) {
		case 1044: // the shortcut documents' binder
		case 1045: // one shortcut by id
		case 1046: // copy a shortcut into a folder
		case 1047: // move a shortcut into a folder
			synchronized (this) {
				TransactionEvent rval = shortcuts.middleEvent(eventId, request);
				save();
				return rval;
			}
		default:
			return new TransactionEvent(null, new UnsupportedOperationException(
					"The middle event " + eventId + " of " + binderName + " is not served."));
		}
	}

	/** The role's flag, where the binder's accesses for the user's unit allow the operation. */
	@Override
	public boolean accessedRole(String binderName, String operation, int flag) {
		Role r = getSignedInRole();
		return r != null && (r.restricted() & flag) != 0 && roleAllows(binderName, operation);
	}

	/**
	 * The shortcut exists and the binder's accesses for the user's unit allow the operation the
	 * id names: 1 New, 2 the shortcut's own, 3 Retrieve, 258 Uninstall.
	 */
	@Override
	public synchronized boolean checkAccessRight(Integer shortcutId, int operationId) {
		BinderShortcut bs = shortcutId == null ? null : getShortcut(shortcutId);
		if (bs == null)
			return false;
		String op = operationId == 1 ? "New" : operationId == 2 ? bs.getOperation()
				: operationId == 3 ? "Retrieve" : operationId == 258 ? "Uninstall" : null;
		return op == null || roleAllows(bs.getBinderName(), op);
	}

	/**
	 * The binders' accesses, one D_Binder per seeded binder, stored when first looked for: the
	 * default unit allows every operation of the binder to every role.
	 */
	private void storeBinderDocuments(String documentClass) {
		String cls = D_Binder.class.getName();
		if (!cls.equals(documentClass) || !stored(cls).isEmpty())
			return;
		int id = 0;
		for (BinderEntry b : binders.values()) {
			D_Binder doc = new D_Binder();
			doc.de("NAM").tryToSetOriginalContent(b.name());
			SubDataSet bus = (SubDataSet) doc.ds("BUS");
			SubDocument bu = bus.createSubDocument();
			bu.de("ID").tryToSetOriginalContent(0);
			for (String op : b.operations()) {
				SubDocument row = ((SubDataSet) bu.ds("OPS")).createSubDocument();
				row.addData(new DataField("NAM", op));
				((SubDataSet) bu.ds("OPS")).add(row);
			}
			for (Role r : roles.values()) {
				SubDocument row = ((SubDataSet) bu.ds("ROL")).createSubDocument();
				row.de("ID").tryToSetOriginalContent(r.id());
				((SubDataSet) bu.ds("ROL")).add(row);
			}
			bus.add(bu);
			doc.ds("keys").de("instanceId").tryToSetOriginalContent(++id);
			stored(cls).put(id, doc);
		}
		lastIds.merge(cls, id, Math::max);
	}

	/** A D_Binder's references: its binder's operations and the roles. */
	private void setBinderRefs(Document doc) {
		if (!(doc instanceof D_Binder))
			return;
		List<DataSet> rows = new ArrayList<DataSet>();
		BinderEntry b = binders.get(content(doc.de("NAM")));
		for (String op : b == null ? Collections.<String>emptyList() : b.operations())
			rows.add(row(op, "NAM", op));
		doc.setRef(D_Binder.OPS_TAB, new DefaultReferenceModel(new ReferenceObject(0, rows)));
		rows = new ArrayList<DataSet>();
		for (Role r : roles.values())
			rows.add(row(r.id(), "ID", r.id(), "NAM", r.name()));
		doc.setRef(D_Binder.ROLES_TAB, new DefaultReferenceModel(new ReferenceObject(0, rows)));
	}

	@Override
	public synchronized List<Integer> getAllShortcutIds(String binderName) {
		List<Integer> rval = new ArrayList<Integer>();
		if (binderName == null)
			return rval;
		for (BinderShortcut bs : library)
			if (!bs.isFolder() && binderName.equals(bs.getBinderName()))
				rval.add(bs.getShortcutId());
		return rval;
	}

	/** The server's library entry of that id, or null. */
	public synchronized BinderShortcut getShortcut(int shortcutId) {
		for (BinderShortcut bs : library)
			if (bs.getShortcutId() == shortcutId)
				return bs;
		return null;
	}

	//
	// ---- directory
	//

	@Override
	public Attributes lookup(String name) {
		if (UserDocuments.ACCESS_FLAGS.equals(name))
			return UserDocuments.accessFlags(this);
		if (ALL_BUS.equals(name)) {
			Integer[] ids = new Integer[units.size()];
			String[] names = new String[units.size()];
			for (int i = 0; i < units.size(); i++) {
				ids[i] = units.get(i).id();
				names[i] = units.get(i).name();
			}
			BasicAttributes rval = new BasicAttributes();
			rval.put("ids", ids);
			rval.put("names", names);
			return rval;
		}
		if (name != null && (name.startsWith("cac:/") || name.startsWith("usr:/")))
			synchronized (this) {
				return cacs.lookup(name, stored(Cacs.CLASS));
			}
		return null;
	}

	//
	// ---- notices
	//

	@Override
	public void addNotifyListener(Consumer<NotifyEvent> listener) {
		listeners.add(listener);
	}

	/**
	 * Tells every listener, on the calling thread, with a copy of the data. Call it after the
	 * change is done.
	 */
	public void notify(String kind, Data data) {
		for (Consumer<NotifyEvent> l : listeners)
			l.accept(new NotifyEvent(kind, data == null ? null : SerializeUtilities.copy(data)));
	}

	//
	// ---- seed data, for the server's own work
	//

	public List<Country> getCountries() {
		return Collections.unmodifiableList(countries);
	}

	public List<Unit> getUnits() {
		return Collections.unmodifiableList(units);
	}

	public Unit getUnit(int id) {
		for (Unit u : units)
			if (u.id() == id)
				return u;
		return null;
	}

	public List<Account> getAccounts() {
		return new ArrayList<Account>(accounts.values());
	}

	/** Sets the account record of the id, as a stored customer account has it. */
	void putAccount(Account a) {
		accounts.put(a.id(), a);
	}

	public Account getAccount(int id) {
		return accounts.get(id);
	}

	public Account getAccountByCode(String code) {
		for (Account a : accounts.values())
			if (a.code().equals(code))
				return a;
		return null;
	}

	/** The accounts whose parent is the id (0 for the roots). */
	public List<Account> getChildAccounts(int parentId) {
		List<Account> rval = new ArrayList<Account>();
		for (Account a : accounts.values())
			if (a.parentId() == parentId)
				rval.add(a);
		return rval;
	}

	/** The account and every account under it, the account first; empty when it is unknown. */
	public List<Account> getAccountTree(int id) {
		List<Account> rval = new ArrayList<Account>();
		Account a = accounts.get(id);
		if (a != null)
			collectTree(a, rval);
		return rval;
	}

	private void collectTree(Account a, List<Account> out) {
		out.add(a);
		for (Account c : getChildAccounts(a.id()))
			collectTree(c, out);
	}

	public List<User> getUsers() {
		return new ArrayList<User>(users.values());
	}

	public User findUser(String login) {
		return users.get(login);
	}

	public List<Role> getRoles() {
		return new ArrayList<Role>(roles.values());
	}

	public Role getRole(String name) {
		return roles.get(name);
	}

	public List<AccessFlag> getAccessFlags() {
		return Collections.unmodifiableList(flags);
	}

	public List<BinderEntry> getBinders() {
		return new ArrayList<BinderEntry>(binders.values());
	}

	public BinderEntry getBinder(String name) {
		return binders.get(name);
	}

	/** Copies of the library entries, in order, folders included, whatever the role. */
	public synchronized List<BinderShortcut> getShortcuts() {
		List<BinderShortcut> rval = new ArrayList<BinderShortcut>();
		for (BinderShortcut bs : library)
			rval.add((BinderShortcut) bs.clone());
		return rval;
	}
}
