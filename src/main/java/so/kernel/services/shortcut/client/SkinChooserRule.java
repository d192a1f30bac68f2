/*
 * Lets the user pick a skin class name in a dialog and stores it in the shortcut's VS/SKIN field.
 * skinClasses lists the entries where VisualBinder was loaded from, a directory tree or a jar,
 * keeps the top-level class files, and checks each class by loading it without initialising.
 */
package so.kernel.services.shortcut.client;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import javax.swing.JOptionPane;

import so.kernel.client.DesktopMain;
import so.kernel.client.VisualBinder;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.events.DataChangedEvent;
import so.kernel.services.shortcut.D_Shortcut;
import so.swing.KOptionPane;
import so.util.DebugOutput;

/**
 * On event 2025 (the skin class button): lets the user pick a skin class, a concrete VisualBinder
 * subclass of the client's classes, into VS/SKIN.
 */
public class SkinChooserRule extends Rule {

	@Override
	protected void apply(KernelEvent e) {
		DataField skin = ((D_Shortcut) e.getSource()).ds("VS").de("SKIN");
		// The current SKIN content is the dialog's initial choice; a cancelled dialog returns null
		// and leaves the field unchanged.
		Object chosen = KOptionPane.showInputDialog(DesktopMain.sharedInstance(), D_Shortcut.lng("Document Skin"),
				D_Shortcut.lng("Select a Document Skin class"), JOptionPane.QUESTION_MESSAGE, null,
				skinClasses().toArray(), skin.getContent());
		if (chosen != null) {
			skin.tryToSetContent(chosen);
			// The explicit event tells the field's listeners of the new value.
			skin.fire(new DataChangedEvent(skin, KernelEventConstants.VALUE_CHANGED));
		}
	}

	/** The public concrete VisualBinder subclasses where VisualBinder was loaded from, by name. */
	static List<String> skinClasses() {
		List<String> names = new ArrayList<String>();
		try {
			// A directory when classes run from a build folder, a jar file otherwise; a missing
			// code source or a bad URL fails here and is caught below.
			Path root = Paths.get(VisualBinder.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			if (Files.isDirectory(root)) {
				try (Stream<Path> files = Files.walk(root)) {
					// Forward slashes make directory entries look like jar entries, for example
					// so/x/VB_Foo.class.
					files.forEach(p -> names.add(root.relativize(p).toString().replace('\\', '/')));
				}
			} else {
				try (JarFile jar = new JarFile(root.toFile())) {
					for (Enumeration<?> en = jar.entries(); en.hasMoreElements();)
						names.add(en.nextElement().toString());
				}
			}
		} catch (IOException | URISyntaxException | RuntimeException ex) {
			// The names gathered so far are still filtered, so a failed scan can leave an empty
			// choice.
			DebugOutput.error("Cannot list the skin classes: " + ex);
		}
		List<String> rval = new ArrayList<String>();
		for (String n : names) {
			// Nested and anonymous classes carry '$' in their names and are skipped.
			if (!n.endsWith(".class") || n.contains("$"))
				continue;
			// Drops the 6 characters of ".class": "so/x/VB_Foo.class" becomes "so.x.VB_Foo".
			String cls = n.substring(0, n.length() - 6).replace('/', '.');
			try {
				// Passing false skips static initialisation, so listing runs no class's setup
				// code.
				Class<?> c = Class.forName(cls, false, VisualBinder.class.getClassLoader());
				if (VisualBinder.class.isAssignableFrom(c) && Modifier.isPublic(c.getModifiers())
						&& !Modifier.isAbstract(c.getModifiers()))
					rval.add(cls);
			} catch (ClassNotFoundException | LinkageError ex) {
				// not a usable class
			}
		}
		Collections.sort(rval);
		return rval;
	}
}
