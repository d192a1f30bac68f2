/*
 * Shows a folder tree of binder shortcuts and lets the user open, modify, delete and create them,
 * and move or copy them between folders by drag and drop. Menu and toolbar actions take the
 * selected shortcut and start a D_Shortcut operation on the "SOClass" thread pool. Before that,
 * they look up the shortcut document once through a server event and cache it in the instance.
 * Server notifications keep the folder's shortcut set current by removing and re-inserting entries
 * by id. A drop on the tree becomes a move or copy request that is checked, confirmed by the user
 * on a worker thread and then sent as a middle event. Menu items are enabled when any shortcut id
 * of the shortcut document grants the needed right.
 */
package so.kernel.services.binders.client;

import so.kernel.core.KernelEventConstants;
import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.tree.TreePath;

import so.i18n.IntlFormat;
import so.i18n.IntlObj;
import so.kernel.Util;
import so.kernel.client.ClientBinder;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualBinder;
import so.kernel.client.VisualBinderManager;
import so.kernel.client.VisualBinderShortcut;
import so.kernel.client.VisualTemplatesFolder;
import so.kernel.client.components.MenuItemsContainer;
import so.kernel.client.skinParsers.KPanelSkinParser;
import so.kernel.core.AbstractOperation;
import so.kernel.core.Binder;
import so.kernel.core.BinderShortcut;
import so.kernel.core.ClientBinderInfo;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.FindOperation;
import so.kernel.core.Folder;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.NotifyEvent;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.core.persistence.NonPersistent;
import so.kernel.services.shortcut.D_Shortcut;
import so.swing.IconResourcer;
import so.swing.KOptionPane;
import so.util.DebugOutput;
import so.util.concurrent.Threads;

/**
 * Editor window for the document library shortcuts, with drag-and-drop
 * moving and copying of shortcuts between folders.
 */
public class VisualBindersFolder extends VisualTemplatesFolder implements NonPersistent {

    private static final int MAX_INSTANCES = 2;
    protected transient MenuItemsContainer menuItemNewFolder;
    protected transient MenuItemsContainer menuNewShortcut;
    /**
     * One drag source serves the tree; the constructor registers dragGestureHandler on it, and
     * dragGestureRecognized starts drags from it.
     */
    private final transient DragSource dragSource = new DragSource();
    private final transient DragGestureListener dragGestureHandler = new DragGestureHandler();
    private final transient DragSourceListener dragSourceHandler = new DragSourceHandler();
    /**
     * Kept as a field so the DropTarget created in the constructor and the inner handler class
     * share one listener instance.
     */
    private final transient DropTargetHandler dropTargetHandler = new DropTargetHandler();

    /**
     * Initialisation of the skin, title, icons and drag-and-drop support.
     */
    public VisualBindersFolder() {
        // The skin is imported into the tree panel before the drag and drop hooks are attached to
        // getTree().
        KPanelSkinParser.importSkin(getTreePanel(), "xml/library-editor.xml");
        hidenIconInTree();
        setTitle(lng("Document Library Editor"));
        setFrameIcon(IconResourcer.getIcon("img/Icon_System.gif", VisualTemplatesFolder.class));
        setBackgroundImage(IconResourcer.getIcon("img/BG_System.gif", VisualTemplatesFolder.class));
        // Registers the tree as a drop target; DropTargetHandler accepts only the shortcut flavor
        // and forwards drops to drop().
        new DropTarget(getTree(), dropTargetHandler);
        // Both move and copy gestures are allowed; drop() later picks move whenever the MOVE bit
        // is set.
        dragSource.createDefaultDragGestureRecognizer(getTree(), DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY, dragGestureHandler);
    }

    /**
     * Registers the hooks for the "New BS" and "New Folder" menu items.
     */
    @Override
    protected void initializeHooks() {
        super.initializeHooks();
        // The command strings here match the ones given to the Folder and Binder menu items in
        // checkDocumentMenuItemsContainer, which pairs each command with the named action method.
        addHook("New BS", "newBS_actionPerformed");
        addHook("New Folder", "newFolder_actionPerformed");
    }

    protected void initialLocalVariables() {
    }

