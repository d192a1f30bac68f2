/*
 * Server error handler that gives one case its own dialog: when exactly one error arrives and its
 * message starts with "Mail", that message is shown under the localized "Non valid users." title.
 * A null list, several errors, or any other message go to the inherited handling.
 */
package so.provider.mailgroups.client;

import java.util.List;

import javax.swing.JOptionPane;

import so.kernel.client.DesktopMain;
import so.kernel.client.ServerErrorMessenger;
import so.kernel.core.events.ServerEvent;
import so.kernel.core.exceptions.ServerRuleException;
import so.swing.KOptionPane;

public class MailsErrorMessengerImpl extends ServerErrorMessenger {

	@Override
	protected void setUnknownServerErrors(ServerRuleException sre) {
		List<ServerEvent.ErrorItem> errors = sre.getErrors();
		// A list holding two mail errors also falls through to super, so the special dialog
		// appears only for a single error.
		if (errors != null && errors.size() == 1) {
			ServerEvent.ErrorItem error = errors.get(0);
			if (error.getErrorMsg().startsWith("Mail")) {
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), new Object[] { error.getErrorMsg() }, lng("Non valid users."), JOptionPane.ERROR_MESSAGE);
			} else {
				super.setUnknownServerErrors(sre);
			}
		} else {
			super.setUnknownServerErrors(sre);
		}
	}

}
