package so.kernel.client.skinParsers;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import so.kernel.client.VisualTemplatesFolder;
import so.util.DebugOutput;

/**
 * Applies an XML skin to a panel. The resource is relative to the client package
 * (so/kernel/client), like the library's images; its root element may set "background"
 * (#RRGGBB) and "insets" (top,left,bottom,right: an empty border).
 */
public class KPanelSkinParser {

	public static void importSkin(JComponent panel, String xmlResource) {
		// A name with a leading "/" is read from the class path root instead of the client
		// package.
		URL url = VisualTemplatesFolder.class.getResource(xmlResource);
		if (url == null) {
			DebugOutput.error("No skin " + xmlResource);
			return;
		}
		try (InputStream in = url.openStream()) {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			String background = root.getAttribute("background");
			// Color.decode takes "#336699" and similar.
			if (!background.isEmpty())
				panel.setBackground(Color.decode(background));
			String insets = root.getAttribute("insets");
			if (!insets.isEmpty()) {
				// "4, 8, 4, 8" gives top 4, left 8, bottom 4, right 8. Fewer than four parts or a
				// non-number throws and is caught below; a background already applied stays.
				String[] p = insets.split(",");
				panel.setBorder(BorderFactory.createEmptyBorder(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()),
						Integer.parseInt(p[2].trim()), Integer.parseInt(p[3].trim())));
			}
		} catch (IOException | ParserConfigurationException | SAXException | RuntimeException e) {
			DebugOutput.error("Cannot apply the skin " + xmlResource + ": " + e);
		}
	}
}
