package so.provider.usr.client;

import so.kernel.client.KVisualDocument;
import so.provider.usr.D_Usr;

/**
 * The window of a user account: the forms USR (identification), SEC (security) and FCT
 * (employment).
 */
public class VD_Usr extends KVisualDocument {

	private static final long serialVersionUID = 1L;

	/** The column of CTY_TAB the country combo box shows and stores. */
	public static final String CTY_LOOKUP = "NAM";

	public VD_Usr() {
		setTitle(D_Usr.lng("User account"));
	}

	@Override
	protected void initializeForms() {
		// the binder "so.admin My Profile" opens the signed-in user's own document on their preferences
		if ("so.admin My Profile".equals(getDocument().getTransaction().getBinderName())) {
			// My Profile shows only the preferences form, never the account's USR, SEC and FCT
			// forms.
			setTitle(D_Usr.lng("My Profile"));
			addForm(new VF_Profile(getDocument()));
			return;
		}
		// The SEC form gets two pages, the security page then the fingerprint page, each made when
		// the form's pages are initialized.
		addForm(new VF_Usr(ClientUserDecorator.Form.USR, VP_Usr::new));
		addForm(new VF_Usr(ClientUserDecorator.Form.SEC, VP_Sec::new, VP_Fingerprint::new));
		addForm(new VF_Usr(ClientUserDecorator.Form.FCT, VP_Fct::new));
	}
}
