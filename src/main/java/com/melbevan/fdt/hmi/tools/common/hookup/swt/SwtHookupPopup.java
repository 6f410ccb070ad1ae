package com.melbevan.fdt.hmi.tools.common.hookup.swt;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;
import com.melbevan.fdt.hmi.host.popups.DialogPopupClientArea;
import com.melbevan.fdt.hmi.tools.common.hookup.arguments.HookupScreenArguments;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog popup that holds one SwtPopupScreen, sized to 800 by 520 scaled to the display DPI. The
 * dialog's own buttons are removed.
 */
public class SwtHookupPopup extends DialogPopup {
    private static final Logger LOG = LoggerFactory.getLogger(SwtHookupPopup.class);

    private final static int HOOKUP_WIDTH = 800;
    private final static int HOOKUP_HEIGHT = 520;


    public SwtHookupPopup(Screen screen, HookupScreenArguments hookupScreenArguments, String title) {
        // The width and height are scaled per axis, and the same constants are reused below as the
        // screen's size hints. This keeps the popup and its content the same size.
        super(new SwtHookupPopupOptions(title), DisplayScaling.scaleToDpiX(HOOKUP_WIDTH), DisplayScaling.scaleToDpiY(HOOKUP_HEIGHT));

        DialogPopupClientArea dialogClientArea = getDialogClientArea();
        // Without the buttons area, actions reach the screen only from its page, through
        // notifyHookupAction.
        dialogClientArea.getButtonsArea().dispose();

        Composite contentsArea = dialogClientArea.getContentsArea();
        // With no contents area, no screen is created and an empty popup is still packed and
        // shown.
        if (contentsArea != null) {
            // Use a default grid layout that allows us to set the x and y position of the hookup screen
            GridLayout gridLayout = new GridLayout();
            gridLayout.numColumns = 3;

            // Scale spacing as this is not handled by us automatically
            gridLayout.marginHeight = DisplayScaling.scaleToDpiY(0);
            gridLayout.marginWidth = DisplayScaling.scaleToDpiX(0);
            gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(0);
            gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);

            contentsArea.setLayout(gridLayout);

            // Create the hookup screen within the popup
            SwtPopupScreen swtHookupScreen = new SwtPopupScreen(contentsArea, SWT.NONE, screen, hookupScreenArguments, title);
            GridData gd = new GridData();
            gd.grabExcessHorizontalSpace = true;
            gd.grabExcessVerticalSpace = true;
            gd.horizontalAlignment = GridData.FILL;
            gd.verticalAlignment = GridData.FILL;

            // Size hints for the hookup screen within the popup
            gd.widthHint = DisplayScaling.scaleToDpiX(HOOKUP_WIDTH);
            gd.heightHint = DisplayScaling.scaleToDpiY(HOOKUP_HEIGHT);

            swtHookupScreen.setLayoutData(gd);
        }

        // Size the popup to its preferred dimensions
        pack();

        // Ensure the popup will always be the top of the HMI
        moveAbove(getPopupManager().getRootComposite());
        // This runs after pack(), so the popup is positioned with its final packed size.
        reposition();
    }
}
