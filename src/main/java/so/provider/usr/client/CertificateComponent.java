/*
 * Binds a read-only text field and a button to a Data value that holds serialized certificate
 * paths. The facet turns byte[] content into CertPaths, wrapping a plain Certificates list as
 * one-certificate chains, and shows the count in the field. A button press opens a modal manage
 * dialog on a deduplicated clone. The dialog's "set" event merges its paths into the facet's
 * current paths and serializes them back into the data. Inside the dialog, activate/deactivate
 * actions, a state-coloured list and a preview with status line and history compare the working
 * paths against a snapshot taken when the dialog opened.
 */
package so.provider.usr.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.DefaultTableModel;

import so.kernel.client.FormatDictionary;
import so.kernel.client.cert.CertWizardEnvironment;
import so.kernel.client.cert.DName;
import so.kernel.client.cert.gui.CertWizardEnvironmentImpl;
import so.kernel.client.cert.gui.CertificatePreviewPanel;
import so.kernel.client.cert.gui.CertificateWizard;
import so.kernel.client.cert.gui.CertificatesListPanel;
import so.kernel.client.cert.gui.ManageCertificatesDialog;
import so.kernel.core.AbstractOperation;
import so.kernel.core.Data;
import so.kernel.core.RoleOpManager;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.AbstractVisualFacet;
import so.kernel.core.notary.CAUtil;
import so.kernel.core.notary.CertPaths;
import so.kernel.core.notary.CertPaths2;
import so.kernel.core.notary.Certificates;
import so.swing.KPanel;
import so.swing.KTextField;
import so.swing.actions.LngAction;
import so.swing.i18n.format.DateFormatProxy;
import so.util.SerializeUtilities;

public class CertificateComponent extends JPanel  {

    private static final long serialVersionUID = 432999321934377826L;

    /** Certificate chains that may be removed. */
    private List<Certificate[]> certsCanRemove = new ArrayList<Certificate[]>();

    /**
     * Text field showing the certificates summary.
     */
    private final KTextField certField;

    /**
     * Button shared by every facet: each facet adds its handler in its constructor and removes it
     * in uninstallFacet. A press reaches the handler with a command other than "set" or "refused",
     * so it opens the dialog.
     */
    private final JButton certButton;

    /**
     * May be null; its name and a role check decide whether the dialog allows adding certificates.
     */
    private final AbstractOperation startedOperation;

    /**
     * Owner of the dialog and the wizard, and the frame that getPosition centres on; it stays null
     * until setParent is called.
     */
    private JFrame parent;

    /**
     * Last file picked in the dialog. It is handed to the next dialog and to the wizard's key
     * store selection, so browsing resumes there.
     */
    private File lastSelectedCertFile = null;

    /**
     * Constructor.
     * 
     * @param certField
     *            The text field that shows the certificates summary.
     * @param button
     *            The button that opens the certificates dialog.
     * @param startedOperation
     *            The operation in progress, may be null.
     */
    public CertificateComponent(KTextField certField, JButton button, AbstractOperation startedOperation) {
        this.certField = certField;
        this.certButton = button;
        this.startedOperation = startedOperation;
        initComponents();
    }
    
    public void setParent(JFrame parent) {
    	this.parent = parent;
    }

    private void initComponents() {

        // The text is only ever set by code, through setSelectedItem and updateComponent.
        certField.setEditable(false);
    }

    /**
     * Works out whether adding is allowed, builds a deduplicated CertPaths2 working copy and opens
     * the dialog on it. Results come back through actionHandler under the "set" command.
     */
    private void showManageCertificateDialog(CertPaths certs, ActionListener actionHandler) {
        // Adding stays off unless the operation is named Retrieve or New. With a null operation
        // the name is null and neither test matches.
        boolean bEnableAddCert = false;

        String sStartedOperation = (startedOperation != null) ? startedOperation.getName() : null;
        if ("Retrieve".equals(sStartedOperation) || "New".equals(sStartedOperation)) {
            bEnableAddCert = true;
            RoleOpManager roleManager = RoleOpManager.getInstance();
            // Even for Retrieve or New, adding is switched off when the role check on "so.admin
            // Users" passes with argument 5 but fails with argument 6.
            if (roleManager.accessedRole("so.admin Users", startedOperation, 5)
                    && !roleManager.accessedRole("so.admin Users", startedOperation, 6)) {
                bEnableAddCert = false;
            }
        }

        CertPaths clonedCertPaths = null;
        if (certs != null) {
            // The removals below are made on the object returned by clone, not on certs itself.
            clonedCertPaths = (CertPaths) certs.clone();
            // Remove duplicates
            for (int i = 0; i < clonedCertPaths.size(); i++) {
                Certificate[] c = clonedCertPaths.get(i);
                // An entry whose indexOf differs from its own position is treated as a duplicate
                // of an earlier entry and removed. The i-- keeps the loop on the element that
                // shifts into slot i, so none is skipped.
                if (clonedCertPaths.indexOf(c) != i) {
                    clonedCertPaths.remove(i);
                    i--;
                }
            }
            // The dialog always receives a CertPaths2; any other CertPaths is wrapped through the
            // CertPaths2 constructor.
            if (!(clonedCertPaths instanceof CertPaths2)) {
                clonedCertPaths = new CertPaths2(clonedCertPaths);
            }
        }

        // certsCanRemove is handed to the dialog, and on "set" the dialog's list replaces it. The
        // last argument is the modal flag of the Impl constructor.
        ManageCertificatesDialog certificatesDialog = new ManageCertificatesDialogImpl(clonedCertPaths,
                certsCanRemove, parent, bEnableAddCert, true);
        certificatesDialog.setLastSelectedFile(lastSelectedCertFile);
        // The dialog becomes the event source, and the handler reads the certificates, last file
        // and removable list back from it.
        certificatesDialog.addActionListener(actionHandler);
        certificatesDialog.show();
    }

