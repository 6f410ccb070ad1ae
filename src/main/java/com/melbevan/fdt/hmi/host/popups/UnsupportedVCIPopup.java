/*
 * Shows the unsupported VCI popup: a message, a clickable line that opens the device selection
 * popup, and a checkbox that must be ticked before the continue button is enabled. The constructor
 * only creates the link colour. initializeComponents must be called afterwards to build the
 * underlined link font, the content and the button row, size and place the popup, and register
 * cleanup. The checkbox listener writes isCheckBoxSelected and toggles continueButton. On disposal
 * the font, hand cursor and colour created here are released.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.internal.win32.LOGFONT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnsupportedVCIPopup extends DialogPopup {
    private static final Logger LOG              = LoggerFactory.getLogger(UnsupportedVCIPopup.class);

    private static final int    FIELD_LABEL_WIDTH = 350;
    private Cursor handCursor;
    private final Color fgLinkColor;
    /**
     * Bold, underlined copy of the popup font, created in initializeComponents and disposed in
     * widgetDisposed.
     */
    private Font linkFont;
    private static final int    FONT_HEIGHT       = 10;

    private Button              checkBox;
    /**
     * Mirrors the checkbox state. It is false until the user ticks the box, so continue starts
     * disabled.
     */
    private boolean             isCheckBoxSelected;
    private ButtonWidget         continueButton;

    public UnsupportedVCIPopup() {
        super(new UnsupportedVCIPopupOptions(), DisplayScaling.scaleToDpiX(500));
        Display display = Display.getCurrent();
        // Created in the constructor and released in widgetDisposed along with the font and
        // cursor.
        fgLinkColor = new Color(display, 91, 155, 213);
    }

    /**
     * Builds the whole popup; nothing is laid out before this runs. The font is made first because
     * createContent applies it to the link label.
     */
    public void initializeComponents() {
        FontData fontData[] = getFont().getFontData();
        fontData[0].setHeight(FONT_HEIGHT);
        fontData[0].setStyle(SWT.BOLD);
        fontData[0].setName("Arial");

        try {
            // FontData is read through reflection for a field named data; where it exists and is
            // non-null, its lfUnderline byte is set to 1 to underline the font. If the field is
            // missing, the exception is logged and the font is built without underline.
            Object winFontData = FontData.class.getField("data").get(fontData[0]);
            if (winFontData != null) {
                // set underline
                LOGFONT.class.getField("lfUnderline").set(winFontData, (byte) 1);
            }
        }
        catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException | SecurityException e) {
            LOG.error("Failed to modify font", e);
        }
        linkFont = new Font(getDisplay(), fontData[0]);

        createContent();

        createButtonArea();

        // pack sizes the popup from the content just built, so it must follow both create calls.
        pack();
        moveAbove(getPopupManager().getRootComposite());
        reposition();

        // Cleanup is tied to widget disposal, so the font, cursor and colour are freed however the
        // popup closes.
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                UnsupportedVCIPopup.this.widgetDisposed();
            }
        });
    }

    private void createContent() {
        Composite contentArea = getDialogClientArea().getContentsArea();

        // Initialise layout - single column
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginHeight = DisplayScaling.scaleToDpiY(12);
        layout.marginWidth = DisplayScaling.scaleToDpiX(12);
        layout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        layout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        contentArea.setLayout(layout);

        /* Content */

        GridData gridData = new GridData();
        gridData.grabExcessVerticalSpace = true;
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = SWT.FILL;
        // The width hint lets the wrapping label work out its height at a fixed width instead of
        // growing into one long line.
        gridData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);

        Label contextPicture = new Label(contentArea, SWT.WRAP);
        contextPicture.setText(Translator.getMessage("unsupported.vci.popup.message"));
        contextPicture.setFont(fieldLabelFont);
        contextPicture.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        contextPicture.setLayoutData(gridData);

        // Empty labels act as spacers between rows in the single-column grid.
        Label blankLabel = new Label(contentArea, SWT.NONE);
        blankLabel.setText(""); // $NON-NLS-1$


        // Disposed in widgetDisposed.
        handCursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
        Label deviceConnectionLabel = new Label(contentArea, SWT.WRAP);
        deviceConnectionLabel.setForeground(fgLinkColor);
        deviceConnectionLabel.setText(Translator.getMessage("unsupported.vci.popup.switch.device"));
        deviceConnectionLabel.setFont(linkFont);
        GridData deviceLinkLayout = new GridData();
        deviceLinkLayout.horizontalAlignment = GridData.FILL;
        deviceLinkLayout.grabExcessHorizontalSpace = true;
        deviceConnectionLabel.setLayoutData(deviceLinkLayout);

        deviceConnectionLabel.setCursor(handCursor);
        // Clicking the link line opens the device selection popup.
        deviceConnectionLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent me) {

                checkDeviceConnection();
            }
        });

        Label blankLabel1 = new Label(contentArea, SWT.NONE);
        blankLabel1.setText(""); // $NON-NLS-1$

        // Enables continue only while the box is ticked. continueButton is assigned in
        // createButtonArea, which runs before the user can click.
        SelectionAdapter selectAdapter = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                Button button = (Button) event.widget;
                isCheckBoxSelected = button.getSelection();
                if (isCheckBoxSelected) {
                    continueButton.setEnabled(true);
                } else {
                    continueButton.setEnabled(false);
                }
            }
        };

        checkBox = new Button(contentArea, SWT.CHECK);
        checkBox.setText(Translator.getMessage("unsupported.vci.popup.checkBox"));
        checkBox.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL));
        checkBox.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        GridData cbLayoutData = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
        checkBox.setLayoutData(cbLayoutData);
        checkBox.addSelectionListener(selectAdapter);

    }

    protected void createButtonArea() {
        createButtonArea(1);

        /* Continue button */
        continueButton = createButton(SWT.NULL, "fdt.continue");
        continueButton.setEnabled(isCheckBoxSelected);
        // The continue handler only disposes the popup.
        continueButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent me) {
                dispose();
            }
        });

    }

    private void checkDeviceConnection() {
        // syncExec runs the block on the UI thread and waits for it. Called from the mouse
        // handler, which is already on that thread, it runs at once. The selection popup is
        // stacked above this one and shown through doModal.
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                SelectVcmiiDevicePopup selectVcmiiDevicePopup = new SelectVcmiiDevicePopup();
                selectVcmiiDevicePopup.setParentBasePopup(UnsupportedVCIPopup.this);
                selectVcmiiDevicePopup.moveAbove(UnsupportedVCIPopup.this);
                selectVcmiiDevicePopup.doModal();
            }
        });
    }

    /**
     * Releases the font, cursor and colour created by this class; called from the dispose
     * listener.
     */
    private void widgetDisposed() {
        linkFont.dispose();
        handCursor.dispose();
        fgLinkColor.dispose();
    }


    /**
     * Gives the popup its translated title and a visible header.
     */
    private static final class UnsupportedVCIPopupOptions extends DialogPopupOptions {
        public UnsupportedVCIPopupOptions() {
            setTitle(Translator.getMessage("unsupported.vci.popup.title"));
            setHeaderVisible(true);
        }
    }

}
