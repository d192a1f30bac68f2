package so.provider.mailgroups.client;

import so.kernel.client.ClientDocument;
import so.provider.mailgroups.D_MailGroups;

public class DC_MailGroups extends ClientDocument {
	protected void initRules(D_MailGroups doc) 
	{
		// Registers the commit handler with priority 82.
		doc.addRule(new R_Commit(), 82);
	}

}
