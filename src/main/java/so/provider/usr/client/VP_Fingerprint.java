/*
 * Provides a Swing page for enrolling fingerprints and binds it to the document's BIO/FNG data
 * field through a visual facet. The page shows a finger chooser, a preview image, four progress
 * boxes, scan and reset buttons, and an HTML help text. On first focus the facet obtains a
 * FingerprintDirector on a background thread behind a LoadingFrame, registers a listener and looks
 * up an SOSpi service. Pressing scan asks the director for four scans; each fingerScanned callback
 * colours one box, and fingerGeneralized encrypts the resulting record and stores it in a ten-slot
 * byte array indexed by the selected finger. Reset clears one slot and sets the field to null once
 * every slot is empty.
 */
package so.provider.usr.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.html.HTMLDocument;

import so.fingerprint.FingerprintDirector;
import so.fingerprint.FingerprintException;
import so.fingerprint.FingerprintImage;
import so.fingerprint.FingerprintListener;
import so.fingerprint.FingerprintRecord;
import so.kernel.client.KVisualPage;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.client.facets.AbstractVisualFacet;
import so.provider.usr.D_Usr;
import so.swing.IconResourcer;
import so.swing.KButton;
import so.swing.KComboBox;
import so.swing.KLabel;
import so.swing.KOptionPane;
import so.swing.KPanel;
import so.util.crypto.SOSpi;

/**
 * Builds its panel in the constructor, either a customized component from ClientUserDecoratorUtil
 * or the default FingerprintPanelImpl, and hands the FINGERPRINT_PANEL facet to
 * VisualFacetFingerprintPanel.
 */
public class VP_Fingerprint extends AbstractUserVisualPage<ClientUserDecorator.FingerprintPage> {
    /**
     * Painted on one status box per accepted scan; clearStatuses restores the captured default
     * colour.
     */
    private static final Color SCANNED_COLOR = Color.RED;
    private static final Icon SCANNED_ICN = IconResourcer.getIcon("img/scanned_finger.png");
    private static final Icon EMPTY_ICN = IconResourcer.getIcon("img/empty_finger.png");
    /**
     * The index of each name is the slot index into the ten-element array stored in the data
     * field, so reordering these entries would attach stored templates to different fingers.
     */
    private static final Object[] FINGERS = {"Right Thumb", "Right Index", "Right Middle", "Right Ring", "Right Little",
        "Left Thumb",  "Left Index", "Left Middle", "Left Ring", "Left Little"};

    /**
     * Cast to JComponent wherever it is added or returned, so a customized replacement must also
     * be a JComponent.
     */
    private final transient FingerprintPanel fldFingerprintPanel;
    /**
     * Assigned only when initFacet runs for FINGERPRINT_PANEL; it stays null before that, which is
     * why focusGained checks it.
     */
    private transient VisualFacetFingerprintPanel vfFingerprint;

    public VP_Fingerprint() {
	super(ClientUserDecorator.Form.SEC, ClientUserDecorator.Page.FINGERPRINT);
	boolean bCustomize = ClientUserDecoratorUtil.getInstance().customize(ClientUserDecorator.Form.SEC, ClientUserDecorator.Page.FINGERPRINT);
	// Field-level customization is considered only when page customization is on.
	boolean bCustomizeFld = bCustomize && ClientUserDecoratorUtil.getInstance().customizeFieldInstance(ClientUserDecorator.Form.SEC,
														       ClientUserDecorator.Page.FINGERPRINT);
	// Must be assigned before initVisualControls, which adds this panel to the page.
	fldFingerprintPanel = makePanel(bCustomize, bCustomizeFld);
	initVisualControls();
    }

    /**
     * Uses the customized control when one is supplied and is a FingerprintPanel, throws
     * IllegalArgumentException when it has another type, and falls back to the default panel when
     * customization is off or supplies null.
     */
    private FingerprintPanel makePanel(final boolean bCustomize, final boolean customizeFld) {
	FingerprintPanel rval = null;
	if (customizeFld) {
	    JComponent cmp = ClientUserDecoratorUtil.getInstance().
		makeVisualControl(ClientUserDecorator.FingerprintPage.FINGERPRINT_PANEL , JComponent.class);
	    if ((cmp != null) && !(cmp instanceof FingerprintPanel)) {
		throw new IllegalArgumentException("Wrong type of fingerprint panel " + cmp.getClass() +
						   ". Should be " + FingerprintPanel.class.getName());
	    }
	    rval = (FingerprintPanel) cmp;
	}
	if (rval == null) {
	    rval = new FingerprintPanelImpl(bCustomize, customizeFld);
	}
	return rval;
    }