    @Override
    protected synchronized void checkDocumentMenuItemsContainer() {
        // Runs once: menuDocument stays non-null after the first call, so later callers (menus,
        // toolbar) reuse the same relabelled items and submenus.
        if (menuDocument == null) {
            super.checkDocumentMenuItemsContainer();
            ActionListener listener = getActionListener();
            menuDocument.setText(lng("Shortcut"));
            menuItemNewDocument.setText(lng("New Shortcut"));
            menuItemOpenDocument.setText(lng("Open Shortcut"));
            menuItemModifyDocument.setText(lng("Modify Shortcut"));
            menuItemDeleteDocument.setText(lng("Delete Shortcut"));
            // Hook : "New Folder"
            menuItemNewFolder = new MenuItemsContainer(lng("Folder"), null,
                    "New Folder");
            menuItemNewFolder.addActionListener(listener);
            // Both creation choices hang under "New Shortcut" as submenus rather than as top-level
            // items.
            menuItemNewDocument.addSubMenuItem(menuItemNewFolder);
            // Hook "New BS"
            menuNewShortcut = new MenuItemsContainer(lng("Binder"), null,
                    "New BS");
            menuNewShortcut.addActionListener(listener);
            menuItemNewDocument.addSubMenuItem(menuNewShortcut);
        }
    }

    @Override
    public void addDocumentMenu(MenuElement menu, int what) {
        // mask out unsuitable flags!
        int filter = 0x1d;
        // The mask keeps bits 1, 4, 8 and 16 and clears bit 2; for example createMenuBar's value 3
        // becomes 1 here.
        what &= filter;
        // append the Menu for document
        if ((what & 1) != 0) {
            if ((menu instanceof JMenu) || (menu instanceof JMenuBar) ||
                    (menu instanceof JPopupMenu)) {
                checkDocumentMenuItemsContainer();
                JComponent comp = (JComponent) menu;
                if ((what & 1) != 0) {
                    comp.add(menuItemNewDocument.createMenu());
                }
            }
            // Clearing bit 1 after adding the new-document menu stops super.addDocumentMenu from
            // adding it a second time, while the other bits still pass through.
            what ^= 1;
        }
        super.addDocumentMenu(menu, what);
    }

    @Override
    public JMenu createDocumentMenu(int what) {
        // The requested flags are ignored; 29 equals the mask 0x1d, so callers always get the same
        // document menu.
        return super.createDocumentMenu(29);
    }

    protected JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        JMenu menu;

        menu = createDocumentMenu(3);
        if (menu != null) {
            menuBar.add(menu);
        }

        menu = createViewMenu();
        if (menu != null) {
            menuBar.add(menu);
        }

