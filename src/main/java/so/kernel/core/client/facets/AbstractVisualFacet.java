package so.kernel.core.client.facets;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

import so.kernel.core.Data;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.VisualFacet;
import so.kernel.core.events.DataChangedEvent;

/**
 * Binds a node of a document to a control, both ways: a change of the node's content reaches
 * updateComponent, a user edit goes through updateData and setValue into the node. A rule error
 * on the node shows as a red border and a tooltip on the control.
 */
public abstract class AbstractVisualFacet<C> implements VisualFacet<C> {

	private static final Border ERROR_BORDER = BorderFactory.createLineBorder(Color.RED, 2);

	protected Data data;
	protected C component;
	/** Calls focusLost when the control loses the focus. */
	protected FocusListener chBgFocusHandler;

	private final PropertyChangeListener dataHandler;
	private boolean alwaysDisabled;
	private boolean enabled = true;
	private boolean writing;
	private Border normalBorder;
	private String normalToolTip;
	private boolean showingError;

	protected AbstractVisualFacet(Data data, C component) {
		this.data = data;
		this.component = component;
		// One listener serves all three properties; onDataChange tells them apart by name.
		dataHandler = e -> onDataChange(e.getPropertyName());
		if (data != null) {
			data.addPropertyChangeListener(Data.CONTENT, dataHandler);
			data.addPropertyChangeListener(Data.ERROR_PROPERTY, dataHandler);
			data.addPropertyChangeListener(Data.ENABLED, dataHandler);
		}
		// A control that is not an AWT Component gets no focus listener; chBgFocusHandler then
		// stays null, which uninstallFacet checks.
		if (component instanceof Component) {
			chBgFocusHandler = new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					AbstractVisualFacet.this.focusLost();
				}
			};
			((Component) component).addFocusListener(chBgFocusHandler);
		}
	}

	private void onDataChange(final String property) {
		Runnable r = () -> {
			if (Data.CONTENT.equals(property)) {
				// the control being typed into keeps its text; one the user cannot type into shows
				// back what its own dialogs wrote (the certificates' count)
				if (!writing || component instanceof JTextComponent && !((JTextComponent) component).isEditable())
					updateComponent(getValue());
			} else if (Data.ENABLED.equals(property))
				setEnabled(data.isEnabled());
			else
				showError(data.getErrorMessage());
		};
		// Node changes may arrive off the event thread, but the control is touched only on it. On
		// that thread the update runs at once, so it is done before the node's setter returns.
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	public C getComponent() {
		return component;
	}

	/** The content of the node. */
	public Object getValue() {
		return data == null ? null : data.getContent();
	}

	/**
	 * Writes a user's value into the node: refused with its message shown when typeVerification
	 * refuses it; otherwise the node fires DATA_VERIFY, then VALUE_CHANGED.
	 */
	public void setValue(Object value) {
		// A refused value leaves the node unchanged and its message stays shown until
		// showError(null).
		String error = typeVerification(value);
		if (error != null) {
			showError(error);
			return;
		}
		// While set, the CONTENT change caused by this very write does not overwrite the text
		// being typed. This holds only when the echo runs synchronously on the event thread.
		writing = true;
		try {
			data.tryToSetContent(value);
		} finally {
			writing = false;
		}
		// This fires only after the content is in place. The error is read afterwards, so it
		// reflects what VALUE_CHANGED listeners did.
		data.fire(new DataChangedEvent(data, KernelEventConstants.VALUE_CHANGED));
		showError(data.getErrorMessage());
	}

	/** Null when the value is acceptable, otherwise the error text. */
	public abstract String typeVerification(Object value);

	/** Copies the value into the control. */
	protected abstract void updateComponent(Object value);

	/** Copies the control's value into the node, through setValue. */
	protected abstract void updateData();

	@Override
	public void commitEdit() {
		updateData();
	}

	@Override
	public void initState(boolean readOnly) {
		// A facet without a node is enabled.
		if (readOnly)
			viewVersionInit();
		else
			setEnabled(data == null || data.isEnabled());
	}

	/** Applies the node's state to the control; nothing by default. */
	public void updateComponentProperties() {
	}

	protected void focusLost() {
		updateData();
	}

	/** The page shows a stored version: the control is read only. */
	protected void viewVersionInit() {
		setEnabled(false);
	}

	/** Reloads the node's content into the control. */
	protected void dataGUIInit() {
		updateComponent(getValue());
	}

	@Override
	public void uninstallFacet() {
		if (data != null) {
			data.removePropertyChangeListener(Data.CONTENT, dataHandler);
			data.removePropertyChangeListener(Data.ERROR_PROPERTY, dataHandler);
			data.removePropertyChangeListener(Data.ENABLED, dataHandler);
		}
		if (component instanceof Component && chBgFocusHandler != null)
			((Component) component).removeFocusListener(chBgFocusHandler);
	}

	public void setEnabled(boolean enabled) {
		// The wish is kept apart from alwaysDisabled, so isEnabled combines the two. Changing
		// alwaysDisabled alone does not touch the control.
		this.enabled = enabled;
		if (component instanceof Component)
			((Component) component).setEnabled(enabled && !alwaysDisabled);
	}

	public boolean isEnabled() {
		return enabled && !alwaysDisabled;
	}

	/** Keeps the control from being enabled later; does not itself disable it. */
	public void setAlwaysDisabled(boolean alwaysDisabled) {
		this.alwaysDisabled = alwaysDisabled;
	}

	@Override
	public boolean isAlwaysDisabled() {
		return alwaysDisabled;
	}

	public void setBorder(Border border) {
		if (component instanceof JComponent)
			((JComponent) component).setBorder(border);
	}

	/** Shows the message on the control, or its normal look when the message is null. */
	protected void showError(String message) {
		if (!(component instanceof JComponent))
			return;
		JComponent c = (JComponent) component;
		// The normal look is saved only on the first error. A second message must not save the red
		// border as the normal one.
		if (message != null && !showingError) {
			normalBorder = c.getBorder();
			normalToolTip = c.getToolTipText();
			showingError = true;
			setBorder(ERROR_BORDER);
		} else if (message == null && showingError) {
			showingError = false;
			setBorder(normalBorder);
			c.setToolTipText(normalToolTip);
			// This returns early so the tooltip just restored is not replaced.
			return;
		}
		if (message != null)
			c.setToolTipText(message);
	}

	/** The error text the control shows, or null. */
	public String getShownError() {
		// showingError is only ever set for a JComponent, so the cast holds.
		return showingError ? ((JComponent) component).getToolTipText() : null;
	}
}
