/*
 * Builds the security page of a user editor: password and confirmation fields, a certificate field
 * with its button, two check boxes, and biometric controls for photo, signature, iris image and
 * voice pattern. The constructor creates every control, taking a customized instance from
 * ClientUserDecoratorUtil when customization allows and falling back to a default otherwise, then
 * calls initVisualControls. getVisualControlsType and getVisualComponent map each SecPage constant
 * to its control. initFacet binds a control to an element of the ATH or BIO data set.
 * initRulesImpl attaches a password check to the PSW element that fires on data verification.
 */
package so.provider.usr.client;

import so.kernel.core.KernelEventConstants;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import so.kernel.client.DesktopMain;
import so.kernel.core.AbstractOperation;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetChooseImage;
import so.kernel.core.client.facets.VisualFacetClearImage;
import so.kernel.core.client.facets.VisualFacetJLableImg;
import so.kernel.core.client.facets.VisualFacetJTextComponent;
import so.kernel.core.client.facets.VisualFacetVoicePattern;
import so.provider.usr.D_Usr;
import so.provider.usr.client.rules.R_UserPassCheck;
import so.swing.IconResourcer;
import so.swing.KButton;
import so.swing.KLabel;
import so.swing.KPasswordField;
import so.swing.KTextField;

/**
 * A visual page keyed by the SecPage constants; every control below is reachable through one of
 * those constants in getVisualComponent.
 */
public class VP_Sec extends AbstractUserVisualPage<ClientUserDecorator.SecPage> {

    private static final long serialVersionUID = -6319848446753593031L;
    /**
     * The first password field is bound to ATH element PSW and the second to PSC; only PSW carries
     * the verification rule.
     */
    private final transient KPasswordField fldPassword1;
    private final transient KPasswordField fldPassword2;
    private final transient KTextField fldCertificate;
    private final transient JButton bCertificate;
    private final transient JCheckBox forcePass;
    private final transient JCheckBox cannotLoginPasswd;
    private final transient KLabel photoUsr;
    /**
     * Each image panel owns its add and clear buttons; the button fields below hold those same
     * instances rather than separate controls.
     */
    private final transient ImageManagementButtonsPanel photoMngButtonsPanel;
    private final transient KButton bPhoto;
    private final transient KButton bClearPhoto;
    private final transient KLabel photoSng;
    private final transient ImageManagementButtonsPanel signatureMngButtonsPanel;
    private final transient KButton bSignature;
    private final transient KButton bClearSignature;
    private final transient KLabel photoEye;
    private final transient ImageManagementButtonsPanel eyeMngButtonsPanel;
    private final transient KButton bEye;
    private final transient KButton bClearEye;
    private final transient KLabel voicePattern;
    private final transient KButton bVoice;
    private final transient KButton bVoiceRecordStop;
    private final transient KButton bVoicePlayStop;

