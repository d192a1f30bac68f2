/*
 * Builds the customer-account edit page and validates the account's parent code. The page is a
 * form of labels and controls at fixed positions, bound by facets to the IDE and CTT data sets of
 * the account document. initRules installs a data-verify rule on the parent code. Through the
 * attached finder it also adds a filter rule each time the finder is prepared. Both rules use the
 * static check helper and a restricted flag taken from the started operation. In restricted mode
 * they also limit the parent to accounts in the current user's account tree, with a few exceptions
 * in the data-verify rule.
 */
package so.provider.cac.client;

import java.util.Iterator;
import java.util.Set;

import so.kernel.client.KVisualDocument;
import so.kernel.core.AttachedFinderInfo;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.RuleInterface;
import so.kernel.core.client.facets.LimitedDocument;
import so.kernel.core.events.FinderEvent;
import so.kernel.core.events.PrepareAttachedFinderEvent;
import so.provider.cac.AbstractCacRule;
import so.provider.cac.CacInfo;
import so.provider.cac.D_Cac;
import so.provider.usr.UsrInfo;
import so.swing.KComboBox;
import so.swing.KPopupBox;
import so.swing.KTextAreaScroll;
import so.swing.KTextField;
import so.util.StringUtil;

public class VP_Cac extends AbstractCacVisualPage {
    // PANEL Account Definition
    private final transient KTextField	fldAccount	= new KTextField();
    private final transient KTextField	fldHolder	= new KTextField();
    private final transient KPopupBox	fldStart	= new KPopupBox();
    /**
     * Unlike the other account fields, this one is bound to the temporary TMP/PAR/COD code, which
     * is the value the parent rules verify.
     */
    private final transient KTextField	fldParent	= new KTextField();
    // PANEL contact person (livraison)
    private final transient KTextField	fldName	= new KTextField();
    private final transient KTextAreaScroll ftxAdd	= new KTextAreaScroll();
    private final transient KTextField	fldZip	= new KTextField();
    private final transient KTextField	fldCity	= new KTextField();
    private final transient KComboBox	fcxCtyNam= new KComboBox();
    private final transient KTextField	fldTel	= new KTextField();
    private final transient KTextField	fldGsm	= new KTextField();
    private final transient KTextField	fldFax	= new KTextField();
    private final transient KTextField	fldEmail	= new KTextField();
    
    public VP_Cac() {
        initVisualControlsI18n();
    }
    /**
     * Each label sits at x 12 with width 136, and its control sits on the same y at x 152, so a
     * new row needs matching y values in both blocks. The address area is 72 px high, from y 222
     * up to the ZIP row at 302.
     */
    public void initVisualControls() {
        addTitleStripe( 0, 4, 500, 24, D_Cac.lng("Customer account"));
        add( 12, 40, 136, 20, D_Cac.lng("Reference" ) );
        add( 12, 68, 136, 20, D_Cac.lng("Account holder" ) );
        add( 12, 94, 136, 20, D_Cac.lng("Contract started on" ) );
        add( 12, 120, 136, 20, D_Cac.lng("Parent account" ) );

        addTitleStripe( 0, 154, 500, 24, D_Cac.lng("Customer contact") );
        // PANEL CONTACT PERSON (livraison)
        add( 12, 190, 136, 20, D_Cac.lng("Name" ) );
        add( 12, 222, 136, 20, D_Cac.lng("Address" ) );
        add( 12, 302, 136, 20, D_Cac.lng("ZIP code, city" ) );
        add( 12, 334, 136, 20, D_Cac.lng("Country" ) );
        add( 12, 366, 136, 20, D_Cac.lng("Phone#" ) );
        add( 12, 394, 136, 20, D_Cac.lng("Cell phone#" ) );
        add( 12, 422, 136, 20, D_Cac.lng("Fax" ) );
        add( 12, 450, 136, 20, D_Cac.lng("E-mail" ) );

        add( 152,	40, 144, 20, fldAccount, D_Cac.lng("Account reference") );
        add( 152,	68, 312, 20, fldHolder,	D_Cac.lng("Account holder") );
        add( 152,	94, 140, 20, fldStart, D_Cac.lng("Contract starting date") );
        add( 152,	120, 312, 20, fldParent, D_Cac.lng("Parent account") );
        add( 152, 190, 312, 20, fldName, D_Cac.lng("Contact person, name") );
        add( 152, 222, 312,	72, ftxAdd, D_Cac.lng("Contact person, address") );
        add( 152, 302, 60, 20, fldZip, D_Cac.lng("ZIP code") );
    	// ZIP and city share one row: ZIP spans x 152 to 212, and city starts at 220 and runs to
    	// 464, the same right edge as the wide fields.
    	add( 220, 302, 244, 20, fldCity, D_Cac.lng("City") );
    	add( 152, 334, 312, 20, fcxCtyNam, D_Cac.lng("Country name") );
        add( 152, 366, 148, 20, fldTel, D_Cac.lng("Telephone number of contact person") );        
        add( 152, 394, 148, 20, fldGsm, D_Cac.lng("Portable telephone number of contact person") );        
        add( 152, 422, 148, 20, fldFax, D_Cac.lng("Fax number of contact person") );
        add( 152, 450, 312, 20, fldEmail, D_Cac.lng("Internet address of contact person") );    
    }
	public void initFacets() {
	    D_Cac cac = (D_Cac) getDocument();
	    VD_Cac vd = (VD_Cac) getVisualDocument();

	    // The account definition fields read from IDE and the contact fields from CTT; the country
	    // name is one level deeper, in CTT/CTY.
	    DataSet ide = ds("IDE");
	    DataSet ctt = ds("CTT");
	    
	    addFacet( fldAccount, ide.de("COD"), KVisualDocument.fmt_UN17());
	    addFacet( fldHolder, ide.de("NAM"), new LimitedDocument(35, 11));

	    addFacet( fldStart, ide.de("DTE"), KVisualDocument.fmt_DATE());
	    addFacet( fldParent, ds("TMP").ds("PAR").de("COD"),KVisualDocument.fmt_UN17());

	    addFacet( fldName, ctt.de("NAM"), new LimitedDocument(35, 11) );
	    addFacet( ftxAdd, ctt.de("ADD"));
	    addFacet( fldZip, ctt.de("ZIP"), KVisualDocument.fmt_UN17());	    
	    addFacet( fldCity, ctt.de("CIT"), KVisualDocument.fmt_AN35());
    	DataSet cty = ctt.ds("CTY");
	    // The country combo takes its choices from the document's CTY_TAB reference and is given
	    // the visual document's CTY_NAM_lookup as well.
	    addFacet( fcxCtyNam, cty.de("NAM"), cac.ref("CTY_TAB"), vd.CTY_NAM_lookup );
	    addFacet( fldTel, ctt.de("TEL"), KVisualDocument.fmt_PHONE());	  
	    addFacet( fldGsm, ctt.de("GSM"), KVisualDocument.fmt_PHONE());
	    addFacet( fldFax, ctt.de("FAX"), KVisualDocument.fmt_PHONE());
	    addFacet( fldEmail, ctt.de("NET"), KVisualDocument.fmt_EMAIL());
	}
	