    @Override
    public Class<ClientUserDecorator.FingerprintPage> getPageType() {
	return ClientUserDecorator.FingerprintPage.class;
    }

    @Override
    public Iterator<ClientUserDecorator.FingerprintPage> getVisualControlsType() {
	// Exposes every FingerprintPage constant, so getVisualComponent and initFacet have to handle
	// each of them.
	return Arrays.asList(ClientUserDecorator.FingerprintPage.values()).iterator();
    }

    @Override
    public JComponent getVisualComponent(ClientUserDecorator.FingerprintPage type) {
	if (type == ClientUserDecorator.FingerprintPage.FINGERPRINT_PANEL)
	    {
		// The panel itself; every other constant is resolved by the panel, which for the default
		// panel maps it to one of its children.
		return (JComponent) fldFingerprintPanel;
	    }
	    return fldFingerprintPanel.getVisualComponent(type);

    }

    @Override
    protected void initVisualControls(GridBagConstraints gbc) {
	set(gbc,0,0,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,new Insets(4,0,9,0));
	// The page holds a single component in grid cell (0,0); all inner layout is the panel's own.
	add((JComponent) fldFingerprintPanel, gbc);
    }

    @Override
    public void initFacet(ClientUserDecorator.FingerprintPage type) {
	if (type == ClientUserDecorator.FingerprintPage.FINGERPRINT_PANEL) {
	    // The facet is bound to the FNG element of the BIO data set; its content is read as an
	    // array with one slot per entry of FINGERS.
	    DataField df = getDocument().ds("BIO").de("FNG");
	    addVisualFacet(vfFingerprint = new VisualFacetFingerprintPanel(df, fldFingerprintPanel));
	    return;
	}
	// Other constants go to the panel; the default panel ignores them.
	fldFingerprintPanel.initFacet(this, type);
    }

    @Override
    protected boolean isBackgroundPaneUsed() {
	return true;
    }

    @Override
    protected void focusGained() {
	if (vfFingerprint != null) {
	    // Triggers the lazy director initialization on every focus until a director exists.
	    vfFingerprint.pageFocusGained();
	}
    }

    /**
     * Default panel: a transparent BorderLayout with a GridBagLayout centre and the status text
     * along the bottom.
     */
    private class FingerprintPanelImpl extends KPanel implements FingerprintPanel {

	private final transient KComboBox fldFingers;

	private final transient KLabel photoFng;
	private final transient KLabel status1;
	private final transient KLabel status2;
	private final transient KLabel status3;
	private final transient KLabel status4;
	private final transient KLabel statusText;
	/**
	 * Captured from status1 before any box is painted, so clearStatuses can restore all four boxes
	 * to it.
	 */
	private final transient Color defaultColor;
	/**
	 * Index n belongs to the (n+1)-th accepted scan; scanned(n) indexes this array directly, so n
	 * must stay within 0..3.
	 */
	private final transient KLabel[] statusLabels;

	private final transient KButton bScan;
	private final transient KButton bReset;
	
	private final transient JPanel center;

