/*
 * An error popup on the popup manager's root composite, showing a translated title and message and
 * a Close button that disposes it. The content and buttons are created before finalisePopup is
 * called on the same root composite.
 */
package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.host.popups.ErrorPopup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridLayout;

/**
 * Dialog used to notify the user a device cannot be opened.
 */
public class DeviceCannotBeOpenedDialogBox extends ErrorPopup {

    public DeviceCannotBeOpenedDialogBox() {
        super("fdt.devicemanager.cannotbeopened.title", getPopupManager().getRootComposite(), false);

        createContent(Translator.getMessage("fdt.devicemanager.cannotbeopened"));

        createButtonArea();

        finalisePopup(getPopupManager().getRootComposite());
    }

    private void createButtonArea() {
        // buttonsArea is an inherited field; if the client area provides none, no Close button is
        // created.
        buttonsArea = getDialogClientArea().getButtonsArea();
        if (buttonsArea != null) {
            GridLayout gridLayout = new GridLayout();
            gridLayout.numColumns = 2;
            // Margins and spacing go through DisplayScaling so the button area keeps its
            // proportions on high-DPI displays.
            gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
            gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
            gridLayout.marginRight = DisplayScaling.scaleToDpiX(12);
            gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
            gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(6);
            buttonsArea.setLayout(gridLayout);

            createButton(SWT.NONE, "fdt.close").addMouseListener(new MouseAdapter() {

                @Override
                public void mouseDown(MouseEvent e) {
                    // Closes on mouse press rather than release.
                    dispose();
                }
            });
        }
    }
}
