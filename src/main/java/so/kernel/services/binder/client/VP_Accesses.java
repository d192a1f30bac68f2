/*
 * Builds an admin page where a business unit is picked in a combo box and, for that unit, its
 * allowed actions are edited in a list selector and its roles are switched on or off in a table.
 * initFacets collects unit ids and names, either from the document's "BUS_TAB" reference or from a
 * naming lookup when that reference is absent. It sorts them by name behind a default entry with
 * id 0 and gives the same id list to all three facets. Each editing facet owns an AbstractBUHelper
 * that caches one model per unit id and swaps it in when a DATA_VERIFY event reaches the de("TCB")
 * field. Role checkmarks live in TableFacetControllerImpl's enabled set, and changes to that set
 * are written back into the unit's "ROL" sub-data set.
 */
package so.kernel.services.binder.client;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import so.kernel.client.KListSelector;
import so.kernel.client.swing.model.ReferenceListSelectorModel;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.DefaultReferenceModel;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.SubDataSet;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJComboBox;
import so.kernel.core.client.facets.VisualFacetJTable;
import so.kernel.core.client.facets.VisualFacetListSelector;
import so.kernel.core.client.facets.table.ControllerEvent;
import so.kernel.core.client.facets.table.ControllerListener;
import so.kernel.core.client.facets.table.TableFacetController;
import so.kernel.core.client.facets.table.TableFacetControllerAdv;
import so.kernel.services.binder.DS_BUnits;
import so.kernel.services.binder.DS_Roles;
import so.kernel.services.binder.D_Binder;
import so.kernel.services.binder.client.rules.R_LoadBindOp;
import so.kernel.services.client.util.AbstractAdminVisualPage;
import so.swing.KComboBox;
import so.swing.KTable;
import so.util.HashtableInt;

public class VP_Accesses extends AbstractAdminVisualPage
{
  private final transient KComboBox              fcx_BusinessUnits = getKComboBox();
  private final transient KListSelector          fld_Accesses = new KListSelector();
  private final transient KTable                 fldRoles = new KTable();
  
  public VP_Accesses()
  {
    // Field initializers run before this body, so all three controls exist when the layout adds
    // them; binding them to data happens separately in initFacets.
    initVisualControls();
  }
  
  // <editor-fold defaultstate="collapsed" desc="GUI Init">
  protected void initVisualControls()
  {
    // init layout and stuff
    GridBagLayout layout = new GridBagLayout();
    // One constraints object is reused for every add. GridBagLayout copies the constraints on each
    // add, so later changes leave earlier components alone but carry over to the next add unless
    // reset.
    GridBagConstraints gbc = new GridBagConstraints();
    this.setLayout(layout);
    
    // add items
    gbc.fill = GridBagConstraints.HORIZONTAL;
    // REMAINDER puts the title, label and combo box each on a full row of their own.
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.insets = new Insets(4, 0, 5, 0);
    add(createTitleStripe(D_Binder.lng("Binder Accesses"), new Insets(3, 0, 3, 0)), gbc);
    gbc.insets = new Insets(5, 10, 3, 10);
    add(createLabel(D_Binder.lng("Business Units:")), gbc);
    init(fcx_BusinessUnits, D_Binder.lng("Business Unit"));
    gbc.insets = new Insets(3, 30, 10, 30);
    add(fcx_BusinessUnits, gbc);
    
    // Inner panel: the two labels sit side by side at half weight each, and the list selector
    // below spans both of their columns.
    JPanel p1 = new JPanel(new GridBagLayout());
    p1.setOpaque(false);
    gbc.gridwidth = 1;
    gbc.weightx = 0.5;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.insets = new Insets(10, 10, 6, 10);
    p1.add(createLabel(D_Binder.lng("Available actions")), gbc);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    p1.add(createLabel(D_Binder.lng("Accesses actions")), gbc);

    fld_Accesses.setPreferredScrollableViewportSize(new Dimension(200, 150));
    init(fld_Accesses, D_Binder.lng("Business units"));
    // gridwidth 2 makes the selector span both label columns above it.
    gbc.gridwidth = 2; 
    gbc.gridheight = 4;
    gbc.weightx = 1.0; 
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new Insets(3, 20, 5, 20);
    p1.add(fld_Accesses, gbc);

    // The whole panel becomes one full-width row of the page that takes vertical extra space
    // (weighty 1).
    gbc.gridwidth = GridBagConstraints.REMAINDER; 
    gbc.gridheight = 5;
    gbc.weightx = 0.0; 
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(0,0,0,0);
    add(p1, gbc);
    
    gbc.gridheight = 1;
    gbc.weighty = 0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    // The 350-pixel strut keeps the page's single column at least that wide.
    add(Box.createHorizontalStrut(350), gbc);

    // p1 is reused for a second panel that holds the roles label and table.
    p1 = new JPanel(new GridBagLayout());
    p1.setOpaque(false);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 0.5;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.insets = new Insets(10, 10, 6, 10);
    p1.add(createLabel(D_Binder.lng("Roles")), gbc);

    // access rights
    fldRoles.setPreferredScrollableViewportSize(new Dimension(200, 150));
    gbc.gridwidth = 1; 
    gbc.gridheight = 4;
    gbc.weightx = 1.0; 
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new Insets(3, 20, 5, 20);
    // The table is wrapped in a JScrollPane so that its header is shown and its rows can scroll.
    p1.add(new JScrollPane(fldRoles), gbc);

    gbc.gridwidth = GridBagConstraints.REMAINDER; 
    gbc.gridheight = 5;
    gbc.weightx = 0.0; 
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(0,0,0,0);
    add(p1, gbc);
  }
  // </editor-fold>
    
