/*
 * Drives the security page of the user "branch" through its Swing controls against an in-process
 * server, after setUp has committed a password policy for that user's account. Controls that open
 * modal dialogs are clicked through invokeAndWait, so the test thread waits while a Swing timer
 * polls every 100 ms. The timer closes each message box into messages and hands any other dialog
 * to the action at the head of the steps queue, so a step must be queued before the click that
 * shows its dialog. Each call to open starts a new Retrieve window, so values are read back after
 * commit by opening again or from the server's stored documents.
 */
package so.provider.usr.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static so.kernel.client.Components.all;
import static so.kernel.client.Components.first;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import so.kernel.client.ClientBinder;
import so.kernel.client.KVisualDocument;
import so.kernel.client.VisualBinderManager;
import so.kernel.client.cert.gui.CertificateWizard;
import so.kernel.client.cert.gui.ManageCertificatesDialog;
import so.kernel.core.BinderShortcut;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.OperationClass;
import so.kernel.core.notary.CertPaths;
import so.provider.cac.D_Cac;
import so.provider.usr.D_Usr;
import so.provider.usr.client.ClientUserDecorator.SecPage;
import so.server.InProcessServer;
import so.server.SignIn;
import so.util.SerializeUtilities;

/**
 * The user's authentication page VP_Sec, on the user "branch" opened under "Retrieve": password
 * policy and history, images, voice pattern and certificates.
 */
public class SecTest {

	/**
	 * A fresh folder per test holds the generated image, sound and key store files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Bounds each test, since a dialog that no step or message check closes would leave a click's
	 * invokeAndWait waiting.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	private InProcessServer server;
	/**
	 * Text of each message box the driver closed, in order; an Object[] message is joined by
	 * Arrays.toString, so a single error reads "[The password must ...]".
	 */
	private final List<String> messages = new ArrayList<String>();
	/** Steps run, in order, each on the next window holding a component of its type. */
	private final Deque<Object[]> steps = new ArrayDeque<Object[]>();
	/**
	 * Polls the windows on the event dispatch thread; started in setUp and stopped in tearDown.
	 */
	private Timer driver;

	@Before
	public void setUp() throws Exception {
		// Each test starts a new signed-in in-process server and hands it to ClientBinder before
		// any window is opened.
		server = SignIn.signIn(new InProcessServer());
		ClientBinder.setServer(server);
		// the password policy of BRANCHA, the account of "branch"
		Document cac = server.startOperation(D_Cac.class.getName(), "Retrieve", keys(2));
		DataSet sec = cac.ds("SEC");
		// Limits of 8 and 12, against which the first test refuses "Ab1" (3 characters) and
		// "Abcdefgh12345" (13).
		sec.de("PMIN").tryToSetContent(8);
		sec.de("PMAX").tryToSetContent(12);
		for (String flag : new String[] { "CDT", "CLC", "CUC", "DWH" })
			sec.de(flag).tryToSetContent(Boolean.TRUE);
		// OPC 2 is the count the history check relies on: a password among the last two committed
		// is refused.
		sec.de("OPC").tryToSetContent(2);
		// Committed before any page opens, so the user's page is checked against this policy.
		server.commit(cac);
		// message boxes are noted and closed; other dialogs are handed to the steps
		driver = new Timer(100, e -> {
			for (Window w : Window.getWindows()) {
				// Only showing dialogs are looked at, because getWindows also returns windows that
				// were disposed or hidden.
				if (!w.isShowing() || !(w instanceof JDialog))
					continue;
				// find also looks below the dialog, where the option pane is a child component.
				JOptionPane pane = find(w, JOptionPane.class);
				if (pane != null) {
					Object m = pane.getMessage();
					messages.add(m instanceof Object[] ? Arrays.toString((Object[]) m) : String.valueOf(m));
					// Disposing ends the modal call that showed the box, so the blocked commit or
					// click goes on.
					w.dispose();
				} else if (!steps.isEmpty() && w.getName() != "done" && find(w, (Class<?>) steps.peek()[0]) != null) {
					// Marking the window keeps later ticks from handing the same dialog to the
					// next step while it is still showing.
					w.setName("done");
					@SuppressWarnings("unchecked")
					Consumer<Window> step = (Consumer<Window>) steps.poll()[1];
					// later, so that a modal dialog the step opens does not hold this timer
					SwingUtilities.invokeLater(() -> step.accept(w));
				}
			}
		});
		driver.start();
	}

