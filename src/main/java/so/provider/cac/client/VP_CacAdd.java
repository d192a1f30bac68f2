/*
 * Shows a comments page: one large text area under a title stripe, bound to the document's FRE
 * field, with no rules of its own.
 */
package so.provider.cac.client;

import so.provider.cac.D_Cac;
import so.swing.KTextAreaScroll;

public class VP_CacAdd extends AbstractCacVisualPage {
    // PANEL FREE COMMENT
    private final transient KTextAreaScroll 	ftxComment	= new KTextAreaScroll();
    
    public VP_CacAdd() {
        initVisualControlsI18n();
    }
    public void initVisualControls() {
        addTitleStripe( 0, 4, 500, 24, D_Cac.lng("Comments") );

        // PANEL FREE COMMENT
        add( 20,	44, 400, 388, ftxComment, D_Cac.lng("Comments")) ;
   
    }
	@Override
	public void initFacets() {
	    addFacet( ftxComment, de("FRE"));
	}

    @Override
	public void initRules() {        
    }

    @Override
	protected boolean isBackgroundPaneUsed() {
    	return true;
    }
}
