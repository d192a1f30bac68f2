/*
 * Wraps a BinderShortcut as drag-and-drop data in one JVM-local object flavor, so a drop target in
 * the same program receives the shortcut object itself.
 */
package so.kernel.services.binders.client;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import so.kernel.core.BinderShortcut;

/**
 * A library shortcut dragged inside this program.
 */
public class BSSelection implements Transferable {

	/**
	 * The MIME type names BinderShortcut as the representation class, so a receiver can cast the
	 * transfer data to it.
	 */
	public static final DataFlavor BS_FLAVOR = new DataFlavor(
			DataFlavor.javaJVMLocalObjectMimeType + ";class=" + BinderShortcut.class.getName(), "Binder shortcut");

	private final BinderShortcut bs;

	public BSSelection(BinderShortcut bs) {
		this.bs = bs;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { BS_FLAVOR };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return BS_FLAVOR.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		// Any other flavor is refused, as Transferable requires, instead of handing out the
		// shortcut.
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		return bs;
	}
}
