package so.kernel.core.client.facets;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

import so.kernel.core.Data;

/**
 * Binds a text component to a node: the content shows as text (null as ""), every change of the
 * text is written back (an empty text as null). A node holding an Integer or a Long keeps that
 * type: the text is parsed back into it, and a text that is no such number is refused.
 */
public class VisualFacetJTextComponent extends AbstractVisualFacet<JTextComponent> {

	private final DocumentListener handler = new DocumentListener() {
		public void insertUpdate(DocumentEvent e) {
			textChanged();
		}

		public void removeUpdate(DocumentEvent e) {
			textChanged();
		}

		// Attribute changes leave the text as it is, so nothing is written.
		public void changedUpdate(DocumentEvent e) {
		}
	};
	private final Document document;
	/** Integer or Long once the node was seen holding such a number, else null. */
	private Class<?> numberType;
	/**
	 * Set while the facet writes the text itself, so that the document events this causes are not
	 * written back.
	 */
	private boolean updating;
	/**
	 * Set while a typed change is written to the node; an echo to updateComponent in that time is
	 * deferred.
	 */
	private boolean notifying;

	public VisualFacetJTextComponent(Data data, JTextComponent c) {
		this(data, c, null);
	}

	/** The document, when not null, is installed on the component. */
	public VisualFacetJTextComponent(Data data, JTextComponent c, Document doc) {
		super(data, c);
		if (doc != null)
			c.setDocument(doc);
		document = c.getDocument();
		// The first text is shown before the listener is added, so it is not written back; a
		// number held here also fixes numberType.
		updateComponent(getValue());
		document.addDocumentListener(handler);
	}

	private void textChanged() {
		if (updating)
			return;
		notifying = true;
		try {
			updateData();
		} finally {
			notifying = false;
		}
	}

	@Override
	public String typeVerification(Object value) {
		// A text that did not parse stays a String, and is refused here.
		if (numberType != null && value != null && !(value instanceof Number))
			return "The content must be a whole number.";
		return null;
	}

	@Override
	protected void updateComponent(Object value) {
		if (value instanceof Integer || value instanceof Long)
			numberType = value.getClass();
		if (notifying) {
			// the document cannot be changed while it notifies its listeners
			SwingUtilities.invokeLater(() -> updateComponent(getValue()));
			return;
		}
		String text = value == null ? "" : value.toString();
		// Equal text is left alone, so the caret stays put and no document events fire.
		if (text.equals(component.getText()))
			return;
		updating = true;
		AbstractDocument ad = document instanceof AbstractDocument ? (AbstractDocument) document : null;
		DocumentFilter filter = ad == null ? null : ad.getDocumentFilter();
		try {
			// the content is shown as it is, whatever the document's filter lets the user type
			if (ad != null)
				ad.setDocumentFilter(null);
			component.setText(text);
		} finally {
			if (ad != null)
				ad.setDocumentFilter(filter);
			updating = false;
		}
	}

	@Override
	protected void updateData() {
		String text = component.getText();
		// An empty text is stored as null.
		Object value = text == null || text.isEmpty() ? null : text;
		if (value != null && numberType != null) {
			try {
				if (numberType == Integer.class)
					value = Integer.valueOf(text.trim());
				else
					value = Long.valueOf(text.trim());
			} catch (NumberFormatException e) {
				// left as text: typeVerification refuses it
			}
		}
		// Nothing changed: nothing is set, and the node's own error message is shown, or null when
		// there is no node.
		if (value == null ? getValue() == null : value.equals(getValue())) {
			showError(data == null ? null : data.getErrorMessage());
			return;
		}
		setValue(value);
	}

	@Override
	public void uninstallFacet() {
		super.uninstallFacet();
		document.removeDocumentListener(handler);
	}
}
