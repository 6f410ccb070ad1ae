/*
 * Shows a modal-looking busy panel on top of the popup manager's root composite, with a running
 * spinner in the left grid column and a title, a thin separator bar and a wrapping message stacked
 * in the right column. The constructor builds the widgets, optionally adds a dismiss button, then
 * packs and places the panel either centred or at the top edge of the root composite. A resize
 * listener registered on the root composite re-runs the placement whenever the root is resized,
 * and a dispose listener unregisters it again. The dismiss button closes every busy screen through
 * the shared BusyScreenManager rather than just this one.
 */
package com.melbevan.fdt.hmi.host.busyscreen;

import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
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
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BusyScreenPopup shows a busy screen with a spinner and the given title and message,
 * either centered or at the top of the root composite. If showDismissButton is true
 * we display a button to dismiss it.
 * 
 */
public class BusyScreenPopup extends BasePopup {

    private static final Logger LOG = LoggerFactory.getLogger(BusyScreenPopup.class);

    private ThemeEngine themeEngine = null;
    private Label titleLabel;
    private Label messageLabel;
    private Font popupFont;
    /**
     * Kept in fields so the dispose handler can unregister exactly the listener it added from the
     * same root composite.
     */
    private ControlListener rootControlListener = null;
    private Composite rootComposite = null; 
    /**
     * BusyScreenPopup constructor.
     * 
     * @param busyScreenData BusyScreenData object. 
     */
    public BusyScreenPopup(final BusyScreenData busyScreenData) {
        super();

        LOG.debug("BusyScreenPopup {}", busyScreenData);

        themeEngine = ThemeEngine.getInstance();
        
        // One bold header font is shared by the title and the message label.
        popupFont = ThemeEngine.getInstance().getFont(ThemeFonts.LARGE_HEADER_BOLD);
        // Two columns: column 0 holds only the spinner, column 1 holds the title, separator and
        // message on successive rows.
        final GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns                 = 2;
        gridLayout.marginHeight               = DisplayScaling.scaleToDpiY(16);
        gridLayout.marginWidth                = DisplayScaling.scaleToDpiX(16);
        gridLayout.verticalSpacing            = DisplayScaling.scaleToDpiY(8);
        gridLayout.horizontalSpacing       = DisplayScaling.scaleToDpiX(8);
        // In SWT's GridLayout marginBottom is added on top of marginHeight, so the bottom edge
        // gets extra space compared with the top.
        gridLayout.marginBottom               = DisplayScaling.scaleToDpiY(16);
        this.setLayout(gridLayout);        

        final Color popupBackgroundColor = themeEngine.getColor(ThemeColor.HOST_BACKGROUND);
        final Color popupForegroundColor = themeEngine.getColor(ThemeColor.HOST_FOREGROUND);

        this.setBackground(popupBackgroundColor);
        this.setForeground(popupForegroundColor);     

        final BusySpinnerWidget busySpinnerWidget = new BusySpinnerWidget(this, SWT.NONE);
        busySpinnerWidget.setForeground(popupForegroundColor);
        
        final GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = false;
        gridData.horizontalAlignment       = SWT.CENTER;
        gridData.grabExcessVerticalSpace   = false;
        gridData.verticalAlignment         = SWT.CENTER;
        // Spanning three rows lets the spinner sit beside the title, separator and message, which
        // otherwise would each wrap into column 0 and push the spinner out of line.
        gridData.verticalSpan              = 3;
        gridData.heightHint                = DisplayScaling.scaleToDpiY(64);
        gridData.widthHint                 = DisplayScaling.scaleToDpiX(64);
        
        busySpinnerWidget.setLayoutData(gridData);
        // The spinner is started straight away, so it animates for the whole life of the popup.
        busySpinnerWidget.start();

        titleLabel = new Label(this, SWT.NONE);
        titleLabel.setText(busyScreenData.getTitle());
        titleLabel.setFont(popupFont);
        titleLabel.setForeground(popupForegroundColor);

        final GridData gridData5 = new GridData();
        gridData5.grabExcessHorizontalSpace   = true;
        gridData5.horizontalAlignment         = SWT.CENTER;
        titleLabel.setLayoutData(gridData5);
        
        // An empty composite filled with the foreground colour and 4 scaled pixels high acts as a
        // horizontal rule under the title.
        final Composite composite = new Composite(this, SWT.NONE);
        composite.setBackground(popupForegroundColor);

        final GridData gridData6 = new GridData();
        gridData6.grabExcessHorizontalSpace = true;
        gridData6.horizontalAlignment = SWT.FILL;
        gridData6.heightHint          = DisplayScaling.scaleToDpiY(4);
        composite.setLayoutData(gridData6);
        
        messageLabel = new Label(this, SWT.WRAP);
        messageLabel.setText(busyScreenData.getMessage());
        messageLabel.setFont(popupFont);
        messageLabel.setForeground(popupForegroundColor);

        final GridData gridData8 = new GridData();
        gridData8.grabExcessHorizontalSpace = true;
        gridData8.horizontalAlignment       = SWT.FILL;

        messageLabel.setLayoutData(gridData8);

        // Must run after messageLabel exists, because the dismiss button code rewrites the message
        // label's layout data.
        if (busyScreenData.getShowDismissButton()) {
            createDismissButton();
        }

        // Listener to dispose the object.
        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(final DisposeEvent paramDisposeEvent) {
                BusyScreenPopup.this.widgetDisposed();
            }
        });

        // Resize listener. 
        rootControlListener = new ControlAdapter() {
            public void controlResized(final ControlEvent paramEvent) {
                // If user resizes root composite keep the central or top alignment.
            	BusyScreenPopup.this.reposition(busyScreenData.isCenterAligned());
            }
        };

        rootComposite = getPopupManager().getRootComposite();
        // Registered on the root, not on this popup, so the dispose listener above is needed to
        // remove it when the popup goes away.
        rootComposite.addControlListener(rootControlListener);

        // Packing first gives the popup its preferred size, which reposition reads through
        // getSize.
        pack();

        // Raises the popup above the root composite in drawing order so it is painted over the
        // root's contents.
        this.moveAbove(getPopupManager().getRootComposite());
            
        this.reposition(busyScreenData.isCenterAligned());
                
    }

    /**
     * Method to dispose the object. 
     */
    private void widgetDisposed() {
        // Null when disposal happens before the listener was created; removing it stops the root
        // from calling reposition on a disposed popup.
        if (rootControlListener != null) {
            rootComposite.removeControlListener(rootControlListener);
        }
    }
    
    /**
     * Overridden with an empty body so the base popup's drag handling is not installed.
     */
    @Override
    protected void setDraggable() {
        // Busy Screens are not draggable 
    }

    /**
     * Overridden with an empty body so the base popup's resize handling is not installed.
     */
    @Override
    protected void setResizable() {
        // Busy Screens are not resizable
    }

    /**
     * @param busyScreenData BusyScreenData object.
     */
    public void updateBusyScreenData(final BusyScreenData busyScreenData) {

        // Only the texts change; the dismiss button is not added or removed, and the popup is
        // re-packed so its size fits the new text before being placed again.
        titleLabel.setText(busyScreenData.getTitle());
        messageLabel.setText(busyScreenData.getMessage());
        pack();
        this.moveAbove(getPopupManager().getRootComposite());
        this.reposition(busyScreenData.isCenterAligned());
    }

    /**
     * Method to reposition the screen within the root composite.
     * 
     * @param centerAligned boolean to choose the alignment. if true it aligns at center otherwise at top.
     */
    private void reposition(final boolean centerAligned) {
        // Example: root 1000x600, popup 400x200 gives (300, 200) when centred and (300, 0) when
        // top-aligned.
        final Point popUpSize = this.getSize();
        final Point rootSize = getPopupManager().getRootComposite().getSize();

        // A popup wider than the root is narrowed to the root width minus a scaled 64 and made a
        // scaled 16 taller; the local width is updated so the centring below uses the narrowed
        // width, while the height used there stays the packed one.
        if (popUpSize.x > rootSize.x) {
            this.setSize(rootSize.x - DisplayScaling.scaleToDpiX(64), popUpSize.y + DisplayScaling.scaleToDpiY(16));
            popUpSize.x = rootSize.x - DisplayScaling.scaleToDpiX(64);
        }

        if (centerAligned) {
            this.setLocation(new Point(rootSize.x / 2 - popUpSize.x / 2, rootSize.y / 2 - popUpSize.y / 2));
        } else {
            this.setLocation(new Point(rootSize.x / 2 - popUpSize.x / 2, 0));
        }
    }

    /**
     * Custom Button to dismiss busy screen.
     */
    public void createDismissButton() {
        ((GridData) messageLabel.getLayoutData()).horizontalAlignment = SWT.CENTER;
        // The message is switched from FILL to CENTER so it lines up with the centred title once
        // the button row is added.
        final GridData dismissButtonGridData = new GridData();
        dismissButtonGridData.grabExcessHorizontalSpace = true;
        dismissButtonGridData.horizontalAlignment       = SWT.FILL;
        // Spanning both columns puts the button on its own row below the spinner and the text.
        dismissButtonGridData.horizontalSpan            = 2;
        dismissButtonGridData.horizontalIndent          = 370;
        dismissButtonGridData.heightHint                = DisplayScaling.scaleToDpiY(20);
        dismissButtonGridData.widthHint                 = DisplayScaling.scaleToDpiX(90);

        // SWT.BORDER is requested, but the paint listener below also draws its own border in the
        // theme's light grey.
        final ButtonWidget dismissButton = new ButtonWidget(this, SWT.BORDER);

        dismissButton.setBackground(themeEngine.getColor(ThemeColor.HOST_BACKGROUND));
        dismissButton.setForeground(themeEngine.getColor(ThemeColor.GREY_LIGHT));
        dismissButton.setText(Translator.getMessage("dismiss"));
        dismissButton.setLayoutData(dismissButtonGridData);

        // Acts on mouse down rather than on a selection event, so the press itself triggers
        // closing.
        dismissButton.addMouseListener(new MouseAdapter() {
            public void mouseDown(final MouseEvent paramMouseEvent) {
            	BusyScreenPopup.this.closeBusyScreens();
            }
        });

        // Draw a one pixel border around the button.
        dismissButton.addListener(SWT.Paint, new Listener() {
        	// Saves and restores the line width so other painting on the same graphics context is
        	// not affected.
        	public void handleEvent(Event event) {
        		int prevLineWidth = event.gc.getLineWidth();
        		event.gc.setLineWidth(1);
        		event.gc.setForeground(themeEngine.getColor(ThemeColor.GREY_LIGHT));
        		Rectangle b = dismissButton.getBounds();
        		Rectangle painterRect = new Rectangle(0,0,0,0);
        		painterRect.x = 0;
        		painterRect.y = 0;
        		// Subtracting one keeps the right and bottom edges inside the button, because
        		// drawRectangle covers width + 1 by height + 1 pixels.
        		painterRect.width = b.width - 1;
        		painterRect.height = b.height - 1;
        		event.gc.drawRectangle(painterRect);
        		event.gc.setLineWidth(prevLineWidth);
        	}
        });
    }
    
    /**
     * Closes all busy screens held by the manager, not only this popup.
     */
    private void closeBusyScreens() {
    	final BusyScreenManager bsm = BusyScreenManager.getInstance();
		bsm.closeAllBusyScreens();
    }
}