	/**
	 * Creates every child through the make* helpers so customized instances replace defaults, then
	 * lays them out.
	 */
	protected FingerprintPanelImpl(final boolean bCustomize, final boolean bCustomizeFld) {
	    setLayout(new BorderLayout());

	    fldFingers = makeComboBox(bCustomizeFld, ClientUserDecorator.FingerprintPage.FLD_FINGERS);

	    photoFng = makeLabel(bCustomizeFld, ClientUserDecorator.FingerprintPage.PHOTO_FNG);
	    status1 = makeLabel(bCustomizeFld, ClientUserDecorator.FingerprintPage.STATUS1);
	    status2 = makeLabel(bCustomizeFld, ClientUserDecorator.FingerprintPage.STATUS2);
	    status3 = makeLabel(bCustomizeFld, ClientUserDecorator.FingerprintPage.STATUS3);
	    status4 = makeLabel(bCustomizeFld, ClientUserDecorator.FingerprintPage.STATUS4);
	    statusText = makeLabel(bCustomizeFld, ClientUserDecorator.FingerprintPage.STATUS_TEXT);
	    defaultColor = status1.getBackground();
	    statusLabels = new KLabel[]{status1, status2, status3, status4};

	    bScan = makeKButton(bCustomizeFld, ClientUserDecorator.FingerprintPage.B_SCAN,
				"New", D_Usr.lng("Start scanning."),
				IconResourcer.getIcon("img/Btn_Scan_Normal.png"),
				IconResourcer.getIcon("img/Btn_Scan_Disabled.png"),
				IconResourcer.getIcon("img/Btn_Scan_Pressed.png"),
				IconResourcer.getIcon("img/Btn_Scan_Rollover.png"));
	    bReset = makeKButton(bCustomizeFld, ClientUserDecorator.FingerprintPage.B_RESET,
				 "Delete", D_Usr.lng("Reset fingerprint initialization."));

	    // Holds the grid; the outer BorderLayout holds this in the centre and statusText to the
	    // south.
	    center = new JPanel(new GridBagLayout());
	    center.setOpaque(false);
	    setOpaque(false);

	    GridBagConstraints gbc = new GridBagConstraints();
	    initVisualControls(gbc);
	}

        @Override
        public void setOpaque(boolean isOpaque) {
            // Ignores the argument and always passes false, so no caller can make the panel opaque
            // over the page's background pane.
            super.setOpaque(false);
        }

    	/**
    	 * One GridBagConstraints is reused for every add, so each field is overwritten here to
    	 * leave no values from the previous component.
    	 */
    	private void set(GridBagConstraints gbc,int gridx, int gridy, int gridwidth,int gridheight,double weightx, double weighty, int anchor,int fill, Insets insets) {
	    gbc.gridx=gridx;
	    gbc.gridy=gridy;
	    gbc.gridwidth=gridwidth;
	    gbc.gridheight=gridheight;
	    gbc.weightx=weightx;
	    gbc.weighty=weighty;
	    gbc.anchor=anchor;
	    gbc.fill=fill;
	    gbc.insets=insets;
	}

	/**
	 * Lays out the four status boxes at 15x15; they must be opaque or their background colour,
	 * which signals scan progress, would not show.
	 */
	private KPanel createBoxPanel()
	    {
		KPanel boxesPanel = new KPanel();
		boxesPanel.setOpaque(false);
		boxesPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 0));


		status1.setPreferredSize(new Dimension(15, 15));
		status1.setOpaque(true);
		status1.setBorder(KVisualPage.raisedBevelBorder);

		status2.setPreferredSize(new Dimension(15, 15));
		status2.setOpaque(true);
		status2.setBorder(KVisualPage.raisedBevelBorder);

		status3.setPreferredSize(new Dimension(15, 15));
		status3.setOpaque(true);
		status3.setBorder(KVisualPage.raisedBevelBorder);

		status4.setPreferredSize(new Dimension(15, 15));
		status4.setOpaque(true);
		status4.setBorder(KVisualPage.raisedBevelBorder);

		boxesPanel.add(status1);
		boxesPanel.add(status2);
		boxesPanel.add(status3);
		boxesPanel.add(status4);

