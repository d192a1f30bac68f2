/*
 * Lets the user pick a key store file, unlock it with a password, choose one of its entries that
 * holds a certificate, and take that entry's chain. Browse only fills the file field. Open reads
 * the file and fills the entry list, and Add is enabled only when at least one entry was found.
 * Add and Cancel both dispose the dialog and then pass one ActionEvent to every registered
 * listener; closing the window only disposes it. A given environment seeds the file field at
 * construction and receives the file on a successful Add.
 */
package so.kernel.client.cert.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

import so.i18n.IntlFormat;
import so.i18n.IntlObj;
import so.kernel.client.cert.CertWizardEnvironment;
import so.swing.KOptionPane;
import so.swing.KPasswordField;
import so.swing.KTextField;

/**
 * Adds a certificate chain from a PKCS#12 or JKS key store: the user picks the file, unlocks it
 * with its password and chooses an entry. Fires "finish" when a chain was taken (read it with
 * getCertificateChain), "cancel" otherwise; the source is the wizard.
 */
public class CertificateWizard extends JDialog {

	private static final long serialVersionUID = 1L;

	private final CertWizardEnvironment environment;
	/**
	 * Copy-on-write, so a listener can register further listeners while close iterates without a
	 * ConcurrentModificationException.
	 */
	private final List<ActionListener> listeners = new CopyOnWriteArrayList<ActionListener>();
	private final KTextField file = new KTextField();
	private final KPasswordField password = new KPasswordField();
	private final JComboBox<String> alias = new JComboBox<String>();
	private final JButton add = new JButton(lng("Add"));
	/**
	 * Holds the store opened last; finish reads the selected entry's chain from it.
	 */
	private transient KeyStore keyStore;
	private transient Certificate[] chain;

	public CertificateWizard(JFrame parent, String title, boolean modal, CertWizardEnvironment environment) {
		super(parent, title, modal);
		this.environment = environment;
		// A null environment is allowed: the field starts empty and finish skips storing the file.
		File f = environment == null ? null : environment.getSelectedKeyStoreFile();
		if (f != null)
			file.setText(f.getPath());
		file.setColumns(24);
		file.setName("keyStoreFile");
		password.setName("keyStorePassword");
		alias.setName("alias");
		add.setName("add");
		// Disabled until Open lists at least one entry, so finish never runs without an opened key
		// store.
		add.setEnabled(false);

		JButton browse = new JButton(lng("Browse..."));
		browse.addActionListener(e -> browse());
		JButton open = new JButton(lng("Open"));
		open.setName("open");
		open.addActionListener(e -> openKeyStore());
		add.addActionListener(e -> finish());
		JButton cancel = new JButton(lng("Cancel"));
		cancel.addActionListener(e -> close("cancel"));

		JPanel fields = new JPanel(new GridBagLayout());
		row(fields, 0, lng("Key store"), file, browse);
		row(fields, 1, lng("Password"), password, open);
		row(fields, 2, lng("Certificate"), alias, null);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(add);
		buttons.add(cancel);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(parent);
	}

	/**
	 * Lays one label, field and optional button across grid row y; only the field stretches, since
	 * weightx goes back to 0 before the button is added.
	 */
	private static void row(JPanel p, int y, String label, JComponent field, JComponent button) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = y;
		gbc.insets = new Insets(4, 6, 4, 6);
		gbc.anchor = GridBagConstraints.WEST;
		p.add(new JLabel(label), gbc);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		p.add(field, gbc);
		gbc.weightx = 0;
		if (button != null)
			p.add(button, gbc);
	}

	private void browse() {
		// An empty field opens the chooser in its default directory; otherwise it starts from the
		// typed path, or from its parent when that path is a file.
		JFileChooser chooser = new JFileChooser(file.getText().isEmpty() ? null : new File(file.getText()));
		chooser.setFileFilter(new FileNameExtensionFilter(lng("Key stores (p12, pfx, jks)"), "p12", "pfx", "jks"));
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			file.setText(chooser.getSelectedFile().getPath());
	}

	/** Unlocks the key store and offers its entries that hold a certificate. */
	private void openKeyStore() {
		// Clears the previous result first, so a failed Open leaves no stale entries, no key store
		// and Add disabled.
		alias.removeAllItems();
		add.setEnabled(false);
		keyStore = null;
		try {
			// This overload detects the store type from the file's content, so PKCS#12 and JKS
			// files both open; a wrong password or an unreadable file throws.
			KeyStore ks = KeyStore.getInstance(new File(file.getText()), password.getPassword());
			// Entries without a certificate, such as secret-key entries, are left out of the list.
			for (String a : Collections.list(ks.aliases()))
				if (ks.getCertificate(a) != null)
					alias.addItem(a);
			keyStore = ks;
		} catch (Exception e) {
			KOptionPane.showMessageDialog(this, lng("The key store cannot be opened: {0}", new Object[] { e.getMessage() }),
					lng("Error"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (alias.getItemCount() == 0)
			KOptionPane.showMessageDialog(this, lng("The key store holds no certificate."), lng("Error"),
					JOptionPane.ERROR_MESSAGE);
		add.setEnabled(alias.getItemCount() > 0);
	}

	private void finish() {
		String a = (String) alias.getSelectedItem();
		try {
			Certificate[] c = keyStore.getCertificateChain(a);
			// An entry with no chain, as getCertificateChain returns for trusted-certificate
			// entries, yields a one-element array holding its single certificate.
			chain = c != null ? c : new Certificate[] { keyStore.getCertificate(a) };
		} catch (Exception e) {
			// On failure the wizard stays open with chain unchanged, so the user can pick another
			// entry.
			KOptionPane.showMessageDialog(this, e.getMessage(), lng("Error"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (environment != null)
			environment.setSelectedKeyStoreFile(new File(file.getText()));
		close("finish");
	}

	private void close(String command) {
		// Disposes before notifying, so listeners react with the wizard already closed; each
		// listener is called in turn on the calling thread.
		dispose();
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
		for (ActionListener l : listeners)
			l.actionPerformed(e);
	}

	/** The chain taken, or null when none was. */
	public Certificate[] getCertificateChain() {
		return chain;
	}

	public void addActionListener(ActionListener l) {
		listeners.add(l);
	}

	public static String lng(String key) {
		return IntlObj.createMessage("Cert", key);
	}

	/** The text of the pattern, MessageFormat style, with the arguments filled in. */
	public static String lng(String pattern, Object[] args) {
		return IntlFormat.createMessage("Cert", pattern, args);
	}
}