	@Override
	public void initRules() {
		D_Cac doc = (D_Cac) getDocument();

		// restricted is true only for a New or Retrieve operation that RoleOpManager.accessedRole
		// accepts, as decided in VP_CacBUs.isRestrictedOp; a null operation gives false.
		boolean restricted = VP_CacBUs.isRestrictedOp(doc.getStartedOperation());

		DataField df = doc.ds("TMP").ds("PAR").de("COD");
		
		// The flag passed here is computed by the same call as restricted above, so both rules see
		// the same mode.
		df.addRule( new ParentDVCheckRule(VP_CacBUs.isRestrictedOp(doc.getStartedOperation())), KernelEventConstants.DATA_VERIFY);
				
		// The finder filter is not attached here: it is added on each prepare-attached-finder
		// event, so the instance id it filters on is read when the finder is prepared rather than
		// now.
		AttachedFinderInfo afi = df.getAttachedFinder();
		afi.addRule(new InitAttachedFinderRule(restricted), KernelEventConstants.PREPARE_ATTACHED_FINDER);
	}
	
	@Override
	protected boolean isBackgroundPaneUsed() {
		return true;
	}
    
    /**
     * Returns false when code equals one of the codes in cacId's account tree, so callers can
     * reject it as a parent or hide it. Returns true when CacInfo knows no such account or the
     * tree has no codes. Example: tree codes {A, A1, A2} with code A1 gives false, and code B
     * gives true. code must not be null, since equals is called on it.
     */
    private static boolean check(Number cacId, String code) {
    	CacInfo cacInfo = CacInfo.getInstance(cacId);
    	if( cacInfo == null ) {
    		return true;
    	}
	    final Set<String> codes = cacInfo.getTreeCacsCode();
    	if( codes != null ) {
			final Iterator<String> it = codes.iterator();
			while( it.hasNext() ) {
				if( code.equals( it.next() ) ) {
					return false;
				}
			}
    	}
    	return true;
    }
    
	/**
	 * Reacts only to PrepareAttachedFinderEvent and ignores all other events.
	 */
	private static class InitAttachedFinderRule implements RuleInterface {
		private final boolean restricted;
		InitAttachedFinderRule(boolean restricted) {
			this.restricted = restricted;
		}

		public void execute(KernelEvent event) {
			if( event instanceof PrepareAttachedFinderEvent) {
				PrepareAttachedFinderEvent pafe = (PrepareAttachedFinderEvent) event;

	    	    // If instanceId holds no Number, RestrictCacFinderRule keeps its cacId null and
	    	    // skips the tree check.
	    	    DataField cacIDField = pafe.getDocument().ds("keys").de("instanceId");
	    	    pafe.getFinderInfo().addRule(
	    	    		new RestrictCacFinderRule(cacIDField.getContent(), restricted));
			}            		
		}
	}
    
