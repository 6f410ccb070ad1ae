/*
 * Asks the user to confirm releasing metabaton and records the answer for the caller. The
 * constructor builds a wrapping message label and Yes and No buttons, then packs and positions the
 * popup. Each button stores SWT.YES or SWT.NO and disposes the popup. getUserSelection reports
 * SWT.CANCEL unless one of them was pressed.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * This popup is shown when the user wants to release metabaton. It asks the user to confirm with yes or no.
 */
@SuppressWarnings("PMD.CommentRequired")
public class MetabatonReleasePopup extends DialogPopup {

    /**
     * Width hint for the message label before DPI scaling; together with SWT.WRAP it sets where
     * the text breaks.
     */
    private static final int FIELD_LABEL_WIDTH = 350;

    /**
     * Stays SWT.CANCEL unless Yes or No is pressed, so callers can tell a dismissal from a No.
     */
    private int userSelection = SWT.CANCEL;

    /**
     * Meant to be read after the popup is disposed; the buttons write the field whether they set
     * it before or after dispose.
     */
    public int getUserSelection() {
        return userSelection;
    }

    /**
     * Create a metabaton release confirmation popup.
     */
    public MetabatonReleasePopup() {
        super(new MetabatonReleasePopupOptions(), DisplayScaling.scaleToDpiX(300));
        createContentArea();
        createButtonArea();
        pack();
        moveAbove(getPopupManager().getRootComposite());
        reposition();
    }

    private void createContentArea() {
        Composite contentsArea = getDialogClientArea().getContentsArea();

        if (contentsArea != null) {
            // Set the layout for the contents area
            GridLayout contentLayout = new GridLayout();
            contentLayout.numColumns = 1;
            contentLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
            contentLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
            contentLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
            contentLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
            contentsArea.setLayout(contentLayout);

            // SWT.WRAP plus the fixed widthHint make long confirmation text wrap onto more lines
            // instead of widening the dialog.
            Label inputLabel = new Label(contentsArea, SWT.WRAP);
            inputLabel.setText(Translator.getMessage("release.metabaton.confirmation.text"));
            // fieldLabelFont and theme come from the DialogPopup superclass.
            inputLabel.setFont(fieldLabelFont);
            inputLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
            GridData labelGridData = new GridData();
            labelGridData.grabExcessVerticalSpace = true;
            labelGridData.grabExcessHorizontalSpace = true;
            labelGridData.horizontalAlignment = GridData.CENTER;
            labelGridData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
            inputLabel.setLayoutData(labelGridData);
        }
    }

    private void createButtonArea() {
        int nButtons = 2;
        createButtonArea(nButtons);
        createButton(SWT.NONE, "fdt.yes").addMouseListener(new MouseAdapter() {

            @Override
            public void mouseDown(MouseEvent e) {
                // Yes disposes first and then records SWT.YES. The assignment is to a plain field,
                // so it is still kept after the widgets are gone.
                dispose();
                userSelection = SWT.YES;
            }
        });
        createButton(SWT.NONE, "fdt.no").addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                // No records its result before disposing; both orders leave the same value for
                // getUserSelection.
                userSelection = SWT.NO;
                dispose();
            }
        });
    }

    private static class MetabatonReleasePopupOptions extends DialogPopupOptions {

        /**
         * Create the options for the metabaton release popup.
         */
        public MetabatonReleasePopupOptions() {

            // Title text comes from the translation bundle; the header is shown so the title is
            // visible.
            this.setTitle(Translator.getMessage("fdt.release.metabaton"));
            this.setHeaderVisible(true);
        }
    }
}
