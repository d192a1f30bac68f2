/*
 * Builds a user page with a job-title field, a business-unit list selector, a power-user checkbox,
 * a row of access-flag checkboxes and a user-properties table, and binds each control to a field
 * of the user document. The constructor only creates the controls. beforeInitFacets then lays them
 * out and creates the access panel, and initFacet attaches the data binding for one control type
 * at a time. The business units offered in the selector come from RestrictedBUs, which filters a
 * reference list by the units found for the user's CAC code and registers rules on the document
 * for operation start, power-user verification and unit row changes.
 */
package so.provider.usr.client;

import so.kernel.core.KernelEventConstants;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

import so.kernel.client.KListSelector;
import so.kernel.core.AbstractOperation;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.DefaultReferenceModel;
import so.kernel.core.ReferenceObject;
import so.kernel.core.RoleOpManager;
import so.kernel.core.SubDataSet;
import so.kernel.core.SubDocument;
import so.kernel.core.client.facets.LimitedDocument;
import so.kernel.core.client.facets.VisualFacetJCheckbox;
import so.kernel.core.client.facets.VisualFacetTableProperties;
import so.provider.usr.D_Usr;
import so.swing.KTable;
import so.swing.KTablePanel;
import so.swing.KTextField;
import so.swing.SpecialFocusProcessing;
import so.util.StringUtil;
import so.util.ThreadPool;

/**
 * Visual page with controls for usr by functions.
 */
public class VP_Fct extends AbstractUserVisualPage<ClientUserDecorator.FctPage> {

    private static final long serialVersionUID = -4255549742909972719L;
    private final transient KTextField fldJobTitle;
    private final transient KListSelector fldBusinessUnit;
    private final transient JCheckBox fldPowerUser;
    private final transient JTable tableProperties;
    private final transient KTablePanel fldProperties;
    /**
     * Not final because it is created in initVisualControls, so getVisualComponent(ACCESS) returns
     * null until the page has been laid out.
     */
    private transient UserAccessPanel access;

    public VP_Fct() {
        super(ClientUserDecorator.Form.FCT, ClientUserDecorator.Page.FCT);
        final ClientUserDecoratorUtil util = ClientUserDecoratorUtil.getInstance();
        // Customized field instances are requested only when both the page-level and the
        // field-instance customization checks pass; otherwise every make method builds a default
        // control.
        final boolean bCustomize = util.customize(ClientUserDecorator.Form.FCT, ClientUserDecorator.Page.FCT);
        final boolean bCustomizeFld = bCustomize && util.customizeFieldInstance(ClientUserDecorator.Form.FCT, ClientUserDecorator.Page.FCT);
        fldJobTitle = makeTextField(bCustomizeFld, ClientUserDecorator.FctPage.FLD_JOB_TITLE);
        fldBusinessUnit = makeListSelector(bCustomizeFld);
        fldPowerUser = makeCheckBox(bCustomizeFld, ClientUserDecorator.FctPage.FLD_POWER_USER);
        // The table must exist before the properties panel is made, because
        // makePropertiesTablePanel wraps this same table instance.
        tableProperties = makeTablePropertiesSpecialFocus(bCustomizeFld);
        fldProperties = makePropertiesTablePanel(bCustomizeFld);
    }

    protected void initPreferredSize() {
    }

    /**
     * Asks the decorator utility for a customized selector when customization is on, and falls
     * back to a plain KListSelector when customization is off or the utility returns null; the
     * next two factory methods follow the same pattern.
     */
    private KListSelector makeListSelector(final boolean customizeFld) {
        KListSelector rval = null;
        if (customizeFld) {
            rval = ClientUserDecoratorUtil.getInstance().makeVisualControl(
                    ClientUserDecorator.FctPage.FLD_BUSINESS_UNIT, KListSelector.class);
        }
        if (rval == null) {
            rval = new KListSelector();
        }
        return rval;
    }

