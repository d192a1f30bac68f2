package so.kernel.client.cert.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

import so.kernel.client.cert.DName;
import so.kernel.core.notary.CAUtil;
import so.kernel.core.notary.CertPaths;
import so.kernel.core.notary.CertPaths2;

/**
 * Lists a user's certificate chains, shows the selected one, adds chains from a key store
 * (when adding is enabled) and removes the removable ones. OK fires "set" when isChanged, else
 * "refused"; Cancel fires "refused". The source of the events is the dialog.
 */
public class ManageCertificatesDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/** May chains be added. */
	protected boolean bEnableAddCert;

	private final JFrame parentFrame;
	private final CertPaths certificates;
	private final List<Certificate[]> certsCanRemove;
	private final List<ActionListener> listeners = new CopyOnWriteArrayList<ActionListener>();
	private File lastSelectedFile;
	private Action addAction;
	private Action removeAction;
	private Action okAction;
	private Action cancelAction;
	private final CertificatesListPanel listPanel;
	private final CertificatePreviewPanel previewPanel;

	/**
	 * @param certs the working chains, changed by the dialog; null for none
	 * @param certsCanRemove the chains that may be removed (Certificate[] elements)
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ManageCertificatesDialog(CertPaths certs, List certsCanRemove, JFrame parent, boolean bEnableAddCert,
			boolean modal) {
		super(parent, CertificateWizard.lng("Manage certificates"), modal);
		this.parentFrame = parent;
		this.certificates = certs == null ? new CertPaths2() : certs;
		// Copied, so adding and removing here leaves the caller's list untouched.
		this.certsCanRemove = certsCanRemove == null ? new ArrayList<Certificate[]>()
				: new ArrayList<Certificate[]>(certsCanRemove);
		this.bEnableAddCert = bEnableAddCert;
		// Must come before the buttons panel and enableButtons, which use the actions. It runs
		// inside the constructor, before a subclass's own fields are set.
		createActions();
		listPanel = createCertificatesListPanel();
		listPanel.initGUI();
		previewPanel = createCertificatePreviewPanelImpl();
		// Events that are still adjusting are skipped, so each selection updates the buttons and
		// preview once.
		listPanel.getList().addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting()) {
				updateButtons();
				initCertificateData(listPanel.getSelectedIndex());
			}
		});
		setContentOfListCertPanel(listPanel, certificates);
		JPanel center = new JPanel(new BorderLayout(6, 6));
		center.add(listPanel, BorderLayout.WEST);
		center.add(previewPanel, BorderLayout.CENTER);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(createButtonsPanel(), BorderLayout.SOUTH);
		// Nothing is selected yet, so Remove starts disabled and Add follows bEnableAddCert.
		enableButtons(-1);
		// Closing the window goes through close("refused"), so listeners always hear of it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close("refused");
			}
		});
		pack();
		setLocationRelativeTo(parent);
	}

	/** Creates the dialog's actions; subclasses add theirs after calling it. */
	protected void createActions() {
		addAction = new AbstractAction(CertificateWizard.lng("Add...")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				addFromKeyStore();
			}
		};
		removeAction = new AbstractAction(CertificateWizard.lng("Remove")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				removeSelected();
			}
		};
		okAction = new AbstractAction(CertificateWizard.lng("OK")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// With the default isChanged, OK always fires "set".
				close(isChanged() ? "set" : "refused");
			}
		};
		cancelAction = new AbstractAction(CertificateWizard.lng("Cancel")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				close("refused");
			}
		};
	}

	/** A BorderLayout panel: Add and Remove on the left, OK and Cancel on the right, the centre free. */
	protected JComponent createButtonsPanel() {
		JPanel rval = new JPanel(new BorderLayout());
		JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT));
		left.add(button(addAction, "add"));
		left.add(button(removeAction, "remove"));
		JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		right.add(button(okAction, "ok"));
		right.add(button(cancelAction, "cancel"));
		rval.add(left, BorderLayout.WEST);
		rval.add(right, BorderLayout.EAST);
		return rval;
	}

	private static JButton button(Action a, String name) {
		JButton b = new JButton(a);
		b.setName(name);
		return b;
	}

	protected CertificatesListPanel createCertificatesListPanel() {
		return new CertificatesListPanel();
	}

	protected CertificatePreviewPanel createCertificatePreviewPanelImpl() {
		return new CertificatePreviewPanel(this);
	}

	/** Enables the actions for the selected row (-1 for none). */
	protected void enableButtons(int selectionIndex) {
		addAction.setEnabled(bEnableAddCert);
		boolean remove = false;
		// With no chains the placeholder is row 0 but size is 0, so it can never be removed.
		if (selectionIndex >= 0 && selectionIndex < certificates.size()) {
			try {
				remove = canRemoveCert(certificates.get(selectionIndex));
			} catch (CertificateException e) {
				Logger.getLogger(ManageCertificatesDialog.class.getName()).log(Level.WARNING, null, e);
			}
		}
		removeAction.setEnabled(remove);
	}

	public void updateButtons() {
		enableButtons(listPanel.getSelectedIndex());
	}

	/** True for the chains added while the dialog's list of removable ones was kept. */
	protected boolean canRemoveCert(Certificate[] chain) throws CertificateException {
		// Arrays.equals compares element by element with equals, so an equal chain in a different
		// array still counts.
		for (Certificate[] c : certsCanRemove)
			if (Arrays.equals(c, chain))
				return true;
		return false;
	}

	/** Fills the list with one row per chain, named by the subject's CN, or a placeholder. */
	@SuppressWarnings("unchecked")
	protected void setContentOfListCertPanel(CertificatesListPanel listPanel, CertPaths certPaths) {
		DefaultListModel model = listPanel.getModel();
		model.clear();
		if (certPaths.size() == 0) {
			model.addElement(CertificateWizard.lng("There are no defined certificates"));
			return;
		}
		for (int i = 0; i < certPaths.size(); i++)
			model.addElement(new Row(CAUtil.toX509CertArray(certPaths.get(i))[0]));
	}

	public void initCertificateData(int selectedIndex) {
		initCertificateData(previewPanel, listPanel, certificates, selectedIndex);
	}

	/** Shows the selected chain in the preview, nothing when no chain is selected. */
	protected void initCertificateData(CertificatePreviewPanel previewPanel, CertificatesListPanel listPanel,
			CertPaths certs, int selectedIndex) {
		X509Certificate[] chain = null;
		// getCertsCount is 0 while the placeholder is shown, so selecting it previews nothing.
		if (selectedIndex >= 0 && selectedIndex < listPanel.getCertsCount())
			chain = CAUtil.toX509CertArray(certs.get(selectedIndex));
		previewPanel.setCertChain(chain);
	}

	/** Were the chains changed; always by default. */
	protected boolean isChanged() {
		return true;
	}

	/** Adds a chain taken from a key store. */
	protected void addCertificate(Certificate[] chain) {
		certificates.add(chain);
	}

	/** Runs the wizard; the chain it takes is added, may be removed again, and is selected. */
	private void addFromKeyStore() {
		final CertWizardEnvironmentImpl env = new CertWizardEnvironmentImpl();
		env.setSelectedKeyStoreFile(lastSelectedFile);
		final CertificateWizard wizard = new CertificateWizard(parentFrame, CertificateWizard.lng("Add certificate"),
				true, env);
		wizard.addActionListener(e -> {
			if (!"finish".equals(e.getActionCommand()))
				return;
			lastSelectedFile = env.getSelectedKeyStoreFile();
			Certificate[] chain = wizard.getCertificateChain();
			// A chain already held is only selected again; it is neither added nor made removable.
			int index = certificates.indexOf(chain);
			if (index == -1) {
				addCertificate(chain);
				certsCanRemove.add(chain);
				// Looked up again, since addCertificate may be overridden and need not append at
				// the end.
				index = certificates.indexOf(chain);
			}
			// Rebuilding replaces the placeholder, if it is shown, with the chain rows.
			setContentOfListCertPanel(listPanel, certificates);
			listPanel.getList().setSelectedIndex(index);
		});
		wizard.setVisible(true);
	}

	private void removeSelected() {
		int index = listPanel.getSelectedIndex();
		if (index < 0 || index >= certificates.size())
			return;
		Certificate[] chain = certificates.get(index);
		certificates.remove(index);
		// Every equal chain is dropped, not just the first.
		certsCanRemove.removeIf(c -> Arrays.equals(c, chain));
		// The selection is cleared first so the rebuilt list starts with none; the preview and
		// buttons are then reset to match.
		listPanel.getList().clearSelection();
		setContentOfListCertPanel(listPanel, certificates);
		enableButtons(-1);
		initCertificateData(-1);
	}

	private void close(String command) {
		// Disposed before listeners run, so they see the dialog closed.
		dispose();
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
		for (ActionListener l : listeners)
			l.actionPerformed(e);
	}

	public void addActionListener(ActionListener l) {
		listeners.add(l);
	}

	/** The working chains. */
	public CertPaths getCertificates() {
		return certificates;
	}

	public List<Certificate[]> getCertsCanRemove() {
		return certsCanRemove;
	}

	public CertificatesListPanel getListPanel() {
		return listPanel;
	}

	public Action getRemoveAction() {
		return removeAction;
	}

	public void setLastSelectedFile(File file) {
		lastSelectedFile = file;
	}

	public File getLastSelectedFile() {
		return lastSelectedFile;
	}

	/** A list row of the default list: the subject's common name. */
	private static class Row {
		private final String name;

		Row(X509Certificate c) {
			name = new DName(c.getSubjectX500Principal().getName()).get("CN");
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
