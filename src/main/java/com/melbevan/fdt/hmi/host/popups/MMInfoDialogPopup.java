/*
 * Shows the misfire monitor information page in an embedded browser, inside a dialog with a single
 * OK button. The constructor passes DPI-scaled width and height to the superclass, fills the
 * contents area, adds the button row, then packs the popup, raises it above the root composite and
 * repositions it. The page is a relative HTML path resolved against the local server's web apps
 * URI. OK disposes the popup on mouse down.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.web.WebBrowserView;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Popup showing the misfire monitor information page
 * 
 */

public class MMInfoDialogPopup extends DialogPopup {

    /**
     * The same 700 by 500 size goes to the superclass and becomes the browser's width and height
     * hints.
     */
    private static final int FIELD_LABEL_WIDTH = 700;
    private static final int FIELD_LABEL_HEIGHT = 500;

    /**
     * Constructor
     */
    public MMInfoDialogPopup() {
        super(new MMInfoDialogOptions(), DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH), DisplayScaling.scaleToDpiX(FIELD_LABEL_HEIGHT));

        
        createContent();
        createButtonArea();

        pack();

        /*
         * This is a PopupWindow so we need to move it above the
         * MainHmiFrame so that it can be properly positioned in 
         * the center of the screen
         */
        moveAbove(getPopupManager().getRootComposite());

        this.reposition();
    }

    private void createContent() {
        Composite conetntsArea = getDialogClientArea().getContentsArea();

        // The browser is only built when the dialog supplies a contents area.
        if (conetntsArea != null) {

            GridLayout gridLayout = new GridLayout();
            gridLayout.numColumns = 1;
            gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
            gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
            gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
            gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
            conetntsArea.setLayout(gridLayout);

            // Create a BrowserView for the MM Info Dialog
            Browser browser = new WebBrowserView(conetntsArea, 2056).getBrowser();
            // This FILL_BOTH layout data is replaced by the GridData set at the end of this block,
            // so the browser ends up with fixed size hints and beginning alignment.
            browser.setLayoutData(new GridData(GridData.FILL_BOTH));
            String myUrl = "apps/misfiremonitor/misfire-monitor-initial.html";
            // The relative page path is resolved into a URI and turned into a string with
            // String.valueOf for setUrl.
            browser.setUrl(String.valueOf(Installation.getLocalServerWebAppsUri(myUrl)));

            browser.setFont(fieldLabelFont);
            browser.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
            browser.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_BG_COLOR_1));
            GridData gridData = new GridData();
            gridData.grabExcessVerticalSpace = true;
            gridData.grabExcessHorizontalSpace = true;
            gridData.horizontalAlignment = SWT.BEGINNING;
            gridData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
            gridData.heightHint = DisplayScaling.scaleToDpiY(FIELD_LABEL_HEIGHT);
            browser.setLayoutData(gridData);
        }
    }

    private void createButtonArea() {
        // The row is created with 1, matching the single OK button added at index 0.
        createButtonArea(1);

        createButton(0, "fdt.ok").addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent event) {
                MMInfoDialogPopup.this.dispose();
            }
        });
    }

}
