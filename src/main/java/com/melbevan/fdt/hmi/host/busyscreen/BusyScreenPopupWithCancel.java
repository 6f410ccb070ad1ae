/*
 * Shows a busy panel centred on the popup manager's root composite and shifted left, with a
 * spinner beside a title, a separator bar and a wrapping message, plus an optional cross button at
 * the top and an optional labelled cancel button at the bottom. Both buttons record SWT.CANCEL as
 * the user selection in BusyScreenWithCancelManager, close every busy screen through that manager
 * and then notify MouseClickHandler. A resize listener on the root composite re-centres the panel,
 * and the dispose handler removes that listener and frees the hand cursor the cross button
 * created. updateBusyScreenData replaces only the title and message texts, then re-packs and
 * re-places the panel.
 */
package com.melbevan.fdt.hmi.host.busyscreen;

import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.busyspinner.BusySpinnerWidget;
import com.melbevan.fdt.hmi.host.popups.BasePopup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BusyScreenPopupWithCancel shows a busy screen with a spinner and the given title and message.
 * Optionally it shows a close (cross) button and a cancel button; both record a cancel
 * selection and close the busy screens.
 * 
 */
public class BusyScreenPopupWithCancel extends BasePopup {

    private static final Logger LOG = LoggerFactory.getLogger(BusyScreenPopupWithCancel.class);

    private ThemeEngine themeEngine = null;
    private Label titleLabel;
    private Label messageLabel;
    private Font popupFont;
    private ControlListener rootControlListener = null;
    private Composite rootComposite = null; 
    private Button crossButton = null;
    private Image crossImage = null;
    /**
     * Created only when the cross button is shown, and disposed in widgetDisposed because a Cursor
     * built with new is owned by this popup.
     */
    private Cursor arrowsCursor;
    private Font headerFont = null;
    private Theme theme = null;
    /**
     * Translation key for the cancel button's text, read once from the data in the constructor.
     */
    private String buttonName;
    
    /**
     * BusyScreenPopupWithCancel constructor.
     * 
     * @param busyScreenData BusyScreenData object. 
     */
    public BusyScreenPopupWithCancel(final BusyScreenData busyScreenData) {
        super();

        LOG.debug("BusyScreenPopupWithCancel {}", busyScreenData);
        buttonName = busyScreenData.getButtonName();
        // The default theme supplies the header colour for the cross-button row, while themeEngine
        // supplies the popup body colours.
        theme = ThemeFactory.getDefaultTheme();
        themeEngine = ThemeEngine.getInstance();
        
        popupFont = ThemeEngine.getInstance().getFont(ThemeFonts.LARGE_HEADER_BOLD);
        // A smaller bold font used only by the cross-button row.
        headerFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD);

        final GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns                 = 2;
        gridLayout.marginHeight               = DisplayScaling.scaleToDpiY(16);
        gridLayout.marginWidth                = DisplayScaling.scaleToDpiX(16);
        gridLayout.verticalSpacing            = DisplayScaling.scaleToDpiY(8);
        gridLayout.horizontalSpacing        = DisplayScaling.scaleToDpiX(8);
        gridLayout.marginBottom               = DisplayScaling.scaleToDpiY(16);
        this.setLayout(gridLayout);        

        final Color popupBackgroundColor = themeEngine.getColor(ThemeColor.HOST_BACKGROUND);
        final Color popupForegroundColor = themeEngine.getColor(ThemeColor.HOST_FOREGROUND);

        this.setBackground(popupBackgroundColor);
        this.setForeground(popupForegroundColor);     

        // Created before the spinner so the empty label and cross button fill the first grid row,
        // which moves the spinner, title, separator and message down by one row.
        if (busyScreenData.isShowCloseButton())
        	createCrossButton();
        
        final BusySpinnerWidget busySpinnerWidget = new BusySpinnerWidget(this, SWT.NONE);
        busySpinnerWidget.setForeground(popupForegroundColor);
        
        final GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = false;
        gridData.horizontalAlignment       = SWT.CENTER;
        gridData.grabExcessVerticalSpace   = false;
        gridData.verticalAlignment         = SWT.CENTER;
        // Covers the title, separator and message rows so the spinner stays beside all three in
        // column 0.
        gridData.verticalSpan              = 3;
        gridData.heightHint                = DisplayScaling.scaleToDpiY(64);
        gridData.widthHint                 = DisplayScaling.scaleToDpiX(64);
        
        busySpinnerWidget.setLayoutData(gridData);
        busySpinnerWidget.start();

        titleLabel = new Label(this, SWT.NONE);
        titleLabel.setText(busyScreenData.getTitle());
        titleLabel.setFont(popupFont);
        titleLabel.setForeground(popupForegroundColor);

        final GridData gridData5 = new GridData();
        gridData5.grabExcessHorizontalSpace     = true;
        gridData5.horizontalAlignment           = SWT.CENTER;
        titleLabel.setLayoutData(gridData5);
        
