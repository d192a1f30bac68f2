/*
 * Builds the customer account's business-unit page, with one list selector for users' units and
 * one for power users' units. It also decides when account edits run in restricted mode. Each
 * selector is bound to the AUTH/USR or AUTH/PUSR sub data set. Its choices come from a
 * RestrictedBUs model over the BUS_TAB reference. That model's createRO builds the offered rows
 * from the parent account in IDE/PAR: with a valid parent only the parent's units of the matching
 * kind, otherwise all reference rows. The model registers itself as a rule on the parent code,
 * both unit lists, row changes and document loads.
 */
package so.provider.cac.client;

import so.kernel.core.KernelEventConstants;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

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
import so.kernel.services.client.util.AbstractAdminVisualPage;
import so.provider.cac.CacInfo;
import so.provider.cac.D_Cac;
import so.provider.usr.client.AbstractRestrictedBUs;

public class VP_CacBUs extends AbstractAdminVisualPage {

    private final transient KListSelector   fldUsersBusinessUnit		= new KListSelector();
    private final transient KListSelector   fldPowerUsersBusinessUnit	= new KListSelector();

    public VP_CacBUs() {
        initVisualControls();
    }

    @Override
    public void initVisualControls() {
    	
    	// FlowLayout keeps mainPanel at its 506x600 preferred size; inside it, the BoxLayout
    	// stacks the two 300 px high panels vertically.
    	setLayout(new FlowLayout());
    	setPreferredSize(new Dimension(506, 600));
    	
    	JPanel mainPanel = new JPanel();
    	mainPanel.setOpaque(false);
    	mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
    	mainPanel.setPreferredSize(new Dimension(506, 600));
        
    	// One constraints object is reused for every add, and each add is preceded by a set call
    	// that reassigns grid position, span, weights, anchor, fill and insets.
    	GridBagConstraints gbc = new GridBagConstraints();
    	
    	// ------------------ User's Definition Business Unit
		JPanel uBUPanel = new JPanel();
		uBUPanel.setPreferredSize(new Dimension(506, 300));
		uBUPanel.setLayout(new GridBagLayout());
		uBUPanel.setOpaque(false);

		set(gbc, 0, 0, GridBagConstraints.REMAINDER, 2, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(4, 0, 9, 0));

		// The title stripe spans the whole row (REMAINDER) and two grid rows. The two labels then
		// share the next row at weight 0.5 each, and the second closes that row.
		uBUPanel.add(createTitleStripe(D_Cac
		                .lng("User's Business Units"), new Insets(3, 0, 3, 0)), gbc);

		set(gbc, GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE,
		                1, 1, 0.5, 0.0, GridBagConstraints.CENTER,
		                GridBagConstraints.HORIZONTAL, new Insets(6, 10, 6, 10));

		uBUPanel.add(createLabel(D_Cac.lng("Available business units")),
		                gbc);

		set(gbc, GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE,
		                GridBagConstraints.REMAINDER, 1, 0.5, 0.0, GridBagConstraints.CENTER,
		                GridBagConstraints.HORIZONTAL, new Insets(6, 10, 6, 10));
		uBUPanel.add(createLabel(D_Cac
		                .lng("Customer account's business units")), gbc);

		init(fldUsersBusinessUnit, D_Cac
		                .lng("Customer account's Business Units"));

		set(gbc, GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE,
		                2, 4, 1.0, 1.0, GridBagConstraints.CENTER,
		                GridBagConstraints.BOTH, new Insets(3, 20, 5, 20));
		// The selector spans two columns and four rows with weight 1.0 both ways and BOTH fill, so
		// it takes the panel's spare space.
		uBUPanel.add(fldUsersBusinessUnit, gbc);

		mainPanel.add(uBUPanel);
		
		// ------------------ Power user's Definition Business Unit
		
		JPanel puBUPanel = new JPanel();
		// Built with the same sequence of constraints as the users' panel above.
		puBUPanel.setPreferredSize(new Dimension(506, 300));
		puBUPanel.setLayout(new GridBagLayout());
		puBUPanel.setOpaque(false);

		set(gbc, 0, 0, GridBagConstraints.REMAINDER, 2, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(4, 0, 9, 0));

		puBUPanel.add(createTitleStripe(D_Cac
		                .lng("Power User's Business Units"), new Insets(3, 0, 3, 0)), gbc);

		set(gbc, GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE,
		                1, 1, 0.5, 0.0, GridBagConstraints.CENTER,
		                GridBagConstraints.HORIZONTAL, new Insets(6, 10, 6, 10));

		puBUPanel.add(createLabel(D_Cac.lng("Available business units")),
		                gbc);

		set(gbc, GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE,
		                GridBagConstraints.REMAINDER, 1, 0.5, 0.0, GridBagConstraints.CENTER,
		                GridBagConstraints.HORIZONTAL, new Insets(6, 10, 6, 10));
		puBUPanel.add(createLabel(D_Cac
		                .lng("Customer account's business units")), gbc);

		init(fldPowerUsersBusinessUnit, D_Cac
		                .lng("Customer account's Business Units for PowerUsers"));

		set(gbc, GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE,
		                2, 4, 1.0, 1.0, GridBagConstraints.CENTER,
		                GridBagConstraints.BOTH, new Insets(3, 20, 5, 20));
		puBUPanel.add(fldPowerUsersBusinessUnit, gbc);
	
		mainPanel.add(puBUPanel);
		
		
		add(mainPanel);
		
    }