  protected boolean isBackgroundPaneUsed()
  {
    return true;
  }

  // <editor-fold defaultstate="collapsed" desc="Facets Init">
  // <editor-fold defaultstate="collapsed" desc="returns all business units">
  private Attributes getBusAttribs()
  {
    // Returns null when the lookup throws NamingException or yields something other than
    // Attributes; the context is closed in every case, and a failure to close is only logged.
    Context ctx = null;
    try
    {
      ctx = new InitialContext();
      Object passAttribs = ctx.lookup("bu:/action=\"getAllBUs\"");
      // instanceof is false for null as well, so a null lookup result also returns null.
      if(!(passAttribs instanceof Attributes))
        return null;
      return ((Attributes) passAttribs);
    }
    catch(NamingException ex)
    {
      Logger.getLogger(VP_Accesses.class.getName()).log(Level.SEVERE, "Cannot read BUs", ex);
    }
    finally
    {
      try
      {
        if(ctx != null)
          ctx.close();
      }
      catch(NamingException ex)
      {
        Logger.getLogger(VP_Accesses.class.getName()).log(Level.WARNING, "Cannot close the naming context", ex);
      }
    }
    return null;
  }
  // </editor-fold>
  
  public void initFacets()
  {
  //--Init comboBox's datamodels
      
    // get Binder DS
    D_Binder doc = (D_Binder) getDocument();
    // create combobox's datamodel
    DefaultReferenceModel ref = doc.ref("BUS_TAB");
    // The two lists are parallel: index i of unitIds belongs with index i of unitNames.
    List<Integer> unitIds;
    List<String> unitNames;
    if(ref == null)
    {
      unitIds = new ArrayList<Integer>();
      unitNames = new ArrayList<String>();

      Attributes busAttribs = getBusAttribs();
      // With no attributes, or an empty set, both lists stay empty and the combo box shows only
      // the default entry added later.
      if(busAttribs != null && busAttribs.size() > 0)
      {
        Attribute attr = busAttribs.get("ids");
        if(attr != null)
          try
          {
            // Only NamingException is caught here, so the "ids" value must be an Integer[] array,
            // and the "names" value below a String[] array.
            Integer[] ids = (Integer[]) attr.get();
            unitIds.addAll(Arrays.asList(ids));
          }
          catch(NamingException ex)
          {
            Logger.getLogger(VP_Accesses.class.getName()).log(Level.SEVERE, null, ex);
          }

        attr = busAttribs.get("names");
        if(attr != null)
          try
          {
            String[] names = (String[]) attr.get();
            unitNames.addAll(Arrays.asList(names));
          }
          catch(NamingException ex)
          {
            Logger.getLogger(VP_Accesses.class.getName()).log(Level.SEVERE, null, ex);
          }
      }
      
      // The R_LoadBindOp rule is registered only on this lookup path, that is, when the document
      // has no "BUS_TAB" reference.
      R_LoadBindOp rLoadBindOp = new R_LoadBindOp(doc);
      doc.addRule(rLoadBindOp, new KernelEvent(2030));
      rLoadBindOp.addWaitEvent(doc, KernelEventConstants.DOCUMENT_CLOSED);
      rLoadBindOp.addWaitEvent(doc, new KernelEvent(2031));
    }
    else
    {
      // The reference's "ID" and "NAM" columns give the ids and names directly.
      unitIds = doc.ref("BUS_TAB").getDataColumnVector("ID", Integer.class);
      unitNames = doc.ref("BUS_TAB").getDataColumnVector("NAM", String.class);
    }

    // The loop is bounded by unitIds, so unitNames needs at least as many entries as unitIds.
    List<Object[]> v = new ArrayList<Object[]>();
    for(int i = 0; i < unitIds.size(); i++)
      v.add(new Object[] {unitIds.get(i), unitNames.get(i)});

    // Sorting is by name with String.compareTo, which compares UTF-16 code units and is
    // case-sensitive: "Sales" sorts before "admin". A null name throws NullPointerException.
    Collections.sort(v, new Comparator<Object[]>()
    {
      public int compare(Object[] o1, Object[] o2)
      {
        String s1 = (String) o1[1];
        String s2 = (String) o2[1];
        return s1.compareTo(s2);
      }
    });

    // The same unitIds list is cleared and refilled, not replaced. Both facets below receive this
    // list object, so its final order is the order they will use.
    unitIds.clear();
    unitNames.clear();
      
    // Id 0 at index 0 is the default unit; it matches the 0 fallback used by bu.getInt(0) in the
    // helpers and in RuleImpl.
    unitIds.add(0, 0);
    unitNames.add(0, D_Binder.lng("--- DEFAULT ---"));
    for(int i = 0; i < v.size(); i++)
    {
      Object[] o = v.get(i);
      unitIds.add((Integer) o[0]);
      unitNames.add((String) o[1]);
    }

    VisualFacet unitsFacet = new VisualFacetJComboBox(de("TCB"), fcx_BusinessUnits, unitIds, unitNames)
    {
      // Stays null until viewVersionInit runs; Boolean.TRUE.equals treats null as false.
      private Boolean view;
    
      public  @Override void setEnabled(boolean b)
      {
        // In the version view the combo box is always enabled; otherwise it follows the argument.
        if(Boolean.TRUE.equals(view))
          b = true;
        super.setEnabled(b);
      }

      // super runs first and may change the enabled state; only after view is set does
      // setEnabled(true) stick, and dataGUIInit then refreshes the shown data.
      protected @Override void viewVersionInit()
      {
        super.viewVersionInit();
        view = true;
        setEnabled(true);
        dataGUIInit();
      }
    };
    addVisualFacet(unitsFacet);

    // The facet's constructor builds the per-unit models and selects the current unit right away;
    // the control is then attached to the page through addToVisualPage.
    new VisualFacetListSelectorImpl(fld_Accesses, doc.getRefBinderOperations(), "NAM",
      (SubDataSet) doc.ds("BUS"), unitIds, de("TCB"));
    fld_Accesses.addToVisualPage(this);

    // The roles table uses the binder-roles reference for its rows but shares the same "BUS" root,
    // id list and de("TCB") field with the action selector.
    addVisualFacet(new VisualFacetJTableImpl(fldRoles, doc.getRefBinderRoles(), (SubDataSet) doc.ds("BUS"), unitIds, de("TCB")));
  }

