package so.kernel.core;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import so.kernel.core.events.DataChangedEvent;

/**
 * A node of a document: a content, the rules registered on it, the errors rules set on it.
 * Events fired on a node run its rules, then bubble to its parents.
 */
public class Data implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Error status of a node no rule has an error on. */
	public static final int CORRECT = 0;
	/** Error status of a node some rule has an error on. */
	public static final int ERROR = 1;

	/** Property fired to listeners when the content changes. */
	public static final String CONTENT = "content";
	/** Property fired to listeners when the error status changes. */
	public static final String ERROR_PROPERTY = "error";
	/** Property fired to listeners when the node is enabled or disabled. */
	public static final String ENABLED = "enabled";

	protected String name;
	protected Data parent;
	protected Object content;
	protected Object originalContent;

	/**
	 * These fields are transient. A deserialized node arrives with no rules, errors or listeners
	 * and enabled; the lazy creation below rebuilds them on first use.
	 */
	private transient List<Registration> rules;
	private transient Map<Object, String> errors;
	private transient PropertyChangeSupport listeners;
	private transient boolean disabled;

	public Data() {
	}

	public Data(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Data getParent() {
		return parent;
	}

	/** The document this node belongs to, or null. */
	public Document getDocument() {
		Data d = this;
		// Walks up the parents. A node that no document holds gives null.
		while (d != null && !(d instanceof Document))
			d = d.parent;
		return (Document) d;
	}

	public Object getContent() {
		return content;
	}

	public Object getOriginalContent() {
		return originalContent;
	}

	/** True when the content was changed since it was set as original. */
	public boolean isModified() {
		// deepEquals compares array contents, so an array changed and then changed back counts as
		// unmodified.
		return !Objects.deepEquals(content, originalContent);
	}

	/**
	 * Sets the content and fires DATA_VERIFY on this node. Setting an equal value is no change,
	 * except for arrays, which may have been changed in place.
	 */
	public boolean tryToSetContent(Object value) {
		Object old = content;
		if (Objects.equals(old, value) && (value == null || !value.getClass().isArray()))
			return true;
		content = value;
		changed(old, KernelEventConstants.DATA_VERIFY);
		return true;
	}

	/** Sets the content as the stored one: not a user change. Fires DATA_VERIFY and DATA_LOADED. */
	public void tryToSetOriginalContent(Object value) {
		Object old = content;
		content = value;
		originalContent = value;
		// Content and original are already equal here, so isModified is false while DATA_VERIFY
		// rules and listeners run. DATA_LOADED follows last.
		changed(old, KernelEventConstants.DATA_VERIFY);
		fire(new DataChangedEvent(this, KernelEventConstants.DATA_LOADED));
	}

	/** Tells listeners the content changed and fires the event id on this node. */
	protected void changed(Object old, int eventId) {
		// Listeners are told before the rules of this node and its parents run.
		firePropertyChange(CONTENT, old, content);
		fire(new DataChangedEvent(this, eventId));
	}

	//
	// ---- rules and events
	//

	public void addRule(RuleInterface rule, int eventId) {
		addRule(rule, new KernelEvent(eventId), 0);
	}

	public void addRule(RuleInterface rule, KernelEvent event) {
		addRule(rule, event, 0);
	}

	/** Registers the rule for the ids of the event; lower priorities run first. */
	public void addRule(RuleInterface rule, KernelEvent event, int priority) {
		if (rules == null)
			rules = new ArrayList<Registration>();
		Registration r = new Registration(rule, event, priority);
		// Scans from the end and inserts after every registration of equal or lower priority, so
		// equal priorities run in the order added. E.g. priorities 0, 0, 5 plus a new 0: the new
		// one goes to index 2.
		int i = rules.size();
		while (i > 0 && rules.get(i - 1).priority > priority)
			i--;
		rules.add(i, r);
	}

	public void addRules(Rule rule, int[] eventIds) {
		// The first id builds the key and the rest are attached. An empty array throws.
		KernelEvent event = new KernelEvent(eventIds[0]);
		for (int i = 1; i < eventIds.length; i++)
			event.attach(eventIds[i]);
		addRule(rule, event);
	}

	public void removeRule(RuleInterface rule) {
		if (rules != null)
			rules.removeIf(r -> r.rule == rule);
	}

	/** Runs the rules of this node registered for the event's id, then those of its parents. */
	public void fire(KernelEvent event) {
		// The node first fired on stays the source while the event bubbles up.
		if (event.getSource() == null)
			event.setSource(this);
		for (Data d = this; d != null; d = d.parent)
			d.runRules(event);
	}

	private void runRules(KernelEvent event) {
		if (rules == null)
			return;
		// Iterates over a copy, so a rule may add or remove rules while it runs. The change takes
		// effect from the next fire.
		for (Registration r : new ArrayList<Registration>(rules)) {
			if (r.event.matches(event.getID()))
				r.rule.execute(event);
		}
	}

	private static final class Registration {
		final RuleInterface rule;
		final KernelEvent event;
		final int priority;

		Registration(RuleInterface rule, KernelEvent event, int priority) {
			this.rule = rule;
			this.event = event;
			this.priority = priority;
		}
	}

	//
	// ---- errors
	//

	public int getErrorStatus() {
		return errors == null || errors.isEmpty() ? CORRECT : ERROR;
	}

	/** The messages of the errors standing on this node, or null. */
	public String getErrorMessage() {
		return errors == null || errors.isEmpty() ? null : String.join("\n", errors.values());
	}

	/** Sets the error of the owner (a rule) on this node. */
	public void setError(Object owner, String message) {
		if (errors == null)
			errors = new LinkedHashMap<Object, String>();
		// Holds one message per owner, so a rule setting an error again replaces its earlier one.
		// Messages join in the order their owners first set them.
		errors.put(owner, message);
		firePropertyChange(ERROR_PROPERTY, null, message);
	}

	/** Clears the error of the owner from this node. */
	public void clearError(Object owner) {
		// Nothing fires when the owner had no error on this node.
		if (errors != null && errors.containsKey(owner)) {
			errors.remove(owner);
			// The new value is the remaining messages joined, or null when none stand.
			firePropertyChange(ERROR_PROPERTY, null, getErrorMessage());
		}
	}

	//
	// ---- listeners
	//

	public boolean isEnabled() {
		return !disabled;
	}

	/** Enables or disables the controls bound to this node. */
	public void setEnabled(boolean enabled) {
		// Fires even when the state does not change.
		boolean old = !disabled;
		disabled = !enabled;
		firePropertyChange(ENABLED, old, enabled);
	}

	public synchronized void addPropertyChangeListener(String property, PropertyChangeListener l) {
		if (listeners == null)
			listeners = new PropertyChangeSupport(this);
		listeners.addPropertyChangeListener(property, l);
	}

	public synchronized void removePropertyChangeListener(String property, PropertyChangeListener l) {
		if (listeners != null)
			listeners.removePropertyChangeListener(property, l);
	}

	/** Tells listeners; always fires, since an array may have changed in place. */
	protected void firePropertyChange(String property, Object old, Object value) {
		if (listeners != null)
			listeners.firePropertyChange(property, null, value);
	}

	@Override
	public String toString() {
		// Null content shows as an empty string.
		return content == null ? "" : content.toString();
	}
}
