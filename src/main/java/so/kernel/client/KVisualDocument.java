package so.kernel.client;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import so.i18n.IntlObj;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.client.facets.LimitedDocument;
import so.kernel.core.events.OperationDoneEvent;
import so.kernel.core.exceptions.ServerRuleException;
import so.kernel.core.format.TextPatternFormatter;

/**
 * The window of a document: its forms, and OK and Cancel. OK verifies the document, sends it
 * to the server and fires OperationDoneEvent on it; the server's refusal goes to the error
 * messenger.
 */
public class KVisualDocument extends VisualBinder {

	private static final long serialVersionUID = 1L;

	private transient Document document;
	private transient ClientBinder clientBinder;
	private transient ErrorMessenger errorMessenger = new ServerErrorMessenger();
	private final transient List<VisualForm> forms = new ArrayList<VisualForm>();
	private final JPanel formsPanel = new JPanel(new BorderLayout());
	private final JButton ok = new JButton(lng("OK")), cancel = new JButton(lng("Cancel"));

	public KVisualDocument() {
		getContentPane().add(formsPanel, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		ok.addActionListener(e -> commit());
		cancel.addActionListener(e -> dispose());
		addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosed(InternalFrameEvent e) {
				closed();
			}
		});
	}

	/** Adds the forms, by addForm. */
	protected void initializeForms() {
	}

	public void addForm(VisualForm form) {
		forms.add(form);
		form.initializePages();
		// A single form is shown as it is. The second form moves the first into a new tabbed pane,
		// and later forms are added as more tabs.
		if (forms.size() == 1) {
			formsPanel.add(form, BorderLayout.CENTER);
		} else {
			JTabbedPane tabs;
			if (forms.size() == 2) {
				formsPanel.remove(forms.get(0));
				tabs = new JTabbedPane();
				final JTabbedPane shown = tabs;
				// Tells the form when its tab is shown; adding the first tab fires this too.
				tabs.addChangeListener(e -> ((VisualForm) shown.getSelectedComponent()).shown());
				tabs.addTab(forms.get(0).getName(), forms.get(0));
				formsPanel.add(tabs, BorderLayout.CENTER);
			} else
				tabs = (JTabbedPane) formsPanel.getComponent(0);
			tabs.addTab(form.getName(), form);
		}
	}

	public List<VisualForm> getForms() {
		return forms;
	}

	public Document getDocument() {
		return document;
	}

	@Override
	public Object getBinder() {
		return document;
	}

	/**
	 * Shows the document: adds the forms, binds their pages, registers the DC_ rules, and fires
	 * OPERATION_STARTED. Read only under "View".
	 */
	public void open(Document doc, ClientBinder binder) {
		this.document = doc;
		this.clientBinder = binder;
		// A static getErrorMessenger() on the subclass replaces the default ServerErrorMessenger.
		ErrorMessenger em = findErrorMessenger(getClass());
		if (em != null)
			errorMessenger = em;
		initializeForms();
		// Only the View operation opens read only; a document with no started operation is
		// editable.
		boolean readOnly = doc.getStartedOperation() != null && "View".equals(doc.getStartedOperation().getName());
		// Pages attach before ClientDocument.install, and initState and OPERATION_STARTED come
		// after it, so the DC_ rules are in place for both.
		for (VisualForm f : forms)
			for (KVisualPage p : f.getPages())
				p.attach(this);
		ClientDocument.install(doc);
		// DO_CLOSE disposes the window, and closed() then fires DOCUMENT_CLOSED.
		doc.addRule(e -> dispose(), KernelEventConstants.DO_CLOSE);
		for (VisualForm f : forms)
			for (KVisualPage p : f.getPages())
				p.initState(readOnly);
		ok.setVisible(!readOnly);
		if (readOnly)
			cancel.setText(lng("Close"));
		doc.fire(new KernelEvent(doc, KernelEventConstants.OPERATION_STARTED));
		pack();
		if (!forms.isEmpty())
			forms.get(0).shown();
	}

	/** The static getErrorMessenger() of the visual document's class, where it has one. */
	static ErrorMessenger findErrorMessenger(Class<?> c) {
		try {
			// getMethod finds public methods only, inherited ones included. invoke(null) requires
			// the method to be static.
			Method m = c.getMethod("getErrorMessenger");
			return (ErrorMessenger) m.invoke(null);
		} catch (NoSuchMethodException e) {
			return null;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Commits: copies pending edits, fires BEFORE_COMMIT, refuses while a rule error stands,
	 * sends the document and fires OperationDoneEvent on it when the server accepts it.
	 * Returns whether the server accepted it.
	 */
	public boolean commit() {
		// Pending edits are copied into the document first, so BEFORE_COMMIT rules and the error
		// check see them.
		for (VisualForm f : forms)
			for (KVisualPage p : f.getPages())
				p.commitEdits();
		document.fire(new KernelEvent(document, KernelEventConstants.BEFORE_COMMIT));
		List<String> errors = document.getErrors();
		// Errors still standing after BEFORE_COMMIT stop the commit before the server is called.
		if (!errors.isEmpty()) {
			showErrorWindow(this, errors.toArray(), lng("Error"));
			return false;
		}
		Document stored;
		try {
			stored = clientBinder.commit(document);
		} catch (ServerRuleException sre) {
			errorMessenger.showErrors(sre);
			return false;
		}
		// Only the server's instanceId is copied back, as original content. A null answer leaves
		// the document as it is.
		if (stored != null)
			document.ds("keys").de("instanceId").tryToSetOriginalContent(stored.ds("keys").de("instanceId").getContent());
		document.fire(new OperationDoneEvent(document));
		return true;
	}

	/** A document's error window: modal, above the other windows when the user chose so. */
	static void showErrorWindow(java.awt.Component parent, Object[] lines, String title) {
		javax.swing.JDialog d = new JOptionPane(lines, JOptionPane.ERROR_MESSAGE).createDialog(parent, title);
		d.setAlwaysOnTop(DesktopProperties.isMessageWindowOnTop());
		// Blocks until the user closes the dialog, as it is modal; dispose then frees it.
		d.setVisible(true);
		d.dispose();
	}

	private void closed() {
		// A window closed before open has no document and nothing to undo.
		if (document == null)
			return;
		for (VisualForm f : forms)
			for (KVisualPage p : f.getPages())
				p.uninstallFacets();
		document.fire(new KernelEvent(document, KernelEventConstants.DOCUMENT_CLOSED));
	}

	private static String lng(String key) {
		return IntlObj.createMessage("Kernel", key);
	}

	//
	// ---- text formats
	//

	/** Upper-case letters and digits, 17. */
	public static javax.swing.text.Document fmt_UN17() {
		return new LimitedDocument(new TextPatternFormatter("UN17"));
	}

	/** Letters, digits and spaces, 35. */
	public static javax.swing.text.Document fmt_AN35() {
		return new LimitedDocument(new TextPatternFormatter("AN35"));
	}

	public static javax.swing.text.Document fmt_ANY35() {
		return new LimitedDocument(new TextPatternFormatter("X35"));
	}

	public static javax.swing.text.Document fmt_ANY80() {
		return new LimitedDocument(new TextPatternFormatter("X80"));
	}

	/** Two digits. */
	public static javax.swing.text.Document fmt_N2() {
		return new LimitedDocument(new TextPatternFormatter("N2"));
	}

	/** Three digits. */
	public static javax.swing.text.Document fmt_N3() {
		return new LimitedDocument(new TextPatternFormatter("N3"));
	}

	/** A date as dd-MM-yyyy. */
	public static javax.swing.text.Document fmt_DATE() {
		// dd-MM-yyyy is 10 characters long.
		return new LimitedDocument(10, 3);
	}

	public static javax.swing.text.Document fmt_PHONE() {
		return new LimitedDocument(32, 3);
	}

	public static javax.swing.text.Document fmt_EMAIL() {
		return new LimitedDocument(50, 4);
	}
}
