/*
 * Shows a popup with a caller-supplied title and message, a link to a software download page, and
 * an OK button that closes it. The constructor builds everything in order: content, button row,
 * then packing, stacking above the root composite and repositioning. Clicking the link opens a
 * fixed address with the system's associated program; the address in the link markup is not read.
 * computeSize keeps the popup between fixed minimums and limits taken from the root composite.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VCIMismatchPopup extends DialogPopup {
    private static final Logger LOG = LoggerFactory.getLogger(VCIMismatchPopup.class);

    private static final int FIELD_LABEL_WIDTH = 350;

    public VCIMismatchPopup(String title, String message) {
        super(new VCIMismatchOptions(title), DisplayScaling.scaleToDpiX(500));

        // Content and buttons are built before pack so the packed size reflects them.
        createContent(message);
        createButtonArea();

        pack();
        moveAbove(getPopupManager().getRootComposite());
        reposition();
    }

    private void createContent(String message) {
        Composite contentArea = getDialogClientArea().getContentsArea();

        // Without a contents area no message or link is built, but the button row is still
        // created.
        if (contentArea != null) {
            // Initialize layout - single column
            GridLayout layout = new GridLayout();
            layout.numColumns = 1;
            layout.marginHeight = DisplayScaling.scaleToDpiY(12);
            layout.marginWidth = DisplayScaling.scaleToDpiX(12);
            layout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
            layout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
            contentArea.setLayout(layout);

            /* Content */

            Label contextPicture = new Label(contentArea, SWT.WRAP);
            contextPicture.setText(message);
            contextPicture.setFont(fieldLabelFont);
            contextPicture.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

            GridData gridData = new GridData();
            gridData.grabExcessVerticalSpace = true;
            gridData.grabExcessHorizontalSpace = true;
            gridData.horizontalAlignment = GridData.CENTER;
            // The message and the link both wrap at this width hint, so long text grows in height
            // rather than in width.
            gridData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
            contextPicture.setLayoutData(gridData);

            // A Link shows the anchor text as clickable, and its selection event triggers launch.
            Link contextPicture1 = new Link(contentArea, SWT.WRAP);
            contextPicture1.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent event) {
                    launch();
                }
            });
            contextPicture1.setText("<a href=\""
                    + "https://service-portal.example/vdirs/wds/diagnosticsites/vcmdvd/mcs/idssoftware.asp"
                    + "\">" + Translator.getMessage("software.download.page") + "</a>"); // $NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$
            contextPicture1.setFont(fieldLabelFont);
            contextPicture1.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

            GridData gridData1 = new GridData();
            gridData1.grabExcessVerticalSpace = true;
            gridData1.grabExcessHorizontalSpace = true;
            gridData1.horizontalAlignment = GridData.CENTER;
            gridData1.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
            contextPicture1.setLayoutData(gridData1);
        }
    }

    private void launch() {

        // Program.launch hands the address to the operating system's associated program, normally
        // the default browser.
        Program.launch("https://service-portal.example/vdirs/wds/diagnosticsites/vcmdvd/mcs/idssoftware.asp");
    }

    protected void createButtonArea() {
        /* OK button */
        createButtonArea(1);
        // OK only disposes the popup.
        createButton(SWT.NULL, "fdt.ok").addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent me) {
                dispose();
            }
        });
    }

    /**
     * Width is max(preferred, minimum) capped at three quarters of the root width, and height is
     * capped at the root height, with -1 minimums falling back to 400 and 200. Example: root 1000
     * by 600 and preferred 900 by 150 give width min(900, 750) = 750 and height 200.
     */
    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        int rootWidth  = rootComposite.getSize().x;
        int rootHeight = rootComposite.getSize().y;

        Point preferedSize = super.computeSize(wHint, hHint, changed);

        int minWidth  = (minDialogWidth  != -1) ? minDialogWidth  : 400;
        int minHeight = (minDialogHeight != -1) ? minDialogHeight : 200;

        int width = Math.min(Math.max(preferedSize.x, minWidth),  (int) (rootWidth  * 0.75));
        int height = Math.min(Math.max(preferedSize.y, minHeight), rootHeight);
        return new Point(width, height);
    }
}
