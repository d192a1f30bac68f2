/*
 * Displays a certificate chain in two read-only tabs. The General tab lists the first
 * certificate's subject, issuer, hex serial number and validity dates. The path tab lists every
 * subject from the last entry to the first, each one indented a step deeper. setCertChain rewrites
 * both tabs on each call and clears them for null or empty input.
 */
package so.kernel.client.cert.gui;

import java.awt.BorderLayout;
import java.security.cert.X509Certificate;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * Shows one certificate chain: the subject's certificate and its issuers. Subclasses add tabs in
 * addOtherTabs, called by the constructor; the NORTH slot is left free.
 */
public class CertificatePreviewPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JTextArea general = new JTextArea(10, 40);
	private final JTextArea path = new JTextArea(10, 40);

	public CertificatePreviewPanel(JDialog parent) {
		super(new BorderLayout());
		general.setEditable(false);
		path.setEditable(false);
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(CertificateWizard.lng("General"), new JScrollPane(general));
		tabs.addTab(CertificateWizard.lng("Certification path"), new JScrollPane(path));
		// Called from this constructor, so an override runs before the subclass's own field
		// initializers have.
		addOtherTabs(tabs);
		add(tabs, BorderLayout.CENTER);
	}

	/** Adds more tabs; none by default. */
	protected void addOtherTabs(JTabbedPane tabs) {
	}

	/** Shows the chain; null shows nothing. */
	public void setCertChain(X509Certificate[] chain) {
		if (chain == null || chain.length == 0) {
			general.setText("");
			path.setText("");
			return;
		}
		X509Certificate c = chain[0];
		general.setText(CertificateWizard.lng("Issued to") + ": " + c.getSubjectX500Principal().getName() + "\n"
				+ CertificateWizard.lng("Issued by") + ": " + c.getIssuerX500Principal().getName() + "\n"
				+ CertificateWizard.lng("Serial number") + ": " + c.getSerialNumber().toString(16) + "\n"
				+ CertificateWizard.lng("Valid from") + ": " + c.getNotBefore() + "\n"
				+ CertificateWizard.lng("Valid to") + ": " + c.getNotAfter());
		// Puts the caret at the start so the scroll pane shows the first line.
		general.setCaretPosition(0);
		StringBuilder sb = new StringBuilder();
		String indent = "";
		// Walks from the last entry to the first, so with three certificates the last entry prints
		// unindented and chain[0] gets four spaces.
		for (int i = chain.length; --i >= 0;) {
			sb.append(indent).append(chain[i].getSubjectX500Principal().getName()).append('\n');
			indent += "  ";
		}
		path.setText(sb.toString());
	}
}
