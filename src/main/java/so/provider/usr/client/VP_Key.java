/*
 * Hosts a keyboard-shortcuts editor page: createScrollPanel creates and keeps the
 * KeyShortcutsPanel, and saveShortcuts saves through that same panel.
 */
package so.provider.usr.client;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;

import so.kernel.client.KVisualPage;
import so.kernel.client.VisualForm;
import so.kernel.client.shortcuts.KeyShortcutsPanel;
import so.swing.IconResourcer;

public class VP_Key extends KVisualPage {
   private static final Border COMPONENT_BORDER = BorderFactory.createEmptyBorder(0, 5, 0, 5);
   private KeyShortcutsPanel panel;
   
   // <editor-fold defaultstate="collapsed" desc="ctors">
   public VP_Key()
   {
      super();
      this.setSize(200, 300);
      this.setLayout(new BorderLayout());
   }
   
   /**
    * The parent form is ignored; only the default setup runs.
    */
   public VP_Key(VisualForm parent)
   {
      this();
   }
   // </editor-fold>

    public JComponent createScrollPanel()
    {
        this.panel= new KeyShortcutsPanel(this);
        return this.panel;
    }
    
    /**
     * Returns false when no panel has been created yet or nothing is unsaved; otherwise returns
     * the panel's saveChanges result.
     */
    public boolean saveShortcuts(final boolean showConfirm)
    {
        if((this.panel!=null) && (!this.panel.isSaved()))
        {
            return this.panel.saveChanges(showConfirm);
        }
        return false;
    }
    
    @Override
    protected void initializeGUI()
   {
      super.initializeGUI();
      // The same empty border is used for focused and unfocused text fields, so focus does not
      // change their border.
      this.setDefaultJTextFieldBorder(COMPONENT_BORDER);
      this.setDefaultJTextFieldColor(Color.black, Color.white, false);
      this.setDefaultFocusedJTextFieldBorder(COMPONENT_BORDER);
      this.setBackgroundImage(IconResourcer.getIcon("img/BG_Table.gif"), true);
      this.setSupportRL(true);
      this.setBackgroundFlip(true);
   }
  
    protected boolean isBackgroundPaneUsed() {
        return true;
    }

}
