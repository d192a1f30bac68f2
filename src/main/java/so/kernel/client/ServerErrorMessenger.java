package so.kernel.client;

import java.util.ArrayList;
import java.util.List;


import so.i18n.IntlObj;
import so.kernel.core.events.ServerEvent;
import so.kernel.core.exceptions.ServerRuleException;

/**
 * The default error messenger: shows the server's messages in a dialog. Subclasses handle
 * errors they know in setUnknownServerErrors, and hand the others to it.
 */
public class ServerErrorMessenger implements ErrorMessenger {

	@Override
	public void showErrors(ServerRuleException sre) {
		setUnknownServerErrors(sre);
	}

	/** Shows every message of the exception in one error dialog. */
	protected void setUnknownServerErrors(ServerRuleException sre) {
		List<Object> lines = new ArrayList<Object>();
		// The exception may carry no error list.
		if (sre.getErrors() != null)
			for (ServerEvent.ErrorItem item : sre.getErrors())
				lines.add(item.getErrorMsg());
		// Without error items, the exception's message is shown, so the dialog never opens without
		// lines.
		if (lines.isEmpty())
			lines.add(sre.getMessage());
		KVisualDocument.showErrorWindow(DesktopMain.sharedInstance(), lines.toArray(), lng("Server error"));
	}

	public static String lng(String key) {
		// Looks the key up among the "Kernel" messages.
		return IntlObj.createMessage("Kernel", key);
	}
}