    @Override
	protected boolean isBackgroundPaneUsed() {
    	return true;
    }

    /**
     * Names of the operations that may run restricted. The set is unmodifiable and is built from a
     * raw HashSet, hence the suppressed warning.
     */
    @SuppressWarnings("unchecked")
    private static final Collection<String> RESTRICTED_OP
    		= Collections.unmodifiableSet(new HashSet(Arrays.asList(
    				"New", "Retrieve")));

    /**
     * Returns true only when op is named New or Retrieve and RoleOpManager.accessedRole accepts
     * the so.admin Customer account role for it with argument 1. A null op, or any other name such
     * as View, gives false.
     */
    static boolean isRestrictedOp(AbstractOperation op) {
		if (op == null) {
		    return false;
		}

		final String name = op.getName();
		final RoleOpManager roleManager = RoleOpManager.getInstance();
		return (RESTRICTED_OP.contains(name) &&
				roleManager.accessedRole("so.admin Customer account", op, 1));
    }
    
    @Override
	public void initFacets() {
    	doLayout();
        D_Cac doc = (D_Cac) getDocument();
        
        // The power-user model is built first with isPowerUser true; ref is then reused to hold
        // the users' model.
        RestrictedBUs ref = createRestrictedRef(doc, doc.ref("BUS_TAB"), true);

        // Each facet edits its own sub data set and shows the NAM column of its model.
        CacVisualFacetListSelectorImpl vf1 = new CacVisualFacetListSelectorImpl(
                (SubDataSet) ds("AUTH").ds("PUSR"), fldPowerUsersBusinessUnit,
                ref, "NAM");
        fldPowerUsersBusinessUnit.addToVisualPage(this);
        
        
        ref = createRestrictedRef(doc, doc.ref("BUS_TAB"), false);
       
        CacVisualFacetListSelectorImpl vf2 = new CacVisualFacetListSelectorImpl(
                (SubDataSet) ds("AUTH").ds("USR"), fldUsersBusinessUnit,
                ref, "NAM");
        fldUsersBusinessUnit.addToVisualPage(this);

        // Both facets must exist before vf1 can register vf2.
        vf1.register(vf2);
    }
    
    @Override
	public void initRules() {
    }

    /**
     * The flag only selects the subclass. Both get the same document and reference, and the
     * subclass's isPowerUser later picks PUSR or USR and the matching parent unit list.
     */
    private RestrictedBUs createRestrictedRef(D_Cac doc, DefaultReferenceModel ref, boolean isPowerUser) {
        RestrictedBUs restrictedBUs;
    	if( isPowerUser ) {
    		restrictedBUs = new RestrictedPowerUsersBUs(doc, ref);
    	} else {
    		restrictedBUs = new RestrictedUsersBUs(doc, ref);
    	}
		return restrictedBUs;
	}
    
