package so.provider.mailgroups.client;

import so.kernel.core.KernelEventConstants;
import so.kernel.client.ClientDocument;
import so.provider.mailgroups.D_MailLists;

public class DC_MailLists extends ClientDocument {
	protected void initRules(D_MailLists doc) 
	{
		// Registers the commit handler for the end of each operation, as the mail groups document
		// does.
		doc.addRule(new R_Commit(), KernelEventConstants.OPERATION_DONE);
	}

}
