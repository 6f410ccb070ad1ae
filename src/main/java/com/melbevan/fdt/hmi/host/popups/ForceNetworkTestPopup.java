/*
 * Shows a dialog asking whether to rerun the network test, with OK and Cancel buttons. The
 * constructor fills the dialog's contents area with one bold label, adds the button row, then
 * packs the popup, raises it above the popup manager's root composite and repositions it. OK's
 * default strategy calls refreshNetworkTest, which hands the request to the toolbox manager
 * singleton, and then disposes the popup. Cancel disposes it on mouse down without touching the
 * test.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DefaultStrategy;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForceNetworkTestPopup extends DialogPopup {
    private static final Logger LOG = LoggerFactory.getLogger(ForceNetworkTestPopup.class);
    private BusyScreenData busyScreenData = null;
    private Font labelFont;
    private Font mainLabelFont;
    private ThemeEngine themeEngine = ThemeEngine.getInstance();

    public ForceNetworkTestPopup() {
        // The width of 576 is scaled with DisplayScaling.scaleToDpiX before it reaches the
        // superclass, so the dialog widens on higher horizontal DPI.
        super(new ForceNetworkTestPopupOptions(), DisplayScaling.scaleToDpiX(576));

        labelFont = themeEngine.getFont(ThemeFonts.REGULAR_NORMAL);
        mainLabelFont = themeEngine.getFont(ThemeFonts.LARGE_BOLD);

        Composite conetntsArea = getDialogClientArea().getContentsArea();

        // The label is only added when the dialog supplies a contents area; without one the popup
        // still gets its buttons.
        if (conetntsArea != null) {
            GridLayout gridLayout = new GridLayout();
            gridLayout.numColumns = 1;
            gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
            gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
            gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
            gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
            conetntsArea.setLayout(gridLayout);
            Label rerunTestLabel = new Label(conetntsArea, SWT.NONE);
            rerunTestLabel.setText(Translator.getMessage("force.network.test.rerun"));
            rerunTestLabel.setFont(mainLabelFont);
            rerunTestLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        }

        createButtonArea(2);

        // The refresh runs before dispose and its boolean result is not checked, so the popup
        // closes whether or not the refresh succeeded.
        createButton(0, "fdt.ok").setDefaultStrategy(new DefaultStrategy() {
            @Override
            public void doDefaultStrategy() {
                refreshNetworkTest();
                ForceNetworkTestPopup.this.dispose();
            }
        });

        // Cancel reacts on mouse down and only disposes the popup.
        createButton(0, "fdt.cancel").addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent event) {
                ForceNetworkTestPopup.this.dispose();
            }
        });

        // Packing sizes the popup to its contents before it is raised and repositioned.
        pack();

        /*
         * This is a PopupWindow widget and so we need to move it above the MainHmiFrame so that it can be properly
         * positioned in the center of the screen.
         */
        moveAbove(getPopupManager().getRootComposite());

        this.reposition();
    }

    /**
     * Returns whatever the toolbox manager singleton reports; the OK handler discards this value.
     */
    public boolean refreshNetworkTest() {
        return ToolboxManagerSingleton.getInstance().refreshNetworkTest();
    }
}
