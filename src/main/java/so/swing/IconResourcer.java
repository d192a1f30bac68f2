package so.swing;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads icons from class-path resources.
 */
public final class IconResourcer {

	/**
	 * RETAIN_CLASS_REFERENCE is needed for getCallerClass, which otherwise throws
	 * UnsupportedOperationException.
	 */
	private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

	private IconResourcer() {
	}

	/**
	 * Loads an icon relative to the package of the calling class, or else from the class-path
	 * root. Returns null when neither has the resource.
	 */
	public static ImageIcon getIcon(String path) {
		// Called directly in this public method, getCallerClass gives the class that called
		// getIcon(String).
		ImageIcon icon = getIcon(path, WALKER.getCallerClass());
		if (icon == null) {
			// ClassLoader.getResource takes no leading slash, so one is removed for the root
			// lookup.
			URL url = IconResourcer.class.getClassLoader().getResource(path.startsWith("/") ? path.substring(1) : path);
			icon = url == null ? null : new ImageIcon(url);
		}
		return icon;
	}

	/**
	 * Loads an icon relative to the package of the anchor class (a path starting with "/" is
	 * absolute). Returns null when the resource is missing.
	 */
	public static ImageIcon getIcon(String path, Class<?> anchor) {
		if (path == null || anchor == null) {
			return null;
		}
		URL url = anchor.getResource(path);
		return url == null ? null : new ImageIcon(url);
	}
}