    private TablePropertiesSpecialFocus makeTablePropertiesSpecialFocus(
            final boolean customizeFld) {
        TablePropertiesSpecialFocus rval = null;
        if (customizeFld) {
            rval = ClientUserDecoratorUtil.getInstance().makeVisualControl(
                    ClientUserDecorator.FctPage.TABLE_PROPERTIES, TablePropertiesSpecialFocus.class);
        }
        if (rval == null) {
            rval = new TablePropertiesSpecialFocus();
        }
        return rval;
    }

    /**
     * Both the customized and the default panel receive tableProperties, so TABLE_PROPERTIES and
     * FLD_PROPERTIES refer to one table.
     */
    private PropertiesTablePanel makePropertiesTablePanel(
            final boolean customizeFld) {
        PropertiesTablePanel rval = null;
        if (customizeFld) {
            rval = ClientUserDecoratorUtil.getInstance().makeVisualControl(
                    ClientUserDecorator.FctPage.FLD_PROPERTIES, PropertiesTablePanel.class, tableProperties);
        }
        if (rval == null) {
            rval = new PropertiesTablePanel(tableProperties);
        }
        return rval;
    }

    @Override
    public Class<ClientUserDecorator.FctPage> getPageType() {
        return ClientUserDecorator.FctPage.class;
    }

    @Override
    public Iterator<ClientUserDecorator.FctPage> getVisualControlsType() {
        // Yields every enum constant in declaration order, including TABLE_PROPERTIES, for which
        // initFacet binds nothing.
        return Arrays.asList(ClientUserDecorator.FctPage.values()).iterator();
    }

    @Override
    public JComponent getVisualComponent(final ClientUserDecorator.FctPage type) {
        switch (type) {
            case FLD_JOB_TITLE:
                return fldJobTitle;
            case FLD_BUSINESS_UNIT:
                return fldBusinessUnit;
            case FLD_POWER_USER:
                return fldPowerUser;
            case TABLE_PROPERTIES:
                return tableProperties;
            case FLD_PROPERTIES:
                return fldProperties;
            case ACCESS:
                return access;
            default:
                // Reached only for an enum constant that has no case above.
                throw new AssertionError();
        }
    }