    public VP_Sec() {
        super(ClientUserDecorator.Form.SEC, ClientUserDecorator.Page.SEC);
        // Field instances are customized only when the page is customized and field-instance
        // customization is also on, so bCustomizeFld implies bCustomize.
        boolean bCustomize = ClientUserDecoratorUtil.getInstance().customize(ClientUserDecorator.Form.SEC, ClientUserDecorator.Page.SEC);
        boolean bCustomizeFld = bCustomize && ClientUserDecoratorUtil.getInstance().customizeFieldInstance(ClientUserDecorator.Form.SEC, ClientUserDecorator.Page.SEC);

        //view components
        fldPassword1 = makePasswordField(bCustomizeFld, ClientUserDecorator.SecPage.FLD_PASSWORD);
        fldPassword2 = makePasswordField(bCustomizeFld, ClientUserDecorator.SecPage.FLD_PASSWORD_CONFIRM);
        fldCertificate = makeTextField(bCustomizeFld, ClientUserDecorator.SecPage.FLD_CERTIFICATE);

        // fldCertificate is assigned before this call because the default CertificateButton sizes
        // itself from that field.
        bCertificate = makeCertificateButton(bCustomizeFld);

        forcePass = makeCheckBox(bCustomizeFld, ClientUserDecorator.SecPage.FORCE_PASS);
        cannotLoginPasswd = makeCheckBox(bCustomizeFld, ClientUserDecorator.SecPage.CANNOT_LOGIN_WITH_PASSWORD);

        photoUsr = makeLabel(bCustomizeFld, ClientUserDecorator.SecPage.PHOTO_USR);
        photoMngButtonsPanel = makeImageManagementButtonsPanel(bCustomizeFld, ClientUserDecorator.SecPage.PHOTO_MNG_BUTTONS_PANEL);
        // Taken from the panel, so replacing the panel through customization also decides which
        // buttons B_PHOTO and B_CLEAR_PHOTO resolve to.
        bPhoto = photoMngButtonsPanel.getAddButton();
        bClearPhoto = photoMngButtonsPanel.getClearButton();

        photoSng = makeLabel(bCustomizeFld, ClientUserDecorator.SecPage.PHOTO_SNG);
        signatureMngButtonsPanel = makeImageManagementButtonsPanel(bCustomizeFld, ClientUserDecorator.SecPage.SIGNATURE_MNG_BUTTONS_PANEL);
        bSignature = signatureMngButtonsPanel.getAddButton();
        bClearSignature = signatureMngButtonsPanel.getClearButton();

        photoEye = makeLabel(bCustomizeFld, ClientUserDecorator.SecPage.PHOTO_EYE);
        eyeMngButtonsPanel = makeImageManagementButtonsPanel(bCustomizeFld, ClientUserDecorator.SecPage.EYE_MNG_BUTTONS_PANEL);
        bEye = eyeMngButtonsPanel.getAddButton();
        bClearEye = eyeMngButtonsPanel.getClearButton();

        voicePattern = makeLabel(bCustomizeFld, ClientUserDecorator.SecPage.VOICE_PATTERN);
        bVoice = makeKButton(bCustomize, ClientUserDecorator.SecPage.B_VOICE,
                "Open", D_Usr.lng("Acquire...")
        );
        // The record and play buttons get four state icons here: normal, disabled, pressed and
        // rollover.
        bVoiceRecordStop = makeKButton(bCustomize, ClientUserDecorator.SecPage.B_VOICE_RECORD_STOP,
                "New", D_Usr.lng("Record..."),
                IconResourcer.getIcon("img/Btn_Record_Normal.gif"),
                IconResourcer.getIcon("img/Btn_Record_Disabled.gif"),
                IconResourcer.getIcon("img/Btn_Record_Pressed.gif"),
                IconResourcer.getIcon("img/Btn_Record_Rollover.gif")
        );
        bVoicePlayStop = makeKButton(bCustomize, ClientUserDecorator.SecPage.B_VOICE_PLAY_STOP,
                "View", D_Usr.lng("Play..."),
                IconResourcer.getIcon("img/Btn_Play_Normal.gif"),
                IconResourcer.getIcon("img/Btn_Play_Disabled.gif"),
                IconResourcer.getIcon("img/Btn_Play_Pressed.gif"),
                IconResourcer.getIcon("img/Btn_Play_Rollover.gif")
        );

        // Must come last: layout and facet setup read the final fields, which are all assigned by
        // this point.
        initVisualControls();
    }

    /**
     * A customized JButton is requested only when field customization is on; a null result from
     * the factory falls back to a CertificateButton labelled "...".
     */
    private JButton makeCertificateButton(boolean customizeFld) {
        JButton rval = null;
        if (customizeFld) {
            rval = ClientUserDecoratorUtil.getInstance().makeVisualControl(ClientUserDecorator.SecPage.B_CERTIFICATE, JButton.class);
        }
        if (rval == null) {
            rval = new CertificateButton("...");
        }
        return rval;
    }

