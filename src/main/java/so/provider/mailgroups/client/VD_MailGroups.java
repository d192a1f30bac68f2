/*
 * Visual document for mail groups: it sets a localized title, adds one form that holds the groups
 * page, and supplies the mail-specific error messenger.
 */
package so.provider.mailgroups.client;

import java.awt.Dimension;

import so.kernel.client.ErrorMessenger;
import so.kernel.client.KVisualDocument;
import so.provider.mailgroups.D_MailGroups;

public class VD_MailGroups extends KVisualDocument {

	public VD_MailGroups() {
		setTitle(D_MailGroups.lng("Mail Groups"));
	}

	protected void initializeForms() {
		VF_MailGroups vfMailGroups = new VF_MailGroups();
		addForm(vfMailGroups);

		// The minimum size is the preferred size after the form is added, plus 10 pixels each way;
		// for example, 400x300 becomes 410x310.
		setMinimumSize(new Dimension(this.getPreferredSize().width + 10, this.getPreferredSize().height + 10));
	}

	public static ErrorMessenger getErrorMessenger() {
		return new MailsErrorMessengerImpl();
	}

}
