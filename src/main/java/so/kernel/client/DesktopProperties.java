package so.kernel.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import javax.swing.ToolTipManager;

import so.util.DebugOutput;

/**
 * The signed-in user's desktop settings, kept in one properties file in the user's home directory
 * (the directory the system property so.prefs.dir names, when set). The file is read at the
 * first use and written at every change. ClientPreferences keeps its settings in the same file.
 */
public class DesktopProperties {

	/** The system property naming the directory of the file; default: user.home. */
	public static final String DIR_PROPERTY = "so.prefs.dir";
	public static final String FILE_NAME = ".so-admin.properties";

	private static DesktopProperties instance;

	private final Path file;
	private final Properties props = new Properties();

	private DesktopProperties(Path file) {
		this.file = file;
		// A missing or unreadable file leaves the settings empty, so every getter returns its
		// default.
		if (Files.isReadable(file)) {
			try (InputStream in = Files.newInputStream(file)) {
				props.load(in);
			} catch (IOException e) {
				// A read error is only logged; it does not stop the start.
				DebugOutput.error("Cannot read " + file + ": " + e);
			}
		}
	}

	public static synchronized DesktopProperties getInstance() {
		if (instance == null)
			instance = new DesktopProperties(
					Paths.get(System.getProperty(DIR_PROPERTY, System.getProperty("user.home")), FILE_NAME));
		return instance;
	}

	/** Forgets what was read: the next use reads the file again, as at a start. */
	public static synchronized void reload() {
		// A caller still holding the old instance keeps its old data and does not see the reload.
		instance = null;
	}

	/** The stored value: "true" and "false" as a Boolean, otherwise the text; null when none. */
	public Object getValue(String key) {
		String v = props.getProperty(key);
		// Only the exact lower-case texts become Boolean; "TRUE" stays a String.
		return "true".equals(v) || "false".equals(v) ? Boolean.valueOf(v) : v;
	}

	/** Stores the value (null removes it) and writes the file. */
	public synchronized void putValue(String key, Object value) {
		if (value == null)
			props.remove(key);
		else
			props.setProperty(key, value.toString());
		try {
			// Creates the directory when it is missing, so a so.prefs.dir that does not exist yet
			// still works.
			Files.createDirectories(file.getParent());
			try (OutputStream out = Files.newOutputStream(file)) {
				props.store(out, "Desktop preferences");
			}
		} catch (IOException e) {
			// A write error is only logged. The value stays in memory for this session but is gone
			// at the next start.
			DebugOutput.error("Cannot write " + file + ": " + e);
		}
	}

	String getString(String key, String dflt) {
		return props.getProperty(key, dflt);
	}

	boolean getBoolean(String key, boolean dflt) {
		String v = props.getProperty(key);
		// A stored value other than "true" in any case reads as false, not as dflt.
		return v == null ? dflt : Boolean.parseBoolean(v);
	}

	int getInt(String key, int dflt) {
		try {
			// A missing key gives the empty text, which fails to parse and so returns dflt.
			return Integer.parseInt(props.getProperty(key, "").trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static boolean is(String key, boolean dflt) {
		return getInstance().getBoolean(key, dflt);
	}

	private static void set(String key, boolean value) {
		getInstance().putValue(key, value);
	}

	//
	// ---- desktop rules
	//

	public static boolean isTooltipsEnabled() {
		return is("TooltipsEnabled", true);
	}

	/** Also turns the tooltips of the desktop on or off. */
	public static void setTooltipsEnabled(boolean enabled) {
		set("TooltipsEnabled", enabled);
		ToolTipManager.sharedInstance().setEnabled(enabled);
	}

	public static boolean isWarnOnNewMail() {
		return is("WarnOnNewMail", true);
	}

	public static void setWarnOnNewMail(boolean warn) {
		set("WarnOnNewMail", warn);
	}

	public static boolean isWarnOnNewMailLogin() {
		return is("WarnOnNewMailLogin", true);
	}

	public static void setWarnOnNewMailLogin(boolean warn) {
		set("WarnOnNewMailLogin", warn);
	}

	public static boolean isSmartMousePointer() {
		return is("SmartMousePointer", false);
	}

	public static void setSmartMousePointer(boolean smart) {
		set("SmartMousePointer", smart);
	}

	/** Is the desktop maximized when it is shown after the sign-in. */
	public static boolean isMaximizeOnLog() {
		return is("MaximizeOnLog", false);
	}

	public static void setMaximizeOnLog(boolean maximize) {
		set("MaximizeOnLog", maximize);
	}

	/** Does a document's error window stay above the other windows. */
	public static boolean isMessageWindowOnTop() {
		return is("MessageWindowOnTop", false);
	}

	public static void setMessageWindowOnTop(boolean onTop) {
		set("MessageWindowOnTop", onTop);
	}

	/** The idle timeout of the snapshot cache in ms, null when never set; 0 or less: none. */
	public static Long getHTCacheIdleTimeout() {
		try {
			String v = getInstance().getString("HTCacheIdleTimeout", null);
			// Unlike getInt, a missing or unparsable value gives null, so callers can tell "never
			// set" from a stored 0.
			return v == null ? null : Long.valueOf(v.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static void setHTCacheIdleTimeout(long ms) {
		getInstance().putValue("HTCacheIdleTimeout", ms);
	}

	//
	// ---- notary service, session scope
	//

	public static boolean isRememberKeystorePass() {
		return is("RememberKeystorePass", false);
	}

	public static void setRememberKeystorePass(boolean remember) {
		set("RememberKeystorePass", remember);
	}

	public static boolean isRememberAlias() {
		return is("RememberAlias", false);
	}

	public static void setRememberAlias(boolean remember) {
		set("RememberAlias", remember);
	}
}