    /**
     * Shows the number of certificates in the text field.
     * 
     * @param anObject
     *            a <code>Certificates</code> or <code>CertPaths</code> value
     */
    public void setSelectedItem(Object anObject) {
        // Null, and objects of any other type, leave the field untouched. For CertPaths, size()
        // counts chains, so "certificate(s)" means chains there.
        if (anObject != null) {
            if (anObject instanceof Certificates) {
                Certificates certs = (Certificates) anObject;
                if (certs.size() != 0) {
                    certField.setText(certs.size() + " certificate(s)");
                } else {
                    certField.setText("no certificates available");

                }
            } else if (anObject instanceof CertPaths) {
                CertPaths certs = (CertPaths) anObject;
                if (certs.size() != 0) {
                    certField.setText(certs.size() + " certificate(s)");
                } else {
                    certField.setText("no certificates available");
                }
            }
        }
    }

    /**
     * Each call builds a new facet that adds its own listener to the shared button. Until the old
     * facet's uninstallFacet runs, one press reaches every installed handler.
     */
    public VisualFacet<?> createVisualFacet(Data data) {
        return new VisualFacetImpl(data);
    }

    /**
     * Visual facet implementation for the certificates.
     * 
     */
    private class VisualFacetImpl extends AbstractVisualFacet<KTextField> {

        /**
         * The facet's current paths: set from deserialized data, replaced by merged dialog
         * results, and null when the data content is null.
         */
        protected CertPaths certs = null;

        /**
         * Creates a new <code>VisualFacetImpl</code> instance.
         * 
         * @param data
         *            a <code>Data</code> value
         */
        VisualFacetImpl(Data data) {
            // Binds the facet to the shared field, hooks the button and shows the initial content
            // right away, so the field matches the data before any edit.
            super(data, certField);
            certButton.addActionListener(actionHandler);
            updateComponent(data.getContent());
        }

        /**
         * With no current paths, it takes the dialog's paths and runs keepLast on them. Otherwise
         * it merges the dialog's paths into the current ones. Either way the result is a fresh
         * CertPaths2 built from the helper copy.
         */
        private CertPaths mergeCertPaths(CertPaths newCerts) {
            if (certs == null) {
                CertPaths2Impl cp = new CertPaths2Impl(newCerts);
                cp.keepLast();
                return new CertPaths2(cp);
            } else {
                CertPaths2Impl cp = new CertPaths2Impl(certs);
                cp.merge(newCerts);
                return new CertPaths2(cp);
            }
        }

