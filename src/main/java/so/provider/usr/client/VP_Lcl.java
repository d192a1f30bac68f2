/*
 * Builds the admin page for client-local preferences: Swing controls in a two-column
 * GridBagLayout, each bound through a visual facet to an element of the page's document.
 * initFacets first seeds temporary document elements from ClientPreferences and DesktopProperties,
 * then attaches one facet per control so the controls show those values. Moving the processor or
 * memory slider runs ChangeDefaultsRule, which uses the two slider positions as indices into
 * C_PrfTable and pushes preset values into eleven other elements. When the document reports
 * OPERATION_DONE, updateLocalPreferences writes every element back to the same preference it was
 * read from.
 */
package so.provider.usr.client;

import so.kernel.core.KernelEventConstants;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import so.kernel.client.ClientPreferences;
import so.kernel.client.DesktopProperties;
import so.kernel.core.Data;
import so.kernel.core.Document;
import so.kernel.core.KDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.client.facets.AbstractVisualFacet;
import so.kernel.core.client.facets.VisualFacetJCheckbox;
import so.kernel.core.client.facets.VisualFacetJComboBox;
import so.kernel.core.client.facets.VisualFacetJLabel;
import so.kernel.core.client.facets.VisualFacetJSlider;
import so.kernel.services.client.util.AbstractAdminVisualPage;
import so.provider.usr.D_Usr;
import so.swing.KComboBox;

/**
 * The Visual Page of the admin local preferences
 */
public class VP_Lcl extends AbstractAdminVisualPage {
    private     final  transient        JCheckBox           osBrowser           = new JCheckBox();
    private     final  transient        JCheckBox           unlimitedDesktop    = new JCheckBox();
    private     final  transient        KComboBox           smartViewport       = new KComboBox();
    /**
     * Not final because it is created inside initVisualControls; it is shown or hidden together
     * with smartViewport, following the unlimitedDesktop checkbox.
     */
    private             transient        JLabel              smartVPLabel;
    private     final  transient        KComboBox           showDragging        = new KComboBox();
    private     final  transient        JCheckBox           animatedIcons       = new JCheckBox();
    private     final  transient        JCheckBox           colorGradation      = new JCheckBox();
    private     final  transient        JCheckBox           usingNumInNumPad    = new JCheckBox();
    private     final  transient        JSlider             processorPrf        = new JSlider();
    private     final  transient        JSlider             memoryPrf           = new JSlider();
    private     final  transient        JLabel              processorLbl        = new JLabel();
    private     final  transient        JLabel              memoryLbl           = new JLabel();
    private     final  transient        JCheckBox           documentZooming     = new JCheckBox();
    /**
     * Label created in initVisualControls; it sits in the row above the maxDocuments spinner.
     */
    private             transient        JLabel              maxDocsLabel;
    /**
     * The model allows whole numbers from 1 to 1000 in steps of 1 and starts at 1; the TDMX facet
     * replaces this start value with the document's value.
     */
    private     final  transient        JSpinner            maxDocuments        = new JSpinner(new SpinnerNumberModel(1,1,1000,1));
    private     final  transient        JCheckBox           documentPool        = new JCheckBox();
    private     final  transient        JCheckBox           componentPool       = new JCheckBox();
    private     final  transient        JCheckBox           refTblPreload       = new JCheckBox();
    private     final  transient        JCheckBox           refTblCleanup       = new JCheckBox();

    /**
     * Creates a Visual Page for the admin local preferences
     */
    public VP_Lcl()  {

        // Runs in the constructor so every control exists and is laid out before initFacets binds
        // document elements to it.
        initVisualControls();
    }
        
    /** Initializes the labels, buttons etc. in the administration local preferences dialog. */
    protected void initVisualControls() {
        
        GridBagLayout       layout  = new GridBagLayout();
        // One constraints object is reused for every add; this works because GridBagLayout copies
        // the constraints it is given, so later changes to c do not move components that are
        // already placed.
        GridBagConstraints  c       = new GridBagConstraints();
        
        setLayout(layout);        
        
        // Row index for the grid: raised after each finished row, so every section and control row
        // gets its own grid row.
        int line = 0;
        
        set(c, 0, line, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 3, 0));
                