    /**
     * Rows of the page grid: 0 title stripe, 1 job-title panel, 2 to 6 business-unit panel, 7
     * power user, 8 access panel, 9 properties stripe, 10 to 13 properties panel. The one gbc is
     * reset by set before each add, which works because GridBagLayout copies the constraints when
     * a component is added.
     */
    @Override
    protected void initVisualControls(final GridBagConstraints gbc) {
        JPanel secPanel;
        set(gbc, 0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 9, 0));
        add(createTitleStripe(D_Usr.lng("Employment"), new Insets(3, 0, 3, 0)), gbc);
        secPanel = new JPanel(new GridBagLayout());
        secPanel.setOpaque(false);
        set(gbc, GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 0.1, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10));
        secPanel.add(createLabel(D_Usr.lng("Job title")), gbc);
        init(fldJobTitle, D_Usr.lng("Job title"));
        fldJobTitle.setColumns(25);
        set(gbc, GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER, 1, 0.9, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0));
        secPanel.add(fldJobTitle, gbc);
        //Add p-1
        set(gbc, 0, 1, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(9, 0, 6, 0));
        add(secPanel, gbc);
        //Bu panel
        secPanel = new JPanel(new GridBagLayout());
        secPanel.setOpaque(false);
        set(gbc, GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 0.5, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(6, 10, 6, 10));
        secPanel.add(createLabel(D_Usr.lng("Available business units")), gbc);
        set(gbc, GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER, 1, 0.5, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(6, 10, 6, 10));
        secPanel.add(createLabel(D_Usr.lng("User's business units")), gbc);

        init(fldBusinessUnit, D_Usr.lng("Business units"));
        set(gbc, GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER, 4, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 20, 5, 20));
        secPanel.add(fldBusinessUnit, gbc);
        //add panel
        set(gbc, 0, 2, 2, 5, 0.0, 0.5, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0));
        add(secPanel, gbc);
        //Power user
        set(gbc, 0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 10));
        init(fldPowerUser, D_Usr.lng("Power user"));
        add(fldPowerUser, gbc);
        set(gbc, 0, 8, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10));
        // User profile access
        ((D_Usr)getDocument()).loadUserAccessMap();
        // A later layout pass reuses the existing panel, so the checkboxes bound in initFacet stay
        // the ones on screen.
        if (this.access == null) {
            this.access = new UserAccessPanel();
        }
        add(this.access, gbc);
        //Properties
        set(gbc, 0, 9, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0));
        add(createTitleStripe(D_Usr.lng("User specific properties"), new Insets(3, 0, 3, 0)), gbc);
        secPanel = new JPanel(new GridBagLayout());
        secPanel.setOpaque(false);
        set(gbc, GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 0.5, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(6, 10, 6, 10));
        secPanel.add(createLabel(D_Usr.lng("Property name")), gbc);
        set(gbc, GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER, 1, 0.5, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(6, 10, 6, 10));
        secPanel.add(createLabel(D_Usr.lng("Property value")), gbc);
        init(fldProperties, D_Usr.lng("Specific properties"));
        set(gbc, GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER, 4, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 20, 5, 20));
        secPanel.add(fldProperties, gbc);
        //Add p-2
        set(gbc, 0, 10, 2, 4, 0.0, 0.5, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0));
        add(secPanel, gbc);
    }

    protected boolean isBackgroundPaneUsed() {
        return true;
    }
    /**
     * Operation names for which isRestrictedOp asks the role manager; any other name is never
     * restricted.
     */
    private static final Collection<String> RESTRICTED_OP = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(new String[]{"New", "Retrieve"})));

    /**
     * Returns false for a null operation or for a name outside RESTRICTED_OP; for "New" or
     * "Retrieve" the answer is whatever accessedRole returns for the binder and the 0x0001 flag.
     */
    static boolean isRestrictedOp(final Object binderName, final AbstractOperation op) {
        if (op == null) {
            return false;
        }
        final String name = op.getName();
        if (RESTRICTED_OP.contains(name)) {
            return RoleOpManager.getInstance().accessedRole(binderName, op, 0x0001);
        }
        return false;
    }

    @Override
    protected void beforeInitFacets() {
        // Layout must run before any facet is bound, because initVisualControls creates the access
        // panel that initFacet(ACCESS) iterates.
        initVisualControls();
        doLayout();
    }

    @Override
    public void initFacet(final ClientUserDecorator.FctPage type) {
        DataSet emp;
        switch (type) {
            case FLD_JOB_TITLE:
                emp = ds("EMP");
                addFacet(fldJobTitle, emp.de("JOB"), new LimitedDocument(50, 1));
                break;
            case FLD_BUSINESS_UNIT:
                final D_Usr doc = (D_Usr) getDocument();
                // The selector is given the filtered model built by RestrictedBUs rather than the
                // raw BUS_TAB reference.
                final DefaultReferenceModel ref = createRestrictedRef(doc, doc.ref("BUS_TAB"));
                emp = ds("EMP");
                new VisualFacetListSelectorImpl(emp.ds("BUS"), fldBusinessUnit, ref, "NAM");
                fldBusinessUnit.addToVisualPage(this);
                break;
            case FLD_POWER_USER:
                // Binds the checkbox to bit 0x0001 of the ATH.PUSR value.
                addVisualFacet(new VisualFacetJCheckbox(ds("ATH").de("PUSR"), 0x0001, fldPowerUser));
                break;
            case FLD_PROPERTIES:
                // This facet is not passed to addVisualFacet; the panel is registered with
                // addComponent instead, and its header is hidden because the page draws its own
                // name and value labels.
                new VisualFacetTableProperties(ds("USP").de("PRO"), fldProperties);
                fldProperties.setShowTableHeader(false);
                addComponent(fldProperties);
                break;
            case ACCESS:
                // one facet per access flag; the box name holds the mask
                final Iterator<JCheckBox> boxes = this.access.getCheckBoxes();
                while (boxes.hasNext()) {
                    final JCheckBox box = boxes.next();
                    // UserAccessPanel sets each box name to its decimal mask, so a map entry with
                    // key 4 gives a box named "4" and a facet on bit mask 4 of ATH.AFL. When the
                    // access map was null the panel has no boxes and this loop binds nothing.
                    int iMask = Integer.parseInt(box.getName());
                    addVisualFacet(new VisualFacetJCheckbox(ds("ATH").de("AFL"), iMask, box));
                }
                break;
            // The table is bound through the FLD_PROPERTIES panel that wraps it, so it needs no
            // facet of its own.
            case TABLE_PROPERTIES:
            default:
                break;
        }
    }

    /**
     * A missing reference is accepted only while no operation is started; RestrictedBUs then
     * builds its list from the user's own unit rows. The method returns the model held in
     * RestrictedBUs.ref.
     */
    private DefaultReferenceModel createRestrictedRef(final D_Usr doc, final DefaultReferenceModel ref) {
        if (ref == null && doc.getStartedOperation() != null) {
            throw new IllegalArgumentException("Cannot find reference");
        }
        return new RestrictedBUs(doc, ref).ref;
    }

    /**
     * Supplies the selector's choices through createRO, which it rebuilds from the CAC code, the
     * power-user flag and either the original reference or the user's unit rows.
     */
    private static class RestrictedBUs extends AbstractRestrictedBUs {

        /**
         * Java runs field initializers only after the superclass constructor returns, so this is
         * null during any call made from the AbstractRestrictedBUs constructor and TRUE
         * afterwards; isValidValue tests it to tell those early calls apart.
         */
        private final Boolean inited = Boolean.TRUE;

        RestrictedBUs(D_Usr doc, DefaultReferenceModel originalRef) {
            super(doc, originalRef);
        }

        @Override
        protected void installListeners() {
            // The superclass listeners are kept; the rules added here tie this object to operation
            // start, verification of the power-user flag and row changes of the user's units.
            super.installListeners();
            //Power user
            doc.addRule(this, KernelEventConstants.OPERATION_STARTED);
            doc.ds("ATH").de("PUSR").addRule(this, KernelEventConstants.DATA_VERIFY);
            //Bus changed
            doc.ds("EMP").ds("BUS").addRule(this, KernelEventConstants.ROWS_CHANGED);
        }

        /**
         * Only a Number whose intValue is 1 counts; null, strings, 0 and 2 give false, and 1.5
         * gives true because intValue truncates it to 1.
         */
        private boolean isPowerUser(final Object o) {
            boolean rval = false;
            if (o instanceof Number) {
                rval = ((Number) o).intValue() == 1;
            }
            return rval;
        }

        /**
         * Gives an empty list when no CAC attributes are found or the lookup throws
         * NamingException, which is logged.
         */
        private List<Number> getPowerBUs(final String cacCode) {
            List<Number> rval;
            try {
                final Attributes attrs = getCac(cacCode);
                if (attrs != null) {
                    rval = getPowerUserBUs(attrs);
                } else {
                    rval = Collections.emptyList();
                }
            } catch (NamingException ex) {
                Logger.getLogger(RestrictedBUs.class.getName()).log(Level.SEVERE, null, ex);
                rval = Collections.emptyList();
            }
            return rval;
        }

        /**
         * Appends the getUserBUs units and, for a power user, the getPowerUserBUs units;
         * duplicates may appear, and createRO puts the result into a set.
         */
        private List<Number> getBusList(final Attributes attrs, final boolean puser) throws NamingException {
            List<Number> rval;
            rval = new ArrayList<Number>();
            rval.addAll(getUserBUs(attrs));
            if (puser) {
                rval.addAll(getPowerUserBUs(attrs));
            }
            return rval;
        }

        /**
         * Any lookup failure or missing CAC entry yields an empty list, which createRO treats as
         * no allowed units.
         */
        private List<Number> getCacBUs(final String cacCode, final boolean puser) {
            try {
                final Attributes attrs = getCac(cacCode);
                if (attrs != null) {
                    return getBusList(attrs, puser);
                }
            } catch (NamingException ex) {
                Logger.getLogger(RestrictedBUs.class.getName()).log(Level.SEVERE, null, ex);
            }
            return Collections.emptyList();
        }

        /**
         * A value with CORRECT status is always accepted. Otherwise it is accepted only when no
         * operation is started or the started one is View or Update. During superclass
         * construction an accepted result is turned into false, and refresh is scheduled on a pool
         * thread after one second.
         */
        private boolean isValidValue(Data data) {
            if (data.getErrorStatus() == Data.CORRECT) {
                return true;
            }
            boolean valid;
            final AbstractOperation op = doc.getStartedOperation();
            valid = (op == null) || "View".equals(op.getName()) || "Update".equals(op.getName());
            if (valid & this.inited==null) {
                valid = false;
                ThreadPool.startThread(Thread.NORM_PRIORITY, new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                            Logger.getLogger(VP_Fct.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        refresh();
                    }
                });
            }
            return valid;
        }

        /**
         * With an original reference, it keeps the reference rows whose ID is among the CAC units;
         * for example, allowed units 3 and 7 with reference IDs 1, 3, 5 and 7 keep rows 3 and 7.
         * Without a reference, it sets the power-user original content from the user's rows and
         * lists the user's EMP.BUS rows themselves.
         */
        @Override
        protected ReferenceObject createRO() {
            Data data;
            final List<DataSet> nv = new ArrayList<DataSet>();
            data = doc.ds("IDE").ds("CAC").de("COD");
            Object content = data.getContent();
            // Non-string content counts as no code, so no filtering or power-user update happens.
            final String code = content instanceof String ? ((String) content) : null;
            if (!StringUtil.isEmptyString(code) && isValidValue(data)) {
                data = doc.ds("ATH").de("PUSR");
                content = data.getContent();
                if (originalRef != null) {
                    // The PUSR content decides whether power-user units are added to the allowed
                    // set.
                    final boolean puser = isPowerUser(content);
                    final List<Number> rbus = getCacBUs(code, puser);
                    // An empty unit list leaves nv empty, so the selector then offers no units.
                    if (rbus != null && !rbus.isEmpty() && originalRef != null) {
                        final Set<Number> bus = new HashSet<Number>(rbus);
                        for (int i = 0; i < originalRef.getRowCount(); i++) {
                            final DataSet ds = originalRef.get(i);
                            data = ds.getData("ID");
                            if (data != null && bus.contains(data.getContent())) {
                                nv.add(ds);
                            }
                        }
                    }
                } else {
                    // Here data still refers to ATH.PUSR, so its original content becomes 1 when
                    // any of the user's unit rows has an ID among the power units, and 0
                    // otherwise.
                    final List<Number> rbus = getPowerBUs(code);
                    boolean found = false;
                    if (rbus != null && !rbus.isEmpty()) {
                        final SubDataSet sds = (SubDataSet) doc.ds("EMP").ds("BUS");
                        final Enumeration<SubDocument> elements = sds.getAllElements();
                        while (!found && elements.hasMoreElements()) {
                            final SubDocument subDoc = elements.nextElement();
                            final DataField idField = subDoc.de("ID");
                            if (rbus.contains(idField.getContent())) {
                                found = true;
                            }
                        }
                    }
                    final int val = found ? 1 : 0;
                    data.tryToSetOriginalContent(val);
                }
            }
            // Runs even when the code check failed, so in this mode the user's own rows are always
            // listed.
            if (originalRef == null) {
                final SubDataSet sds = (SubDataSet) doc.ds("EMP").ds("BUS");
                final Enumeration<SubDocument> elements = sds.getAllElements();
                int id = 0;
                while (elements.hasMoreElements()) {
                    final SubDocument subDoc = elements.nextElement();
                    // Copies are keyed 0, 1, 2 in enumeration order and carry only ID and NAM.
                    final DataSet ds = new DataSet(Integer.valueOf(id++));
                    DataField sourceField = subDoc.de("ID");
                    DataField targetField = ds.add("ID");
                    targetField.tryToSetContent(sourceField.getContent());
                    sourceField = subDoc.de("NAM");
                    targetField = ds.add("NAM");
                    targetField.tryToSetContent(sourceField.getContent());
                    nv.add(ds);
                }
            }
            return new ReferenceObject(0, nv);
        }
       
    }
    // <editor-fold defaultstate="collapsed" desc="UserAccessPanel">
    private class UserAccessPanel extends JPanel {

        private static final long serialVersionUID = -1958029749067373306L;
        List<JCheckBox> checkBoxes = new ArrayList<JCheckBox>(3);

        private UserAccessPanel() {
            super();
            initGUI();
        }

        private void initGUI() {
            this.setOpaque(false);
            final SortedMap<Integer, String> access = D_Usr.getUserAccessMap();
            if(access!=null) {
                final int iSize = access.size();
                // Rows are the ceiling of size / 3. Seven entries give 7 / 3 = 2 plus 1 for the
                // remainder, so a 3 by 3 grid. Two entries give one row of two columns.
                int iColumns = 3;
                int iRows = 1;
                if (iSize <= 3) {
                    iColumns = iSize;
                } else {
                    iRows = iSize / 3;
                    if (iSize % 3 != 0) {
                        iRows++;
                    }
                }
                this.setLayout(new GridLayout(iRows, iColumns));
                // A SortedMap iterates its keys in ascending order, so the boxes appear in mask
                // order.
                for (final Map.Entry<Integer, String> entry : access.entrySet()) {
                    final Integer mask = entry.getKey();
                    final String sDescription = entry.getValue();
                    final JCheckBox box = new JCheckBox();
                    init(box, D_Usr.lng(sDescription));
                    // The box name carries the mask that initFacet parses back with
                    // Integer.parseInt.
                    box.setName(String.valueOf(mask.intValue()));
                    this.add(box);
                    this.checkBoxes.add(box);
                }
            } else {
                // No checkboxes are created in this case, so the ACCESS facet loop finds none.
                final JLabel jl = new JLabel(D_Usr.lng("Cannot get access information! Please first open My Profile to load access information"));
                init(jl, jl.getText());
                this.add(jl);
            }
       }
       
        private Iterator<JCheckBox> getCheckBoxes() {
            return this.checkBoxes.iterator();
        }
    }
    // </editor-fold>

    //<editor-fold defaultstate="collapsed" desc="TablePropertiesSpecialFocus">
    public static class TablePropertiesSpecialFocus extends KTable implements SpecialFocusProcessing {

        private static final long serialVersionUID = -5255918331342302807L;

        TablePropertiesSpecialFocus() {
            setSurrendersFocusOnKeystroke(true);
        }

        public boolean isManagingFocus(final KeyEvent e, final int aKeyOne, final int aKeyTwo) {
            return true;
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="PropertiesTablePanel class">
    private class PropertiesTablePanel extends KTablePanel {

        public PropertiesTablePanel(JTable table) {
            super(table);
        }

        /**
         * Caps the preferred height at 150 and keeps the width, so 400 by 320 becomes 400 by 150,
         * while 400 by 90 is returned unchanged.
         */
        @Override
        public Dimension getPreferredSize() {
            final Dimension p = super.getPreferredSize();
            if (p.height > 150) {
                return new Dimension(p.width, 150);
            } else {
                return p;
            }
        }
    }
    //</editor-fold>
}
