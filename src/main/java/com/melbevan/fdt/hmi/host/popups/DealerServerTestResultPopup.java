/*
 * Shows the result of a dealer server speed test in a titled dialog. The constructor builds a
 * two-column grid. When given speed texts, it parses both and marks the dealer server recommended
 * if its speed is at least the FDSP speed. It then shows each speed, colored by that verdict,
 * followed by a verdict line. With an empty array it shows a single connection message instead.
 * One OK button records SWT.OK in userSelection and disposes the dialog, so callers read
 * getUserSelection after it closes.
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("PMD.MoreThanOneLogger")
public class DealerServerTestResultPopup extends DialogPopup {
    private static final Logger LOG = LoggerFactory.getLogger(DealerServerTestResultPopup.class);

    // maximum size of the field label
    private static final int FIELD_LABEL_WIDTH = 350;
    /**
     * Starts at 256 and changes to SWT.OK only in the OK button handler, so a value still at 256
     * means that handler never ran.
     */
    private int userSelection = 256;

    /**
     * Set at most once, in createContentArea, and then read there to pick the value colors and the
     * verdict text; it stays false when the speeds array is empty.
     */
    private boolean recommended = false;

    /**
     * Return button user selection value
     * @return userselection
     */
    public int getUserSelection() {
        return userSelection;
    }

    /**
     * Constructor
     */
    public DealerServerTestResultPopup(String[] speeds) {
        // Speeds must be empty, or hold the FDSP speed text at index 0 and the dealer server speed
        // text at index 1; a one-element array makes the index 1 read throw.
        super(new DealerServerTestResultPopupOptions(), DisplayScaling.scaleToDpiX(300));

        createContentArea(speeds);

        createButtonArea();

        // Pack sizes the popup from the widgets it holds, so it must follow both create calls, or
        // the content and button rows would not be measured.
        pack();

        moveAbove(getPopupManager().getRootComposite());

        reposition();
    }

    private void createContentArea(String[] speeds) {

        Composite contentArea = getDialogClientArea().getContentsArea();
        if (contentArea != null) {
            GridLayout gridlayout = new GridLayout();
            // Two columns put each caption and its value on one row; the verdict label then starts
            // a third row alone in the first column.
            gridlayout.numColumns = 2;
            gridlayout.marginHeight = DisplayScaling.scaleToDpiY(12);
            gridlayout.marginWidth = DisplayScaling.scaleToDpiX(12);
            gridlayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
            gridlayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
            contentArea.setLayout(gridlayout);

            // Speed texts given: compare them; otherwise show the connection message
            if (speeds.length != 0) {

                // Keeps the text up to two characters before the first 'M', so "12.5 Mbps" has 'M'
                // at index 5 and yields "12.5", then 12.5f. Text with no 'M' gives an end index of
                // -2 and substring throws; a non-numeric prefix makes parseFloat throw
                // NumberFormatException.
                float dealerSpeed = Float.parseFloat(speeds[1].substring(0, speeds[1].indexOf('M') - 1));

                LOG.debug("Dealer server Speed:" + dealerSpeed);

                float fdspSpeed = Float.parseFloat(speeds[0].substring(0, speeds[0].indexOf('M') - 1));
                LOG.debug("Fdsp Speed:" + fdspSpeed);

                // Equal speeds count as recommended, for example 10.0 against 10.0.
                if (dealerSpeed >= fdspSpeed) {
                    recommended = true;
                }

                Label fdspSpeedLabel = new Label(contentArea, SWT.WRAP);
                fdspSpeedLabel.setText(Translator.getMessage("fdsp.speed"));
                fdspSpeedLabel.setFont(fieldLabelFont);
                fdspSpeedLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

                GridData labelData = new GridData();
                labelData.grabExcessVerticalSpace = true;
                labelData.grabExcessHorizontalSpace = true;
                labelData.horizontalAlignment = GridData.CENTER;
                // The caption width is scaled for DPI so the captions wrap at the same physical
                // width on every display.
                labelData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
                fdspSpeedLabel.setLayoutData(labelData);

                Label fdspValue = new Label(contentArea, SWT.WRAP);
                String fdspText = String.format("%s", speeds[0]);
                fdspValue.setText(fdspText);
                fdspValue.setFont(fieldLabelFont);

                // The two values always get opposite colors: when recommended, the FDSP value is
                // red and the dealer value dark green; otherwise the reverse.
                if(recommended)
                    fdspValue.setForeground(theme.getColor(ThemeItem.RED_COLOR));
                else
                    fdspValue.setForeground(theme.getColor(ThemeItem.DARK_GREEN_COLOR));

                GridData gridData1 = new GridData();
                // A width hint of -1 equals SWT.DEFAULT, so the value label takes its own
                // preferred width.
                gridData1.widthHint = -1;
                gridData1.grabExcessHorizontalSpace = true;
                gridData1.grabExcessVerticalSpace = false;
                gridData1.verticalAlignment = GridData.FILL;
                fdspValue.setLayoutData(gridData1);

                Label dealSpeedLabel = new Label(contentArea, SWT.WRAP);
                dealSpeedLabel.setText(Translator.getMessage("dealer.server.speed"));
                dealSpeedLabel.setFont(fieldLabelFont);
                dealSpeedLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

                GridData labelData1 = new GridData();
                labelData1.grabExcessVerticalSpace = true;
                labelData1.grabExcessHorizontalSpace = true;
                labelData1.horizontalAlignment = GridData.CENTER;
                labelData1.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
                dealSpeedLabel.setLayoutData(labelData1);

                Label dealValue = new Label(contentArea, SWT.WRAP);
                String dealerText = String.format("%s", speeds[1]);
                dealValue.setText(dealerText);
                dealValue.setFont(fieldLabelFont);

                if(recommended)
                    dealValue.setForeground(theme.getColor(ThemeItem.DARK_GREEN_COLOR));
                else
                    dealValue.setForeground(theme.getColor(ThemeItem.RED_COLOR));

                GridData gridData2 = new GridData();
                gridData2.widthHint = -1;
                gridData2.grabExcessHorizontalSpace = true;
                gridData2.grabExcessVerticalSpace = false;
                gridData2.verticalAlignment = GridData.FILL;
                dealValue.setLayoutData(gridData2);

                Label recomendLabel = new Label(contentArea, SWT.WRAP);

                // The verdict line uses the same color as the dealer value, green when recommended
                // and red when not.
                if(recommended) {
                    recomendLabel.setText(Translator.getMessage("dealer.server.recommended"));
                    recomendLabel.setForeground(theme.getColor(ThemeItem.DARK_GREEN_COLOR));
                }
                else {
                    recomendLabel.setText(Translator.getMessage("dealer.server.not.recommended"));
                    recomendLabel.setForeground(theme.getColor(ThemeItem.RED_COLOR));
                }

                recomendLabel.setFont(fieldLabelFont);

                GridData labelData2 = new GridData();
                labelData2.grabExcessVerticalSpace = true;
                labelData2.grabExcessHorizontalSpace = true;
                labelData2.horizontalAlignment = GridData.CENTER;
                labelData2.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
                recomendLabel.setLayoutData(labelData2);

            } else {

                // With no speeds, this single message fills the first cell and no comparison is
                // made.
                Label resultLabel = new Label(contentArea, SWT.WRAP);
                resultLabel.setText(Translator.getMessage("dealer.server.connection.msg"));
                resultLabel.setFont(fieldLabelFont);
                resultLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

                GridData labelData1 = new GridData();
                labelData1.grabExcessVerticalSpace = true;
                labelData1.grabExcessHorizontalSpace = true;
                labelData1.horizontalAlignment = GridData.CENTER;
                labelData1.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
                resultLabel.setLayoutData(labelData1);
            }
        }
    }

    private void createButtonArea() {

        // A one-column button area holds only the OK button.
        createButtonArea(1);
        createButton(0, "fdt.ok")
                .addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseDown(MouseEvent event) {
                        // Recorded before dispose so the value is already in place when the dialog
                        // goes away.
                        userSelection = SWT.OK;
                        DealerServerTestResultPopup.this.dispose();
                    }
                });
    }

    private static class DealerServerTestResultPopupOptions extends DialogPopupOptions {
        public DealerServerTestResultPopupOptions() {
            setTitle(Translator.getMessage("dealer.server.connection.test"));
            // Shows the header that carries the translated test title.
            setHeaderVisible(true);
        }
    }
}