    private class RestrictedUsersBUs extends RestrictedBUs {
    	private static final boolean POWER_USER = false;
    	
    	RestrictedUsersBUs(D_Cac doc, DefaultReferenceModel originalRef ) {
    		super(doc, originalRef);
    	}
    	
        @Override
		public boolean isPowerUser() {
        	return POWER_USER;
        }
        
    }

    private class RestrictedPowerUsersBUs extends RestrictedBUs {
    	private static final boolean POWER_USER = true;
    	
    	RestrictedPowerUsersBUs(D_Cac doc, DefaultReferenceModel originalRef ) {
    		super(doc, originalRef);
    	}
    	
    	@Override
		public boolean isPowerUser() {
        	return POWER_USER;
        }
    }
    
    /**
     * Reference model that limits business-unit choices to those the parent account allows. doc,
     * ref and originalRef come from AbstractRestrictedBUs, and createRO yields the rows offered.
     */
    abstract class RestrictedBUs extends AbstractRestrictedBUs {

    	protected RestrictedBUs(D_Cac doc, DefaultReferenceModel originalRef ) {
    		super(doc, originalRef);
    	}

		public DefaultReferenceModel getModel() {
			return this.ref;
		}
        
        @Override
		protected void installListeners() {
        	// The base class listeners are installed before the ones added here.
        	super.installListeners();
    		// Listens to the parent code and both unit lists so the offered rows follow changes.
    		doc.ds("IDE").de("PAR").addRule(this, KernelEventConstants.DATA_VERIFY);
    		doc.ds("AUTH").ds("USR").addRule(this, KernelEventConstants.DATA_VERIFY);
    		doc.ds("AUTH").ds("PUSR").addRule(this, KernelEventConstants.DATA_VERIFY);
    		doc.ds("AUTH").addRule(this, KernelEventConstants.ROWS_CHANGED);
    		doc.addRule(this, KernelEventConstants.DOCUMENT_LOADED);
        }
        
        /**
		 * @return true for the power users' business units
		 */
        public abstract boolean isPowerUser();
        
		/**
		 * attrs may be null when no parent account was looked up. The result is a new ArrayList
		 * either way, so callers may change it.
		 */
		private List<Number> getBusList(Attributes attrs, boolean puser) throws NamingException {
			List<Number> rval = new ArrayList<Number> ();
			if( puser ) {
				rval.addAll(getPowerUserBUs(attrs));
			}
			else {
				rval.addAll(getUserBUs(attrs));
			}
			return rval;
		}
         
		/**
		 * Attributes are looked up only for a positive id; otherwise null is passed on. A
		 * NamingException is logged at SEVERE and yields an immutable empty list.
		 */
		private List<Number> getCacBUs(Integer cacID, boolean puser ) {
			
			try {
				Attributes attrs = null;
				if( cacID!= null && cacID.intValue() > 0 ) {
					attrs = getCac(cacID);
				}
				return getBusList(attrs, puser);
			} catch (NamingException ex) {
				Logger.getLogger(RestrictedBUs.class.getName()).log(Level.SEVERE, null, ex);
				return Collections.emptyList();				
			}
		}
		
		/**
		 * Returns null when CacInfo has no entry for the id.
		 */
		protected final Attributes getCac(Integer cacID) {
			final CacInfo cacInfo = CacInfo.getInstance(cacID);
			
			if( cacInfo != null ) {
				return cacInfo.getCac();
			}
			return null;
		}
        
		/**
		 * A parent value with errors still counts as valid when no operation is started or during
		 * View, so a display keeps filtering by it. During any other operation an erroneous parent
		 * is ignored, and createRO falls back to all rows.
		 */
		private boolean isValidValue(Data d) {
			if( d.getErrorStatus() == Data.CORRECT ) {
				return true;
			}
        	AbstractOperation startedOp = doc.getStartedOperation();
			return (startedOp == null ) || "View".equals(startedOp.getName() ) ;
		}

		private SubDataSet getSDS(DataSet doc) {
            final DataSet ds = doc.ds("AUTH");
            String name = isPowerUser() ? "PUSR" : "USR";
			return (SubDataSet) ds.ds(name);
		}
		
