/*
 * Form named with the localized mail lists label, whose only page is the mail lists page.
 */
package so.provider.mailgroups.client;

import so.kernel.client.VisualForm;
import so.provider.mailgroups.D_MailLists;

public class VF_MailLists extends VisualForm {

	public VF_MailLists() {
		this.setName(D_MailLists.lng("Mail Lists"));
	}

	protected void initializePages() {
		VP_MailLists vpMail = new VP_MailLists();
		addPage(vpMail);
	}

}
