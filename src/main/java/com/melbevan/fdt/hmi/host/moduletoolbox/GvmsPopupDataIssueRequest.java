/*
 * Shows a popup whose body is one SWT Link that joins translated text fragments with a hyperlink;
 * clicking the hyperlink opens its address with the system's default program. A single continue
 * button closes the popup. The constructor runs in a fixed order: the superclass gets the options
 * and a width, then the content and buttons are built, and only then is the popup packed, raised
 * and repositioned. The companion options class supplies the title and turns on the header.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Popup displays the gvms popup data request dialog
 */
public class GvmsPopupDataIssueRequest extends DialogPopup {

    private static final transient Logger LOG = LoggerFactory.getLogger(GvmsPopupDataIssueRequest.class);
    /**
     * Unscaled width hint for the link text, converted to DPI-scaled pixels at the point of use.
     */
    private static final int FIELD_LABEL_WIDTH = 350;

    public GvmsPopupDataIssueRequest() {

        // The options object supplies the title and a visible header, and the width of 300 is
        // DPI-scaled so the popup keeps its proportions on high-DPI screens.
        super(new GvmsPopupDataIssueRequestOptions(), DisplayScaling.scaleToDpiX(300));

         //Layout the content of the popup
        createContent();

         //Layout the button area
        createButtonArea();
        // Packing must follow content and button creation so the computed size includes both;
        // repositioning comes last because it depends on the packed size.
        pack();
        moveAbove(getPopupManager().getRootComposite());
        reposition();
    }

    /**
     * Creates the content of the popup dialog
     */
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    private void createContent() {

         //
         // create the section that displays the details of the dialog
         //
        Composite contentPane = getDialogClientArea().getContentsArea();

        // One local value serves as both the href in the link markup and the target launched on
        // click, so the two cannot drift apart.
        String url = "https://techservice.example/Asbuilt/ViewAsBuiltRequestsAssistance";

        // If the superclass provides no contents area, no link is created and the popup shows only
        // its button row.
        if (null != contentPane) {
            GridLayout gridLayout = new GridLayout();
            gridLayout.numColumns = 1;
            gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
            gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
            gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
            gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
            contentPane.setLayout(gridLayout);

            //
            // Create the Link widget
            //
            Link textElement = new Link(contentPane, SWT.NONE);
            // The Link fires a selection event when its anchor is clicked; the handler launches
            // the captured address and does not read the event's text.
            textElement.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    Program.launch(url);
                }
            });
            // Fragments 1 and 2 are joined with no separator, fragment 3 follows after " > ", and
            // fragment 4 is the clickable anchor text, giving "<1><2> > <3> > [4]".
            textElement.setText(Translator.getMessage("gvms.data.issue.request1") + Translator.getMessage("gvms.data.issue.request2") + " > "
                                + Translator.getMessage("gvms.data.issue.request3") + " > "
                                + "<a href=\"" + url
                                + "\">" + Translator.getMessage("gvms.data.issue.request4") + "</a>");
            // fieldLabelFont and theme are not declared in this class, so they come from
            // DialogPopup.
            textElement.setFont(fieldLabelFont);
            textElement.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
            GridData hdrObjectDataLabelGridData = new GridData();
            hdrObjectDataLabelGridData.grabExcessVerticalSpace = true;
            hdrObjectDataLabelGridData.grabExcessHorizontalSpace = true;
            hdrObjectDataLabelGridData.horizontalAlignment = GridData.CENTER;
            // The width hint makes the Link wrap its text at this width instead of growing the
            // popup to fit one long line.
            hdrObjectDataLabelGridData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
            textElement.setLayoutData(hdrObjectDataLabelGridData);
        }
    }

    /**
     * Creates the popup button pane area for the popup
     */
    protected void createButtonArea() {
        // Superclass helper that builds the button row; the argument is passed through unchanged.
        createButtonArea(3);
        // The handler listens for mouseDown rather than selection, so the popup closes as soon as
        // the button is pressed.
        createButton(0, "fdt.continue").addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent event) {
                // Disposing the popup closes it without returning any result.
                dispose();
            }
        });
    }

}
