/*
 * Builds the admin page that edits a shortcut's binder name, description, icon and skin class, and
 * binds each control to an element of the shortcut document. The constructor lays the controls out
 * on a GridBagLayout. initFacets then binds them to the SYS and VS data sets. From the operation
 * the document has started, it decides whether the binder name and the skin-class button are
 * disabled. initRules attaches a FrameHeaderRule to the description element.
 */
package so.kernel.services.shortcut.client;

import so.kernel.core.KernelEventConstants;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;

import so.kernel.client.KVisualDocument;
import so.kernel.core.AbstractOperation;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.OperationClass;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.AbstractVisualFacet;
import so.kernel.core.client.facets.HighlightDocumentFilter;
import so.kernel.core.client.facets.VisualFacetChooseImageFile;
import so.kernel.core.client.facets.VisualFacetJButton;
import so.kernel.core.format.TextPatternFormatter;
import so.kernel.services.client.util.AbstractAdminVisualPage;
import so.kernel.services.shortcut.D_Shortcut;
import so.swing.KButton;
import so.swing.KComboBox;
import so.swing.KTextField;

public class VP_Shortcut extends AbstractAdminVisualPage {
	/**
	 * Keeps the combo's own preferred width but takes its height from fldSkinClass, so the combo
	 * lines up with the text fields. Swing asks for the preferred size only at layout time, after
	 * all field initializers have run, so fldSkinClass is set by then even though it is declared
	 * below.
	 */
	private final transient KComboBox fldBinderName = new KComboBox() {
		@Override public Dimension getPreferredSize() {
			Dimension retval = super.getPreferredSize();
			Dimension p = fldSkinClass.getPreferredSize();
			return new Dimension(retval.width, p.height);
		}
	};	
	private final transient KTextField fldSkinClass = getKTextField();
	private final transient KTextField fldImage = getKTextField();
	private final transient KTextField fldDescription = getKTextField();
	private transient KButton btnSkinClass;
	private transient KButton btnImage;
	
	public VP_Shortcut() {
		initVisualControls();
	}