    /**
     * Same fallback pattern as the certificate button: the decorator's instance if one is
     * returned, otherwise a default panel with Acquire and Clear buttons.
     */
    private ImageManagementButtonsPanel makeImageManagementButtonsPanel(boolean customizeFld, ClientUserDecorator.SecPage fld) {
        ImageManagementButtonsPanel rval = null;
        if (customizeFld) {
            rval = ClientUserDecoratorUtil.getInstance().makeVisualControl(fld, ImageManagementButtonsPanel.class);
        }
        if (rval == null) {
            rval = new ImageManagementButtonsPanel();
        }
        return rval;
    }

    @Override
    public Class<ClientUserDecorator.SecPage> getPageType() {
        return ClientUserDecorator.SecPage.class;
    }

    @Override
    public Iterator<ClientUserDecorator.SecPage> getVisualControlsType() {
        // Yields every SecPage constant in declaration order, from a new list on each call.
        return Arrays.asList(ClientUserDecorator.SecPage.values()).iterator();
    }

    @Override
    public JComponent getVisualComponent(ClientUserDecorator.SecPage type) {
        // The switch lists every control field; a constant without a case reaches the default
        // branch and throws.
        switch (type) {
            case FLD_PASSWORD:
                return fldPassword1;
            case FLD_PASSWORD_CONFIRM:
                return fldPassword2;
            case FLD_CERTIFICATE:
                return fldCertificate;
            case B_CERTIFICATE:
                return bCertificate;
            case FORCE_PASS:
                return forcePass;
            case CANNOT_LOGIN_WITH_PASSWORD:
                return cannotLoginPasswd;
            case PHOTO_USR:
                return photoUsr;
            case PHOTO_MNG_BUTTONS_PANEL:
                return photoMngButtonsPanel;
            case B_PHOTO:
                return bPhoto;
            case B_CLEAR_PHOTO:
                return bClearPhoto;
            case PHOTO_SNG:
                return photoSng;
            case SIGNATURE_MNG_BUTTONS_PANEL:
                return signatureMngButtonsPanel;
            case B_SIGNATURE:
                return bSignature;
            case B_CLEAR_SIGNATURE:
                return bClearSignature;
            case PHOTO_EYE:
                return photoEye;
            case EYE_MNG_BUTTONS_PANEL:
                return eyeMngButtonsPanel;
            case B_EYE:
                return bEye;
            case B_CLEAR_EYE:
                return bClearEye;
            case VOICE_PATTERN:
                return voicePattern;
            case B_VOICE:
                return bVoice;
            case B_VOICE_RECORD_STOP:
                return bVoiceRecordStop;
            case B_VOICE_PLAY_STOP:
                return bVoicePlayStop;
            default:
                throw new UnsupportedOperationException("Unsupported type. " + type);
        }
    }

    @Override
    protected void initVisualControls(GridBagConstraints gbc) {
        JPanel p1;
        set(gbc, 0, 0, 5, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 9, 0));
        add(createTitleStripe(D_Usr.lng("User authentication"), new Insets(3, 0, 3, 0)), gbc);