    /**
     * Checks the parent code in three steps: an empty code first, then the edited account's own
     * tree, then, only when restricted, the current user's tree.
     */
    private static class ParentDVCheckRule extends Rule {
    	private final boolean restricted;

		ParentDVCheckRule(boolean restricted) {
			this.restricted = restricted;
		}
    	
    	/**
    	 * Returns true only when the edited account is the user's own account and that user has no
    	 * parent account. This is the one case where a restricted user may leave the parent empty.
    	 * Example: user CAC 7 with no parent and instanceId 7 gives true; instanceId 8, or a user
    	 * who has a parent, gives false.
    	 */
    	private boolean checkEmpty(DataField src ) {
        	Document doc = src.getDocument();
        	DataField df = doc.de("instanceId");
        	Object o = df.getContent();
        	if( !(o instanceof Number) ) {
    			return false;
    		}

        	Number myCacId = UsrInfo.getInstance().getCacId();
        	if( myCacId == null ) {
        		return false;
        	}

        	// Ids are compared with intValue, so an Integer and a Long of equal value match.
        	if( myCacId.intValue() == ((Number)o).intValue() ) {
        		return UsrInfo.getInstance().getCacParentId() == null;
        	}
        	
        	return false;
    	}
    	
		protected void apply(KernelEvent event) {
        	DataField src = event.getDataField();
        	
					
        	// An empty code means root level. It is always accepted when not restricted; when
        	// restricted, checkEmpty must pass.
        	String code = src.getContentString();
    		if( StringUtil.isEmptyString( code ) ) {
    			if( restricted && !checkEmpty(src) ) {
    				setError(src, D_Cac.lng("You cannot create/move the customer account to root level."));
    			}
    			return;
    		}

        	// skip itself check
        	Document doc = src.getDocument();
        	DataField df = doc.de("instanceId");
        	Object o = df.getContent();
        	// An error here does not return, so the restricted checks below still run and may set
        	// another error on the same field.
        	if( o instanceof Number && !check((Number)o, code) ) {
        		setError(src, D_Cac.lng("Cannot set the same customer account or its children CACs as parent."));
        	}
        	
    		if( !restricted ) {
    			return;
    		}
    		
    		// A code from the user's own tree is accepted at once, before the user's CAC id is
    		// needed.
    		Set<String> codes = UsrInfo.getInstance().getTreeCacsCode();
    		if( codes.isEmpty() ) {
    			setError(src, D_Cac.lng("Fatal error: Missing CAC(s) for this user.") );
    			return;
    		}

    		if( codes.contains(code )) {
    			return;
    		}
    		
        	// The condition below groups as o == null || (not the user's own account && not the
        	// parent code). An account without an id always fails, and the user's own account
        	// passes with any code. Example: user CAC 7 with parent code P, editing account 9:
        	// code P passes, code Q fails.
        	Number myCacId = UsrInfo.getInstance().getCacId();
        	if( myCacId == null ) {
    			setError(src, D_Cac.lng("Fatal error: Missing CAC for this user.") );
    			return;
        	}

        	// Another CAC may only take the user's parent CAC as its parent
        	if( o == null || myCacId.intValue() != ((Number)o).intValue()
        			&& !code.equals(UsrInfo.getInstance().getCacParentCode()) ) {
				setError(src, D_Cac.lng("You cannot use this customer account because it belongs to another branch of customer accounts.") );
        	}
		}

    }
   
    /**
     * Filters each finder row by its IDE/COD code. Rows in the edited account's tree are hidden,
     * and in restricted mode rows outside the user's tree are hidden as well.
     */
    private static class RestrictCacFinderRule extends AbstractCacRule {

    	private final Number cacId;
    	private final boolean restricted;

    	RestrictCacFinderRule(Object instanceId, boolean restricted) {
    		this.restricted = restricted;
    		// Any instance id that is not a Number, null included, leaves cacId null.
    		if( instanceId instanceof Number) {
    			cacId = (Number) instanceId;
    		}
    		else {
    			cacId = null;
    		}
    	}
    	
		@Override
		public void apply(KernelEvent event) {
			if( event instanceof FinderEvent) {
				FinderEvent fe = (FinderEvent) event;
				boolean bShow = true;

				if( cacId != null ) {
				    // skip reference to that's own CAC
					DataSet doc= fe.getDocument();
					DataField df = doc.ds("IDE").de("COD");
					String codeFE = df.getContentString();
    				bShow = check(cacId, codeFE);
				}

				// The restriction is tested only on rows that passed the tree check.
				if( bShow && restricted ) {
            		bShow = checkRestricted(fe);
            	}

				fe.show( bShow );
			}
		}

        /**
         * Keeps a row only if its code is in the current user's tree codes.
         */
        private boolean checkRestricted(FinderEvent fe) {
			// Check if it is a branch CAC
    		DataSet doc= fe.getDocument();
    		DataField df = doc.ds("IDE").de("COD");
    		String code = df.getContentString();

    		Set<String> codes = UsrInfo.getInstance().getTreeCacsCode();
			return codes.contains(code);
		}
    }
}