		/**
		 * Returns the allowed unit ids in three cases. A non-zero Integer parent gives the
		 * parent's units. Otherwise every ID in originalRef is returned, and with no reference an
		 * immutable empty list. A parent stored as another Number type, such as Long, counts as no
		 * parent. Unlike createRO, this does not look at the parent's error status.
		 */
		protected final List<Number> getCacBUs() {
			Data d = doc.ds("IDE").de("PAR");
			Object o = d.getContent();
			final Integer parentId = o instanceof Integer ? (Integer) o : null;
			List<Number> rval = null;
			if( (parentId != null) && (parentId.intValue() != 0) ) {
				rval = getCacBUs(parentId, isPowerUser());
			}
			// no parent Cac
			else if( originalRef!= null ) {
				rval = new ArrayList<Number>();
				
				for (int i = 0; i < originalRef.getRowCount(); i++) {
					rval.add((Number) originalRef.get(i).getData("ID").getContent());
				}
			}
			if( rval== null ) {
				rval = Collections.emptyList();
			}
			return rval;
		}
		
		/**
		 * Returns the reference rows in order, or an immutable empty list when there is no
		 * reference.
		 */
		protected final List<DataSet> getBUs() {
			List<DataSet> rval;
			if( originalRef!= null ) {
				rval = new ArrayList<DataSet>();
				
				for (int i = 0; i < originalRef.getRowCount(); i++) {
					DataSet ds = originalRef.get(i);
					rval.add(ds);
				}
			}
			else {
				rval = Collections.emptyList();				
			}
			return rval;
		}
		
		/**
		 * Example: valid parent 12 whose units are {3, 5}, with reference rows of ID 3, 4 and 5,
		 * gives rows 3 and 5. A parent that is absent, 0 or invalid gives all three rows.
		 */
		@Override
		protected ReferenceObject createRO() {
			List<DataSet> rows = new ArrayList<DataSet>();
			Data d = doc.ds("IDE").de("PAR");
			Object o = d.getContent();
			final Integer parentId = o instanceof Integer ? (Integer) o : null;
			if( (parentId != null) && (parentId.intValue() != 0) && isValidValue(d) ) {
				
				List<Number> rbus = getCacBUs(parentId, isPowerUser());

				if( rbus == null ) {
					rbus = new ArrayList<Number>();
				}
				// Matching uses equals on the ID content, so reference IDs must have the same
				// Number type as the parent's unit ids to match.
				Set<Number> bus = new HashSet<Number>(rbus);
				// For secured references filter unwanted entries
				if( originalRef!= null ) {
					for (int i = 0; i < originalRef.getRowCount(); i++) {
						DataSet ds = originalRef.get(i);
						d = ds.getData("ID");
						if( (d!= null ) && 
								bus.contains(d.getContent()) ) {
							rows.add(ds);
						}						
					}
					
				}
			}
			// === No parent Cac
			else if( originalRef!= null ) {
				for (int i = 0; i < originalRef.getRowCount(); i++) {
					rows.add(originalRef.get(i));
				}
			}
			// Without a reference, build the entries from the document's own business units
			if( originalRef == null ) {
				// This also runs after the valid-parent branch, which adds nothing without a
				// reference. Rows are keyed 0, 1, 2 in enumeration order and carry only ID and
				// NAM, copied from each sub document.
				SubDataSet sds = getSDS(doc);
				Enumeration<SubDocument> subDocs = sds.getAllElements();
				int id = 0;
				
				while(subDocs.hasMoreElements()) {
					DataField srcField;
					DataField dstField;
					SubDocument sd = subDocs.nextElement();
					DataSet ds = new DataSet(Integer.valueOf(id++));
					srcField = sd.de( "ID" );
					dstField = ds.add("ID");
					dstField.tryToSetContent(srcField.getContent());
					
					srcField = sd.de( "NAM" );
					dstField = ds.add("NAM");
					dstField.tryToSetContent(srcField.getContent());
					
					rows.add(ds);
				}
			}
			
			return new ReferenceObject(0, rows);
		}

    }
}
