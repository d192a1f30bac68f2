package so.provider.cac.client;

import so.kernel.client.KVisualDocument;
import so.kernel.client.KVisualPage;
import so.kernel.client.VisualForm;
import so.provider.cac.D_Cac;

/**
 * The customer account's window: the account, its finances, its business units and its password
 * policy, one form each.
 */
public class VD_Cac extends KVisualDocument {

	private static final long serialVersionUID = 1L;

	/** The column of CTY_TAB the country combos offer and store. */
	final String CTY_NAM_lookup = "NAM";

	public VD_Cac() {
		setTitle(D_Cac.lng("Customer account"));
	}

	@Override
	protected void initializeForms() {
		// Four forms, in this order. The account and finance forms have two pages each, named
		// here; business units and security have one page each, passed without a name.
		addForm(form(D_Cac.lng("Customer account"), page(new VP_Cac(), D_Cac.lng("Definition")),
				page(new VP_CacAdd(), D_Cac.lng("Comments"))));
		addForm(form(D_Cac.lng("Finance"), page(new VP_Fin(), D_Cac.lng("Billing and payment")),
				page(new VP_FinAdd(), D_Cac.lng("Invoicing"))));
		addForm(form(D_Cac.lng("Business units"), new VP_CacBUs()));
		addForm(form(D_Cac.lng("Security"), new VP_Security()));
	}

	/**
	 * Names the page and returns it, so it can be built inline in a form() call.
	 */
	private static KVisualPage page(KVisualPage page, String name) {
		page.setName(name);
		return page;
	}

	private static VisualForm form(String name, final KVisualPage... pages) {
		// The pages are made once by the caller; initializePages adds those same instances, in the
		// order given.
		VisualForm form = new VisualForm() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void initializePages() {
				for (KVisualPage p : pages)
					addPage(p);
			}
		};
		form.setName(name);
		return form;
	}
}
