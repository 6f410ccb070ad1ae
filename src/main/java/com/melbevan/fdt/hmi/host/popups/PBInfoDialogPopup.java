/*
 * Shows a read-only embedded browser that loads the power balance start page from the local web
 * server, with one OK button that closes the popup. The constructor sizes the dialog from two
 * scaled constants, fills the contents area, adds the button, then packs, raises and repositions
 * the popup so that placement uses the packed size.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.web.WebBrowserView;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class PBInfoDialogPopup extends DialogPopup {

  private static final int FIELD_LABEL_WIDTH = 700;
  private static final int FIELD_LABEL_HEIGHT = 500;

  public PBInfoDialogPopup() {
    // Both dimensions go through DPI scaling, so the dialog size follows the display's resolution.
    super(new PBInfoDialogOptions(), DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH),
        DisplayScaling.scaleToDpiY(FIELD_LABEL_HEIGHT));
    createContent();
    createButtonArea();
    pack();
    // Ensure the popup is always shown in front of its parent
    moveAbove(getPopupManager().getRootComposite());
    reposition();
  }

  private void createContent() {
    Composite contentsArea = getDialogClientArea().getContentsArea();
    if (contentsArea != null) {
      GridLayout contentsAreaLayout = new GridLayout();
      contentsAreaLayout.numColumns = 1;
      contentsAreaLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
      contentsAreaLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
      contentsAreaLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
      contentsAreaLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
      contentsArea.setLayout(contentsAreaLayout);
      WebBrowserView browserView = new WebBrowserView(contentsArea, SWT.BORDER | SWT.READ_ONLY);
      Browser browser = browserView.getBrowser();
      GridData bvData = new GridData(GridData.FILL_BOTH);
      browser.setLayoutData(bvData);
      String templatePath = "apps/powerbalance/power-balance-initial.html";
      // The relative template path is resolved against the local server's web apps location, and
      // the resulting URI is turned into a string for the browser.
      browser.setUrl(String.valueOf(Installation.getLocalServerWebAppsUri(templatePath)));

      browser.setFont(fieldLabelFont);
      browser.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
      browser.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_BG_COLOR_1));
      GridData dvData = new GridData();
      dvData.grabExcessVerticalSpace = true;
      dvData.grabExcessHorizontalSpace = true;
      dvData.horizontalAlignment = SWT.FILL;
      dvData.verticalAlignment = SWT.FILL;
      // The same scaled constants as the dialog size serve as the preferred browser size, and the
      // fill and grab settings let it stretch with the contents area.
      dvData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
      dvData.heightHint = DisplayScaling.scaleToDpiY(FIELD_LABEL_HEIGHT);
      browser.setLayoutData(dvData);
    }
  }

  private void createButtonArea() {
    // Set the number of buttons
    createButtonArea(1);

    // Create the OK button
    ButtonWidget okButtonWidget = createButton(0, "fdt.ok");

    okButtonWidget.addMouseListener(new MouseAdapter() {
      public void mouseDown(MouseEvent e) {
        // OK only closes the popup; it records no selection.
        dispose();
      }
    });
  }
}
