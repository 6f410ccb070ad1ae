/*
 * Shows a titled dialog holding a text in an SWT Link whose selection opens a URL, plus a single
 * Continue button that closes it. The constructor builds the link content and the button row
 * first, then packs, raises and repositions the dialog, so the packed size already includes both.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;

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
 * Modal dialog showing a text with a link that is opened on selection
 */
public class VersionPopup extends DialogPopup {
    /**
     * Handler for writing to the log file.
     */
    private static final transient Logger LOG = LoggerFactory.getLogger(QuestionPopup.class);

    /**
     * Unscaled width hint for the link text; it goes through scaleToDpiX before use, so the text
     * wraps at the same physical width on any DPI.
     */
    private static final int FIELD_LABEL_WIDTH = 350;
    
    /**
     * Constructor for the Popup Window.
     */
    public VersionPopup(String title, String text, String url) {

        super(new VersionDialogOptions(title), DisplayScaling.scaleToDpiX(300));

        createContent(text, url);
        createButtonArea();

        // Show the dialog
        this.pack();
        // Raising the dialog above the popup manager's root composite keeps it from being hidden
        // behind the host screen.
        this.moveAbove(this.getPopupManager().getRootComposite());
        this.reposition();
    }
    
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    private void createContent(String text, final String url) {
    	
        // The contents area can be null, in which case the dialog shows only its header and the
        // Continue button.
        Composite contentsArea = this.getDialogClientArea().getContentsArea();

        // Content area is only created if there is one to create
        if (contentsArea != null) {

            GridLayout contentsAreaLayout = new GridLayout();
            contentsAreaLayout.numColumns = 1;
            contentsAreaLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
            contentsAreaLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
            contentsAreaLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
            contentsAreaLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
            contentsArea.setLayout(contentsAreaLayout);
        
            Link label = new Link(contentsArea, SWT.NONE);
            // The listener ignores which anchor was clicked, so every anchor in the text opens the
            // same URL.
            label.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent event) {
                    // Program.launch hands the URL to the operating system's default handler for
                    // it.
                    Program.launch(url);
                }
            });
            
            label.setText(text);
            label.setFont(fieldLabelFont);
            label.setForeground(super.theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

            GridData labelData = new GridData();
            labelData.grabExcessVerticalSpace = true;
            labelData.grabExcessHorizontalSpace = true;
            // Centring applies within the column width grabbed above, so a narrow link sits in the
            // middle of the dialog.
            labelData.horizontalAlignment = GridData.CENTER;
            labelData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
            label.setLayoutData(labelData);
            
        }
    }
    
    protected void createButtonArea() {
        // Create the buttons.
        createButtonArea(3); // Three columns

        /** Handle OK (Continue) button */
        ButtonWidget okButton = createButton(SWT.NONE, "fdt.continue");
        okButton.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent event) {
                // Disposing closes the dialog without calling back to anyone, since it returns no
                // choice.
                dispose();
            }
        });
    }
} // End VersionPopup