        menu = createHelpMenu();
        if (menu != null) {
            menuBar.add(menu);
        }
        // the end
        return menuBar;
    }

    //=================================================
    // Popup menu right in tree

    /**
     * Fill some content of the popup menu.
     *
     * @param popupMenu the popup menu.
     */
    protected void installPopupMenu(JPopupMenu popupMenu) {
        // Uses the same flag set as createDocumentMenu, so the popup and the menu bar offer the
        // same document actions.
        addDocumentMenu(popupMenu, 29);
    }

    /**
     * Selects the tree row under the mouse position, or clears the selection
     * if there is none.
     *
     * @param pEvent
     * @param popupMenu
     */
    public void composePopupMenu(MouseEvent pEvent, JPopupMenu popupMenu) {
        Point p = pEvent.getPoint();
        getVisualBinderShortcut(p);
        JTree tree = getTree();
        int selRow = tree.getRowForLocation(p.x, p.y);
        TreePath selPath = tree.getPathForLocation(p.x, p.y);

        // A click on empty space clears the selection and calls newPosition(null), so
        // shortcut-specific items are disabled in the popup.
        if (selRow != -1) {
            tree.setSelectionPath(selPath);
        } else {
            tree.clearSelection();
            newPosition(null);
        }
    }

    protected JToolBar createToolBar() {
        theToolBar = new JToolBar();
        // fill the toolbar with some controls
        checkDocumentMenuItemsContainer();
        AbstractButton button;

        button = menuItemOpenDocument.createToolbarButton();
        button.setToolTipText(lng("Open Shortcut"));
        theToolBar.add(button, BorderLayout.EAST);
        button = menuItemModifyDocument.createToolbarButton();
        button.setToolTipText(lng("Update Shortcut"));
        theToolBar.add(button, BorderLayout.EAST);
        button = menuItemDeleteDocument.createToolbarButton();
        button.setToolTipText(lng("Delete Shortcut"));
        theToolBar.add(button, BorderLayout.EAST);

        theToolBar.add(Box.createHorizontalStrut(5));
        theToolBar.add(Box.createHorizontalGlue());

        theToolBar.setBorderPainted(true);
        theToolBar.setFloatable(false);
        theToolBar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
        return theToolBar;
    }

    //------------------------------------------------------
    // Shortcut node and menu enabling
    protected void newPosition(VisualBinderShortcut docIcon) {
        // Shortcut-specific items are enabled only when a shortcut node is current; passing null
        // disables open, modify and delete.
        enabledMenusShortcut(docIcon != null);
    }

    protected boolean checkAccessRight(BinderShortcut node, int accessRight) {
        // operation 5 is never allowed here
        if (accessRight == 5) {
            return false;
        }

        return true;
    }

    protected boolean canAdd(BinderShortcut node, List<AbstractOperation> ops, List<FindOperation> templates) {
        return true;
    }

    protected boolean canAddToAllElements() {
        return false;
    }

    protected boolean canAddToMenu(BinderShortcut binderShortcut, List<AbstractOperation> ops, List<FindOperation> templates) {
        return false;
    }

    @Override
    protected void setBinder(Binder data, ClientBinder clBinder) {
        // After the base setup, the New menu is enabled from access rights and the
        // shortcut-specific items start disabled, because nothing is selected yet.
        super.setBinder(data, clBinder);
        data.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if ("BindersFolder".equals(evt.getPropertyName())) {
                    DataSet shortcuts = getBinder().getNormal();
                    DataSet binders = (DataSet) shortcuts.getData("other.binders");
                }
            }
        });
        folder.getNormal();
        updateShortcutAccesses();
        enabledMenusShortcut(false);
        justOpened();
    }

    //-----------------------------------------------
    //-- enabling at the right moment
    private void enabledMenusShortcut(boolean shortcutSelected) {
        getBinder().getParentShortcut();
        // just use the runtime access rights
        boolean access;

        // Each item needs both a selection and a right granted to some shortcut id of the shortcut
        // document; the first call may trigger the server lookup in getShortcutDoc.
        access = shortcutSelected && checkShortcutAccess(2);
        menuItemOpenDocument.setEnabled(access);

        access = shortcutSelected && checkShortcutAccess(3);
        menuItemModifyDocument.setEnabled(access);

        access = shortcutSelected && checkShortcutAccess(258);
        menuItemDeleteDocument.setEnabled(access);
    }

    protected void justOpened() {
        getBinder().getParentShortcut();
    }

    /**
     * Open the document
     */
    public void openDoc_actionPerformed(ActionEvent event) {
        BinderShortcut bs = getSelectedShortcut();
        if (bs != null) {
            // "View" opens read-only; changeDoc_actionPerformed uses "Retrieve" for the same
            // shortcut to allow modification.
            applyShortcut(bs, "View");
        }
    }

    /**
     * Opens the selected shortcut for modification.
     */
    public void changeDoc_actionPerformed(ActionEvent event) {
        BinderShortcut bs = getSelectedShortcut();
        if (bs != null) {
            applyShortcut(bs, "Retrieve");
        }
    }

    /**
     * Called when a shortcut node is activated directly, and opens it like the Open menu item.
     */
    protected void action(VisualBinderShortcut docIcon) {
        BinderShortcut bs = docIcon.getBinderShortcut();
        applyShortcut(bs, "View");
    }

    public void delete_actionPerformed(ActionEvent pEvent) {
        BinderShortcut node = getSelectedShortcut();
        if (node == null) {
            return;
        }
        String description = node.getDescription();
        // The description is translated through the "DL" bundle by lng2, then placed as {0} in the
        // "Binders" message.
        String sMessage = lng("Do you want to delete shortcut: {0}?", new Object[]{lng2(description)});
        int answer = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
                sMessage, lng("Confirmation"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null);
        // Only an explicit OK starts the "Uninstall" operation; cancel or closing the dialog does
        // nothing.
        if (answer == JOptionPane.OK_OPTION) {
            applyShortcut(node, "Uninstall");
        }
    }

    /**
     * Static lock shared by all instances guards the lazy fill of the per-instance shortcutDoc
     * cache.
     */
    private static final Object LOCK = new Object();
    private transient String shortcutDoc = null;

    private String getShortcutDoc() {
        Binder binder = getBinder();
        synchronized (LOCK) {
            if (shortcutDoc == null) {
                // Server round trip made only while the cache is null; the result content is taken
                // as the shortcut document name.
                TransactionEvent te = binder.applyMiddleEvent(1044, new DataSet());
                if (te.getException() == null && te.getResult() != null) {
                    DataSet rslt = te.getResult();
                    shortcutDoc = (String) rslt.getContent();
                }
                // A failed or empty answer is cached as "" so later calls neither repeat the
                // request nor see null.
                if (shortcutDoc == null) {
                    shortcutDoc = "";
                }
            }
        }
        // The empty marker is turned into null with an error log; callers such as newBS and
        // applyShortcut then return without doing anything.
        if (shortcutDoc.length() == 0) {
            DebugOutput.error("There is no shortcut document");
            return null;
        }
        return shortcutDoc;
    }

    private void newFolder_actionPerformed(ActionEvent event) {
        newBS(true);
    }

    private void newBS_actionPerformed(ActionEvent event) {
        newBS(false);
    }

    private void newBS(final boolean isFolder) {
        Binder binder = getBinder();
        String shortcutDoc = getShortcutDoc();
        if (shortcutDoc == null) {
            return;
        }
        // Target folder id: selecting folder 7 gives 7, selecting a shortcut inside folder 7 gives
        // 7, and with no selection it stays 0, which the move dialogs show as the root level.
        int id = 0;

        BinderShortcut sel = getSelectedShortcut();
        if (sel != null) {
            if (sel.isFolder()) {
                id = sel.getShortcutId();
            } else {
                id = sel.getParentFolderId();
            }
        }
        // Copied into a final local so the anonymous Runnable can read it.
        final int folderId = id;
        DataSet keys = new DataSet("keys");
        final StartOperationEvent event = new StartOperationEvent(binder, D_Shortcut.class.getName(),
                "New", keys);
        // The new-shortcut editor is started on the "SOClass" pool rather than on the calling
        // thread.
        Runnable task = new Runnable() {
            public void run() {
                VisualBinder visualBinder = VisualBinderManager.startUserTransactionVisualBinder(
                        event.getShortcut(), event.getOperation());

                if (visualBinder != null) {
                    D_Shortcut dShortcut = (D_Shortcut) visualBinder.getBinder();
                    DataSet bind = dShortcut.ds("SYS");
                    DataField pf = bind.de("PFOLDER");
                    // The parent folder goes into the SYS field PFOLDER, added if missing and
                    // otherwise set as its original content.
                    if (pf == null) {
                        bind.addData(new DataField("PFOLDER", folderId));
                    } else {
                        pf.tryToSetOriginalContent(folderId);
                    }

                    // Switching to folder mode happens only after PFOLDER is set, and only for the
                    // "New Folder" action.
                    if (isFolder) {
                        dShortcut.setFolderMode();
                    }
                }
            }
        };
        Threads.getInstance("SOClass").execute(task);
    }

    private void applyShortcut(BinderShortcut shortcut, String opName) {
        Binder binder = getBinder();
        String shortcutDoc = getShortcutDoc();
        if (shortcutDoc == null) {
            return;
        }
        DataSet keys = new DataSet("keys");
        // The selected shortcut's id is the only key, so the D_Shortcut operation named by opName
        // acts on exactly that shortcut.
        keys.addData(new DataField("ID", shortcut.getShortcutId()));
        final StartOperationEvent event = new StartOperationEvent(binder, D_Shortcut.class.getName(),
                opName, keys);

        Runnable task = new Runnable() {
            public void run() {
                VisualBinderManager.startUserTransactionVisualBinder(
                        event.getShortcut(), event.getOperation());
            }
        };
        Threads.getInstance("SOClass").execute(task);
    }

    /**
     * True when the name is this binder's own name or equals the shortcut document; a null name
     * matches only if getName() equals null.
     */
    private boolean isUsageBinder(String binderName) {
        Binder binder = getBinder();
        if (binder.getName().equals(binderName)) {
            return true;
        }
        String shortcutDoc = getShortcutDoc();

        return (binderName != null) && binderName.equals(shortcutDoc);
    }

    private boolean checkShortcutAccess(int opId) {
        String shortcutDoc = getShortcutDoc();
        // Access is granted if any shortcut id of the document allows opId; the loop stops at the
        // first grant, and no ids means no access.
        Enumeration<Integer> enume = ClientBinderInfo.getAllShortcutIds(shortcutDoc);
        boolean access = false;

        while (!access && enume.hasMoreElements()) {
            Integer shId = enume.nextElement();
            access = ClientBinderInfo.checkAccessRight(shId, opId);
        }
        return access;
    }

    private void updateShortcutAccesses() {
        // The New Shortcut menu (with its Folder and Binder submenus) depends on right 1 alone and
        // needs no selection.
        menuItemNewDocument.setEnabled(checkShortcutAccess(1));
    }

    private void updateAccessTo(String binderName) {
        // Refreshes only for other binders; combined with isUsageBinder this reacts to a
        // notification naming the shortcut document.
        if (!getBinder().getName().equals(binderName)) {
            updateShortcutAccesses();
        }
    }

    private void insertShortcut(Integer id) {
        DataSet src = new DataSet();
        src.tryToSetContent(id);
        Folder folder = (Folder) getBinder();

        // Asks the server for the shortcut with this id; only the first element of the answer is
        // used, and it is appended to the folder's shortcut set.
        TransactionEvent te = getBinder().applyMiddleEvent(1045, src);
        if (te.getException() == null && te.getResult() != null) {
            DataSet rslt = te.getResult();
            if (rslt.size() > 0) {
                BinderShortcut bs = (BinderShortcut) rslt.getDataAt(0);
                DataSet shortcuts = folder.getNormal();
                // The shortcut is taken out of the result set before it is added to the folder's
                // set.
                rslt.removeDataAt(0);
                shortcuts.addData(bs);
            }
        }
    }

    private void deleteShortcut(Integer id) {
        Folder folder = (Folder) getBinder();
        DataSet shortcuts = folder.getNormal();
        // Locks the shortcut set while it is scanned and changed; only the first shortcut with the
        // id is removed, and an unknown id changes nothing.
        synchronized (shortcuts) {
            for (int i = 0; i < shortcuts.size(); i++) {
                Data d = shortcuts.getDataAt(i);
                if (d instanceof BinderShortcut) {
                    BinderShortcut bs = (BinderShortcut) d;
                    if (bs.getShortcutId() == id.intValue()) {
                        shortcuts.removeDataAt(i);
                        break;
                    }
                }
            }
        }
    }

    protected void notificationFromServer(NotifyEvent ev) {
        switch (ev.getID()) {
            case KernelEventConstants.NOTIFY:
                // The event source carries the notification type string; for shortcut types the
                // data is a DataSet whose "ID" field holds the shortcut id.
                String type = (String) ev.getSource();
                if ("update_binder_accesses".equals(type)) {
                    String binderName = (String) ev.getData().getContent();
                    if (isUsageBinder(binderName)) {
                        updateAccessTo(binderName);
                    }
                } else if ("updaBSAcc".equals(type)) {
                    DataSet ds = (DataSet) ev.getData();
                    String binderName = (String) ds.getContent();
                    Integer id = (Integer) ds.de("ID").getContent();
                } else if ("insBS".equals(type)) {
                    DataSet ds = (DataSet) ev.getData();
                    Integer id = (Integer) ds.de("ID").getContent();
                    insertShortcut(id);
                } else if ("delBS".equals(type)) {
                    DataSet ds = (DataSet) ev.getData();
                    Integer id = (Integer) ds.de("ID").getContent();
                    deleteShortcut(id);
                } else if ("moveBS".equals(type)) {
                    DataSet ds = (DataSet) ev.getData();
                    Integer id = (Integer) ds.de("ID").getContent();
                    // Move and update are both handled as remove then insert by id, so the entry
                    // is refreshed from the server without a duplicate.
                    deleteShortcut(id);
                    insertShortcut(id);
                } else if ("updBS".equals(type)) {
                    DataSet ds = (DataSet) ev.getData();
                    Integer id = (Integer) ds.de("ID").getContent();
                    deleteShortcut(id);
                    insertShortcut(id);
                }
                break;
        }
    }

    //-----------------------------------------------------------------------------------------
    private void dragGestureRecognized(DragGestureEvent dge) {
        BinderShortcut bs = getSelectedShortcut();
        if (bs != null) {
            // A drag starts only when a shortcut is selected; the BSSelection carries it to drop()
            // under BS_FLAVOR.
            dragSource.startDrag(dge, null, new BSSelection(bs), dragSourceHandler);
        }
    }

    private boolean isParentSame(BinderShortcut bs, Point pos) {
        BinderShortcut parent = getBinderShortcut(pos);
        // Returns false when the shortcut under pos is bs's parent folder, or when there is no
        // shortcut there and bs sits at the root level (parent id 0).
        if (((parent == null) && (bs.getParentFolderId() == 0))
                || ((parent != null) && (parent.getShortcutId() == bs.getParentFolderId()))) {
            return false;
        }
        return true;
    }

    private void changeSelection(Point pos) {
        JTree tree = getTree();
        // During a drag this keeps the row under the pointer selected: a row already in the
        // selection leaves it unchanged, another row replaces it, and empty space clears it.
        int row = tree.getRowForLocation(pos.x, pos.y);
        int[] sel = tree.getSelectionRows();
        if (row != -1) {
            if ((sel != null) && (sel.length > 0)) {
                for (int i = 0; i < sel.length; i++) {
                    if (sel[i] == row) {
                        return;
                    }
                }
            }
            tree.clearSelection();
            tree.setSelectionRow(row);
        } else {
            if ((sel != null) && (sel.length > 0)) {
                tree.clearSelection();
            }
        }
    }

    /**
     * Linear search of the folder's shortcut set; returns null when no shortcut has the id.
     */
    private BinderShortcut getBinderShortcut(int shortcutId) {
        DataSet normal = getBinder().getNormal();
        for (int i = 0; i < normal.size(); i++) {
            Data d = normal.getDataAt(i);
            if (d instanceof BinderShortcut) {
                BinderShortcut bs = (BinderShortcut) d;
                if (bs.getShortcutId() == shortcutId) {
                    return bs;
                }
            }
        }
        return null;
    }

    // event 1047 moves, 1046 copies the shortcut to the folder at the drop position
    private boolean action(BinderShortcut bs, Point pos, final int event) {
        // Only the move and copy events are accepted.
        Util._assert((event == 1047) || (event == 1046));
        int parentId = 0;
        BinderShortcut parent = getBinderShortcut(pos);

        if (parent != null) {
            // Dropping on a folder targets that folder; dropping on a plain shortcut targets the
            // folder that holds it, and parent is re-resolved to that folder for the dialog text.
            if (parent.isFolder()) {
                parentId = parent.getShortcutId();
            } else {
                parentId = parent.getParentFolderId();
                parent = getBinderShortcut(parent.getParentFolderId());
            }
        }

        if (event == 1047) {
            // A move into the folder that already holds bs is refused, so drop() rejects it.
            if (parentId == bs.getParentFolderId()) {
                //.........already in this level/folder
                return false;
            }
            //--------check to avoid circular 'moving'...:
            for (int c = parentId; c != 0; c = getBinderShortcut(c).getParentFolderId()) {
                //do until c = base-folder...
                if (c == bs.getShortcutId()) {
                    return false; //parent under bs!!!...
                }
            }

        }

        final BinderShortcut oldParent = getBinderShortcut(bs.getParentFolderId());
        final BinderShortcut newParent = parent;
        final DataSet prepared = new DataSet();
        prepared.addData(new DataField("PRN_ID", parentId));
        // A clone of the shortcut is sent, so the request does not carry the instance held in the
        // tree data.
        prepared.addData(new DataField("BS", bs.clone()));
        Runnable target = new Runnable() {

            public void run() {
                int result;

                MessageFormat msgFormat;
                if (event == 1047) {
                    // Argument 1 or 3 set to 0 selects "the root level", and a folder id of 1 or
                    // more shows the quoted description from argument 2 or 4. For example, moving
                    // Reports from the root to folder Archive reads: Do you want to move 'Reports'
                    // from the root level to 'Archive'?
                    msgFormat = new MessageFormat(lng("Do you want to move ''{0}'' from {1,choice,0#the root level|1#''''{2}''''} to {3,choice,0#the root level|1#''''{4}''''}?"));
                } else {
                    msgFormat = new MessageFormat(lng("Do you want to copy ''{0}'' from {1,choice,0#the root level|1#''''{2}''''} to {3,choice,0#the root level|1#''''{4}''''}?"));
                }
                Object[] args = new Object[]{
                    bs.getDescription(),
                    oldParent == null ? Integer.valueOf(0) : Integer.valueOf(oldParent.getShortcutId()),
                    oldParent == null ? null : oldParent.getDescription(),
                    newParent == null ? Integer.valueOf(0) : Integer.valueOf(newParent.getShortcutId()),
                    newParent == null ? null : newParent.getDescription()
                };
                String msg = msgFormat.format(args);
                result = KOptionPane.showOptionDialog(DesktopMain.sharedInstance(),
                        msg, lng(DesktopMain.getString("ApplicationName")),
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                        KOptionPane.getYesNo(), KOptionPane.getYesNo()[0]);
                // The server call is made only after the user answers yes; any other answer ends
                // the task without a request.
                if (result == JOptionPane.YES_OPTION) {
                    Folder folder = (Folder) getBinder();
                    TransactionEvent te = folder.applyMiddleEvent(event, prepared);
                    boolean success = false;
                    if (te.getException() == null && te.getResult() != null) {
                        // Success needs no exception and a result whose content is Boolean.TRUE;
                        // anything else shows the "could not" message.
                        success = Boolean.TRUE.equals(te.getResult().getContent());
                    }
                    if (success) {
                        if (event == 1047) {
                            msgFormat = new MessageFormat(lng("''{0}'' moved to {3,choice,0#the root level|1#''''{4}''''}!"));

                        } else {
                            msgFormat = new MessageFormat(lng("''{0}'' copied to {3,choice,0#the root level|1#''''{4}''''}!"));
                        }
                    } else if (event == 1047) {
                        msgFormat = new MessageFormat(lng("''{0}'' could not move to {3,choice,0#the root level|1#''''{4}''''}!"));
                    } else {
                        msgFormat = new MessageFormat(lng("''{0}'' could not copy to {3,choice,0#the root level|1#''''{4}''''}!"));
                    }
                    // The same argument array is reused, so the result message names the same
                    // shortcut and target folder as the question did.
                    msg = msgFormat.format(args);
                    KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
                            msg, lng(DesktopMain.getString("ApplicationName")),
                            JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
                }
            }
        };
        Threads.getInstance("SOClass").execute(target);
        // Returns true once the request has been queued; the user's answer and the server outcome
        // arrive later on the worker thread.
        return true;
    }

    private void drop(DropTargetDropEvent dtde) {
        try {
            Transferable transferable = dtde.getTransferable();
            if (transferable.isDataFlavorSupported(BSSelection.BS_FLAVOR)) {
                int da = dtde.getDropAction();
                if ((da & DnDConstants.ACTION_COPY_OR_MOVE) != 0) {
                    boolean moving = false;
                    // When the MOVE bit is set the drop is a move; otherwise it is a copy.
                    if ((da & DnDConstants.ACTION_MOVE) == DnDConstants.ACTION_MOVE) {
                        moving = true;
                    }
                    BinderShortcut bs = (BinderShortcut) transferable.getTransferData(BSSelection.BS_FLAVOR);
                    Point point = dtde.getLocation();
                    boolean ok;
                    if (moving) {
                        ok = action(bs, point, 1047);
                    } else {
                        ok = action(bs, point, 1046);
                    }
                    // When action refuses the drop, it is rejected.
                    if (ok) {
                        if (moving) {
                            dtde.acceptDrop(DnDConstants.ACTION_MOVE);
                        } else {
                            dtde.acceptDrop(DnDConstants.ACTION_COPY);
                        }
                        dtde.getDropTargetContext().dropComplete(true);
                    } else {
                        dtde.rejectDrop();
                    }
                } else {
                    dtde.rejectDrop();
                }
            } else {
                // Reject not supported flavor
                dtde.rejectDrop();
            }
        } catch (IOException exception) {
            // Failure to read the dragged shortcut is logged and the drop is rejected instead of
            // being left unanswered.
            Logger.getLogger(VisualBindersFolder.class.getName()).log(Level.SEVERE, null, exception);
            dtde.rejectDrop();
        } catch (UnsupportedFlavorException ufException) {
            Logger.getLogger(VisualBindersFolder.class.getName()).log(Level.SEVERE, null, ufException);
            dtde.rejectDrop();
        }
    }

    //--------------------------------------------------
    // DRAG-n-DROP
    private class DragGestureHandler implements DragGestureListener {

        public void dragGestureRecognized(DragGestureEvent dge) {
            // Forwards to the outer method, which needs the window's selection and drag source.
            VisualBindersFolder.this.dragGestureRecognized(dge);
        }
    } // end class DragGestureHandler

    /**
     * Feedback on the source side is not used; all handling happens in the drop target.
     */
    private static class DragSourceHandler implements DragSourceListener {

        public void dragOver(DragSourceDragEvent dsde) {
        }

        public void dragExit(DragSourceEvent dse) {
        }

        public void dropActionChanged(DragSourceDragEvent dsde) {
        }

        public void dragEnter(DragSourceDragEvent dsde) {
        }

        public void dragDropEnd(DragSourceDropEvent dsde) {
        }
    } // end class DragSourceHandler

    private class DropTargetHandler implements DropTargetListener {

        public void dragExit(DropTargetEvent dte) {
        }

        public void dragEnter(DropTargetDragEvent dtde) {
            // Only the shortcut flavor is offered copy or move; any other data is refused as soon
            // as it enters the tree.
            if (dtde.isDataFlavorSupported(BSSelection.BS_FLAVOR)) {
                dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
            } else {
                dtde.acceptDrag(DnDConstants.ACTION_NONE);
            }
        }

        public void drop(DropTargetDropEvent dtde) {
            VisualBindersFolder.this.drop(dtde);
        }

        public void dragOver(DropTargetDragEvent dtde) {
            // Keeps the selection under the pointer while dragging, so the target row is visible.
            changeSelection(dtde.getLocation());
        }

        public void dropActionChanged(DropTargetDragEvent dtde) {
        }
    } // end class DropTargetHandler

    //--------------------------------------------------
    /**
     * Retrieves the locale dependent string for the given text.
     *
     * @param text
     * @return String - the locale dependent string for the given text.
     */
    public static String lng2(String text) {
        // Uses the "DL" bundle, unlike lng, which uses "Binders"; delete_actionPerformed applies
        // it to shortcut descriptions.
        return IntlObj.createMessage("DL", text);
    }

    /**
     * Retrieves the locale dependent string for the given text.
     *
     * @param text
     * @return String - the locale dependent string for the given text.
     */
    public static String lng(String text) {
        return IntlObj.createMessage("Binders", text);
    }

    /**
     * Retrieves the formated locale dependent string for the given text.
     *
     * @param text
     * @param arg
     * @return String - the locale dependent string for the given text.
     */
    public static String lng(String text, Object arg) {
        // The argument is passed to IntlFormat with the "Binders" bundle, as in the {0} of the
        // delete confirmation.
        return IntlFormat.createMessage("Binders", text, arg);
    }
}
