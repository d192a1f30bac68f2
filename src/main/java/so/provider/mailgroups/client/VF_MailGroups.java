/*
 * Form named with the localized mail groups label, whose only page is the mail groups page.
 */
package so.provider.mailgroups.client;

import so.kernel.client.VisualForm;
import so.provider.mailgroups.D_MailGroups;

public class VF_MailGroups extends VisualForm {
	public VF_MailGroups() 
	{
		this.setName(D_MailGroups.lng("Mail Groups"));
	}
		
	protected void initializePages() 
	{
		VP_MailGroups vpMail = new VP_MailGroups();
		addPage(vpMail);
	}
}
