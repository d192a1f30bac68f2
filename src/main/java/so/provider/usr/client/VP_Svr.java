package so.provider.usr.client;

import so.kernel.core.KernelEventConstants;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

import so.kernel.client.DesktopMain;
import so.kernel.client.screensaver.ScreenSaverDialogPanel;
import so.kernel.client.screensaver.ScreenSaverRegistryImpl;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.services.client.util.AbstractAdminVisualPage;
import so.provider.usr.D_Usr;

/**
 *  Visual page, in which the screen saver properties are set.
*/
public class VP_Svr extends AbstractAdminVisualPage {

    /**  Current panel with screen saver properties. */
    ScreenSaverDialogPanel content = null;

    private JPanel viewportPanel;


    /**
     *  Creates the page and initializes its visual controls.
     */
    public VP_Svr() {
        initVisualControls();
    }


    /**
     * Sets the page size.
     */
    @Override
    public void initVisualPage() {
        super.initVisualPage();
        setSize(506, 540);
    }


    /**
     * Only acts when the panel is right-to-left and sits directly inside a JViewport; in every
     * other case it changes nothing.
     */
    private void fixViewport(final JPanel panel) {

        final ComponentOrientation orientation = panel.getComponentOrientation();
        //
        // Fix for BUG in JScrollPane/JViewport with right-to-left orientation
        //
        if (!orientation.isLeftToRight()) {
            if (panel.getParent() instanceof JViewport) {
                final JViewport viewport = (JViewport)panel.getParent();

                final Dimension size = viewport.getSize();
                final Dimension prefSize = panel.getPreferredSize();
                // When the viewport is wider than the panel's preferred width, the view is shrunk
                // to the preferred size and shifted left so that right-to-left content stays
                // aligned to the right edge. For example, a viewport 600 wide and a panel
                // preferring 500 give a view x position of 500 - 600 = -100.
                if (size.width > prefSize.width) {
                    // Force a view size update
                    viewport.setViewSize(prefSize);
                    // Move the viewport view position
                    viewport.setViewPosition(new Point(prefSize.width - size.width, viewport.getViewPosition().y));
                }
            }
        }
    }


    /**
     *  Initialize visual page with screen saver properties.
     */
    @Override
    public void initVisualControls() {
        viewportPanel = new JPanel(new SpringLayout()) {
            /**
            In certain cases horizontal scrollbar does not appear, when this component is shown in JScrollPane.
            To fix this problem, this method returns the preferred size of the first child.
            */
            @Override
            public Dimension getPreferredSize() {
                // Using the first child's preferred size makes the scroll pane see the real
                // content width, so a horizontal scrollbar can appear. With no children, the
                // SpringLayout size is used instead.
                Component[] comps = getComponents();
                if (comps != null && comps.length > 0) {
                    return comps[0].getPreferredSize();
                }
                return super.getPreferredSize();
            }

            @Override
            public void applyComponentOrientation(ComponentOrientation orientation) {
                super.applyComponentOrientation(orientation);
                // The orientation has to be applied first, because fixViewport reads the panel's
                // new orientation.
                fixViewport(viewportPanel);
            }
        };
        viewportPanel.setOpaque(false);

        JPanel panel = new JPanel();
        panel.setOpaque(false);
        final GridBagLayout layout = new GridBagLayout();
        final GridBagConstraints gbc = new GridBagConstraints();

        panel.setLayout(layout);
        // SpringLayout does not use the BorderLayout.WEST constraint. The first child added here
        // is the one whose size getPreferredSize reports.
        viewportPanel.add(panel, BorderLayout.WEST);
        gbc.gridwidth = GridBagConstraints.REMAINDER; //end row
        gbc.ipady = 5;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        gbc.insets = new Insets(5, 0, 5, 0);
        panel.add(createTitleStripe(D_Usr.lng("Screen saver:")), gbc);
        // content must be created before the combo box listener is attached at the end of this
        // method.
        content = new ScreenSaverDialogPanel(this);
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.BOTH;
        panel.add(content, gbc);

        // These three controls are registered with the page so that it tracks them, beyond just
        // showing them inside content.
        addComponent(content.getEnableScreenSaverCheckBox());
        addComponent(content.getScreenSaverComboBox());
        addComponent(content.getEnablePasswordCheckBox());

        JScrollPane scrollPane = new JScrollPane(viewportPanel);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);

        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);

        content.getScreenSaverComboBox().addItemListener(screenSaverListener);
    }

    /**
     * The viewport correction is queued with invokeLater so that it runs after the combo box
     * change has been laid out, when the preferred size reflects the new selection.
     */
    private final ItemListener screenSaverListener = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
            final Runnable run = new Runnable() {
                @Override
                public void run() {
                    fixViewport(viewportPanel);
                }
            };
            SwingUtilities.invokeLater(run);
        }
    };


    /** Does nothing. */
    public void initFacets() {
    }


    /**
     *  Adds a rule, that updates the desktop screen saver preferences
     *  from this page.
     */
    public void initRules() {
        // On OPERATION_DONE, the choices made on this page are copied into the desktop-wide
        // screen saver settings.
        getDocument().addRule(new Rule() {
            public void apply() {
                updateDesktopPreferences();
            }
        }, new KernelEvent(KernelEventConstants.OPERATION_DONE));
    }


    /**
     * Writes shared static state that the whole desktop reads, not only this page.
     */
    private void updateDesktopPreferences() {
        ScreenSaverRegistryImpl.instance.changeActiveScreenSaver(content.getActiveSSRI());
        DesktopMain.screenSaverTimeout = content.getScreenSaverTimeout();
        DesktopMain.isScreenSaverPassword = content.getEnablePassword();
    }


    protected boolean isScrollPaneUsed() {
        return false;
    }
}
