/*
 * Draws a dialog popup's title bar: the header text, an optional close button, and a background
 * painted as a vertical gradient. The constructor builds a two-column grid with the text on the
 * left and, if the popup asks for one, the close button on the right. It also hooks resize and
 * dispose listeners. Each resize repaints a one-pixel-wide gradient strip as the background image
 * and disposes the previous strip. flashHeader briefly switches that strip to a solid selected
 * colour on a separate thread and marshals both repaints back to the UI thread.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DialogPopupHeader extends Composite {
    /**
     * Taken from the theme engine, not created here, so widgetDisposed does not dispose it.
     */
    private Font headerFont = null;
    private Theme theme = null;
    /**
     * The current background strip; held so the next resize or disposal can release it.
     */
    private Image gradientBackgroundImage = null;
    /**
     * Read by controlResized to choose solid selected colouring instead of the normal gradient;
     * set by flashHeaderWorker off the UI thread.
     */
    private boolean flashing = false;
    private ThemeEngine themeEngine;
    /**
     * Created only when the close button exists; disposed with the header.
     */
    private Cursor arrowsCursor;
    private Image closeImage = null;
    /**
     * Stays null unless the popup reports close visible, so getCloseButton can return null.
     */
    private Button closeButton = null;

    public DialogPopupHeader(DialogPopup dialogPopup, String headerText) {
        super(dialogPopup, SWT.NONE);
        theme = ThemeFactory.getDefaultTheme();
        themeEngine = ThemeEngine.getInstance();

        GridLayout headerLayout = new GridLayout();
        headerLayout.numColumns = 2;
        headerLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        headerLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        headerLayout.verticalSpacing = 0;
        headerLayout.horizontalSpacing = 0;
        this.setLayout(headerLayout);

        // Default header font; a font size set on the popup overrides it for the text label but
        // not for the close button.
        headerFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD);

        Label headerTextField = new Label(this, SWT.TRANSPARENT);
        headerTextField.setText(headerText);
        if(dialogPopup.getHeaderFontSize() != null) {
        	headerTextField.setFont(ThemeEngine.getInstance().getFont(dialogPopup.getHeaderFontSize()));
        }else {
        	headerTextField.setFont(headerFont);
        }
        headerTextField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_HEADER_FG_COLOR_1));
        GridData textFieldLayoutData = new GridData();
        textFieldLayoutData.grabExcessHorizontalSpace = true;
        textFieldLayoutData.horizontalAlignment = SWT.LEFT;
        headerTextField.setLayoutData(textFieldLayoutData);

        // Without a close button the second grid column stays empty, and the text label fills the
        // row.
        if(dialogPopup.isCloseVisible()) {
        	closeButton = new Button(this, SWT.TRANSPARENT);
        	closeImage = ScaledImage.createDpiScaledImage("fdt-cross.png");        
		    arrowsCursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
		    closeButton.setCursor(arrowsCursor);
		    closeButton.setImage(closeImage);
		    closeButton.setFont(headerFont);
		    closeButton.setForeground(theme.getColor(ThemeItem.HOST_POPUP_HEADER_FG_COLOR_1));
		    GridData closeFieldLayoutData = new GridData();
		    closeFieldLayoutData.grabExcessHorizontalSpace = true;
		    closeFieldLayoutData.horizontalAlignment = SWT.END;
		    closeButton.setLayoutData(closeFieldLayoutData);
        }
        
        
        // Resizing regenerates the background so the gradient always spans the current client-area
        // height.
        addControlListener(new ControlAdapter() {
            public void controlResized(ControlEvent e) {
                DialogPopupHeader.this.controlResized();
            }
        });

        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                DialogPopupHeader.this.widgetDisposed();
            }
        });
    }

    /**
     * Releases the strip image, hand cursor and close image that this header created; each may be
     * null if never created.
     */
    private void widgetDisposed() {
        if (gradientBackgroundImage != null) {
            gradientBackgroundImage.dispose();
        }
        if (arrowsCursor != null) {
            arrowsCursor.dispose();
        }
        if (closeImage != null) {
            closeImage.dispose();
        }
    }

    /**
     * Builds a 1 x height image and fills it top to bottom from the first colour to the second.
     * When set as the background, SWT tiles it across the width. While flashing, both colours are
     * the same, so the fill is solid.
     */
    private void controlResized() {
        Rectangle clientArea = getClientArea();
        // SWT rejects a zero-sized image, so a height of 0 before the first layout is clamped to
        // 1.
        Image backgroundImage = new Image(getDisplay(), 1, Math.max(1, clientArea.height));
        GC graphicsContext = new GC(backgroundImage);
        if( flashing == false ){
            graphicsContext.setForeground(theme.getColor(ThemeItem.HOST_POPUP_HEADER_BG_COLOR_1));
            graphicsContext.setBackground(theme.getColor(ThemeItem.HOST_POPUP_HEADER_BG_COLOR_2));
        } else {
            graphicsContext.setForeground(themeEngine.getColor(ThemeColor.CONTROL_SELECTED_BACKGROUND));
            graphicsContext.setBackground(themeEngine.getColor(ThemeColor.CONTROL_SELECTED_BACKGROUND));
        }

        graphicsContext.fillGradientRectangle(clientArea.x, clientArea.y, 1, clientArea.height, true);
        graphicsContext.dispose();

        // The new image is installed before the old one is disposed, so the widget never points at
        // a disposed image.
        setBackgroundImage(backgroundImage);
        if (gradientBackgroundImage != null) {
            gradientBackgroundImage.dispose();
        }
        gradientBackgroundImage = backgroundImage;
    }
    
    /**
     * Returns null when the popup was built without a close button.
     */
    public Button getCloseButton() {
    	return closeButton;
    }
    
    /**
     * Returns at once; the flash runs on its own thread so the 250 ms pause never blocks the UI
     * thread.
     */
    public void flashHeader(){
        new HmiThread(new Runnable() {
            @Override
            public void run() {
                DialogPopupHeader.this.flashHeaderWorker();
            }
        }).start();
    }

    /**
     * Two synchronous repaints are separated by a 250 ms sleep: solid colour first, then the
     * normal gradient again.
     */
    private void flashHeaderWorker(){
        flashing = true;
        DisplayUtils.syncExec( new Runnable(){
            @Override
            public void run() {
                // The header may be disposed while the worker waits, so each repaint is skipped
                // once it is gone.
                if (!DialogPopupHeader.this.isDisposed()) {
                    DialogPopupHeader.this.controlResized();
                }
            }
        });

        try {
            Thread.sleep(250);
        } catch (InterruptedException e) {}

        // Cleared before the second repaint so that repaint restores the gradient.
        flashing = false;
        DisplayUtils.syncExec( new Runnable(){
            @Override
            public void run() {
                if (!DialogPopupHeader.this.isDisposed()) {
                    DialogPopupHeader.this.controlResized();
                }
            }
        });
    }
}