  // <editor-fold defaultstate="collapsed" desc="AbstractBUHelper<M>">
  private static abstract class AbstractBUHelper<M>
  {
    /**
     * root holds the DS_BUnits items, each found by the value of its "ID" field.
     */
    private SubDataSet root;
    private List<Integer> unitIds;
    /**
     * Cache of one model per unit id, filled by createModels at start and otherwise on first
     * selection.
     */
    private HashtableInt<M> models = new HashtableInt<M>();
    private DataField bu;
    /**
     * -1 means no unit installed yet, so the first set call never returns early.
     */
    private int current = -1;
    private Rule rule = new RuleImpl();

    protected abstract SubDataSet getSubDataSet(DS_BUnits item);
    protected abstract M buildModel(SubDataSet sds);
    protected abstract void setModel(M model);

    AbstractBUHelper(SubDataSet root, List<Integer> unitIds, DataField bu)
    {
      this.root = root;
      this.unitIds = unitIds;
      this.bu = bu;
      // The rule is active as soon as the helper exists; each helper registers its own rule on the
      // same field, so one DATA_VERIFY event switches every helper.
      bu.addRule(rule, KernelEventConstants.DATA_VERIFY);
    }
    
    void createModels()
    {
      // Only ids that already have an item in root get a model here; any other id gets its item
      // and model created later by set.
      for(Integer id : unitIds)
      {
        DS_BUnits item = getItem(id);
        if(item != null)
          createModel(item);
      }
    }