	@After
	public void tearDown() {
		// Stops polling, then disposes any certificate dialog a failed step left showing.
		driver.stop();
		for (Window w : Window.getWindows())
			if (w instanceof ManageCertificatesDialog || w instanceof CertificateWizard)
				w.dispose();
	}

	/**
	 * The driver only looks at the head of the queue, so a dialog that does not hold the head's
	 * type is handed to no step.
	 */
	private void step(Class<?> type, Consumer<Window> action) {
		steps.add(new Object[] { type, action });
	}

	/**
	 * Key set for startOperation and Retrieve: a single ID field.
	 */
	private static DataSet keys(int id) {
		DataSet keys = new DataSet("keys");
		keys.addData(new DataField("ID", id));
		return keys;
	}

	/** The page of the user "branch", opened under Retrieve. */
	private VP_Sec open() throws Exception {
		// Stays 0 if no listed user has the login "branch".
		int id = 0;
		for (DataSet row : server.find(D_Usr.class.getName()))
			if ("branch".equals(row.ds("IDE").de("NAM").getContent()))
				id = row.de("ID").getInt();
		// The shortcut of the Users entry, opened in Retrieve mode on that id; each call opens a
		// new visual document.
		BinderShortcut sc = new BinderShortcut(0, 0, false, "Users", "so.admin Users", "Retrieve");
		KVisualDocument vd = (KVisualDocument) VisualBinderManager.startUserTransactionVisualBinder(sc,
				new OperationClass("Retrieve", keys(id)));
		return find(vd, VP_Sec.class);
	}

	/** c itself if it is of the type, else the first component of the type below it. */
	private static <T> T find(Container c, Class<T> type) {
		// Checking the container itself matters when it is the type sought, as in the certificate
		// steps, where the window handed over is the dialog itself.
		return type.isInstance(c) ? type.cast(c) : first(c, type);
	}

	/**
	 * First component of the type whose getName equals name, or null; the certificate dialogs are
	 * driven through these names.
	 */
	private static <T extends Component> T named(Container c, Class<T> type, String name) {
		for (T t : all(c, type))
			if (name.equals(t.getName()))
				return t;
		return null;
	}

