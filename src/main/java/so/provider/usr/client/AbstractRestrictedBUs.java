package so.provider.usr.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import so.kernel.core.DefaultReferenceModel;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.ReferenceObject;
import so.kernel.core.RuleInterface;
import so.provider.cac.CacInfo;

/**
 * A reference model of business units narrowed for a document: ref holds the rows createRO
 * builds, rebuilt each time an event the subclass registers this rule for (installListeners) is
 * fired.
 */
public abstract class AbstractRestrictedBUs implements RuleInterface {

	protected Document doc;
	/** The units offered before narrowing; may be null. */
	protected DefaultReferenceModel originalRef;
	/** The narrowed units. */
	protected DefaultReferenceModel ref;

	protected AbstractRestrictedBUs(Document doc, DefaultReferenceModel originalRef) {
		this.doc = doc;
		this.originalRef = originalRef;
		// createRO and installListeners run inside this constructor, before the subclass's own
		// fields are set, and createRO runs while ref is still null. They may rely only on doc and
		// originalRef.
		this.ref = new DefaultReferenceModel(createRO());
		installListeners();
	}

	/** Registers this rule on the nodes whose changes change the rows. */
	protected void installListeners() {
	}

	/** The rows of ref. */
	protected abstract ReferenceObject createRO();

	/** Builds the rows again. */
	protected void refresh() {
		// The model itself is kept and only its rows are replaced, so anyone holding ref sees the
		// new rows.
		ref.setReferenceObject(createRO());
	}

	@Override
	public void execute(KernelEvent event) {
		// Every event this rule is registered for rebuilds the rows; the event itself is not read.
		refresh();
	}

	/** The directory entry of the customer account of that code, or null. */
	protected Attributes getCac(String cacCode) {
		CacInfo info = CacInfo.getInstance(cacCode);
		return info == null ? null : info.getCac();
	}

	/** The units of the account's users; empty for null. */
	protected List<Number> getUserBUs(Attributes attrs) throws NamingException {
		return ids(attrs, "usrBUs");
	}

	/** The units of the account's power users; empty for null. */
	protected List<Number> getPowerUserBUs(Attributes attrs) throws NamingException {
		return ids(attrs, "pusrBUs");
	}

	private static List<Number> ids(Attributes attrs, String id) throws NamingException {
		Attribute a = attrs == null ? null : attrs.get(id);
		// A missing attribute or an absent value gives an empty, immutable list.
		if (a == null || a.get() == null)
			return Collections.emptyList();
		List<Number> rval = new ArrayList<Number>();
		// The value must be an array of Numbers; any other type throws ClassCastException.
		for (Object o : (Object[]) a.get())
			rval.add((Number) o);
		return rval;
	}
}