        // A 4 pixel bar filled with the foreground colour, serving as a rule under the title.
        final Composite composite = new Composite(this, SWT.NONE);
        composite.setBackground(popupForegroundColor);

        final GridData gridData6 = new GridData();
        gridData6.grabExcessHorizontalSpace = true;
        gridData6.horizontalAlignment = SWT.FILL;
        gridData6.heightHint            = DisplayScaling.scaleToDpiY(4);
        composite.setLayoutData(gridData6);
        
        messageLabel = new Label(this, SWT.WRAP);
        messageLabel.setText(busyScreenData.getMessage());
        messageLabel.setFont(popupFont);
        messageLabel.setForeground(popupForegroundColor);

        final GridData gridData8 = new GridData();
        gridData8.grabExcessHorizontalSpace = true;
        gridData8.horizontalAlignment       = SWT.FILL;

        messageLabel.setLayoutData(gridData8);

        // Runs after messageLabel exists, since the cancel button code changes the message label's
        // layout data.
        if (busyScreenData.getShowDismissButton()) {
            createDismissButton();
        }

        // Listener to dispose the object.
        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(final DisposeEvent paramDisposeEvent) {
                BusyScreenPopupWithCancel.this.widgetDisposed();
            }
        });

        // Resize listener. 
        rootControlListener = new ControlAdapter() {
            // Unlike the plain busy popup there is no alignment choice here, so every root resize
            // re-centres the panel with the same left shift.
            public void controlResized(final ControlEvent paramEvent) {
                reposition();
            }
        };

        rootComposite = getPopupManager().getRootComposite();
        // Held in fields so the dispose handler can remove this listener from the same root
        // composite.
        rootComposite.addControlListener(rootControlListener);

        // Packing sets the preferred size that reposition reads before placing the popup.
        pack();

        // Puts the popup above the root composite in drawing order so it shows over the root's
        // contents.
        this.moveAbove(getPopupManager().getRootComposite());
            
        this.reposition();        
    }

    /**
     * Method to dispose the object. 
     */
    private void widgetDisposed() {
        // Null only if disposal happens before the listener was assigned in the constructor.
        if (rootControlListener != null) {
            rootComposite.removeControlListener(rootControlListener);
        }
        // Null when the cross button was never created, so there is no cursor to free.
        if (arrowsCursor != null) {
            arrowsCursor.dispose();
        }
    }
    
    /**
     * Empty override: the base popup's drag behaviour is not installed.
     */
    @Override
    protected void setDraggable() {
        // Busy Screens are not draggable 
    }

    /**
     * Empty override: the base popup's resize behaviour is not installed.
     */
    @Override
    protected void setResizable() {
        // Busy Screens are not resizable
    }

    /**
     * @param busyScreenData BusyScreenData object.
     */
    public void updateBusyScreenData(final BusyScreenData busyScreenData) {

        // The cross and cancel buttons are not rebuilt here, and the button text keeps the key
        // read in the constructor.
        titleLabel.setText(busyScreenData.getTitle());
        messageLabel.setText(busyScreenData.getMessage());
        pack();
        this.moveAbove(getPopupManager().getRootComposite());
        this.reposition();
    }

    /**
     * Method to reposition the screen at the center of the root composite, shifted to the left.
     */
    private void reposition() {
        // Example: root 1000x600, popup 400x200 gives x = 500 - 200 - 120 = 180 and y = 300 - 100
        // = 200.
        final Point popUpSize = this.getSize();
        final Point rootSize = getPopupManager().getRootComposite().getSize();
        
        // Fixed pixel amount subtracted from the centred x, so the popup sits 120 pixels left of
        // true centre.
        final int rightOffset = 120;
        // An oversized popup is narrowed to the root width minus a scaled 64 and grown a scaled 16
        // in height; the local width is updated so centring uses the narrowed value, but the y
        // position still uses the packed height.
        if (popUpSize.x > rootSize.x) {
            this.setSize(rootSize.x - DisplayScaling.scaleToDpiX(64), popUpSize.y + DisplayScaling.scaleToDpiY(16));
            popUpSize.x = rootSize.x - DisplayScaling.scaleToDpiX(64);
        }

        this.setLocation(new Point(rootSize.x / 2 - popUpSize.x / 2 - rightOffset, rootSize.y / 2 - popUpSize.y / 2));
    }

    /**
     * Custom Button to cancel the busy screen.
     */
    public void createDismissButton() {
        ((GridData) messageLabel.getLayoutData()).horizontalAlignment = SWT.CENTER;
        // The message switches from FILL to CENTER so it lines up under the centred title once the
        // button row exists.
        final GridData dismissButtonGridData = new GridData();
        dismissButtonGridData.grabExcessHorizontalSpace = true;
        dismissButtonGridData.horizontalAlignment       = SWT.FILL;
        // Spanning both columns gives the button its own row under the spinner and text.
        dismissButtonGridData.horizontalSpan            = 2;
        dismissButtonGridData.horizontalIndent          = 670;
        dismissButtonGridData.verticalIndent = 25;
        dismissButtonGridData.heightHint                = DisplayScaling.scaleToDpiY(20);
        dismissButtonGridData.widthHint                 = DisplayScaling.scaleToDpiX(90);

        final ButtonWidget dismissButton = new ButtonWidget(this, SWT.BORDER);

        dismissButton.setBackground(themeEngine.getColor(ThemeColor.HOST_BACKGROUND));
        dismissButton.setForeground(themeEngine.getColor(ThemeColor.GREY_LIGHT));
        // The visible text is whatever the translator returns for the key passed in through the
        // busy screen data.
        dismissButton.setText(Translator.getMessage(buttonName));
        dismissButton.setLayoutData(dismissButtonGridData);

        // Fires on mouse down; the cancel choice is stored before the screens are closed and
        // before MouseClickHandler is told about it.
        dismissButton.addMouseListener(new MouseAdapter() {
            public void mouseDown(final MouseEvent paramMouseEvent) {
            	BusyScreenWithCancelManager.setUserSelection(SWT.CANCEL);
            	BusyScreenPopupWithCancel.this.closeBusyScreens();
            	MouseClickHandler.getInstance().cancelTriggred();
            }
        });

        // Draw a one pixel border around the button.
        dismissButton.addListener(SWT.Paint, new Listener() {
        	// The previous line width is restored afterwards so later drawing on this graphics
        	// context is unaffected.
        	public void handleEvent(Event event) {
        		int prevLineWidth = event.gc.getLineWidth();
        		event.gc.setLineWidth(1);
        		event.gc.setForeground(themeEngine.getColor(ThemeColor.GREY_LIGHT));
        		Rectangle b = dismissButton.getBounds();
        		Rectangle painterRect = new Rectangle(0,0,0,0);
        		painterRect.x = 0;
        		painterRect.y = 0;
        		// One is subtracted because drawRectangle covers width + 1 by height + 1 pixels,
        		// which would put the right and bottom edges outside the button.
        		painterRect.width = b.width - 1;
        		painterRect.height = b.height - 1;
        		event.gc.drawRectangle(painterRect);
        		event.gc.setLineWidth(prevLineWidth);
        	}
        });
    }
    
    /**
     * Closes every busy screen held by BusyScreenWithCancelManager, not just this popup.
     */
    private void closeBusyScreens() {
    	final BusyScreenWithCancelManager bsm = BusyScreenWithCancelManager.getInstance();
		bsm.closeAllBusyScreens();
    }
    
    private void createCrossButton() {
    	// An empty label occupies the left cell of the first row so the cross button lands in the
    	// right column.
    	final Label lb = new Label(this, SWT.TRANSPARENT);
		lb.setText(""); //$NON-NLS-1$
		lb.setFont(headerFont);
		lb.setForeground(theme.getColor(ThemeItem.HOST_POPUP_HEADER_FG_COLOR_1));

		final GridData gdHELabel = new GridData();
		gdHELabel.grabExcessHorizontalSpace = true;
		gdHELabel.horizontalAlignment = SWT.LEFT;
		lb.setLayoutData(gdHELabel);

		// A plain SWT Button showing only the cross image; the header font and colour set on it
		// have no text to style.
		crossButton = new Button(this, SWT.TRANSPARENT);
		crossImage = ScaledImage.createDpiScaledImage("fdt-cross.png");
		
		// The field name says arrows, but this is a hand cursor; it is freed in widgetDisposed.
		arrowsCursor = new Cursor(this.getDisplay(), SWT.CURSOR_HAND);
		crossButton.setCursor(arrowsCursor);
		crossButton.setImage(crossImage);
		crossButton.setFont(headerFont);
		crossButton.setForeground(theme.getColor(ThemeItem.HOST_POPUP_HEADER_FG_COLOR_1));
		final GridData gdExit = new GridData();
		gdExit.grabExcessHorizontalSpace = true;
		// SWT.END pushes the cross to the right edge of column 1, the top-right corner of the
		// popup.
		gdExit.horizontalAlignment = SWT.END;
		crossButton.setLayoutData(gdExit);
		crossButton.addMouseListener(new MouseAdapter() {

			// Does the same three steps as the cancel button, so closing with the cross is also
			// recorded as SWT.CANCEL.
			public void mouseDown(MouseEvent e) {
				BusyScreenWithCancelManager.setUserSelection(SWT.CANCEL);
				BusyScreenPopupWithCancel.this.closeBusyScreens();
				MouseClickHandler.getInstance().cancelTriggred();
			}
		});
    }
}
