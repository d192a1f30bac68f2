package so.kernel.core;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A binder of the application server: a named store of documents.
 */
public class Binder {

	private final String name;
	protected final ApplicationServer server;
	/**
	 * Listeners here hear the binder's own events, with the binder as source. They are kept apart
	 * from the listeners of the documents' nodes.
	 */
	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	private BinderShortcut parentShortcut;

	public Binder(String name, ApplicationServer server) {
		this.name = name;
		this.server = server;
	}

	public String getName() {
		return name;
	}

	/** The binder's content as the client sees it; empty for a document binder. */
	public DataSet getNormal() {
		// Returns a new empty dataset named after the binder on every call. Folder overrides this
		// to return its real content.
		return new DataSet(name);
	}

	/** A synchronous server call outside the operations on documents. */
	public TransactionEvent applyMiddleEvent(int eventId, DataSet request) {
		// The binder's name goes with the id, so the server can tell which binder the call belongs
		// to.
		return server.applyMiddleEvent(name, eventId, request);
	}

	/** The library shortcut the binder was opened from, or null. */
	public BinderShortcut getParentShortcut() {
		return parentShortcut;
	}

	public void setParentShortcut(BinderShortcut shortcut) {
		this.parentShortcut = shortcut;
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		listeners.addPropertyChangeListener(l);
	}

	protected void firePropertyChange(String property, Object old, Object value) {
		listeners.firePropertyChange(property, old, value);
	}
}
