/*
 * Static getters and setters for workstation settings, each kept in the shared DesktopProperties
 * file under its key with "Client." in front. Getters fall back to a per-setting default when the
 * key is absent or, for integers, cannot be parsed. Each setter goes through putValue, which
 * rewrites the whole file at once. Changing the window dragging mode also applies it to the
 * desktop window.
 */
package so.kernel.client;

import javax.swing.JDesktopPane;

/**
 * The workstation's settings (performance, desktop behaviour, notary service), kept in the
 * DesktopProperties file under "Client." keys.
 */
public class ClientPreferences {

	/**
	 * Private, because the class is used only through its static members.
	 */
	private ClientPreferences() {
	}

	/**
	 * The default applies only when the key is missing; any stored text other than "true" in some
	 * letter case reads as false.
	 */
	private static boolean is(String key, boolean dflt) {
		return DesktopProperties.getInstance().getBoolean("Client." + key, dflt);
	}

	/**
	 * A missing, blank or non-numeric value gives the default. For example, a stored "abc" for
	 * SmartViewport gives 0, while " 2 " gives 2 because the text is trimmed.
	 */
	private static int get(String key, int dflt) {
		return DesktopProperties.getInstance().getInt("Client." + key, dflt);
	}

	/**
	 * Stores the value's text and writes the file, so every setter call costs one file write.
	 */
	private static void set(String key, Object value) {
		DesktopProperties.getInstance().putValue("Client." + key, value);
	}

	public static boolean isOSBrowserEnabled() {
		return is("OSBrowser", false);
	}

	public static void setOSBrowserEnabled(boolean enabled) {
		set("OSBrowser", enabled);
	}

	public static boolean isUnlimitedDesktopEnabled() {
		return is("UnlimitedDesktop", false);
	}

	public static void setUnlimitedDesktopEnabled(boolean enabled) {
		set("UnlimitedDesktop", enabled);
	}

	/** 0 never, 1 from the task bar only, 2 always. */
	public static int getSmartViewportMode() {
		return get("SmartViewport", 0);
	}

	public static void setSmartViewportMode(int mode) {
		set("SmartViewport", mode);
	}

	/** Windows shown while dragged: 0 never (an outline), 1 small windows only, 2 always. */
	public static int getWindowDraggingMode() {
		// Defaults to 2, so windows are dragged live until the user picks 0.
		return get("WindowDragging", 2);
	}

	/** Also sets how the desktop drags its windows. */
	public static void setWindowDraggingMode(int mode) {
		set("WindowDragging", mode);
		// The new mode takes effect at once, and sharedInstance creates the desktop window if it
		// does not exist yet.
		DesktopMain.sharedInstance().getDesktop().setDragMode(dragMode());
	}

	/** The desktop's drag mode for the window dragging mode. */
	static int dragMode() {
		// Only mode 0 maps to outline dragging; modes 1 and 2 both give LIVE_DRAG_MODE, because
		// the desktop pane has just these two modes.
		return getWindowDraggingMode() == 0 ? JDesktopPane.OUTLINE_DRAG_MODE : JDesktopPane.LIVE_DRAG_MODE;
	}

	public static boolean isAnimatedIconsEnabled() {
		return is("AnimatedIcons", true);
	}

	public static void setAnimatedIconsEnabled(boolean enabled) {
		set("AnimatedIcons", enabled);
	}

	public static boolean isColorGradationEnabled() {
		return is("ColorGradation", true);
	}

	public static void setColorGradationEnabled(boolean enabled) {
		set("ColorGradation", enabled);
	}

	public static boolean isDocumentPoolEnabled() {
		return is("DocumentPool", true);
	}

	public static void setDocumentPoolEnabled(boolean enabled) {
		set("DocumentPool", enabled);
	}

	public static boolean isComponentPoolEnabled() {
		return is("ComponentPool", true);
	}

	public static void setComponentPoolEnabled(boolean enabled) {
		set("ComponentPool", enabled);
	}

	/** The processor speed slider, 0..2. */
	public static int getProcessorSpeedSlide() {
		// Defaults to 1, the middle of the 0..2 slider.
		return get("ProcessorSpeed", 1);
	}

	public static void setProcessorSpeedSlide(int slide) {
		set("ProcessorSpeed", slide);
	}

	/** The installed memory slider, 0..2. */
	public static int getInstalledMemorySlide() {
		return get("InstalledMemory", 1);
	}

	public static void setInstalledMemorySlide(int slide) {
		set("InstalledMemory", slide);
	}

	public static boolean isDocumentZoomingEnabled() {
		return is("DocumentZooming", true);
	}

	public static void setDocumentZoomingEnabled(boolean enabled) {
		set("DocumentZooming", enabled);
	}

	public static int getMaxDocumentsOpened() {
		return get("MaxDocuments", 10);
	}

	public static void setMaxDocumentsOpened(int max) {
		set("MaxDocuments", max);
	}

	public static boolean isRefTablePreload() {
		return is("RefTablePreload", false);
	}

	public static void setRefTablePreload(boolean preload) {
		set("RefTablePreload", preload);
	}

	public static boolean isRefTableCleanup() {
		return is("RefTableCleanup", true);
	}

	public static void setRefTableCleanup(boolean cleanup) {
		set("RefTableCleanup", cleanup);
	}

	//
	// ---- notary service, workstation: one of the three is set
	//

	public static boolean isDontRememberLocalSettings() {
		// Defaults to true, unlike the two remember settings below, which default to false.
		return is("DontRememberLocal", true);
	}

	public static void setDontRememberLocalSettings(boolean dont) {
		set("DontRememberLocal", dont);
	}

	public static boolean isRememberDirectoryWhileSigning() {
		return is("RememberKeystoreDir", false);
	}

	public static void setRememberDirectoryWhileSigning(boolean remember) {
		set("RememberKeystoreDir", remember);
	}

	public static boolean isRememberKeystoreFile() {
		return is("RememberKeystoreFile", false);
	}

	public static void setRememberKeystoreFile(boolean remember) {
		set("RememberKeystoreFile", remember);
	}
}