	/**
	 * First button of any kind whose text equals text exactly, or null.
	 */
	private static AbstractButton button(Container c, String text) {
		for (AbstractButton b : all(c, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		return null;
	}

	/**
	 * Only for the test thread: invokeAndWait throws an Error when called on the event dispatch
	 * thread, where the steps run.
	 */
	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * When the button opens a modal dialog, this returns only after the driver's step or message
	 * check has closed it.
	 */
	private static void click(VP_Sec page, SecPage control) throws Exception {
		onEdt(() -> ((AbstractButton) page.getVisualComponent(control)).doClick());
	}

	/** Picks the file in the next file chooser. */
	private void choose(File file) {
		// approveSelection closes the chooser with the file as if the user had picked it.
		step(JFileChooser.class, w -> {
			JFileChooser chooser = find(w, JFileChooser.class);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/**
	 * Both fields get the same text so the confirmation matches; the array carries commit's result
	 * out of the lambda, and a refused commit leaves its message box in messages.
	 */
	private boolean setPasswordAndCommit(VP_Sec page, String password) throws Exception {
		final boolean[] ok = new boolean[1];
		onEdt(() -> {
			((JTextComponent) page.getVisualComponent(SecPage.FLD_PASSWORD)).setText(password);
			((JTextComponent) page.getVisualComponent(SecPage.FLD_PASSWORD_CONFIRM)).setText(password);
			ok[0] = page.getVisualDocument().commit();
		});
		return ok[0];
	}

	/**
	 * Reads the server's stored copy rather than a window, so it shows what commit kept; fails if
	 * no stored user has the login "branch".
	 */
	private Document stored() {
		for (Document d : server.getStoredDocuments(D_Usr.class.getName()))
			if ("branch".equals(d.getData("IDE.NAM").getContent()))
				return d;
		throw new AssertionError("no user branch");
	}

	@Test
	public void thePasswordFollowsTheAccountPolicyAndIsNotReused() throws Exception {
		VP_Sec page = open();
		// The model field behind the password box; its error message follows each change of the
		// box's text.
		DataField psw = page.getKDocument().ds("ATH").de("PSW");
		// Each pair is a password and the error expected for it under setUp's policy.
		String[][] refused = { { "Ab1", "The password must have at least 8 characters." },
				{ "Abcdefgh12345", "The password must have at most 12 characters." },
				{ "Abcdefghij", "The password must contain a digit." },
				{ "ABCDEFGH1", "The password must contain a lower case letter." },
				{ "Password12", "The password must not contain the dictionary word \"password\"." } };
		for (String[] r : refused) {
			onEdt(() -> ((JTextComponent) page.getVisualComponent(SecPage.FLD_PASSWORD)).setText(r[0]));
			// The password is the assertion's message, naming the case that failed.
			assertEquals(r[0], r[1], psw.getErrorMessage());
		}
		// A commit with an error fails, and its message box is the first one noted.
		assertFalse(setPasswordAndCommit(page, "Ab1"));
		assertEquals("[The password must have at least 8 characters.]", messages.get(0));

		assertTrue(setPasswordAndCommit(page, "Xyz12345q"));
		assertNull(psw.getErrorMessage());
		// the sent password is emptied: the same window commits again without sending it anew
		assertNull(psw.getContent());
		onEdt(() -> assertTrue(page.getVisualDocument().commit()));
		assertNull("only the hash is kept", stored().getData("ATH.PSW").getContent());

		// the last two passwords (OPC 2) cannot be taken again
		assertTrue(setPasswordAndCommit(open(), "Mno98765k"));
		// After Mno98765k the last two are Xyz12345q and Mno98765k; clearing makes the refusal
		// below messages.get(0).
		messages.clear();
		// Xyz12345q is still one of the last two, so it is refused.
		assertFalse(setPasswordAndCommit(open(), "Xyz12345q"));
		assertTrue(messages.get(0), messages.get(0).contains("was one of the last 2 passwords"));
		// A password not in the history is accepted.
		assertTrue(setPasswordAndCommit(open(), "Rst24680w"));
	}

	@Test
	public void imagesAreChosenFittedStoredAndCleared() throws Exception {
		File png = tmp.newFile("photo.png");
		// A 300 by 150 image, a 2:1 ratio.
		ImageIO.write(new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB), "png", png);
		VP_Sec page = open();
		// Each click opens a file chooser, answered by the step choose queued just before it.
		for (SecPage b : new SecPage[] { SecPage.B_PHOTO, SecPage.B_SIGNATURE, SecPage.B_EYE }) {
			choose(png);
			click(page, b);
		}
		click(page, SecPage.B_CLEAR_SIGNATURE);
		onEdt(() -> assertTrue(page.getVisualDocument().commit()));

		// Read through a new window, so the values are the ones commit stored.
		DataSet bio = open().getKDocument().ds("BIO");
		BufferedImage photo = ImageIO.read(new ByteArrayInputStream((byte[]) bio.de("PHT").getContent()));
		// The 300x150 image comes back as 110x55, keeping its 2:1 ratio.
		assertEquals(110, photo.getWidth());
		assertEquals(55, photo.getHeight());
		assertNotNull(bio.de("EYE").getContent());
		// The signature chosen above was cleared before the commit.
		assertNull(bio.de("SGN").getContent());
	}

	@Test
	public void aVoicePatternIsRecordedPlayedAndAcquired() throws Exception {
		VP_Sec page = open();
		DataField voi = page.getKDocument().ds("BIO").de("VOI");
		// One button starts and stops recording; its text is "Stop" while it records.
		AbstractButton record = (AbstractButton) page.getVisualComponent(SecPage.B_VOICE_RECORD_STOP);
		click(page, SecPage.B_VOICE_RECORD_STOP);
		// About 400 ms of sound is recorded between the two clicks.
		Thread.sleep(400);
		click(page, SecPage.B_VOICE_RECORD_STOP);
		// Polled on the test thread, since the field is filled only after recording ends.
		while (voi.getContent() == null)
			Thread.sleep(50);
		onEdt(() -> { }); // the field is set before the label is drawn, in the same event
		AudioFormat f = AudioSystem.getAudioFileFormat(new ByteArrayInputStream((byte[]) voi.getContent())).getFormat();
		// Recorded sound is kept as 8000 Hz, 16 bit.
		assertEquals(8000f, f.getSampleRate(), 0);
		assertEquals(16, f.getSampleSizeInBits());
		assertNotNull(((javax.swing.JLabel) page.getVisualComponent(SecPage.VOICE_PATTERN)).getIcon());
		assertFalse("Stop".equals(record.getText()));

		AbstractButton play = (AbstractButton) page.getVisualComponent(SecPage.B_VOICE_PLAY_STOP);
		click(page, SecPage.B_VOICE_PLAY_STOP);
		// While playing, the play button reads "Stop" and recording is disabled; the loop waits
		// for playback to end.
		assertEquals("Stop", play.getText());
		assertFalse(record.isEnabled());
		while ("Stop".equals(play.getText()))
			Thread.sleep(50);

		// a file is taken as 16 bit PCM, cut to the default limit of 160000 bytes of sound
		File wav = tmp.newFile("voice.wav");
		// 8 bit stereo at 22050 Hz takes 2 bytes a frame, so the 100000 zero bytes below are 50000
		// frames.
		AudioFormat stereo8 = new AudioFormat(22050f, 8, 2, true, false);
		AudioSystem.write(new javax.sound.sampled.AudioInputStream(new ByteArrayInputStream(new byte[100000]), stereo8,
				50000), javax.sound.sampled.AudioFileFormat.Type.WAVE, wav);
		choose(wav);
		// B_VOICE takes a file through the chooser answered by the step choose queued.
		click(page, SecPage.B_VOICE);
		javax.sound.sampled.AudioInputStream in = AudioSystem
				.getAudioInputStream(new ByteArrayInputStream((byte[]) voi.getContent()));
		assertEquals(16, in.getFormat().getSampleSizeInBits());
		// Exactly the limit, so the converted sound was cut to 160000 bytes.
		assertEquals(160000, in.readAllBytes().length);
	}

	@Test
	public void aCertificateFromAKeyStoreIsAddedActivatedAndDeactivated() throws Exception {
		// A PKCS12 key store made with the JDK's keytool, holding one RSA key pair under alias
		// john with password secret1.
		File p12 = new File(tmp.getRoot(), "john.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keystore", p12.getPath(), "-storetype", "PKCS12", "-storepass", "secret1", "-alias", "john",
				"-dname", "CN=John Smith, O=Example", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30")
				.inheritIO().start();
		// keytool exits with 0 on success; the store must exist before the wizard opens it.
		assertEquals(0, keytool.waitFor());

		VP_Sec page = open();
		DataField cer = page.getKDocument().ds("ATH").de("CER");
		// The manage dialog's add opens the wizard, which the driver hands to the second step
		// while the first dialog stays open.
		step(ManageCertificatesDialog.class, w -> click(named(w, AbstractButton.class, "add")));
		step(CertificateWizard.class, w -> {
			CertificateWizard wizard = (CertificateWizard) w;
			named(wizard, JTextComponent.class, "keyStoreFile").setText(p12.getPath());
			named(wizard, JTextComponent.class, "keyStorePassword").setText("secret1");
			named(wizard, AbstractButton.class, "open").doClick();
			// Opening the store lists its aliases, and the only one, john, is selected.
			assertEquals("john", named(wizard, JComboBox.class, "alias").getSelectedItem());
			named(wizard, AbstractButton.class, "add").doClick();
			// the manage dialog shows the new chain, selected
			ManageCertificatesDialog d = null;
			// The manage dialog was already handed to the first step, so it is found among the
			// windows rather than through the driver.
			for (Window o : Window.getWindows())
				if (o instanceof ManageCertificatesDialog && o.isShowing())
					d = (ManageCertificatesDialog) o;
			// The list shows the new chain by its owner's common name.
			assertEquals("John Smith", d.getListPanel().getList().getSelectedValue().toString());
			// the new chain is deactivated and activated again before the dialog is left
			button(d, "Deactivate").doClick();
			assertTrue(shows(d, "You are deactivating this certificate."));
			button(d, "Activate").doClick();
			assertTrue(shows(d, "This certificate will be activated."));
			// ok closes the manage dialog, which lets the click below return.
			named(d, AbstractButton.class, "ok").doClick();
		});
		// The steps queued above answer the dialogs this click opens.
		click(page, SecPage.B_CERTIFICATE);
		assertEquals("1 certificate(s)", ((JTextComponent) page.getVisualComponent(SecPage.FLD_CERTIFICATE)).getText());
		// CER holds a serialized CertPaths; the chain deactivated and activated again ends ACTIVE.
		CertPaths certs = (CertPaths) SerializeUtilities.load((byte[]) cer.getContent());
		assertEquals(1, certs.size());
		assertEquals(CertPaths.State.ACTIVE, certs.getState(0));
		onEdt(() -> assertTrue(page.getVisualDocument().commit()));

		// A new window on the committed user shows the stored certificate.
		VP_Sec again = open();
		assertEquals("1 certificate(s)", ((JTextComponent) again.getVisualComponent(SecPage.FLD_CERTIFICATE)).getText());
		step(ManageCertificatesDialog.class, w -> {
			JList<?> list = ((ManageCertificatesDialog) w).getListPanel().getList();
			list.setSelectedIndex(0);
			button(w, "Deactivate").doClick();
			// Once the chain is deactivated, its Deactivate button is disabled.
			assertFalse(button(w, "Deactivate").isEnabled());
			named(w, AbstractButton.class, "ok").doClick();
		});
		click(again, SecPage.B_CERTIFICATE);
		onEdt(() -> assertTrue(again.getVisualDocument().commit()));
		// Read from the stored document; the assertion expects ACTIVE then DEACTIVE as the states
		// of chain 0.
		certs = (CertPaths) SerializeUtilities.load((byte[]) stored().getData("ATH.CER").getContent());
		assertArrayEquals(new CertPaths.State[] { CertPaths.State.ACTIVE, CertPaths.State.DEACTIVE }, certs.getStates(0));
	}

	/**
	 * True if any label below c has exactly this text; used for the state notes of the certificate
	 * dialog.
	 */
	private static boolean shows(Container c, String text) {
		for (JLabel l : all(c, JLabel.class))
			if (text.equals(l.getText()))
				return true;
		return false;
	}

	/**
	 * For step actions, which already run on the event dispatch thread, where click(VP_Sec,
	 * SecPage) would throw through invokeAndWait.
	 */
	private static void click(AbstractButton b) {
		b.doClick();
	}
}