    private M createModel(DS_BUnits item)
    {
      DataField d = item.de("ID");
      // The ID is read with -1 as fallback, and -1 stops with an Error, so an item whose ID reads
      // as -1 cannot get a model.
      int id = d.getInt(-1);
      if(id == -1)
        throw new Error("id is " + id);

      SubDataSet sds = getSubDataSet(item);
      M model = buildModel(sds);
      // put replaces any model already cached for this id, which is what lets updateModel rebuild
      // models.
      models.put(id, model);
      return model;
    }

    private DS_BUnits getItem(int id)
    {
      // A linear scan where items with a null ID are skipped and the first match is returned; null
      // is returned when no item matches.
      Enumeration<DS_BUnits> enume = (Enumeration<DS_BUnits>) root.getAllElements();
      while(enume.hasMoreElements())
      {
        DS_BUnits item = enume.nextElement();

        DataField d = item.de("ID");
        // Going through Number and intValue matches the id whatever numeric type the field holds.
        Number number = (Number) d.getContent();
        if(number == null)
          continue;
        if(number.intValue() == id)
          return item;
      }

      return null;
    }

    private DS_BUnits createItem(int id)
    {
      // Selecting a unit with no stored entry adds a new item with that ID to root, so the
      // document gains that entry.
      DS_BUnits item = (DS_BUnits) root.createSubDocument();
      DataField d = item.de("ID");
      d.setInteger(id);
      root.add(item);
      return item;
    }

    void set(int id)
    {
      // Re-selecting the current unit neither rebuilds nor reinstalls its model.
      if(current == id)
        return;

      M model = getAndCreateIfAbsent(id);
      current = id;
      setModel(model);
    }

    private M getAndCreateIfAbsent(int id)
    {
      M model = models.get(id);
      if(model == null)
      {
        DS_BUnits item = getItem(id);
        if(item == null)
          item = createItem(id);
        model = createModel(item);
      }
      return model;
    }

    void updateModel()
    {
      // Every item in root gets a new model, including items whose id is not in unitIds.
      Enumeration<DS_BUnits> enume = (Enumeration<DS_BUnits>) root.getAllElements();
      while(enume.hasMoreElements())
      {
        DS_BUnits item = enume.nextElement();
        createModel(item);
      }

      // force the model of the current business unit to be set again
      int id = current;
      // With current at 5, set(5) would otherwise return at once and keep the old model; -1 lets
      // the rebuilt model be installed.
      current = -1;
      set(id);
    }

    /**
     * A non-static inner class, so the rule reaches this helper's bu field and set method.
     */
    private class RuleImpl extends Rule
    {
      protected void apply(KernelEvent e)
      {
        // Only DATA_VERIFY events switch the unit. The bu field's content is read with 0 as the
        // fallback, which selects the default unit.
        if(e.getID() == KernelEventConstants.DATA_VERIFY)
        {
          int id = bu.getInt(0);
          set(id);
        }
      }
    }

  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="VisualFacetListSelectorImpl">
  private static class VisualFacetListSelectorImpl extends VisualFacetListSelector
  {
    private final String      viewField;
    private DefaultReferenceModel   reference;
    private final MyBuHelper  helper;