		return boxesPanel;
	    }

	/**
	 * Places scan and reset side by side with 10-pixel gaps.
	 */
	private KPanel createButtonPanel()
	    {

		KPanel buttonPanel = new KPanel();
		buttonPanel.setOpaque(false);
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 10));

		buttonPanel.add(bScan);
		buttonPanel.add(bReset);

		return buttonPanel;
	    }

	/**
	 * Assembles the help as HTML with localized sentences inserted through D_Usr.lng and shows it
	 * in a read-only, non-focusable, transparent text pane.
	 */
	private JPanel createHelpPanel()
	    {
		String helpStr = "<html>" +
		    "  <head><style type=\"text/css\">" +
		    "  li {" +
		    "    font-family: Arial, Helvetica, sans-serif;" +
		    "   font-size: 10px;" +
		    "   text-align: justify;" +
		    "   padding: 2px 0 0 0px; margin: 0;}" +
		    "  ol {" +
		    "    padding: 0; margin: 0 0 0 8px;}" +
		    "  </style></head>" +
		    "  <body>" +
		    "  <span style= \"font-family: Arial, Helvetica, sans-serif; font-size: 10px;\">" +
		    D_Usr.lng("You can add fingerprint templates for all of your fingers.") +
		    "</span>" +
		    "  <ol><li>" + D_Usr.lng( "To start scanning a finger press button scan.") + "</li>" +
		    "  <li>" + D_Usr.lng( "You have to scan each finger four times. Every time a scan is good one of the four little boxes will became red. A finger is scanned when all four boxes became red." ) + "</li>" +
		    "  <li>" + D_Usr.lng( "If you want to add another finger press the button scan again and follow the same procedure.") + "</li>" +
		    "  <li>" + D_Usr.lng( "When you finish you must save the document." ) + "</li></ol>" +
		    "  </body>" +
		    "</html>";

		JPanel help = new JPanel();
		help.setLayout(new BorderLayout());
		help.setFocusable(false);
		help.setOpaque(false);


		JTextPane textPane = new JTextPane();
		textPane.setOpaque(false);
		textPane.setEditable(false);
		textPane.setFocusable(false);
		textPane.setContentType("text/html");
		JScrollPane pane = new JScrollPane(textPane);
		pane.setOpaque(false);
		pane.getViewport().setOpaque(false);
		pane.setBorder(null);
		pane.setFocusable(false);
		// The fixed 350x170 preferred size bounds the text; no vertical scroll bar is ever shown.
		pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);

		help.add(pane, BorderLayout.CENTER);

		help.setBorder(BorderFactory.createLineBorder(Color.WHITE));
		textPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		try
		    {

			// The cast holds because setContentType("text/html") above installs an HTML editor
			// kit, whose document is an HTMLDocument; moving that call below this would break the
			// cast.
			HTMLDocument htmlDoc = (HTMLDocument) textPane.getDocument();
			htmlDoc.setInnerHTML(htmlDoc.getDefaultRootElement(),helpStr);

		    }
		catch (Exception e)
		    {
			// A failure to parse the HTML is only logged, leaving an empty help panel.
			Logger.getLogger(VP_Fingerprint.class.getName()).log(Level.WARNING,"",e);
		    }

		help.setPreferredSize(new Dimension(350,170));
		return help;
	    }

	/**
	 * Grid rows: 0 is the title across three columns; 1 is the label and the combo; 2 is the photo
	 * over columns 0-1 with help in column 2 spanning rows 2 to 4; 3 is the boxes; 4 is the
	 * buttons.
	 */
	protected void initVisualControls(GridBagConstraints gbc) {

	    add(center, BorderLayout.CENTER);

	    int gridy = 0;

	    set(gbc,0,gridy,3,1,0,0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,new Insets(4,0,9,0));
	    center.add(createTitleStripe(D_Usr.lng("Fingerprint initialization"), new Insets(3, 0, 3, 0)), gbc);
	    ++gridy;

	    set(gbc,0,gridy,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,new Insets(9,10,6,10));
	    center.add(createLabel(D_Usr.lng("Fingers")), gbc);
	    init(fldFingers, D_Usr.lng("Fingers"));
	    // Built straight from FINGERS, so the selected index equals the data slot index.
	    fldFingers.setModel(new DefaultComboBoxModel(FINGERS));
	    fldFingers.setMaximumRowCount(30);
	    set(gbc,1,gridy,2,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE,new Insets(9,10,6,10));
	    center.add(fldFingers, gbc);
	    ++gridy;


	    set(gbc,0,gridy,2,1,0,0,GridBagConstraints.CENTER, GridBagConstraints.NONE,new Insets(3,10,3,10));
	    photoFng.setPreferredSize(new Dimension(110,110));
	    photoFng.setBorder(KVisualPage.raisedBevelBorder);
	    center.add(photoFng, gbc);

	    JPanel help = createHelpPanel();

	    set(gbc,2,gridy,1,3,0,0,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,new Insets(3,10,3,10));
	    center.add(help, gbc);

	    ++gridy;

	    KPanel boxesPanel = createBoxPanel();

	    set(gbc,0,gridy,2,1,0,0,GridBagConstraints.CENTER, GridBagConstraints.NONE,new Insets(3,10,3,10));
	    center.add(boxesPanel, gbc);
	    ++gridy;

	    KPanel buttonPanel = createButtonPanel();

	    set(gbc,0,gridy,2,1,0,0,GridBagConstraints.CENTER, GridBagConstraints.NONE,new Insets(3,10,3,10));
	    center.add(buttonPanel, gbc);

	    add(statusText, BorderLayout.SOUTH);
	}

        @Override
	public JComponent getVisualComponent(final ClientUserDecorator.FingerprintPage type) {
	    // Covers every constant; the AssertionError is reached only if a constant without a case
	    // is added to FingerprintPage.
	    switch (type) {
	    case FINGERPRINT_PANEL:
		return this;
	    case FLD_FINGERS:
		return fldFingers;
	    case PHOTO_FNG:
		return photoFng;
	    case STATUS1:
		return status1;
	    case STATUS2:
		return status2;
	    case STATUS3:
		return status3;
	    case STATUS4:
		return status4;
	    case STATUS_TEXT:
		return statusText;
	    case B_SCAN:
		return bScan;
	    case B_RESET:
		return bReset;
	    case P_CENTER:
		return center;
	    }
	    throw new AssertionError();
	}

        @Override
	public void initFacet(final AbstractUserVisualPage<ClientUserDecorator.FingerprintPage> page,
			      final ClientUserDecorator.FingerprintPage type) {
	}

        @Override
	public int getSelectedFingerprint() {
	    // Returns -1 when nothing is selected, which delete checks.
	    return fldFingers.getSelectedIndex();
	}

        @Override
	public void setEnabled(final boolean enabled) {
	    super.setEnabled(enabled);
	    // Includes FINGERPRINT_PANEL, which the typed overload routes to super.setEnabled.
	    for (final ClientUserDecorator.FingerprintPage value : ClientUserDecorator.FingerprintPage.values()) {
		setEnabled(value, enabled);
	    }
	}

        @Override
	public void setEnabled(final ClientUserDecorator.FingerprintPage type, final boolean enabled) {
	    final JComponent comp = getVisualComponent(type);
	    // Without this branch, comp.setEnabled would call the overridden setEnabled(boolean) on
	    // this panel again and recurse without end.
	    if (comp == this) {
		super.setEnabled(enabled);
	    } else {
		comp.setEnabled(enabled);
	    }
	}

        @Override
	public void clearStatuses() {
	    for (final KLabel statusLabel : statusLabels) {
		statusLabel.setBackground(defaultColor);
	    }
	}

        @Override
	public void setStatusText(final String text) {
	    statusText.setText(text);
	    statusText.setToolTipText(text);
	}

        @Override
	public void setPhotoFng(final ImageIcon icon) {
	    // Scales the image to the label's current size so it fills the 110x110 preview box once
	    // layout has run.
	    final ImageIcon ic = new ImageIcon(icon.getImage().getScaledInstance(photoFng.getWidth(),
										 photoFng.getHeight(),
										 Image.SCALE_DEFAULT));
	    photoFng.setIcon(ic);
	}

        @Override
	public void resetPhoto() {
	    // Shows the placeholder for an empty slot; showSelectedFinger calls this before deciding
	    // on scannedPhoto.
	    photoFng.setIcon(EMPTY_ICN);
	}

        @Override
	public void scannedPhoto() {
	    photoFng.setIcon(SCANNED_ICN);
	}

        @Override
	public void scanned(final int scanCount) {
	    // scanCount is the zero-based number of the accepted scan; for example, the third accepted
	    // scan colours statusLabels[2].
	    statusLabels[scanCount].setBackground(SCANNED_COLOR);
	}
    }

    /**
     * Contract for any replacement panel; the facet casts the FLD_FINGERS lookup to JComboBox and
     * the B_SCAN and B_RESET lookups to JButton, so customized controls must have those types.
     */
    public interface FingerprintPanel {

	JComponent getVisualComponent(ClientUserDecorator.FingerprintPage type);

	void initFacet(AbstractUserVisualPage<ClientUserDecorator.FingerprintPage> page,
		       ClientUserDecorator.FingerprintPage type);

	int getSelectedFingerprint();

	void setEnabled(boolean enabled);

	void setEnabled(ClientUserDecorator.FingerprintPage type, boolean enabled);

	void clearStatuses();

	void setStatusText(String text);

	void setPhotoFng(ImageIcon icon);

	void resetPhoto();

	void scannedPhoto();

	void scanned(int scanCount);
    }

    /**
     * Runs the enrolment: owns the director, its listener and the per-round scan counter, and
     * writes results straight into the data field.
     */
    private class VisualFacetFingerprintPanel extends AbstractVisualFacet<JComponent> {

	/**
	 * Set from the LoadingFrame's worker thread and read on the event thread; compareAndSet lets
	 * only one init register a listener.
	 */
	private final AtomicReference<FingerprintDirector> director = new AtomicReference<FingerprintDirector>();
	private FingerprintListener fingerListener;

	/**
	 * Accepted scans in the current round, incremented in fingerScanned and zeroed by
	 * clearStatuses.
	 */
	private int scanCount = 0;
	/**
	 * Looked up lazily in pageFocusGained; crypt depends on it.
	 */
	private SOSpi spi;
	/**
	 * Records whether the director was set up; while false, setEnabled keeps scan and reset
	 * disabled even when the page is enabled.
	 */
	private boolean enabledBtns = false;

	private VisualFacetFingerprintPanel(final Data data, final FingerprintPanel fingerprintPanel) {
	    super(data, (JComponent) fingerprintPanel);
	    // Listeners are attached through getVisualComponent, so they also reach customized
	    // controls.
	    final JComboBox fldFingers = (JComboBox) fingerprintPanel.getVisualComponent(ClientUserDecorator.FingerprintPage.FLD_FINGERS);
	    fldFingers.addActionListener(new ActionListener() {

		    @Override
		    public void actionPerformed(final ActionEvent e) {
			comboAction(e);
		    }
		});

	    final JButton bScan = (JButton) fingerprintPanel.getVisualComponent(ClientUserDecorator.FingerprintPage.B_SCAN);
	    bScan.addActionListener(new ActionListener() {

		    @Override
		    public void actionPerformed(final ActionEvent e) {
			scan();
		    }
		});
	    final JButton bReset = (JButton) fingerprintPanel.getVisualComponent(ClientUserDecorator.FingerprintPage.B_RESET);
	    bReset.addActionListener(new ActionListener() {

		    @Override
		    public void actionPerformed(final ActionEvent e) {
			delete();
		    }
		});
	}

	@Override
	protected void updateComponent(final Object value) {
	}

	@Override
	protected void updateData() {
	}

	@Override
	public String typeVerification(final Object value) {
	    // Accepts any value.
	    return null;
	}

	@Override
	public synchronized void uninstallFacet() {
	    final FingerprintDirector fd = director.get();
	    if (fd != null) {
		fd.removeFingerprintListener(fingerListener);
		fd.stopScanning();
	    }
	    super.uninstallFacet();
	}

	FingerprintPanel getFingerprintPanel() {
	    return (FingerprintPanel) getComponent();
	}

        @Override
	public void setEnabled(final boolean enabled) {
	    FingerprintPanel fp = getFingerprintPanel();
	    fp.setEnabled(enabled);
	    // Re-disables the buttons after the blanket enable when the director is not ready.
	    if (!enabledBtns && enabled) {
		fp.setEnabled(ClientUserDecorator.FingerprintPage.B_SCAN, false);
		fp.setEnabled(ClientUserDecorator.FingerprintPage.B_RESET, false);
	    }
	}

	/**
	 * Shows a non-modal LoadingFrame and runs init on a new thread while no director exists, so a
	 * failed init is retried on the next focus; the SOSpi lookup through JNDI is retried in the
	 * same way until it succeeds, and each failure is only logged.
	 */
	protected void pageFocusGained() {
	    if (director.get() == null) {
		final LoadingFrame loading = new LoadingFrame(getVisualDocument(), D_Usr.lng("Initializing..."));
		Runnable run = new Runnable() {

			@Override
			public void run() {
			    init(loading);
			}
		    };
		loading.setTask(run);
		loading.open();
	    }
	    if (spi == null) {
		try {
		    Context ctx = new InitialContext();
		    spi = (SOSpi) ctx.lookup("security/SOSpi");
		} catch (Exception ex) {
		    Logger.getLogger(VP_Fingerprint.class.getName()).log(Level.WARNING,"",ex);
		}
	    }
	}

	/**
	 * Runs on the loading thread; the finally block closes the dialog on every path, including the
	 * early return when another run already set the director.
	 */
	private void init(final LoadingFrame loading) {
	    try {
		if (director.get() != null) {
		    return;
		}
		// If getFingerprintDirector throws, director stays null and the next focus tries again.
		if (director.compareAndSet(null, FingerprintDirector.getFingerprintDirector())) {
		    fingerListener = new FingerprintListenerImpl();
		    director.get().addFingerprintListener(fingerListener);
		    enableButtons(true);
		    changeStatusText(D_Usr.lng("Fingerprint initialized."));
		    // The combo's model selects index 0 when it is built, so this shows the state of the
		    // initially selected finger.
		    showSelectedFinger(0);
		} 
	    } catch (FingerprintException ex) {
		Logger.getLogger(VP_Fingerprint.class.getName()).log(Level.WARNING,
		                                                     "Can not initialize fingerprint", ex);
		changeStatusText(D_Usr.lng( "Error while initializing fingerprint."));
		enableButtons(false);
	    } finally {
		loading.close();
	    }
	}

	private void scan() {
	    FingerprintDirector fd = director.get();
	    if (fd != null) {
		// Four scans match the four status boxes; the buttons stay disabled until
		// fingerGeneralized re-enables them.
		fd.scan(4);
		enableButtons(false);
		clearStatuses();
	    }
	}

	/**
	 * Does nothing when no finger is selected or the field has no content; otherwise clears one
	 * slot and writes the array back.
	 */
	private void delete() {
	    final FingerprintPanel fingerprintPanel = getFingerprintPanel();
	    final int selectedIndex = fingerprintPanel.getSelectedFingerprint();
	    if (selectedIndex < 0) {
		return;
	    }
	    final Object[] fingers = (Object[]) data.getContent();
	    if (fingers != null) {
		fingers[selectedIndex] = null;
		data.tryToSetContent(fingers);
	    } else {
		return;
	    }
	    // If clearing left every slot null, the field becomes null rather than an array of nulls;
	    // for example, with only slot 3 filled, deleting index 3 sets the content to null.
	    boolean isEmpty = true;
	    for (Object finger : fingers) {
		if (finger != null) {
		    isEmpty = false;
		    break;
		}
	    }
	    if (isEmpty) {
		data.tryToSetContent(null);
	    }
	    showSelectedFinger(selectedIndex);
	}

	/**
	 * The effective state is enabledBtns && isEnabled(), so a disabled page keeps the buttons off
	 * even after a successful init.
	 */
	private void enableButtons(final boolean value) {
	    enabledBtns = value;
	    boolean b = enabledBtns && isEnabled();
	    FingerprintPanel fingerprintPanel = getFingerprintPanel();
	    fingerprintPanel.setEnabled(ClientUserDecorator.FingerprintPage.B_SCAN, b);
	    fingerprintPanel.setEnabled(ClientUserDecorator.FingerprintPage.B_RESET, b);
	}

	private void clearStatuses() {
	    getFingerprintPanel().clearStatuses();
	    scanCount = 0;
	}

	/**
	 * Called from the loading thread and from listener callbacks, so the update is moved to the
	 * event thread; invokeAndWait blocks the caller until the text is set, and any exception it
	 * throws is only logged.
	 */
	private void changeStatusText(final String text) { 
	    final FingerprintPanel fingerprintPanel = getFingerprintPanel();
	    if (SwingUtilities.isEventDispatchThread()) {
		fingerprintPanel.setStatusText(text);
	    } else {
		try {
		    SwingUtilities.invokeAndWait(new Runnable() {

			    @Override
			    public void run() {
				fingerprintPanel.setStatusText(text);
			    }
			});
		} catch (Exception  ex) {
		    Logger.getLogger(VP_Fingerprint.class.getName()).log(Level.WARNING,"",ex);
		}
	    }
	}


	/**
	 * Serializes the record with getAsByte and encrypts it through the SOSpi with the algorithm
	 * name "DES"; any exception, including the one raised when the lookup left spi null, is
	 * wrapped in a FingerprintException.
	 */
	private synchronized byte[] crypt(final FingerprintRecord record) throws FingerprintException {
	    byte[] input = record.getAsByte();
	    try {
		return spi.encrypt(input, "DES");
	    } catch (Exception ex) {
		throw new FingerprintException("Can not cryped the scanned finger.", ex);
	    }
	}

	class FingerprintListenerImpl implements FingerprintListener {

	    @Override
	    public void fingerScanned(final FingerprintImage image) {
		final FingerprintPanel fp = getFingerprintPanel();
		if (image == null) {
		    changeStatusText(D_Usr.lng("Low quality of the scanned finger. Try again with the same finger."));
		    return;
		}
		final ImageIcon icon = image.getImageAsIcon();
		if (icon != null) {
		    fp.setPhotoFng(icon);
		}
		fp.scanned(scanCount);
		++scanCount;
		changeStatusText(D_Usr.lng("Finger scanned."));
	    }

	    @Override
	    public void fingerGeneralized(final FingerprintRecord record) {
		if (record == null) {
		    enableButtons(true);
		    clearStatuses();
		    changeStatusText(D_Usr.lng("Can not generalize finger images. Probably they are different."));
		    return;
		}
		byte[][] fingers = (byte[][]) data.getContent();
		if (fingers == null) {
		    // The new ten-slot array is handed to the data field first and then filled in place.
		    fingers = new byte[10][];
		    data.tryToSetContent(fingers);
		}
		final FingerprintPanel fp = getFingerprintPanel();
		try {
		    // The slot is taken from the combo's selection when the callback arrives.
		    final int selectedIndex = fp.getSelectedFingerprint();
		    fingers[selectedIndex] = crypt(record);
		    changeStatusText(D_Usr.lng("The finger is scanned successfully."));
		    KOptionPane.showMessageDialog(VP_Fingerprint.this,
						     D_Usr.lng("The finger is scanned successfully."));
		    showSelectedFinger(selectedIndex);
		} catch (FingerprintException ex) {
		    Logger.getLogger(VP_Fingerprint.class.getName()).log(Level.WARNING,"",ex);
		    changeStatusText(D_Usr.lng("Can not print the scanned finger."));
		    KOptionPane.showMessageDialog(VP_Fingerprint.this,
						     D_Usr.lng( "Can not print the scanned finger."));
		}
		// Both the success and the failure branch end with the buttons enabled and the boxes
		// cleared for the next round.
		enableButtons(true);
		clearStatuses();
	    }

	}

        /**
         * Refreshes the preview whenever the combo selection changes.
         */
        private void comboAction(ActionEvent event) {
	    KComboBox combo = (KComboBox) event.getSource();
	    showSelectedFinger(combo.getSelectedIndex());
        }

	/**
	 * Shows the placeholder and switches to the generic scanned icon only when the slot is
	 * non-null; the stored template is never rendered. Runs inline on the event thread or is
	 * queued there otherwise.
	 */
	private void showSelectedFinger(final int index) {
	    Runnable run = new Runnable() {

		    @Override
		    public void run() {
			FingerprintPanel fp = getFingerprintPanel();
			fp.resetPhoto();
			final Object[] fingers =  (Object[]) data.getContent();
			if (fingers != null) {
			    if (fingers[index] != null) {
				fp.scannedPhoto();
			    }
			}
		    }
		};
	    if (SwingUtilities.isEventDispatchThread()) {
		run.run();
	    } else {
		SwingUtilities.invokeLater(run);
	    }
	}


    }
    /**
     * Undecorated dialog with a label and an indeterminate progress bar; the JDialog constructor
     * used here makes it non-modal, so open returns after showing it and then starts the task,
     * which must call close itself.
     */
    public static class LoadingFrame extends JDialog {

	private final Component parent;
	private Runnable task;

	public LoadingFrame(Component parent, String label) {
	    this.parent = parent;
	    init(label);
	}

	private void init(String sLabel) {
	    this.setUndecorated(true);

	    this.getRootPane().setBorder(BorderFactory.createRaisedBevelBorder());

	    JPanel panel = new JPanel();

	    panel.setBorder(BorderFactory.createEmptyBorder(20,30,20,30));

	    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

	    JLabel label = new JLabel(sLabel);

	    label.setAlignmentX(Component.CENTER_ALIGNMENT);

	    panel.add(label);

	    panel.add(Box.createVerticalStrut(10));

	    JProgressBar progress = new JProgressBar(JProgressBar.HORIZONTAL);

	    progress.setIndeterminate(true);

	    panel.add(progress);

	    this.getContentPane().add(panel);

	}

	/**
	 * Must be called before open, which reads the task only once.
	 */
	public void setTask(Runnable task) {
	    this.task = task;
	}

	public void open() {
	    this.pack();

	    this.setLocationRelativeTo(parent);

	    this.setVisible(true);

	    if (task != null) {

		// The task runs on a plain thread; any UI updates it makes have to be moved to the event
		// thread, as changeStatusText does.
		new Thread(task).start();

	    }

	}

	public void close() {
	    // Disposes the dialog; init calls this from its finally block.
	    this.dispose();
	}

    }
}