	/**
	 * One GridBagConstraints object is reused for every add, so any setting that is not reassigned
	 * carries over to the next component. The anchor and fill set for btnImage still apply to the
	 * Document Skin label, and are restored only when fldSkinClass is added.
	 */
	public void initVisualControls() {
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		setLayout(layout);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 4;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(4, 0, 5, 0);

		// Visual Binder Definition
		add(createTitleStripe(D_Shortcut.lng("Document/Binder"), new Insets(3, 0, 3, 0)),
				gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.insets = new Insets(5, 10, 2, 10);
		add(createLabel(D_Shortcut.lng("Binder name:")), gbc);

		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(2, 0, 13, 0);
		// A 30-pixel strut in column 0 indents the fields in column 1, and the 50-pixel strut in
		// column 2 keeps space to the right of the combo.
		add(Box.createHorizontalStrut(30), gbc);

		init(fldBinderName, D_Shortcut.lng("Binder name"));
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(2, 0, 13, 0);
		add(fldBinderName, gbc);

		gbc.gridx = 2;
		gbc.gridy = 2;
		add(Box.createHorizontalStrut(50), gbc);
		
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth = 4;
		gbc.insets = new Insets(13, 0, 10, 0);
		add(createTitleStripe(D_Shortcut.lng("Visual Shortcut Definition"), new Insets(3,
				0, 3, 0)), gbc);
		
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.gridwidth = 2;
		gbc.insets = new Insets(10, 10, 2, 10);
		add(createLabel(D_Shortcut.lng("Shortcut Description:")), gbc);

		init(fldDescription, D_Shortcut.lng("Enter the description."));
		fldDescription.setColumns(40);
		gbc.gridx = 1;
		gbc.gridy = 5;
		gbc.gridwidth = 2;
		gbc.insets = new Insets(2, 0, 6, 0);
		add(fldDescription, gbc);

		gbc.gridx = 0;
		gbc.gridy = 6;
		gbc.gridwidth = 2;
		gbc.insets = new Insets(6, 10, 2, 10);
		add(createLabel(D_Shortcut.lng("Shortcut Icon:")), gbc);

		init(fldImage, D_Shortcut.lng("Select the icon (.gif, .jpg, .png)"));
		fldImage.setColumns(40);
		gbc.gridx = 1;
		gbc.gridy = 7;
		gbc.gridwidth = 2;
		gbc.insets = new Insets(2, 0, 6, 0);
		add(fldImage, gbc);

		btnImage = new KButton("Open", D_Shortcut.lng("Select the icon picture."));

		gbc.gridx = 3;
		gbc.gridy = 7;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(2, 10, 6, 10);
		add(btnImage, gbc);
		
		gbc.gridx = 0;
		gbc.gridy = 8;
		gbc.gridwidth = 2;
		gbc.insets = new Insets(6, 10, 2, 10);
		add(createLabel(D_Shortcut.lng("Document Skin")), gbc);

		init(fldSkinClass, D_Shortcut.lng("Document Skin Class (must be instance of VisualBinder"));
		fldSkinClass.setColumns(40);
		gbc.gridx = 1;
		gbc.gridy = 9;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(2, 0, 15, 0);
		add(fldSkinClass, gbc);

		// Fires a kernel event with id 2025 at the page's document; what the click leads to
		// depends on whoever handles that event.
		btnSkinClass = new KButton("Open", D_Shortcut.lng("Select a Document Skin class"))	{
			public void actionPerformed() {
				getDocument().fire(new KernelEvent(getDocument(), 2025));
			}
		};
		
		gbc.gridx = 3;
		gbc.gridy = 9;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(2, 10, 15, 10);
		add(btnSkinClass, gbc);
	}


	protected boolean isBackgroundPaneUsed() {
		return true;
	}

	
	/**
	 * Starts true and is cleared by initFacets when an operation other than a Retrieve is running;
	 * disableIfReadOnly reads it.
	 */
	transient boolean rOnly = true;
	
	/**
	 * Marks the facet always disabled only while rOnly is true and only if it is not disabled
	 * already. The cast requires an AbstractVisualFacet, so any other VisualFacet would throw
	 * ClassCastException.
	 */
	private void disableIfReadOnly(VisualFacet<?> vf) {
		if(!vf.isAlwaysDisabled() && rOnly) {
			final AbstractVisualFacet<?> facet = (AbstractVisualFacet<?>)vf;
			facet.setAlwaysDisabled(rOnly);
		}
	}
	
	public void initFacets() {
		final D_Shortcut shortcut = (D_Shortcut)getDocument();
		final DataSet sys = shortcut.ds("SYS");
		final DataSet vs  = shortcut.ds("VS");
		
		AbstractOperation ao = shortcut.getStartedOperation();
		
		// editable unless no operation is running or it is a Retrieve
		if(ao != null && !(ao instanceof OperationClass && "Retrieve".equals(ao.getName()))) {
			rOnly = false;
		}
		
		// Of the facets here, only the binder name and the skin-class button go through
		// disableIfReadOnly. The description, icon and skin fields keep the enabled state they get
		// from addFacet.
		disableIfReadOnly(addFacet(fldBinderName, sys.de("BINDERNAME"), shortcut.ref("BINDER_TAB"), "NAM"));
		final HighlightDocumentFilter filterDesc = new HighlightDocumentFilter(fldDescription, new TextPatternFormatter("X35"), vs.de("DESC"));
		addFacet(fldDescription, vs.de("DESC"), filterDesc.getDocument());
		addFacet(fldImage, vs.de("ICON"), KVisualDocument.fmt_ANY80());
		addVisualFacet(new VisualFacetChooseImageFile(vs.de("ICON"), btnImage));
		addFacet(fldSkinClass, vs.de("SKIN"), KVisualDocument.fmt_ANY80());
		// The skin-class button is bound to the page's own TSC element, not to an element of VS.
		VisualFacetJButton<KButton> vfb = new VisualFacetJButton<KButton>(de("TSC"), btnSkinClass);
		addVisualFacet(vfb);
		// rOnly is switched off only while the skin-class button is being disabled. During a
		// Retrieve the button therefore stays enabled while the binder name stays disabled. Trace:
		// with an OperationClass named Retrieve running, rOnly stays true above, this test clears
		// it, vfb is left enabled, and rOnly goes back to true. With no operation running, the
		// test fails and vfb is disabled.
		boolean savedReadOnly = rOnly;
		if(rOnly && ao != null && "Retrieve".equals(ao.getName())) {
			rOnly = false;
		}
		disableIfReadOnly(vfb);
		rOnly = savedReadOnly;
	}
	
	public void initRules() {
		final Document doc = getDocument();
		// The rule follows the DESC element's changes by the user and its loaded content.
		doc.ds("VS").de("DESC").addRules(new FrameHeaderRule(getVisualDocument()), new int[] { KernelEventConstants.VALUE_CHANGED, KernelEventConstants.DATA_LOADED });		
	}
}
