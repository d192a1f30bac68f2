/*
 * Builds an admin settings page for notary service security: three mutually exclusive workstation
 * radio buttons and two independent session checkboxes. The constructor lays out the Swing
 * controls, and the inner panel assigns the outer fields as it builds them. initFacets then seeds
 * temporary document fields from ClientPreferences and DesktopProperties and binds each control to
 * one of them. initRules registers a rule that writes those fields back to the same preference
 * stores when an OPERATION_DONE event fires. The controls must exist before initFacets runs, and
 * the fields must exist before that rule fires.
 */
package so.provider.usr.client;

import so.kernel.core.KernelEventConstants;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import so.kernel.client.ClientPreferences;
import so.kernel.client.DesktopProperties;
import so.kernel.core.Document;
import so.kernel.core.KDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.client.facets.VisualFacetJCheckbox;
import so.kernel.core.client.facets.VisualFacetJRadioButton;
import so.kernel.services.client.util.AbstractAdminVisualPage;
import so.provider.usr.D_Usr;
import so.swing.IconResourcer;

public class VP_Nss extends AbstractAdminVisualPage {
    /**
     * Holds only the three workstation radio buttons, so selecting one clears the others; the two
     * session checkboxes are left out and toggle independently.
     */
    private transient ButtonGroup group;

    // Workstation
    // ----------------------------------------
    private transient JRadioButton dontSave;
    private transient JRadioButton rememberFolder;
    private transient JRadioButton rememberFile;

    // Session
    // ----------------------------------------
    private transient JCheckBox rememberKeystorePass;
    private transient JCheckBox rememberAlias;

    public VP_Nss() {
        // Building the controls here ensures the radio button and checkbox fields are non-null by
        // the time initFacets binds them.
        initVisualControls();
    }

    @Override
    protected void initVisualControls() {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        setLayout(layout);

        // REMAINDER makes the title stripe and the content panel each take a full row, and
        // HORIZONTAL stretches them to the page width.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(4, 0, 6, 0);
        add(createTitleStripe(D_Usr.lng("Notary service security"), new Insets(3, 0, 3, 0)), gbc);
        // Constructing MainPanel assigns group and all five control fields of this page as a side
        // effect.
        MainPanel content = new MainPanel();
        content.setOpaque(false);
        gbc.insets = new Insets(3, 1, 6, 1);
        add(content, gbc);

    }

    /**
     * Initialize rules
     */
    public void initRules() {
        KDocument doc = getKDocument();
        // copies the document values back into the local preferences on OPERATION_DONE
        addRule(doc, new Rule () {
            public void apply(KernelEvent event) {
                // The preferences are copied from the event's source document rather than from
                // this page's document.
                updateLocalPreferences((Document)event.getSource());
            }
        }, new KernelEvent(KernelEventConstants.OPERATION_DONE), Integer.MIN_VALUE);

    }

    /**
     * Init facets maps facets to this document fields
     */
    public void initFacets() {
        // Must run first so that each de(...) lookup below finds an existing field to bind to.
        initTempFields();
        //workstation
        addVisualFacet(new VisualFacetJRadioButton(de("DLI"), dontSave));
        addVisualFacet(new VisualFacetJRadioButton(de("RKD"), rememberFolder));
        addVisualFacet(new VisualFacetJRadioButton(de("RKF"), rememberFile));
        // session
        addVisualFacet(new VisualFacetJCheckbox(de("KSC"), rememberKeystorePass));
        addVisualFacet(new VisualFacetJCheckbox(de("ASC"), rememberAlias));
    }

    private void initTempFields() {
        KDocument d = getKDocument();
        // Only DLI is checked. If it exists, all five fields are taken as already seeded, so
        // reopening the page keeps the edited values instead of rereading the stored preferences.
        if (d.de("DLI") != null) return;
        // The first three values come from ClientPreferences and the last two from
        // DesktopProperties, the same split updateLocalPreferences uses when writing back.
        d.tmp("DLI", ClientPreferences.isDontRememberLocalSettings());
        d.tmp("RKD", ClientPreferences.isRememberDirectoryWhileSigning());
        d.tmp("RKF", ClientPreferences.isRememberKeystoreFile());
        d.tmp("KSC", DesktopProperties.isRememberKeystorePass());
        d.tmp("ASC", DesktopProperties.isRememberAlias());
    }