    VisualFacetListSelectorImpl(KListSelector selector, DefaultReferenceModel reference, String viewField,
      SubDataSet root, List<Integer> unitIds, DataField bu)
    {
      super(root, selector, null, viewField);
      // The helper is built before viewField and reference are assigned, but buildModel reads
      // both, so createModels has to come after those two assignments.
      helper = new MyBuHelper(root, unitIds, bu);
      this.viewField = viewField;
      this.reference = reference;
      helper.createModels();
      int id = bu.getInt(0);
      helper.set(id);
      // roHandler is an inherited listener; it is removed again in uninstallFacet.
      reference.addPropertyChangeListener(roHandler);
    }

    public @Override void uninstallFacet()
    {
      reference.removePropertyChangeListener(roHandler);
      // After the listener is removed the field is cleared, so buildModel afterwards would pass a
      // null reference.
      reference = null;// for unreferenced
      super.uninstallFacet();
    }

    protected @Override void updateModel()
    {
      helper.updateModel();
    }
    
    private class MyBuHelper extends AbstractBUHelper<ReferenceListSelectorModel>
    {
      MyBuHelper(SubDataSet root, List<Integer> unitIds, DataField bu)
      {
        super(root, unitIds, bu);
      }

      protected @Override SubDataSet getSubDataSet(DS_BUnits item)
      {
        return (SubDataSet) item.ds("OPS");
      }

      protected @Override ReferenceListSelectorModel buildModel(SubDataSet sds)
      {
        // Each model combines the shared reference with the unit's "OPS" sub-data set and is
        // sorted once, when it is created.
        ReferenceListSelectorModel model = new ReferenceListSelectorModel(reference, sds, viewField, null);
        model.sort();
        return model;
      }

      protected @Override void setModel(ReferenceListSelectorModel model)
      {
        component.setModel(model);
      }

    }
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="VisualFacetJTableImpl">
  private static class VisualFacetJTableImpl extends VisualFacetJTable<KTable>
  {
    private final DefaultReferenceModel reference;
    private final MyBuHelper helper;
    private TableFacetControllerImpl controller;

    VisualFacetJTableImpl(KTable table, DefaultReferenceModel reference, SubDataSet root, List<Integer> unitIds,
      DataField bu)
    {
      // The super call gets a controller with both arrays null, which its constructor accepts.
      // refresh() below uses the controller field, which is assigned only through setController.
      super(new Data(), table, new TableFacetControllerImpl(null, null), false);
      this.reference = reference;
      // Role rows come from the reference before any unit's enabled set is installed by the
      // helper.
      refresh();
      helper = new MyBuHelper(root, unitIds, bu);
      helper.createModels();
      int id = bu.getInt(0);
      helper.set(id);
    }

    private void refresh()
    {
      List<Object> vIds;
      List<Object> vNames;
      // A null reference, or one with fewer than two columns, gives zero rows.
      if(reference == null || reference.getColumnCount() < 2)
      {
        vIds = Collections.emptyList();
        vNames = Collections.emptyList();
      }
      else
      {
        // Column 0 must hold Integer ids and column 1 String names, since both are cast element by
        // element below.
        vIds = reference.getDataColumnVector(0);
        vNames = reference.getDataColumnVector(1);
      }
      int[] roleIds = new int[vIds.size()];
      for(int i = 0; i < roleIds.length; i++)
        roleIds[i] = (Integer) vIds.get(i);
      String[] roleNames = new String[vNames.size()];
      for(int i = 0; i < roleNames.length; i++)
        roleNames[i] = (String) vNames.get(i);
      // Swaps the controller's arrays and notifies its listeners so the table re-reads its rows.
      controller.refresh(roleIds, roleNames);
    }

    public @Override void setController(TableFacetController controller)
    {
      super.setController(controller);
      // The controller must be a TableFacetControllerImpl, or this cast throws ClassCastException.
      this.controller = (TableFacetControllerImpl) controller;
    }