        /**
         * Action handler.
         */
        protected ActionListener actionHandler = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // "set" applies dialog results and "refused" does nothing. Every other command,
                // including a button press, opens the dialog on the current paths.
                if ("set".equals(e.getActionCommand())) {
                    // Only a ManageCertificatesDialog source carries results; a "set" from any
                    // other source changes nothing.
                    if (e.getSource() instanceof ManageCertificatesDialog) {
                        CertPaths dialogCerts = ((ManageCertificatesDialog) e.getSource()).getCertificates();
                        certs = mergeCertPaths(dialogCerts);
                        lastSelectedCertFile = ((ManageCertificatesDialog) e.getSource()).getLastSelectedFile();
                        if (certs != null) {
                            certsCanRemove = ((ManageCertificatesDialog) e.getSource()).getCertsCanRemove();
                        }
                        // Pushes the merged paths back into the data as serialized bytes.
                        updateData();
                    }
                } else if ("refused".equals(e.getActionCommand())) {
                } else {
                    // Passes the same handler again so that the next dialog's results also arrive
                    // here.
                    showManageCertificateDialog(certs, actionHandler);
                }
            }
        };

        /**
         * Returns null for null or byte[], and an error text for anything else. Example: an
         * Integer fails because its class is not an array, and a char[] fails because its
         * component type is char, not byte.
         */
        public String typeVerification(Object value) {
            if (value == null) {
                return null;
            }
            Class<?> clazz = value.getClass();
            if (!clazz.isArray() || !clazz.getComponentType().isPrimitive()
                    || !byte.class.equals(clazz.getComponentType())) {
                return "Must be byte[]";
            }

            return null;
        }

        protected void updateComponent(Object value) {
            // Values that are not byte[] are ignored, leaving certs and the field as they were.
            if (value != null) {
                Class<?> clazz = value.getClass();
                if (clazz.isArray() && clazz.getComponentType().isPrimitive()
                        && byte.class.equals(clazz.getComponentType())) {

                    try {
                        byte[] buf = (byte[]) value;
                        Object obj = SerializeUtilities.load(buf);
                        // Example: a Certificates list holding X and Y becomes paths [[X], [Y]],
                        // and the field then reads "2 certificate(s)".
                        if (obj instanceof Certificates) {
                            Certificates certificates = (Certificates) obj;
                            CertPaths certPaths = new CertPaths();
                            for (int i = 0; i < certificates.size(); i++) {
                                Certificate cert = certificates.get(i);
                                certPaths.add(new Certificate[] { cert });
                            }
                            obj = certPaths;
                        }
                        // At this point the object must be a CertPaths; any other deserialized
                        // type makes this cast throw ClassCastException.
                        certs = (CertPaths) obj;
                        setSelectedItem(obj);
                    } catch (IOException e) {
                        Logger.getLogger(VisualFacetImpl.class.getName()).log(Level.SEVERE, null, e);
                    } catch (ClassNotFoundException e) {
                        Logger.getLogger(VisualFacetImpl.class.getName()).log(Level.SEVERE, null, e);
                    }
                }
            } else {
                // Null content clears both the paths and the field text.
                certs = null;
                certField.setText("");
            }
        }

        /**
         * Null certs is stored as null. Otherwise certs is serialized to bytes, and a failure is
         * logged and returns before setValue, so the data keeps its old value.
         */
        protected void updateData() {
            Object obj = certs;
            if (obj != null) {
                try {
                    obj = SerializeUtilities.save(obj);
                } catch (IOException e) {
                    Logger.getLogger(VisualFacetImpl.class.getName()).log(Level.SEVERE, null, e);
                    return;
                }
            }

            setValue(obj);
        }

        @Override
        public void uninstallFacet() {
            super.uninstallFacet();
            // Detaches this facet from the shared button, then clears the component-level
            // certsCanRemove list, which outlives the facet.
            certButton.removeActionListener(actionHandler);
            actionHandler = null;
            certsCanRemove.clear();

        }

        /**
         * Opens the dialog only when paths are loaded. The button handler, by contrast, opens it
         * even when certs is null.
         */
        public void viewCert(ActionEvent e) {

            if (certs != null) {
                showManageCertificateDialog(certs, actionHandler);
            }
        }

        /**
         * Opens the modal add wizard, starting its key store selection at the last chosen file.
         * Its events go to actionHandler and are dispatched there by command.
         */
        public void addCert(ActionEvent e) {
            CertWizardEnvironment environment = new CertWizardEnvironmentImpl();
            environment.setSelectedKeyStoreFile(lastSelectedCertFile);
            CertificateWizard certificateWizard = new CertificateWizard(parent,
                    "Add certificate", true,environment);
            certificateWizard.addActionListener(actionHandler);
            certificateWizard.show();
        }

        /**
         * Used only by mergeCertPaths to edit a CertPaths2 copy through its per-index operations.
         */
        private class CertPaths2Impl extends CertPaths2 {

            CertPaths2Impl(CertPaths src) {
                super(src);
            }

            /**
             * Every entry whose size(index) is above 1 gets remove(index, 0, size - 1); entries
             * with size 0 or 1 are left alone. Example: size(index) of 3 calls remove(index, 0,
             * 2).
             */
            private void keepLast() {
                for (int index = 0; index < size(); index++) {
                    int size = size(index);
                    if (size > 1) {
                        remove(index, 0, size - 1);
                    }
                }
            }

            /**
             * Aligns this list with certs. Current entries missing from certs are removed, matched
             * entries take certs' state when it differs, and unmatched certs entries are appended.
             * Example: current [A, B, C] and new [B, D, A]. A pairs with new index 2, which is
             * marked used; B pairs in order; C is removed; D is appended; the used A is skipped.
             * Result: [A, B, D].
             */
            private void merge(CertPaths certs) {
                int index0 = 0;
                int index1 = 0;
                BitSet used = new BitSet();
                while (index0 < size() && index1 < certs.size()) {
                    // Entries of certs already paired out of order are skipped, so they are
                    // neither paired again nor appended at the end.
                    if (used.get(index1)) {
                        index1++;
                        continue;
                    }
                    Certificate[] c0 = get(index0);
                    Certificate[] c1 = certs.get(index1);
                    int i = index1;
                    if (!Arrays.equals(c0, c1)) {
                        // On a mismatch, look for c0 elsewhere in certs and pair with it if that
                        // entry is unused. The index1-- cancels the increment below, so c1 is
                        // compared against the next current entry.
                        int p = certs.indexOf(c0);
                        if (p != -1 && !used.get(p)) {
                            used.set(p);
                            i = p;
                            index1--;
                        } else {
                            // A current chain with no unused counterpart is dropped. The loop
                            // continues without advancing index0, because the next entry shifts
                            // into that slot.
                            remove(index0);
                            continue;
                        }
                    }
                    // When the paired states differ, certs' last state and its date are added to
                    // entry index0; equal states leave the entry untouched.
                    if (getState(index0) != certs.getState(i)) {
                        CertPaths.State state = certs.getLastState(i);
                        Date date = certs.getStateDate(i);
                        super.add(index0, state, date);
                    }
                    index0++;
                    index1++;
                }
                // Current entries left once certs is exhausted have no counterpart; removing at
                // index0 repeatedly drains them.
                while (index0 < size()) {
                    remove(index0);
                }
                // Remaining unpaired entries of certs are appended with their last state and date,
                // so new chains come after all kept ones.
                while (index1 < certs.size()) {
                    if (!used.get(index1)) {
                        Certificate[] c = certs.get(index1);
                        CertPaths.State state = certs.getLastState(index1);
                        Date date = certs.getStateDate(index1);
                        super.add(c, state, date);
                    }
                    index1++;
                }
            }
        }

    }

    /**
     * Returns the top-left point that centres a box of size dim over parent, and needs setParent
     * first. Example: parent at (100, 50), sized 800x600, with dim 200x100 gives (100 + 300, 50 +
     * 250) = (400, 300). A dim larger than the parent gives an origin above or left of it.
     */
    public Point getPosition(Dimension dim) {
        Dimension d = parent.getSize();
        Point p = parent.getLocation();
        int x = (int) (p.getX() + (d.getWidth() - dim.getWidth()) / 2);
        int y = (int) (p.getY() + (d.getHeight() - dim.getHeight()) / 2);

        return new Point(x, y);

    }

    /**
     * Manage certificates dialog implementation
     */
    private static class ManageCertificatesDialogImpl extends ManageCertificatesDialog {

        /**
         * Both actions are created disabled in createActions; enableButtons turns them on
         * according to the selected entry's state.
         */
        private Action aActivate;

        private Action aDeactivate;
        /**
         * Snapshot taken when the dialog opened. isChanged, the preview status line and the
         * history tab compare against it. Without paths it is an empty CertPaths2.
         */
        private final CertPaths originalCerts;

        ManageCertificatesDialogImpl(CertPaths certs, List<?> certsCanRemove, JFrame parent,
                boolean bEnableAddCert, boolean modal) {
            super(certs, certsCanRemove, parent, bEnableAddCert, modal);
            originalCerts = (certs == null) ? new CertPaths2() : (CertPaths) certs.clone();
        }

        @Override
        protected void createActions() {
            super.createActions();

            // Each action works on the list's current selection index.
            aActivate = new LngAction(CertificateWizard.lng("Activate")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    CertificatesListPanel listPanel = getListPanel();
                    activateSelectedCertificate(listPanel.getSelectedIndex());
                }
            };
            aActivate.setEnabled(false);

            aDeactivate = new LngAction(CertificateWizard.lng("Deactivate")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    CertificatesListPanel listPanel = getListPanel();
                    deactivateSelectedCertificate(listPanel.getSelectedIndex());
                }
            };
            aDeactivate.setEnabled(false);

        }

        /**
         * Supplies the preview panel with a status line and history tab; initCertificateData below
         * takes its custom path only for this type.
         */
        protected CertificatePreviewPanel createCertificatePreviewPanelImpl() {
            return new CertificatePreviewPanelImpl(this);
        }

        /**
         * Supplies the state-aware list. setContentOfListCertPanel checks for this type, and the
         * activate and deactivate handlers cast to it.
         */
        protected CertificatesListPanel createCertificatesListPanel() {
            return new CertificatesListPanelImpl();
        }

        @Override
        protected JComponent createButtonsPanel() {
            // The Activate and Deactivate buttons go in a centred row, added to the inherited
            // button panel with the BorderLayout.CENTER constraint.
            JComponent buttonPanel = super.createButtonsPanel();
            JPanel panel = new KPanel();
            panel.setLayout(new FlowLayout(FlowLayout.CENTER));
            panel.add(new JButton(aActivate));
            panel.add(new JButton(aDeactivate));
            buttonPanel.add(panel, BorderLayout.CENTER);
            return buttonPanel;
        }

        /**
         * Changes the selected chain's state in the working paths. It then updates the buttons,
         * repaints only that row through refresh and reloads the preview for the same index.
         */
        private void activateSelectedCertificate(int selectedIndex) {
            CertPaths certPaths = getCertificates();
            certPaths.activate(selectedIndex);
            updateButtons();
            CertificatesListPanelImpl panel = (CertificatesListPanelImpl) getListPanel();
            panel.refresh(selectedIndex);
            initCertificateData(selectedIndex);
        }

        /**
         * Same sequence as activation, but calling deactivate on the working paths.
         */
        private void deactivateSelectedCertificate(int selectedIndex) {
            CertPaths certPaths = getCertificates();
            certPaths.deactivate(selectedIndex);
            updateButtons();
            CertificatesListPanelImpl panel = (CertificatesListPanelImpl) getListPanel();
            panel.refresh(selectedIndex);
            initCertificateData(selectedIndex);
        }

        /**
         * Arrays.equals compares chains element by element; two nulls count as equal, and a null
         * against a non-null does not.
         */
        private boolean cmpCert(Certificate[] a, Certificate[] b) {
            return Arrays.equals(a, b);
        }

        /**
         * Compares working paths and snapshot position by position: a differing chain or last
         * state at the same index is a change, and otherwise a length difference is. Null working
         * paths count as unchanged. Example: snapshot [A active] vs working [A deactive] is true
         * at i = 0, while working [A active, B] passes the loop and is true because 2 != 1.
         */
        protected boolean isChanged() {
            CertPaths certs = getCertificates();
            if (certs == null) {
                return false;
            }
            int len = certs.size();
            int olen = originalCerts.size();
            for (int i = 0; (i < len) && (i < olen); i++) {
                Certificate[] ocert = originalCerts.get(i);
                Certificate[] cert = certs.get(i);
                if (!cmpCert(ocert, cert)) {
                    return true;
                }
                CertPaths.State ostate = originalCerts.getLastState(i);
                CertPaths.State state = certs.getLastState(i);
                if (state != ostate) {
                    return true;
                }
            }
            return (len != olen);
        }

        @Override
        protected void enableButtons(int selectionIndex) {
            super.enableButtons(selectionIndex);
            
            // Without add permission it returns before touching the two actions, so they keep
            // their current enabled state, which is disabled as created.
            if (!bEnableAddCert) {
                return;
            }

            boolean activate = false;
            boolean deactivate = false;

            CertPaths certPaths = getCertificates();
            // The bounds check covers -1 for no selection and any index past the end; in either
            // case both actions end up disabled.
            if ((selectionIndex >= 0) && (certPaths.size() > selectionIndex)) {
                CertPaths.State state = certPaths.getState(selectionIndex);
                switch (state) {
                // NONE and ACTIVE allow only Deactivate, and DEACTIVE allows only Activate. ADD
                // allows Activate only when canRemoveCert says no, and then also enables the
                // Remove action.
                case NONE:
                    deactivate = true;
                    break;

                case ADD: {
                    Certificate[] chain = certPaths.get(selectionIndex);
                    try {
                        if (!canRemoveCert(chain)) {
                            getRemoveAction().setEnabled(true);
                            activate = true;
                        }
                    } catch (CertificateException ex) {
                        // A failed check is logged and leaves both actions disabled for this
                        // entry.
                        Logger.getLogger(CertificateComponent.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                    break;

                case ACTIVE:
                    deactivate = true;
                    break;

                case DEACTIVE:
                    activate = true;
                    break;

                default:
                    // Any other State constant raises AssertionError, so a new constant needs a
                    // case here.
                    throw new AssertionError();
                }
            }

            aActivate.setEnabled(activate);
            aDeactivate.setEnabled(deactivate);
        }

        protected void addCertificate(Certificate[] chain) {
            // New chains are added already activated to the working paths.
            getCertificates().addAndActivate(chain);
        }

        @Override
        protected boolean canRemoveCert(Certificate[] cert) throws CertificateException {
            // Delegates unchanged; both enableButtons and the list panel's row builder call it.
            return super.canRemoveCert(cert);
        }

        @Override
        protected void setContentOfListCertPanel(CertificatesListPanel listPanel, CertPaths certPaths) {
            // The custom list needs this dialog to ask canRemoveCert for each row; other panel
            // types get the inherited fill.
            if (listPanel instanceof CertificatesListPanelImpl) {
                ((CertificatesListPanelImpl) listPanel).setListData(this, certPaths);
            } else {
                super.setContentOfListCertPanel(listPanel, certPaths);
            }
        }

        /**
         * Position of a chain in the snapshot, or -1 when the chain is absent or the snapshot is
         * null or empty.
         */
        private int findOriginalCert(Certificate[] chain) {
            if ((originalCerts == null) || (originalCerts.size() == 0)) {
                return -1;
            }
            return originalCerts.indexOf(chain);
        }

        @Override
        protected void initCertificateData(CertificatePreviewPanel previewPanel, CertificatesListPanel listPanel,
                CertPaths certs, int selectedIndex) {
            // For the custom preview, the selected chain is converted with CAUtil and passed along
            // with both the snapshot and the working paths. Other preview types get the inherited
            // behaviour.
            if (!(previewPanel instanceof CertificatePreviewPanelImpl)) {
                super.initCertificateData(previewPanel, listPanel, certs, selectedIndex);
                return;
            }
            CertificatePreviewPanelImpl p = (CertificatePreviewPanelImpl) previewPanel;

            X509Certificate[] newCert = null;
            // The index is bounded by the list's row count rather than by certs.size(). Out of
            // range, null reaches the panel, which then shows "no selected certificate".
            if ((selectedIndex >= 0) && (certs != null) && (certs.size() > 0) && (selectedIndex >= 0)
                    && (selectedIndex < listPanel.getCertsCount())) {
                Certificate[] certificatesArray = certs.get(selectedIndex);
                newCert = CAUtil.toX509CertArray(certificatesArray);
            }
            p.setCertChain(newCert, originalCerts, certs);

        }
    }

    private static class CertificatesListPanelImpl extends CertificatesListPanel {

        @Override
        public void initGUI() {
            super.initGUI();
            // Replaces the list's cell renderer once the inherited GUI is set up.
            getList().setCellRenderer(new ListCellRendererAdvanced());
        }

        /**
         * Builds one CertInfo per chain, named by the CN of the first certificate's subject.
         * canRemove is computed only for ADD and ACTIVE entries, and a CertificateException leaves
         * it false. Every chain must be non-empty and start with an X509Certificate, otherwise the
         * indexing or the cast throws.
         */
        public CertInfo[] initCertsListData(ManageCertificatesDialogImpl dialog, CertPaths certPaths) {
            CertInfo[] result = new CertInfo[certPaths.size()];

            for (int i = 0; i < certPaths.size(); i++) {

                Certificate[] chain = certPaths.get(i);

                X509Certificate cert = (X509Certificate) chain[0];
                DName dName = new DName(cert.getSubjectDN().getName());
                String cn = dName.get("CN");

                CertPaths.State state = certPaths.getState(i);

                boolean canRemove = false;
                if ((state == CertPaths.State.ADD) || (state == CertPaths.State.ACTIVE)) {
                    try {
                        canRemove = dialog.canRemoveCert(chain);
                    } catch (CertificateException ex) {
                    }
                }
                result[i] = new CertInfo(cn, certPaths, i, canRemove);

            }
            return result;
        }

        public void setListData(ManageCertificatesDialogImpl dialog, CertPaths certPaths) {
            // Rebuilds the model from scratch. Null or empty paths produce one italic HTML
            // placeholder string instead of CertInfo rows, and the renderer draws it unchanged and
            // enabled.
            DefaultListModel model = getModel();
            model.clear();
            if ((certPaths == null) || (certPaths.size() <= 0)) {
                model.add(0, "<html><i>" + CertificateWizard.lng("There are no defined certificates") + "</i></html>");
            } else {
                CertInfo[] info = initCertsListData(dialog, certPaths);
                for (int i = 0; i < info.length; i++) {
                    model.add(i, info[i]);
                }
            }
        }

        /**
         * Sends a CONTENTS_CHANGED event for index0..index1 directly to the model's listeners.
         * This repaints rows whose CertInfo object is the same but whose state in the shared paths
         * changed.
         */
        protected void fireContentsChanged(DefaultListModel model, int index0, int index1) {
            ListDataListener[] listeners = model.getListDataListeners();
            if ((listeners == null) || (listeners.length == 0)) {
                return;
            }
            ListDataEvent e = new ListDataEvent(model, ListDataEvent.CONTENTS_CHANGED, index0, index1);
            for (ListDataListener listener : listeners) {
                listener.contentsChanged(e);
            }
        }

        /**
         * Repaints the single given row.
         */
        private void refresh(int index) {
            fireContentsChanged(getModel(), index, index);
        }

        /**
         * Row value that holds the paths and an index rather than a state, so the renderer reads
         * the current state on every paint and activate/deactivate need only a refresh. canRemove
         * is fixed when the row is built, and toString supplies the displayed CN.
         */
        private static class CertInfo {

            private final String name;

            private final CertPaths certPaths;

            private final int index;

            private final boolean canRemove;

            public CertInfo(String name, CertPaths certPaths, int index, boolean canRemove) {
                this.name = name;
                this.certPaths = certPaths;
                this.index = index;
                this.canRemove = canRemove;
            }

            /* (non-Javadoc)
             * @see java.lang.Object#toString()
             */
            @Override
            public String toString() {
                return name;
            }

        }

        private static class ListCellRendererAdvanced extends DefaultListCellRenderer {

            /* (non-Javadoc)
             * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
             */
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                // ADD rows are blue when removable and red struck-through otherwise, and ACTIVE
                // rows are blue only when removable. DEACTIVE rows are drawn disabled, and NONE
                // rows and plain strings are drawn as they are. The HTML replaces the value before
                // the super call, so the label renders it as HTML.
                boolean enabled = true;
                if (value instanceof CertInfo) {
                    CertInfo info = (CertInfo) value;
                    switch (info.certPaths.getState(info.index)) {
                    case ADD:
                        if (info.canRemove) {
                            value = "<html><p style=\"color:blue\">" + value + "</p></html>";
                        } else {
                            value = "<html><p style=\"color:red\"><s>" + value + "</s></p></html>";
                        }
                        break;
                    case ACTIVE:
                        if (info.canRemove) {
                            value = "<html><p style=\"color:blue\">" + value + "</p></html>";
                        }
                        break;
                    case DEACTIVE:
                        enabled = false;
                        break;
                    default:
                        break;
                    }
                }
                Component rval = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                // Set after the super call, so the state-based value is the one that takes effect
                // on the returned component.
                rval.setEnabled(enabled);
                return rval;
            }

        }

    }

    /**
     * Panel que muestra el contenido de los certificados seleccionados en la lista
     * de certificados
     */
    private static class CertificatePreviewPanelImpl extends CertificatePreviewPanel {

        /**
         * Status line placed above the inherited content and rewritten on each setCertChain.
         */
        private JLabel jlStat;
        private X509Certificate[] cert;
        private CertPaths originalCerts;
        private CertPaths certs;
        private HistoryPanel historyPanel;

        CertificatePreviewPanelImpl(JDialog parent) {
            super(parent);
            JPanel panel = new JPanel();
            panel.setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(10, 10, 5, 10);

            jlStat = new JLabel();
            jlStat.setText(CertificateWizard.lng("There is no selected certificate"));
            panel.add(jlStat, gbc);

            add(panel, BorderLayout.NORTH);
        }

        /**
         * Creates historyPanel. setCertChain dereferences it, so this must have run before any
         * chain is set.
         */
        protected void addOtherTabs(JTabbedPane tabbedPane) {
            historyPanel = new HistoryPanel();
            tabbedPane.addTab(CertificateWizard.lng("History"), historyPanel);
        }

        /**
         * Returns -1 when either side is null. An X509Certificate[] can be passed here because
         * Java arrays are covariant.
         */
        private int indexOf(CertPaths certs, Certificate[] newCert) {
            return ((certs != null) && (newCert != null)) ? certs.indexOf(newCert) : -1;
        }

        /**
         * The status text comes from the chain's last state in the working paths against the
         * snapshot. Not in the working paths means no selection. Not in the snapshot means a new
         * chain, and its pending state is described. The same state is described as standing, and
         * a different state as the change being made.
         */
        private void setCertChain(X509Certificate[] newCert, CertPaths originalCerts, CertPaths certs) {
            super.setCertChain(newCert);
            this.cert = newCert;
            this.originalCerts = originalCerts;
            this.certs = certs;

            int index = indexOf(certs, newCert);
            int originalIndex = indexOf(originalCerts, newCert);

            historyPanel.setCert(newCert, originalCerts, certs);

            // A null chain also lands here, because indexOf then returns -1.
            if (index == -1) {
                jlStat.setText(CertificateWizard.lng("There is no selected certificate"));
            } else if (originalIndex == -1) {
                // Its a new certificate
                switch (certs.getLastState(index)) {
                // A new chain must be in ADD, ACTIVE or DEACTIVE; any other state raises
                // AssertionError.
                case ADD:
                    jlStat.setText("<html><p style=\"color:red\">"
                            + CertificateWizard.lng("This certificate needs to be approved by an administrator.")
                            + "</p></html>");
                    break;

                case ACTIVE:
                    jlStat.setText(CertificateWizard.lng("This certificate will be activated."));
                    break;

                case DEACTIVE:
                    jlStat.setText(CertificateWizard.lng("You are deactivating this certificate."));
                    break;

                default:
                    throw new AssertionError();
                }
            } else {
                CertPaths.State origState = originalCerts.getLastState(originalIndex);
                CertPaths.State state = certs.getLastState(index);
                Date origDate = originalCerts.getStateDate(originalIndex);
                certs.getStateDate(index);

                // ACTIVE and DEACTIVE quote the snapshot's date for that state, and NONE has no
                // known date.
                if (origState == state) {
                    switch (state) {
                    case NONE:
                        jlStat.setText(CertificateWizard
                                .lng("This certificate is activated. Unknown date of activation."));
                        break;

                    case ADD:
                        jlStat.setText("<html><p style=\"color:red\">"
                                + CertificateWizard.lng("This certificate needs to be approved by an administrator.")
                                + "</p></html>");
                        break;

                    case ACTIVE:
                        jlStat.setText(CertificateWizard.lng("This certificate has been activated since {0, date}",
                                new Object[] { origDate }));
                        break;

                    case DEACTIVE:
                        jlStat.setText(CertificateWizard.lng(
                                "This certificate has been deactivated since {0, date}", new Object[] { origDate }));
                        break;

                    default:
                        throw new AssertionError();
                    }
                } else {
                    // Only changes to ACTIVE or DEACTIVE have texts; a change to NONE or ADD
                    // raises AssertionError. Example: snapshot DEACTIVE and now ACTIVE gives "You
                    // are activating this certificate."
                    switch (state) {
                    case ACTIVE:
                        switch (origState) {
                        case NONE:
                            jlStat.setText(CertificateWizard
                                    .lng("This certificate is activated. Unknown date of activation."));
                            break;
                        case ADD:
                            jlStat.setText(CertificateWizard.lng("You are approving this certificate."));
                            break;
                        case DEACTIVE:
                            jlStat.setText(CertificateWizard.lng("You are activating this certificate."));
                            break;
                        default:
                            throw new AssertionError();
                        }
                        break;

                    case DEACTIVE:
                        switch (origState) {
                        // DEACTIVE is not listed because it cannot differ from the current state,
                        // which is DEACTIVE.
                        case NONE:
                        case ADD:
                        case ACTIVE:
                            jlStat.setText(CertificateWizard.lng("You are deactivating this certificate."));
                            break;

                        default:
                            throw new AssertionError();
                        }
                        break;

                    default:
                        throw new AssertionError();
                    }
                }
            }
        }

    }

    /**
     * Tab listing one chain's states. An unsaved state change appears as a top row dated "NOW",
     * followed by the snapshot history.
     */
    private static class HistoryPanel extends JPanel {

        /**
         * Table with the state history.
         */
        private final JTable table = new JTable();

        /**
         * Constructor.
         */
        HistoryPanel() {
            super(new BorderLayout());
            // A JTable built with no arguments uses a DefaultTableModel, so this cast holds.
            DefaultTableModel model = (DefaultTableModel) table.getModel();
            model.addColumn("State");
            model.addColumn("Date");
            add(new JScrollPane(table), BorderLayout.CENTER);
        }

        protected String state2String(CertPaths.State state) {
            switch (state) {
            case NONE:
                return CertificateWizard.lng("Unknown State");

            case ADD:
                return CertificateWizard.lng("Need to be approved");

            case ACTIVE:
                return CertificateWizard.lng("Activate");

            case DEACTIVE:
                return CertificateWizard.lng("Deactivate");

            default:
                throw new AssertionError();
            }
        }

        /**
         * Null reads as N/A. The named format "CERT_WIZARD.DATE" is tried first, and any exception
         * falls back to passing a pattern string to the same lookup.
         */
        protected String date2String(Date date) {
            if (date == null) {
                return CertificateWizard.lng("N/A");
            } else {
                DateFormatProxy dateFormat;
                try {
                    dateFormat = FormatDictionary.getInstance()
                            .getDateFormat("CERT_WIZARD.DATE");
                } catch (Exception ex) {
                    dateFormat = FormatDictionary.getInstance().getDateFormat(
                            "dd-MM-yyyy HH:mm:ss");
                }
                return dateFormat.formatI18N(date);
            }
        }

        private int indexOf(CertPaths certs, Certificate[] newCert) {
            return ((certs != null) && (newCert != null)) ? certs.indexOf(newCert) : -1;
        }

        /**
         * Clears the table and stops if the chain is not in the working paths. A "NOW" row with
         * the working last state is added when the chain is new or its state differs from the
         * snapshot. Example: snapshot states [ADD, ACTIVE] with working DEACTIVE gives rows
         * Deactivate/NOW, Activate/date, then Need to be approved/date.
         */
        private void setCert(X509Certificate[] newCert, CertPaths originalCerts, CertPaths certs) {

            DefaultTableModel model = (DefaultTableModel) table.getModel();
            model.setRowCount(0);

            int index = indexOf(certs, newCert);
            if (index == -1) {
                return;
            }

            int originalIndex = indexOf(originalCerts, newCert);

            if ((originalIndex == -1) || (certs.getState(index) != originalCerts.getState(originalIndex))) {
                CertPaths.State state = certs.getLastState(index);
                model.addRow(new Object[] { state2String(state), "NOW" });
            }

            if (originalIndex != -1) {
                CertPaths.State[] states = originalCerts.getStates(originalIndex);
                Date[] statesDate = originalCerts.getStatesDate(originalIndex);
                // Walks from the last index down to 0, so the highest index comes first;
                // statesDate must be at least as long as states.
                for (int i = states.length; --i >= 0;) {
                    model.addRow(new Object[] { state2String(states[i]), date2String(statesDate[i]) });
                }
            }
        }
    }
}
