/*
 * Rule run when an operation is done: it shows an information dialog saying the operation was
 * committed, and then fires a close event on the same document.
 */
package so.provider.mailgroups.client;

import javax.swing.JOptionPane;

import so.kernel.client.DesktopMain;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.OperationDoneEvent;
import so.provider.mailgroups.D_MailLists;
import so.swing.KOptionPane;

public class R_Commit extends Rule{
	public void apply(KernelEvent event) {
		// The cast works only for OPERATION_DONE events, which is the event both mail client
		// documents register this rule for.
		OperationDoneEvent ev = (OperationDoneEvent)event;
		
		KOptionPane.showMessageDialog(
				DesktopMain.sharedInstance(),
				D_MailLists.lng("Operation commited."),
				D_MailLists.lng("Information"),
				JOptionPane.INFORMATION_MESSAGE,
				null);

		// The close event is fired only after the dialog call returns.
		ev.getDocument().fire(new DoCloseEvent(ev.getDocument()));
	}
}
