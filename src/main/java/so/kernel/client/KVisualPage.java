package so.kernel.client;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.DefaultReferenceModel;
import so.kernel.core.Document;
import so.kernel.core.KDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJCheckbox;
import so.kernel.core.client.facets.VisualFacetJComboBox;
import so.kernel.core.client.facets.VisualFacetJTextComponent;
import so.swing.KComboBox;
import so.swing.KTextAreaScroll;

/**
 * A page of a visual form. Its constructor lays out its controls; once the page is on a visual
 * document, initVisualPage runs initializeGUI, initFacets (binding controls to the document's
 * fields), then initRules.
 */
public class KVisualPage extends JPanel {

	private static final long serialVersionUID = 1L;

	public static Border raisedBevelBorder = BorderFactory.createRaisedBevelBorder();

	private transient KVisualDocument visualDocument;
	/**
	 * Kept in the order added; initState, commitEdits and uninstallFacets visit the facets in that
	 * order, and uninstallFacets empties the list.
	 */
	private final transient List<VisualFacet<?>> facets = new ArrayList<VisualFacet<?>>();
	private final transient List<JComponent> components = new ArrayList<JComponent>();
	private transient Image backgroundImage;
	private boolean backgroundTiled;
	private boolean backgroundFlip;
	private Border defaultTextFieldBorder;
	private Border defaultFocusedTextFieldBorder;
	private Color defaultTextFieldForeground, defaultTextFieldBackground;

	public KVisualPage() {
	}

	/** Puts the page on the visual document and binds it to the document. */
	void attach(KVisualDocument vd) {
		// The document is set before initVisualPage, so that facets and rules built in initFacets
		// and initRules can reach it through getDocument.
		this.visualDocument = vd;
		initVisualPage();
	}

	public void initVisualPage() {
		// applyDefaultLook only styles text fields already in the page at this point. The default
		// border and color setters take effect only if they are called before it, for instance in
		// initializeGUI.
		initializeGUI();
		applyDefaultLook(this);
		initFacets();
		initRules();
	}

	/** Sets the page's look; the pages add their own settings. */
	protected void initializeGUI() {
		// When the page is drawn over the document's background, it must not be opaque, or it
		// would paint over that background.
		setOpaque(!isBackgroundPaneUsed());
	}

	/** Binds the controls to the document's fields. */
	public void initFacets() {
	}

	/** Registers the page's rules. */
	public void initRules() {
	}

	/** Is the page drawn over the document's background. */
	protected boolean isBackgroundPaneUsed() {
		return false;
	}

	/** Is the page shown in a scroll pane. */
	protected boolean isScrollPaneUsed() {
		return true;
	}

	/** The component the form shows for the page, or null for the default scroll pane. */
	public JComponent createScrollPanel() {
		return null;
	}

	/** Called when the page is shown. */
	protected void focusGained() {
	}

	//
	// ---- the document
	//

	public KVisualDocument getVisualDocument() {
		return visualDocument;
	}

	public Document getDocument() {
		// This is null until attach has run.
		return visualDocument == null ? null : visualDocument.getDocument();
	}

	public KDocument getKDocument() {
		// A document that is not a KDocument makes this throw ClassCastException; a null document
		// stays null.
		return (KDocument) getDocument();
	}

	public DataSet ds(String name) {
		// Before attach, getDocument is null and this throws NullPointerException; the same holds
		// for de.
		return getDocument().ds(name);
	}

	public DataField de(String name) {
		return getDocument().de(name);
	}

	//
	// ---- facets, components and rules
	//