    /**
     * Writes all five fields back to the stores they were read from in initTempFields, one setter
     * per field.
     */
    private void updateLocalPreferences(Document doc) {
        // Runs on OPERATION_DONE and assumes initTempFields already ran; a missing field would
        // throw a NullPointerException here.
        ClientPreferences.setDontRememberLocalSettings(doc.de("DLI").getBoolean());
        ClientPreferences.setRememberDirectoryWhileSigning(doc.de("RKD").getBoolean());
        ClientPreferences.setRememberKeystoreFile(doc.de("RKF").getBoolean());
        DesktopProperties.setRememberKeystorePass(doc.de("KSC").getBoolean());
        DesktopProperties.setRememberAlias(doc.de("ASC").getBoolean());
    }

    /**
     * A non-static inner class, so it can assign the enclosing page's group and control fields.
     */
    private class MainPanel extends JPanel {
        MainPanel() {
            initComponents();
        }

        private void initComponents() {
            // A new group is created on each construction, and each radio button is added to it as
            // the button is created.
            group = new ButtonGroup();
            GridBagConstraints gbc = new GridBagConstraints();

            setLayout(new GridBagLayout());
            gbc.insets = new Insets(15, 0, 0, 0);
            // Top row: a 150 px strut, the icon, then another 150 px strut, which reserves at
            // least 300 px beside the icon.
            add(Box.createHorizontalStrut(150), gbc);

            JLabel iconLabel = new JLabel();
            iconLabel.setIcon(IconResourcer.getIcon("img/notary.jpg"));
            iconLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK, 2));
            // Only the icon cell gets horizontal weight, so extra width goes to it and the struts
            // keep their fixed size.
            gbc.weightx = 1.0;
            add(iconLabel, gbc);

            // REMAINDER ends the top row and stays set on this gbc for every later add, so each
            // following button and panel gets its own row.
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.weightx = 0.0;
            add(Box.createHorizontalStrut(150), gbc);

            // Workstation
            // ----------------------------------------
            JPanel workstationPanel = new JPanel();

            workstationPanel.setLayout(new GridBagLayout());

            workstationPanel.setOpaque(false);
            workstationPanel.setBorder(BorderFactory.createTitledBorder(D_Usr.lng("Workstation settings")));
            dontSave = new JRadioButton(D_Usr.lng("Don't save any local information"));
            dontSave.setToolTipText(D_Usr.lng("Don't save any local information"));
            
            group.add(dontSave);
            // The buttons are left-aligned and not stretched, with a 5 px bottom inset between
            // buttons and 20 px under the last one.
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 1.0;
            gbc.insets = new Insets(10, 30, 5, 30);

            workstationPanel.add(dontSave, gbc);

            rememberFolder = new JRadioButton(D_Usr.lng("Remember keystore folder"));
            rememberFolder.setToolTipText(D_Usr.lng("Remember keystore folder"));
            group.add(rememberFolder);

            workstationPanel.add(rememberFolder, gbc);

            rememberFile = new JRadioButton(D_Usr.lng("Remember keystore file"));
            rememberFile.setToolTipText(D_Usr.lng("Remember keystore file"));
            group.add(rememberFile);
            // The larger 20 px bottom inset is set only for the last button, leaving room before
            // the panel's titled border.
            gbc.insets = new Insets(10, 30, 20, 30);
            workstationPanel.add(rememberFile, gbc);

            // The workstation panel itself is centered and stretched to the width of MainPanel.
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(30, 10, 0, 10);
            add(workstationPanel, gbc);

            // Session
            // ----------------------------------------
            JPanel sessionPanel = new JPanel();
            sessionPanel.setLayout(new GridBagLayout());
            sessionPanel.setOpaque(false);
            sessionPanel.setBorder(BorderFactory.createTitledBorder(D_Usr.lng("Session scope settings")));

            rememberKeystorePass = new JCheckBox(D_Usr.lng("Remember keystore password"));
            rememberKeystorePass.setToolTipText(D_Usr.lng("Remember keystore password"));
            // weightx is still 1.0 from the workstation setup, so the checkboxes lay out like the
            // radio buttons.
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets = new Insets(10, 30, 5, 30);
            sessionPanel.add(rememberKeystorePass, gbc);

            rememberAlias = new JCheckBox(D_Usr.lng("Remember private key alias"));
            rememberAlias.setToolTipText(D_Usr.lng("Remember private key alias"));
            gbc.insets = new Insets(10, 30, 20, 30);
            sessionPanel.add(rememberAlias, gbc);

            gbc.anchor = GridBagConstraints.CENTER;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            // A 40 px bottom inset leaves space below the last panel.
            gbc.insets = new Insets(0, 10, 40, 10);

            add(sessionPanel, gbc);


        }

    }

    /**
     * Always answers true, with no dependence on page state.
     */
    protected boolean isBackgroundPaneUsed() {
        return true;
    }
}
