/*
 * Visual document for mail lists: it sets a localized title, adds one form that holds the lists
 * page, and supplies the mail-specific error messenger.
 */
package so.provider.mailgroups.client;

import java.awt.Dimension;

import so.kernel.client.ErrorMessenger;
import so.kernel.client.KVisualDocument;
import so.provider.mailgroups.D_MailLists;

public class VD_MailLists extends KVisualDocument {

	public VD_MailLists() 
	{
		setTitle(D_MailLists.lng("Mail Lists"));
	}

	protected void initializeForms() 
	{
		VF_MailLists vfMailLists = new VF_MailLists();
		addForm(vfMailLists);
		
		// The minimum size is the preferred size after the form is added, plus 10 pixels each way;
		// for example, 400x300 becomes 410x310.
		setMinimumSize(new Dimension(this.getPreferredSize().width + 10, this.getPreferredSize().height + 10));
	}
	
	public static ErrorMessenger getErrorMessenger() {		
		return new MailsErrorMessengerImpl();
	}

}