	/** A text facet; a field with an attached finder opens it on F4 or a double-click. */
	public VisualFacet<?> addFacet(final JTextComponent c, final DataField df, javax.swing.text.Document format) {
		VisualFacet<?> f = new VisualFacetJTextComponent(df, c, format);
		addVisualFacet(f);
		// F4 and double-click are bound only for fields with a finder, so other fields keep their
		// own handling of both.
		if (df.getAttachedFinder() != null) {
			c.getInputMap().put(javax.swing.KeyStroke.getKeyStroke("F4"), "finder");
			c.getActionMap().put("finder", new javax.swing.AbstractAction() {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(java.awt.event.ActionEvent e) {
					// A disabled field, for instance in a read-only operation, does not open the
					// finder.
					if (c.isEnabled())
						VisualBinderManager.openAttachedFinder(c, df);
				}
			});
			c.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					if (e.getClickCount() == 2 && c.isEnabled())
						VisualBinderManager.openAttachedFinder(c, df);
				}
			});
		}
		return f;
	}

	public VisualFacet<?> addFacet(KTextAreaScroll c, DataField df) {
		VisualFacet<?> f = new VisualFacetJTextComponent(df, c.getTextArea(), null);
		addVisualFacet(f);
		return f;
	}

	/** A combo box offering the view column of the reference's rows. */
	public VisualFacet<?> addFacet(KComboBox c, DataField df, DefaultReferenceModel ref, String viewColumn) {
		VisualFacet<?> f = new VisualFacetJComboBox(c, df, ref, viewColumn);
		addVisualFacet(f);
		return f;
	}

	public VisualFacet<?> addFacetCheck(JCheckBox c, DataField df) {
		VisualFacet<?> f = new VisualFacetJCheckbox(df, c);
		addVisualFacet(f);
		return f;
	}

	public void addVisualFacet(VisualFacet<?> facet) {
		facets.add(facet);
	}

	/** Registers a control the page enables and disables with its document. */
	public void addComponent(JComponent c) {
		components.add(c);
	}

	/** The event id's rule on the target. */
	public void addRule(Data target, Rule rule, int eventId) {
		target.addRule(rule, eventId);
	}

	public void addRule(Data target, Rule rule, KernelEvent event) {
		target.addRule(rule, event);
	}

	public void addRule(Data target, Rule rule, KernelEvent event, int priority) {
		target.addRule(rule, event, priority);
	}

	/** Sets the bound controls up for the operation. */
	void initState(boolean readOnly) {
		for (VisualFacet<?> f : facets)
			f.initState(readOnly);
		// Only controls registered with addComponent follow readOnly here; the bound controls are
		// set by their facets.
		for (JComponent c : components)
			c.setEnabled(!readOnly);
	}

	/** Copies the controls' pending edits into the document. */
	void commitEdits() {
		for (VisualFacet<?> f : facets)
			f.commitEdit();
	}

	void uninstallFacets() {
		for (VisualFacet<?> f : facets)
			f.uninstallFacet();
		facets.clear();
	}

	//
	// ---- look
	//

	public void setDefaultJTextFieldBorder(Border border) {
		defaultTextFieldBorder = border;
	}

	public void setDefaultJTextFieldColor(Color fg, Color bg, boolean unused) {
		defaultTextFieldForeground = fg;
		defaultTextFieldBackground = bg;
	}

	public void setDefaultFocusedJTextFieldBorder(Border border) {
		defaultFocusedTextFieldBorder = border;
	}

	/** The image drawn behind the page, tiled or stretched. */
	public void setBackgroundImage(Icon icon, boolean tiled) {
		// An Icon that is not an ImageIcon clears the background image.
		backgroundImage = icon instanceof ImageIcon ? ((ImageIcon) icon).getImage() : null;
		backgroundTiled = tiled;
		repaint();
	}

	public void setSupportRL(boolean supportRL) {
		// Passing false changes nothing; passing true pushes the page's current orientation down
		// to all its children.
		if (supportRL)
			applyComponentOrientation(getComponentOrientation());
	}

	/** Mirrors the background in a right-to-left page. */
	public void setBackgroundFlip(boolean flip) {
		backgroundFlip = flip;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (backgroundImage == null)
			return;
		// Width and height are -1 until the image is loaded. The page is passed as the
		// ImageObserver, so it is repainted once the size is known.
		int w = backgroundImage.getWidth(this), h = backgroundImage.getHeight(this);
		if (w <= 0 || h <= 0)
			return;
		// Mirroring applies only when flip is set and the page is right to left.
		boolean flip = backgroundFlip && !getComponentOrientation().isLeftToRight();
		if (!backgroundTiled) {
			// A negative width mirrors the image: for a 400-pixel-wide page, it is drawn from x =
			// 400 with width -400.
			g.drawImage(backgroundImage, flip ? getWidth() : 0, 0, flip ? -getWidth() : getWidth(), getHeight(), this);
			return;
		}
		// Tiles start at the top left corner, and the last row and column are clipped. When
		// flipped, each tile is mirrored in place, drawn from x + w back to x.
		for (int x = 0; x < getWidth(); x += w)
			for (int y = 0; y < getHeight(); y += h)
				g.drawImage(backgroundImage, flip ? x + w : x, y, flip ? -w : w, h, this);
	}

	/** Gives the text fields of the container the page's default look. */
	private void applyDefaultLook(java.awt.Container parent) {
		// The walk goes into nested containers but not into a text component's own children.
		for (java.awt.Component c : parent.getComponents()) {
			if (c instanceof JTextComponent) {
				final JTextComponent t = (JTextComponent) c;
				if (defaultTextFieldBorder != null)
					t.setBorder(defaultTextFieldBorder);
				if (defaultTextFieldForeground != null)
					t.setForeground(defaultTextFieldForeground);
				if (defaultTextFieldBackground != null)
					t.setBackground(defaultTextFieldBackground);
				// The listener reads the border fields when focus changes, so later setter calls
				// change what it applies.
				if (defaultFocusedTextFieldBorder != null)
					t.addFocusListener(new java.awt.event.FocusAdapter() {
						public void focusGained(java.awt.event.FocusEvent e) {
							t.setBorder(defaultFocusedTextFieldBorder);
						}

						public void focusLost(java.awt.event.FocusEvent e) {
							t.setBorder(defaultTextFieldBorder);
						}
					});
			} else if (c instanceof java.awt.Container)
				applyDefaultLook((java.awt.Container) c);
		}
	}
}