        set(gbc, 4, 1, 5, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 9, 0));
        add(Box.createHorizontalStrut(10), gbc);

        set(gbc, 0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(9, 10, 6, 10));
        add(createLabel(D_Usr.lng("New password")), gbc);
        init(fldPassword1, D_Usr.lng("New password"));
        // Twelve columns sets the preferred width of both password fields to the same value.
        fldPassword1.setColumns(12);
        set(gbc, 1, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(9, 10, 6, 10));
        add(fldPassword1, gbc);

        set(gbc, 0, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(6, 10, 6, 10));
        add(createLabel(D_Usr.lng("Re-enter password")), gbc);
        init(fldPassword2, D_Usr.lng("Re-enter password"));
        fldPassword2.setColumns(12);
        set(gbc, 1, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(6, 10, 6, 10));
        add(fldPassword2, gbc);

        set(gbc, 0, 3, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(6, 10, 6, 10));
        add(createLabel(D_Usr.lng("Certificate")), gbc);

        // The certificate field and its button share one cell, spanning columns 1 and 2. The field
        // takes the centre and stretches, and the button sits at the line end with a height
        // matched to the field by CertificateButton.
        p1 = new JPanel(new BorderLayout());
        p1.setOpaque(false);
        init(fldCertificate, D_Usr.lng("Certificate"));
        p1.add(fldCertificate, BorderLayout.CENTER);
        init(bCertificate, D_Usr.lng("Manage Certificates"));
        p1.add(bCertificate, BorderLayout.LINE_END);
        set(gbc, 1, 3, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(6, 10, 6, 10));
        add(p1, gbc);

        set(gbc, 2, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(9, 10, 6, 10));
        init(forcePass, D_Usr.lng("Force password change"));
        forcePass.setToolTipText(D_Usr.lng("User password must be changed at next login"));
        forcePass.setOpaque(false);
        add(forcePass, gbc);

        set(gbc, 2, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(9, 10, 6, 10));
        init(cannotLoginPasswd, D_Usr.lng("Cannot login with password"));
        cannotLoginPasswd.setToolTipText(D_Usr.lng("User cannot login with password"));
        cannotLoginPasswd.setOpaque(false);
        add(cannotLoginPasswd, gbc);

        set(gbc, 0, 4, 5, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(9, 0, 9, 0));
        add(createTitleStripe(D_Usr.lng("User biometrics"), new Insets(3, 0, 3, 0)), gbc);

        set(gbc, 0, 5, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(9, 20, 3, 20));
        add(createLabel(D_Usr.lng("Photo Id")), gbc);
        set(gbc, 1, 5, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(9, 20, 3, 20));
        add(createLabel(D_Usr.lng("Signature")), gbc);
        set(gbc, 2, 5, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(9, 20, 3, 20));
        add(createLabel(D_Usr.lng("Voice pattern")), gbc);

        set(gbc, 0, 6, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 10, 3, 10));
        // The 110 by 110 preferred size equals the Dimension passed to VisualFacetChooseImage in
        // initFacet for photo, signature and iris.
        photoUsr.setPreferredSize(new Dimension(110, 110));
        photoUsr.setBorder(raisedBevelBorder);
        add(photoUsr, gbc);

        set(gbc, 1, 6, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 10, 3, 10));
        photoSng.setPreferredSize(new Dimension(110, 110));
        photoSng.setBorder(raisedBevelBorder);
        add(photoSng, gbc);

        set(gbc, 2, 6, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 10, 3, 10));
        // The voice label spans two grid columns and is twice as wide as the image labels, 220 by
        // 110.
        voicePattern.setPreferredSize(new Dimension(220, 110));
        voicePattern.setBorder(raisedBevelBorder);
        add(voicePattern, gbc);

        set(gbc, 0, 7, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 10, 6, 10));
        add(photoMngButtonsPanel, gbc);

        set(gbc, 1, 7, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 10, 6, 10));
        add(signatureMngButtonsPanel, gbc);

        // A left-flowing panel holds the three voice buttons with 20-pixel gaps and is placed
        // under the voice label in column 2.
        p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p1.setOpaque(false);
        p1.add(bVoice);
        p1.add(Box.createHorizontalStrut(20));
        // Sets the same four record icons that were given to makeKButton, so whichever button
        // instance was returned ends up showing them.
        bVoiceRecordStop.setIcon(IconResourcer.getIcon("img/Btn_Record_Normal.gif"));
        bVoiceRecordStop.setDisabledIcon(IconResourcer.getIcon("img/Btn_Record_Disabled.gif"));
        bVoiceRecordStop.setPressedIcon(IconResourcer.getIcon("img/Btn_Record_Pressed.gif"));
        bVoiceRecordStop.setRolloverIcon(IconResourcer.getIcon("img/Btn_Record_Rollover.gif"));
        p1.add(bVoiceRecordStop);
        p1.add(Box.createHorizontalStrut(20));
        bVoicePlayStop.setIcon(IconResourcer.getIcon("img/Btn_Play_Normal.gif"));
        bVoicePlayStop.setDisabledIcon(IconResourcer.getIcon("img/Btn_Play_Disabled.gif"));
        bVoicePlayStop.setPressedIcon(IconResourcer.getIcon("img/Btn_Play_Pressed.gif"));
        bVoicePlayStop.setRolloverIcon(IconResourcer.getIcon("img/Btn_Play_Rollover.gif"));
        p1.add(bVoicePlayStop);
        set(gbc, 2, 7, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 10, 6, 10));
        add(p1, gbc);

        set(gbc, 0, 8, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(6, 20, 3, 20));
        add(createLabel(D_Usr.lng("Eye iris")), gbc);

        set(gbc, 0, 9, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 10, 3, 10));
        photoEye.setPreferredSize(new Dimension(110, 110));
        photoEye.setBorder(raisedBevelBorder);
        add(photoEye, gbc);

        set(gbc, 0, 10, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 10, 10, 10));
        add(eyeMngButtonsPanel, gbc);
    }

    @Override
    public void initFacet(ClientUserDecorator.SecPage type) {
        // Some constants have no case and create no facet: the three button panels, B_CERTIFICATE,
        // VOICE_PATTERN and the record and play buttons. Their controls are instead bound inside
        // the FLD_CERTIFICATE and B_VOICE cases.
        DataSet ath, bio;
        Data d;
        switch (type) {
            case FLD_PASSWORD:
                ath = ds("ATH");
                addVisualFacet(new VisualFacetJTextComponent(ath.de("PSW"), fldPassword1));
                break;
            case FLD_PASSWORD_CONFIRM:
                ath = ds("ATH");
                addVisualFacet(new VisualFacetJTextComponent(ath.de("PSC"), fldPassword2));
                break;
            case FLD_CERTIFICATE:
                ath = ds("ATH");
                // Gets the document's started operation, or null when none has started, and hands
                // it to the certificate component.
                AbstractOperation startedOperation = null;
                if (getDocument().getStartedOperation() != null) {
                    startedOperation = getDocument().getStartedOperation();
                }
                // One CertificateComponent drives both the certificate field and its button, with
                // the desktop main instance set as its parent.
                CertificateComponent cert = new CertificateComponent(fldCertificate, bCertificate, startedOperation);
                cert.setParent(DesktopMain.sharedInstance());
                // createVisualFacet may return null; in that case no facet is registered for CER.
                VisualFacet<?> facet = cert.createVisualFacet(ath.de("CER"));
                if (facet != null) {
                    addVisualFacet(facet);
                }
                break;
            case FORCE_PASS:
                ath = ds("ATH");
                // Check boxes are bound through addFacetCheck rather than addVisualFacet; FPC and
                // NPSW are the ATH elements behind them.
                addFacetCheck(forcePass, ath.de("FPC"));
                break;
            case CANNOT_LOGIN_WITH_PASSWORD:
                ath = ds("ATH");
                addFacetCheck(cannotLoginPasswd, ath.de("NPSW"));
                break;
            case PHOTO_USR:
                bio = ds("BIO");
                d = bio.de("PHT");
                // Each biometric image element (PHT, SGN, EYE) feeds three controls: a label
                // showing the image, a choose button and a clear button.
                new VisualFacetJLableImg(d, photoUsr);
                break;
            case B_PHOTO:
                bio = ds("BIO");
                d = bio.de("PHT");
                // The chosen image is given the same 110 by 110 Dimension as the label's preferred
                // size.
                addVisualFacet(new VisualFacetChooseImage(d, bPhoto, new Dimension(110, 110)));
                break;
            case B_CLEAR_PHOTO:
                bio = ds("BIO");
                d = bio.de("PHT");
                addVisualFacet(new VisualFacetClearImage(d, bClearPhoto));
                break;
            case PHOTO_SNG:
                bio = ds("BIO");
                d = bio.de("SGN");
                new VisualFacetJLableImg(d, photoSng);
                break;
            case B_SIGNATURE:
                bio = ds("BIO");
                d = bio.de("SGN");
                addVisualFacet(new VisualFacetChooseImage(d, bSignature, new Dimension(110, 110)));
                break;
            case B_CLEAR_SIGNATURE:
                bio = ds("BIO");
                d = bio.de("SGN");
                addVisualFacet(new VisualFacetClearImage(d, bClearSignature));
                break;
            case PHOTO_EYE:
                bio = ds("BIO");
                d = bio.de("EYE");
                new VisualFacetJLableImg(d, photoEye);
                break;
            case B_EYE:
                bio = ds("BIO");
                d = bio.de("EYE");
                addVisualFacet(new VisualFacetChooseImage(d, bEye, new Dimension(110, 110)));
                break;
            case B_CLEAR_EYE:
                bio = ds("BIO");
                d = bio.de("EYE");
                addVisualFacet(new VisualFacetClearImage(d, bClearEye));
                break;
            case B_VOICE:
                bio = ds("BIO");
                d = bio.de("VOI");
                // All three voice settings default to 0 when the desktop property is absent. They
                // are passed unchanged to VisualFacetVoicePattern together with the three voice
                // buttons and the label.
                int streamBytesLimit = DesktopMain.getPropertyInt(
                        "UsersVoiceStreamBytesLimit",
                        0
                );

                int sampleRate = DesktopMain.getPropertyInt(
                        "UsersVoiceRecordingSampleRate",
                        0
                );

                int sampleBits = DesktopMain.getPropertyInt(
                        "UsersVoiceRecordingSampleBits",
                        0
                );
                addVisualFacet(new VisualFacetVoicePattern(d, bVoice, bVoiceRecordStop, bVoicePlayStop, voicePattern, streamBytesLimit, sampleRate, sampleBits));
                break;
        }
    }

    @Override
    protected void initRulesImpl() {
        // R_UserPassCheck runs on DATA_VERIFY for PSW only, and is reached through getKDocument
        // rather than the ds helper used in initFacet.
        addRule(getKDocument().ds("ATH").de("PSW"), new R_UserPassCheck(), KernelEventConstants.DATA_VERIFY);
    }

    /**
     * Always returns true; the transparent check boxes and sub-panels on this page rely on
     * something being painted behind them.
     */
    protected boolean isBackgroundPaneUsed() {
        return true;
    }

    /**
     * Pairs an Acquire button and a Clear button, 7 pixels apart, in a transparent left-flowing
     * panel. The constructor is private, so in the shown code only VP_Sec creates the default
     * instance.
     */
    public static class ImageManagementButtonsPanel extends JPanel {

        private final KButton addButton;
        private final KButton clearButton;

        private ImageManagementButtonsPanel() {
            super(new FlowLayout(FlowLayout.LEFT));
            setOpaque(false);
            addButton = new KButton("Open", D_Usr.lng("Acquire..."));
            add(addButton);
            add(Box.createHorizontalStrut(7));
            clearButton = new KButton("Delete", D_Usr.lng("Clear..."));
            add(clearButton);
        }

        /**
         * Returns the same button on every call; VP_Sec keeps these as bPhoto, bSignature and bEye
         * for facet binding.
         */
        public KButton getAddButton() {
            return addButton;
        }

        public KButton getClearButton() {
            return clearButton;
        }
    }

    /**
     * Declared as an inner class so it can read fldCertificate of the enclosing page when sizing
     * itself.
     */
    private class CertificateButton extends JButton {

        public CertificateButton(String text) {
            super(text);
        }

        @Override
        public Dimension getPreferredSize() {
            // Takes the field's height and shrinks or grows the width by the same ratio to keep
            // the button's proportions. For example, a 30 by 26 button beside a field 20 high
            // gives d = 1.3 and a result of 23 by 20.
            Dimension p = super.getPreferredSize();
            Dimension p1 = fldCertificate.getPreferredSize();
            if (p1.height > 0) {
                double d = (double) p.height / (double) p1.height;
                // If the button height is 0, d is 0 and the division is skipped, leaving the
                // natural width with the field's height. A field height of 0 also falls through to
                // that line.
                if (d > 0.001) {
                    return new Dimension((int) (p.width / d), p1.height);
                }
            }
            return new Dimension(p.width, p1.height);
        }
    }
}
