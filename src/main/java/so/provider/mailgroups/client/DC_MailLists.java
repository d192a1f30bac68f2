package so.provider.mailgroups.client;

import so.kernel.client.ClientDocument;
import so.provider.mailgroups.D_MailLists;

public class DC_MailLists extends ClientDocument {
	protected void initRules(D_MailLists doc) 
	{
		// Registers the commit handler with priority 82, the same value the mail groups document
		// uses.
		doc.addRule(new R_Commit(), 82);
	}

}