        this.add(createTitleStripe(D_Usr.lng("Computer performance"), new Insets(3, 0, 3, 0)), c);
        
        line++;

        set(c, 0, line, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 55, 0, 55));
        
        this.add(createLabel(D_Usr.lng("Processor speed:")), c);
        
        set(c, 1, line, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 55, 0, 55));
        
        this.init(processorLbl, null);
        // This label only displays text that VisualFacetMappedJLabel sets from TPPS, so it is kept
        // out of the focus cycle.
        processorLbl.setFocusable(false);
        this.add(processorLbl, c);
        
        line++;

        // Range 0 to 2 with a tick every 1 and snap-to-ticks allows exactly three positions. These
        // match the three keys of the label map in initFacets and the first index into the
        // C_PrfTable arrays.
        processorPrf.setPreferredSize(new Dimension(400,50));
        processorPrf.setOrientation(JSlider.HORIZONTAL);
        processorPrf.setMajorTickSpacing(1);
        processorPrf.setPaintTicks(true);
        processorPrf.setMinimum(0);
        processorPrf.setMaximum(2);
        processorPrf.setValue(0);
        // JSlider.setLabelTable takes a Dictionary, hence Hashtable. Only the end positions 0 and
        // 2 get a label, so the middle tick has none.
        Dictionary <Integer,JLabel> labelTable = new Hashtable <> ();
        labelTable.put(0, new JLabel(D_Usr.lng("min")));
        labelTable.put(2, new JLabel(D_Usr.lng("max")));
        processorPrf.setLabelTable(labelTable);
        processorPrf.setPaintLabels(true);
        processorPrf.setSnapToTicks(true);
        processorPrf.setOpaque(false);

        
        set(c, 0, line, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 50, 0, 50));
        
        add(processorPrf, c);
        
        line++;

        set(c, 0, line, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 55, 0, 55));
        
        // Overwrites the insets that the set call above just assigned, so this label has a top
        // inset of 0 instead of 3. Its neighbour in column 1 gets a fresh set call and keeps a top
        // inset of 3.
        c.insets = new Insets(0, 55, 0, 55);      
        
        add(createLabel(D_Usr.lng("Memory Installed:")), c);
        
        set(c, 1, line, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 55, 0, 55));
        
        this.init(memoryLbl, null);
        add(memoryLbl, c);
        
        line++;

        // Set up the same way as processorPrf, so TPIM also has three positions (0, 1, 2) that
        // index the second dimension of the preset tables.
        memoryPrf.setPreferredSize(new Dimension(400,50));
        memoryPrf.setOrientation(JSlider.HORIZONTAL);
        memoryPrf.setMajorTickSpacing(1);
        memoryPrf.setPaintTicks(true);
        memoryPrf.setMinimum(0);
        memoryPrf.setMaximum(2);
        memoryPrf.setValue(0);
        // A new Hashtable, so the memory slider does not share the processor slider's label table.
        labelTable = new Hashtable <> ();
        labelTable.put(0, new JLabel(D_Usr.lng("min")));
        labelTable.put(2, new JLabel(D_Usr.lng("max")));
        memoryPrf.setLabelTable(labelTable);
        memoryPrf.setPaintLabels(true);
        memoryPrf.setSnapToTicks(true);
        memoryPrf.setOpaque(false);

        set(c, 0, line, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 50, 0, 50));
        
        add(memoryPrf, c);
        
        line++;

        set(c, 0, line, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 6, 0));
        
        
        add(createTitleStripe(D_Usr.lng("Settings"), new Insets(3, 0, 3, 0)), c);
        
        line++;
        
        set(c, 0, line, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(6, 20, 6, 20));

        this.init(animatedIcons, D_Usr.lng("Enable animated icons"));

        this.add(animatedIcons, c);
        
        set(c, 1, line, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(6, 20, 6, 20));
                
        // Caption for the showDragging combo box, which goes in the same column one row below.
        this.add(createLabel(D_Usr.lng("Show windows while dragging")), c);
        
        line++;
        
        set(c, 0, line, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(6, 20, 6, 20));

        this.init(colorGradation, D_Usr.lng("Enable color gradation"));

        this.add(colorGradation, c);
        
        set(c, 1, line, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(6, 20, 6, 20));
                
        // The combo box sits under its caption in column 1, filling the cell horizontally, while
        // the checkbox in column 0 keeps its natural size.
        this.init(showDragging, D_Usr.lng("Show windows while dragging"));
        this.add(showDragging, c);
        
        line++;
        
        set(c, 0, line, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(6, 20, 6, 20));

        this.init(documentZooming, D_Usr.lng("Enable document zooming"));

        this.add(documentZooming, c);
        
        set(c, 1, line, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(6, 20, 6, 20));
                
        this.init(unlimitedDesktop, D_Usr.lng("Enable unlimited desktop"));

        this.add(unlimitedDesktop, c);
        
        line++;
        
        set(c, 0, line, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(6, 20, 3, 20));
        
        // The maxDocuments spinner is placed in the next row under this caption. Keeping the label
        // in a field leaves it reachable after construction.
        this.maxDocsLabel = new JLabel(D_Usr.lng("Maximum opened documents"));
        this.add(this.maxDocsLabel, c);
        
        set(c, 1, line, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(6, 20, 3, 20));
                
        // Stored in a field because the TEUD rule and initFacets toggle its visibility together
        // with smartViewport.
        this.smartVPLabel = new JLabel(D_Usr.lng("Enable smart viewport"));
        this.add(this.smartVPLabel, c);
        
        line++;
        
        set(c, 0, line, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(3, 20, 6, 20));
               
        ((JSpinner.NumberEditor)maxDocuments.getEditor()).getTextField().setOpaque(false);    
        ((JSpinner.NumberEditor)maxDocuments.getEditor()).getTextField().setToolTipText(D_Usr.lng("Maximum documents that can be opened at the same time"));
        // The editor casts above rely on JSpinner creating a JSpinner.NumberEditor for a
        // SpinnerNumberModel. That editor's text field is made transparent and given the tooltip.
        this.add(maxDocuments,c);
        
        set(c, 1, line, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 20, 6, 20));

        this.init(smartViewport, D_Usr.lng("Enable smart viewport"));
        
        this.add(smartViewport, c);
        
        line++;
        
        
        set(c, 0, line, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(6, 20, 6, 20));
               
        // Only column 0 is filled in this row, so the checkbox stands alone before the advanced
        // section.
        this.init(usingNumInNumPad, D_Usr.lng("Allways using number in NumPad Keyboard"));
                
        this.add(usingNumInNumPad, c);
        
        line++;
        
        set(c, 0, line, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(6, 0, 9, 0));
        
        this.add(createTitleStripe(D_Usr.lng("Advanced Settings"), new Insets(3, 0, 3, 0)), c);
        
        line++;
        
        set(c, 0, line, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(6, 20, 6, 20));
               
        this.init(documentPool, D_Usr.lng("Enable document pool"));
        
        this.add(documentPool, c);
        
        set(c, 1, line, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(6, 20, 6, 20));
               
        this.init(refTblPreload, D_Usr.lng("Enable ref. table preloading"));
        
        this.add(refTblPreload, c);
        
        line++;
        
        set(c, 0, line, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(6, 20, 6, 20));
               
        this.init(componentPool, D_Usr.lng("Enable component pool"));
        
        this.add(componentPool, c);
        
        set(c, 1, line, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(6, 20, 6, 20));
               
        this.init(refTblCleanup, D_Usr.lng("Enable ref. table clean up"));
        
        this.add(refTblCleanup, c);
        
        line++;
        
        set(c, 0, line, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(9, 0, 9, 0));
        
        this.add(createTitleStripe(D_Usr.lng("Local computer"), new Insets(3, 0, 3, 0)), c);
                
        line++;        
        
        set(c, 0, line, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(6, 20, 20, 20));
               
        // Last row of the grid; its bottom inset of 20 leaves space under the final checkbox.
        this.init(osBrowser, D_Usr.lng("Help in external browser"));

        this.add(osBrowser, c);
    }

    /**
     * Creates the document rules for the administration local preferences documents. 
     */
    @Override
    public void initRules() {

        // All rules are attached to this one document or to its elements, looked up by their short
        // keys.
        KDocument doc = getKDocument();
        
        addRule(doc, new Rule() {
            @Override
            public void apply(KernelEvent event) {
                // The event source is cast to Document and used to read every element for the
                // write-back, so the rule expects the document itself to be the source of
                // OPERATION_DONE.
                updateLocalPreferences((Document)event.getSource());
            }
        }, new KernelEvent(KernelEventConstants.OPERATION_DONE), Integer.MIN_VALUE);

        
        // One instance serves both sliders, because apply reads TPPS and TPIM again each time,
        // whichever of them changed.
        Rule changeDefaults = new ChangeDefaultsRule();
                
        addRule(doc.de("TPPS"), changeDefaults, new KernelEvent(KernelEventConstants.VALUE_CHANGED));
        addRule(doc.de("TPIM"), changeDefaults, new KernelEvent(KernelEventConstants.VALUE_CHANGED));
        
        // On DATA_VERIFY of TEUD, the smart viewport combo and its label follow the
        // unlimitedDesktop checkbox's selection. They are hidden while unlimited desktop is off.
        addRule(doc.de("TEUD"), new Rule() {
            @Override
            public void apply(KernelEvent event) {
                smartViewport.setVisible(unlimitedDesktop.isSelected());
                smartVPLabel.setVisible(unlimitedDesktop.isSelected());
            }
        }, new KernelEvent(KernelEventConstants.DATA_VERIFY));
    }

    /**
     * Initializes visual facets for the administration local preferences documents.
     */
    @Override
    public void initFacets() {       
                
        // Has to run before the de(...) lookups below, because it creates the elements that the
        // facets bind to.
        initTempFields();
        
        // Keys 0, 1 and 2 are the slider positions. For example, a TPPS value of 1 makes
        // processorLbl show the translated text "500Mhz - 1.1 GHz".
        Map<Integer,String> labelTable = new HashMap<> ();
        
        labelTable.put(0, D_Usr.lng("< 500Mhz"));
        labelTable.put(1, D_Usr.lng("500Mhz - 1.1 GHz"));
        labelTable.put(2, D_Usr.lng("> 1.1 GHz"));
        
        // The default key is the slider's current position. On the first call this is still 0, as
        // set in initVisualControls, because the slider's own facet is only added on the next
        // line. A null TPPS therefore displays the "< 500Mhz" text.
        addVisualFacet(new VisualFacetMappedJLabel(de("TPPS"), processorLbl, labelTable, processorPrf.getValue()));
        addVisualFacet(new VisualFacetJSlider(de("TPPS"), processorPrf));
                
        labelTable = new HashMap<> ();

        labelTable.put(0, D_Usr.lng("< 256MB"));
        labelTable.put(1, D_Usr.lng("256MB - 512MB"));
        labelTable.put(2, D_Usr.lng("> 512MB"));
        
        addVisualFacet(new VisualFacetMappedJLabel(de("TPIM"), memoryLbl, labelTable, memoryPrf.getValue()));
        addVisualFacet(new VisualFacetJSlider(de("TPIM"), memoryPrf));

        addVisualFacet(new VisualFacetJCheckbox(de("TEAI"), animatedIcons)); 
        addVisualFacet(new VisualFacetJCheckbox(de("TECG"), colorGradation)); 
        addVisualFacet(new VisualFacetJCheckbox(de("TEDZ"), documentZooming)); 
        // Uses the local spinner facet defined below. In it, a missing TDMX value is initialised
        // to 0.
        addVisualFacet(new VisualFacetJSpinner(de("TDMX"), maxDocuments)); 
        
        // Three display strings for the combo box. TESW is read back with getInt in
        // updateLocalPreferences, so the element holds an integer mode, not these strings.
        String swValues[] = {D_Usr.lng("never"),D_Usr.lng("for small windows only"),D_Usr.lng("always")};
        addVisualFacet(new VisualFacetJComboBox(de("TESW"), showDragging, false, swValues));

        addVisualFacet(new VisualFacetJCheckbox(de("TEUD"), unlimitedDesktop));  

        // Same layout as swValues, with three display strings. TESV is also written back with
        // getInt.
        String svValues[] = {D_Usr.lng("never"),D_Usr.lng("from taskbar only"),D_Usr.lng("always")};
        addVisualFacet(new VisualFacetJComboBox(de("TESV"), smartViewport, false, svValues));

        addVisualFacet(new VisualFacetJCheckbox(de("UNNP"), usingNumInNumPad));   
        
        addVisualFacet(new VisualFacetJCheckbox(de("TEDP"), documentPool));   
        addVisualFacet(new VisualFacetJCheckbox(de("TECP"), componentPool));   
        addVisualFacet(new VisualFacetJCheckbox(de("TRTP"), refTblPreload));   
        addVisualFacet(new VisualFacetJCheckbox(de("TRTC"), refTblCleanup));   
        
        addVisualFacet(new VisualFacetJCheckbox(de("TOBR"), osBrowser));
                        
        // Runs after all facets are added, so visibility follows whatever checkbox state the TEUD
        // facet has set. Later changes are handled by the DATA_VERIFY rule in initRules.
        smartViewport.setVisible(unlimitedDesktop.isSelected());
        
        smartVPLabel.setVisible(unlimitedDesktop.isSelected());
    }
    
    /**
     * Creates temporary facets for the administration local preferences documents.
     */
    private void initTempFields() {
    
        // TOBR serves as a marker: if the document already has it, every temporary element is
        // taken to exist. A repeated initFacets call then does not overwrite values already edited
        // on the page with the stored preferences.
        KDocument d = getKDocument();

        if (d.de("TOBR") != null)
            return;
        
        d.tmp("TOBR", ClientPreferences.isOSBrowserEnabled());

        d.tmp("TEUD", ClientPreferences.isUnlimitedDesktopEnabled());
        d.tmp("TESV", ClientPreferences.getSmartViewportMode());
        d.tmp("TESW", ClientPreferences.getWindowDraggingMode());
        d.tmp("TEAI", ClientPreferences.isAnimatedIconsEnabled());
        d.tmp("TECG", ClientPreferences.isColorGradationEnabled());

        d.tmp("TEDP", ClientPreferences.isDocumentPoolEnabled());
        d.tmp("TECP", ClientPreferences.isComponentPoolEnabled());

        // The slider positions are stored as plain values and later read with getInt. Both the
        // sliders and C_PrfTable expect them to be in the range 0 to 2.
        d.tmp("TPPS", ClientPreferences.getProcessorSpeedSlide());
        d.tmp("TPIM", ClientPreferences.getInstalledMemorySlide());

        d.tmp("TEDZ", ClientPreferences.isDocumentZoomingEnabled());
        d.tmp("TDMX", ClientPreferences.getMaxDocumentsOpened());

        d.tmp("TRTP", ClientPreferences.isRefTablePreload());
        d.tmp("TRTC", ClientPreferences.isRefTableCleanup());
        
        // Counts as true only if the property value equals Boolean.TRUE. A missing value, or the
        // String "true", gives false.
        d.tmp("UNNP", Boolean.TRUE.equals(DesktopProperties.getInstance().getValue("FM.ForceUsingNumInNumpad")));
    }
    
    /**
     * Update the local preferences
     * @param doc The local preferences document
     */
    private void updateLocalPreferences(Document doc) {

        // Each de(...) call here expects the element to exist, which initTempFields ensures. An
        // element that is missing would fail on the getter call. The keys and their grouping
        // mirror initTempFields, so every value goes back to the preference it was read from.
        ClientPreferences.setOSBrowserEnabled(doc.de("TOBR").getBoolean());

        ClientPreferences.setUnlimitedDesktopEnabled(doc.de("TEUD").getBoolean());
        ClientPreferences.setSmartViewportMode(doc.de("TESV").getInt());
        ClientPreferences.setWindowDraggingMode(doc.de("TESW").getInt());
        ClientPreferences.setAnimatedIconsEnabled(doc.de("TEAI").getBoolean());
        ClientPreferences.setColorGradationEnabled(doc.de("TECG").getBoolean());
        
        ClientPreferences.setDocumentPoolEnabled(doc.de("TEDP").getBoolean());
        ClientPreferences.setComponentPoolEnabled(doc.de("TECP").getBoolean());

        ClientPreferences.setProcessorSpeedSlide(doc.de("TPPS").getInt());
        ClientPreferences.setInstalledMemorySlide(doc.de("TPIM").getInt());

        ClientPreferences.setDocumentZoomingEnabled(doc.de("TEDZ").getBoolean());
        ClientPreferences.setMaxDocumentsOpened(doc.de("TDMX").getInt());

        ClientPreferences.setRefTablePreload(doc.de("TRTP").getBoolean());
        ClientPreferences.setRefTableCleanup(doc.de("TRTC").getBoolean());
        
        // Written under the same property key that initTempFields reads, so the next time the page
        // opens it shows this value.
        DesktopProperties.getInstance().putValue("FM.ForceUsingNumInNumpad", doc.de("UNNP").getBoolean());
    }
    
    @Override
    protected boolean isBackgroundPaneUsed() {
        return true;
    }
    
    /**
     * VISUAL FACET THAT MAPS THE VALUE FROM A DATA OBJECT TO THE TEXT SHOWN BY A SWING JLABEL COMPONENT, 
     * USING A GIVEN MAPPING MODEL 
     */
    private class VisualFacetMappedJLabel<K,V> extends VisualFacetJLabel<JLabel> {

        /** Value Mapping Model */
        private Map<K,V>                            values;

        /**
         * Key looked up when the data has no value, so a null value still shows a mapped text
         * instead of an empty label.
         */
        private final   K                           defaultKey;

        /**
         * Creates a new instance of VisualFacetMappedJLabel, using a given jlabel and a initial value mapping model
         * 
         * @param data
         *          The data object
         * @param component
         *          The JLabel component
         * @param model
         *          A mapping between the data object possible values and the labels shown in the given JLabel
         * @param defaultKey
         *          The key to be used on mapping when the data has no value
         */
        VisualFacetMappedJLabel(Data data, JLabel component, Map<K,V> model, K defaultKey) {
            super(data, component);
            this.values     = model;
            this.defaultKey = defaultKey;
            
            init(VisualFacetMappedJLabel.class);
        }

        @Override
        protected void initImpl() {
            super.initImpl();
        }
        
        @Override
        protected void updateComponent(Object value) {
            // Without a mapping model or default key the facet leaves the label text unchanged. In
            // this page both are always given; the default key is an autoboxed slider value.
            if(values == null || defaultKey == null) {
                return;
            }
            
            String text;
            if(value == null) {
                // A null value falls back to the default key. For example, a null TPIM with
                // default key 0 shows the translated text "< 256MB".
                text = Objects.toString(values.get(defaultKey), null);
            } else {
                // The cast to K is unchecked and erased, so it never throws here. A value of
                // another type, for example a Long 1 against Integer keys, simply finds no entry.
                K val = (K)value;
                text = Objects.toString(values.get(val), null);
            }
            
            // Objects.toString with a null fallback returns null for an unmapped key, for example
            // 3. Replacing it with "" blanks the label instead of showing the word "null".
            if(text == null) {
                text = "";
            }
            component.setText(text);
        }
    }
    
    /**
     * VISUAL FACET THAT BINDS THE INTEGER VALUE FROM A DATA OBJECT TO A SWING JSPINNER COMPONENT
     */
    private static class VisualFacetJSpinner extends AbstractVisualFacet<JSpinner> {
        

        /** The listener of the spinner */
	private		ChangeListener          handler;
	
	/*	Default value, used when the data has no value	*/
	static final Integer DEFAULT_VALUE = Integer.valueOf(0);
	
	/**	Visual Facet for JSpinners
		@param data the data to operate
		@param spinner the spinner showing the value*/
	
	VisualFacetJSpinner(Data data, JSpinner spinner) {
            
            // If the element already has a value it is pushed into the spinner; otherwise the
            // default 0 is stored in the data. This happens before the listener is added, so this
            // first spinner update does not come back through updateData.
            super(data, spinner);                       

            // initializing value if it is not set
            Object value = this.getValue();
            if(value != null) {
                this.updateComponent(value);
                }
            else {
                this.setValue(this.defaultValue());
                }

            // creating listener for updating component
            handler = createSpinnerHandler();
            // From here on every spinner change, whether from the arrows or a committed text edit,
            // fires stateChanged and is copied into the data.
            spinner.addChangeListener(handler);
	}

	/** Creates the listeners used to update the KDocument 
	 * @return the change listener for jspinner*/
	protected ChangeListener createSpinnerHandler() {
            return new SpinnerHandler();
	}

	/**
	 * Returns null when the value is acceptable, otherwise an error message. Any Number passes,
	 * and other values must parse as an int: "12" passes, while "1.5" or "abc" return the integer
	 * message.
	 */
	public String typeVerification(Object value) {
		if (value == null) {
			return "\"null\" is not valid value";
		}
		if (!(value instanceof Number)) {
			try {
				Integer.parseInt(value.toString());
			}
			catch (NumberFormatException e) {
				return "The content must be integer.";
			}
		}
		return null;
	}
	
    
    /**
     * Updates the spinner from the KDocument
     */
	protected void updateComponent(Object value) {
            try {
                // SpinnerNumberModel rejects a value that is not a Number with
                // IllegalArgumentException. That exception is caught and logged, and the spinner
                // keeps its previous value.
                component.setValue(value);
            }
            catch (Exception e) {
                Logger.getLogger(VisualFacetJSpinner.class.getName()).log(Level.SEVERE, null, e);
            }
	}
	
    /**
     * Updates the data from the spinner
     */
	protected void updateData() {
            // Converts the spinner value to an int before storing it. A Number is truncated with
            // intValue, and any other value is parsed from its text. A value that fails to parse
            // is logged and the data is left unchanged.
            Object value = component.getValue();
            if (value == null)
                return;
            
            int val;
            if (value instanceof Number) {
                val = ((Number)value).intValue();
            }
            else {
                try {
                    val = Integer.parseInt(value.toString());
                }
                catch (NumberFormatException e) {
                    Logger.getLogger(VisualFacetJSpinner.class.getName()).log(Level.SEVERE, null, e);
                    return;
                }
            }
            setValue(val);
	}

    /*
        Retrieves the default value
        @return the default value
    */
    public Object defaultValue() { 
        // Shared Integer 0, stored by the constructor when the data starts without a value.
        return DEFAULT_VALUE;
    }

    /**
     * Uninstalls the visual facet
     */
    @Override
    public void uninstallFacet() {
        // Keeps a local reference to the spinner before the base uninstall runs, so the listener
        // is removed from that same spinner.
        JSpinner spinner = component;
        super.uninstallFacet();
        spinner.removeChangeListener(handler);
        // Cleared so the facet no longer refers to the detached listener.
        handler = null;
    }

    @Override
    public void updateComponentProperties() { }
        
	//listener of the spinner
	protected class SpinnerHandler implements ChangeListener {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Any model change, including one caused by updateComponent, writes the current
                // value back into the data.
                updateData();
            }
	}
    }

    /**
     * Rule to listen change on the TPPS(Processor slider) and TPIM(Memory slider)
     */
    private class ChangeDefaultsRule extends Rule {
        
        @Override
        public void apply(KernelEvent event) {
            
            // Both slider elements are read on each change, because a preset needs the processor
            // and memory positions together. If either is still null, nothing is applied.
            KDocument d = getKDocument();
            
            Object contPS = d.de("TPPS").getContent();
            Object contIM = d.de("TPIM").getContent();
            
            if(contPS == null || contIM == null) {
                return;
            }
            int valPS;
            // Each content may be a Number or text. For example, "2" parses to 2, while text that
            // is not a number is logged and stops the rule before any preset is applied.
            if(contPS instanceof Number) {
                valPS = ((Number)contPS).intValue();
            } else {
                try {
                    valPS = Integer.parseInt(contPS.toString());
                } catch(NumberFormatException e) {
                    Logger.getLogger(ChangeDefaultsRule.class.getName()).log(Level.SEVERE, null, e);
                    return;
                }
            }
            
            int valIM;
            if(contIM instanceof Number) {
                valIM = ((Number)contIM).intValue();
            } else {
                try {
                    valIM = Integer.parseInt(contIM.toString());
                } catch(NumberFormatException e) {
                    Logger.getLogger(ChangeDefaultsRule.class.getName()).log(Level.SEVERE, null, e);
                    return;
                }
            }
            
            // For example, TPPS 2 and TPIM 1 select entry [2][1] of every preset table.
            usePreset(valPS, valIM);
        }
        
        /**
         * Change the local settings to the preset value
         * @param ps The processor speed slider value
         * @param im The memory slider value
         */
        private void usePreset(int ps, int im) {
            
            // ps picks the row and im the column of each C_PrfTable array, so both must be within
            // the table bounds. The sliders limit them to 0 to 2. Exactly eleven elements get a
            // preset. TOBR and UNNP are not touched, so the browser and NumPad choices stay as the
            // user left them.
            KDocument doc = getKDocument();
            
            doc.de("TEAI").tryToSetContent(C_PrfTable.EAI_TBL[ps][im]);
            doc.de("TECG").tryToSetContent(C_PrfTable.ECG_TBL[ps][im]);
            doc.de("TEDZ").tryToSetContent(C_PrfTable.EDZ_TBL[ps][im]);
            doc.de("TDMX").tryToSetContent(C_PrfTable.DMX_TBL[ps][im]);
            doc.de("TESW").tryToSetContent(C_PrfTable.ESW_TBL[ps][im]);
            // Changing TEUD this way goes through the document element. The element's own rules,
            // such as the DATA_VERIFY rule that shows or hides the smart viewport controls, are
            // attached there and not to the checkbox.
            doc.de("TEUD").tryToSetContent(C_PrfTable.EUD_TBL[ps][im]);
            doc.de("TESV").tryToSetContent(C_PrfTable.ESV_TBL[ps][im]);
            doc.de("TEDP").tryToSetContent(C_PrfTable.EDP_TBL[ps][im]);
            doc.de("TECP").tryToSetContent(C_PrfTable.ECP_TBL[ps][im]);
            doc.de("TRTP").tryToSetContent(C_PrfTable.RTP_TBL[ps][im]);
            doc.de("TRTC").tryToSetContent(C_PrfTable.RTC_TBL[ps][im]);
        }
    }
}