    private class MyBuHelper extends AbstractBUHelper<TFCEnabledImpl>
    {
      MyBuHelper(SubDataSet root, List<Integer> unitIds, DataField bu)
      {
        super(root, unitIds, bu);
      }

      protected @Override SubDataSet getSubDataSet(DS_BUnits item)
      {
        return (SubDataSet) item.ds("ROL");
      }

      protected @Override TFCEnabledImpl buildModel(SubDataSet sds)
      {
        return new TFCEnabledImpl(sds);
      }

      protected @Override void setModel(TFCEnabledImpl model)
      {
        // The unit's enabled set replaces the controller's, and fire makes listeners re-read the
        // table, including the checkmark column.
        controller.enabled = model;
        controller.fire();
      }

    }
    
    private class TFCEnabledImpl extends TFCEnabled
    {
      private final SubDataSet sds;
      
      TFCEnabledImpl(SubDataSet sds)
      {
        super();
        this.sds = sds;
        // Seeds the set from the existing "ROL" entries through super.setEnabled, so this initial
        // loading writes nothing back into sds.
        Enumeration<Data> it = sds.getAll().elements();
        while(it.hasMoreElements())
        {
          DataSet ds = (DataSet) it.nextElement();
          DataField df = ds.de("ID");
          if(df == null)
            continue;
          Integer id = df.getContentInteger();
          if(id == null)
            continue;
          super.setEnabled(id, true);
        }
      }
      
      synchronized boolean setEnabled(int id, boolean value)
      {
        // sds changes only when the set changes: enabling id 7 twice adds one DS_Roles entry, and
        // disabling an id that is not enabled deletes nothing.
        if(super.setEnabled(id, value))
        {
          if(value)
          {
            DS_Roles sd = (DS_Roles) sds.createSubDocument();
            sd.de("ID").tryToSetContent(id);
            sds.add(sd);
          }
          else
          {
            // Matching entries are collected first and deleted after the enumeration ends, and
            // every entry with that id is removed.
            List<DataSet> v = new ArrayList<DataSet>();
            Enumeration<Data> it = sds.getAll().elements();
            while(it.hasMoreElements())
            {
              DataSet ds = (DataSet) it.nextElement();
              DataField df = ds.de("ID");
              if(df == null)
                continue;
              Integer val = df.getContentInteger();
              if(val == null)
                continue;
              // val is unboxed, so this compares int values rather than Integer identity.
              if(val == id)
                v.add(ds);
            }
            if(!v.isEmpty())
            {
              for(DataSet ds : v)
                sds.delete(ds);
            }
          }
          return true;
        }
        return false;
      }
      
    }
    
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="TFCEnabled">
  private static class TFCEnabled
  {
    /**
     * Role ids that are checked for the current unit.
     */
    protected final Set<Integer> enabled = new HashSet<Integer>();

    boolean isEnabled(int id)
    {
      return enabled.contains(id);
    }

    /**
     * Returns true only when the set actually changed, following HashSet add and remove.
     */
    boolean setEnabled(int id, boolean value)
    {
      if(value)
        return enabled.add(id);
      return enabled.remove(id);
    }
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="TableFacetControllerImpl">
  private static class TableFacetControllerImpl implements TableFacetControllerAdv
  {
    // <editor-fold defaultstate="collapsed" desc="Fields">
    private static final String[] COL_NAMES = new String[]
    {
      "Enabled",
      "Id",
      "Name"
    };
    /**
     * Parallel arrays that give the table its rows; row i shows roleIds[i] and roleNames[i].
     */
    private int[] roleIds;
    private String[] roleNames;
    /**
     * An empty default until a helper installs a unit's TFCEnabledImpl in its place.
     */
    private TFCEnabled enabled = new TFCEnabled();
    /**
     * Copy-on-write lets fire iterate a snapshot while listeners are added or removed.
     */
    private final List<ControllerListener> listeners = new CopyOnWriteArrayList<ControllerListener>();
    // </editor-fold>

    TableFacetControllerImpl(int[] roleIds, String[] roleNames)
    {
      this.roleIds = roleIds;
      this.roleNames = roleNames;
      // Either both arrays are null or both have the same length; lengths 3 and 2, or one null,
      // throw.
      if(!(roleIds == null && roleNames == null
        || roleIds != null && roleNames != null && roleIds.length == roleNames.length))
        throw new IllegalArgumentException("Different dimension of two arrays");
    }

