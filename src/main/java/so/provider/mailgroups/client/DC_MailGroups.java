package so.provider.mailgroups.client;

import so.kernel.core.KernelEventConstants;
import so.kernel.client.ClientDocument;
import so.provider.mailgroups.D_MailGroups;

public class DC_MailGroups extends ClientDocument {
	protected void initRules(D_MailGroups doc) 
	{
		// Registers the commit handler for the end of each operation.
		doc.addRule(new R_Commit(), KernelEventConstants.OPERATION_DONE);
	}

}