    private void fire()
    {
      ControllerEvent e = new ControllerEvent(this);
      for(ControllerListener listener : listeners)
        listener.updateModel(e);
    }

    private void refresh(int[] roleIds, String[] roleNames)
    {
      // Only the array swap is under the lock; listeners are called outside it.
      synchronized(this)
      {
        this.roleIds = roleIds;
        this.roleNames = roleNames;
      }
      fire();
    }

    // <editor-fold defaultstate="collapsed" desc="implementation of TableFacetController">
    public void initTable(JTable table)
    {
      // Columns are not rebuilt when the model changes, so the widths set below stay in place.
      table.setAutoCreateColumnsFromModel(false);
      table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
      JTableHeader th = table.getTableHeader();
      Enumeration<TableColumn> columns = th.getColumnModel().getColumns();
      int index = 0;
      while(columns.hasMoreElements())
      {
        TableColumn column = columns.nextElement();
        // The checkmark column is sized to its header, and the id column is fixed at 30 pixels;
        // AUTO_RESIZE_LAST_COLUMN gives the remaining width to the name column.
        switch(index)
        {
          case 0:
            column.sizeWidthToFit();
            break; // enabled flag
          case 1:
            column.setMinWidth(30);
            column.setMaxWidth(30);
            column.setWidth(30);
            column.setPreferredWidth(30);
            break; // id
        }
        index++;
      }
      // Without resizing or reordering, column indices stay equal to their positions in COL_NAMES.
      th.setResizingAllowed(false);
      th.setReorderingAllowed(false);
      table.invalidate();
    }
    
    public void initTableColumn(int index, TableColumn column)
    {
    }

    public int getDefaultColumnSize()
    {
      return COL_NAMES.length;
    }

    public int getColumnSize()
    {
      return COL_NAMES.length;
    }

    public String getColumnAt(int index)
    {
      return D_Binder.lng(COL_NAMES[index]);
    }

    public boolean isSortable(int column)
    {
      // The checkmark column is the only editable one and cannot be sorted.
      return (column != 0);
    }

    public boolean isEditable(int column)
    {
      return (column == 0);
    }

    public VisualFacet<?> getVisualFacet(int column)
    {
      return null;
    }

    public int getRowSize()
    {
      // Zero rows while roleIds is null, as it is right after construction.
      return (roleIds != null ? roleIds.length : 0);
    }

    public boolean addRow(Object[] values)
    {
      throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean insertRow(Object[] values, int pos)
    {
      throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean removeRow(int row)
    {
      throw new UnsupportedOperationException("Not supported yet.");
    }

    public Object getValue(int row)
    {
      throw new UnsupportedOperationException("Not supported yet.");
    }

    public Object getValue(int column, int row)
    {
      switch(column)
      {
        case 0:
          // Rows index into the parallel arrays; a column outside 0 to 2 ends in AssertionError.
          return enabled.isEnabled(roleIds[row]);
        case 1:
          return roleIds[row];
        case 2:
          return roleNames[row];
      }
      throw new AssertionError();
    }

    public boolean setValue(int column, int row, Object value)
    {
      // Only column 0 is written. Any value other than Boolean.TRUE, null included, clears the
      // checkmark.
      if(column != 0)
        return false;
      // When enabled holds a TFCEnabledImpl, this call resolves to its override and changes the
      // unit's "ROL" entries as well.
      enabled.setEnabled(roleIds[row], Boolean.TRUE.equals(value));
      return true;
    }

    public void setData(Object data)
    {
    }

    public boolean supportData(Object data)
    {
      // Every data object is accepted, and setData ignores it, because rows come only from
      // refresh.
      return true;
    }

    public void addControllerListener(ControllerListener listener)
    {
      listeners.add(listener);
    }

    public void removeControllerListener(ControllerListener listener)
    {
      listeners.remove(listener);
    }
    // </editor-fold>

    public void setParent(AbstractTableModel model)
    {
    }

  }
  // </editor-fold>
  // </editor-fold>
}
