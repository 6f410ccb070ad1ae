package com.melbevan.fdt.hmi.core.widgets;

import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Class that represents an entry in an {@link AccordionMenuWidget}. This entry is a Canvas so that 
 * Gradients etc. can be easily achieved. <br> 
 *<br>
 * This class uses the Models defined by {@link AccordionMenuEntryData} to display a menu or an item in the Accordion Menu.<br>
 *
 */
public class AccordionMenuEntryCanvas extends Canvas {

	/** The theme that will be used for Colors. */
	private Theme theme = null;

	/** Minimum width of the Accordion Menu */ 
    private static final int MIN_WIDTH = 240;
    
    /** Image that holds an image to be displayed in the menu. This value will be null if no image 
     * was set.  */
    private Image image = null;

    /** Minimum icon height */
	private static final int NO_ICON_HEIGHT = 32;

	/** Left Margin for Text */
	private static final int LHS_TEXT_MARGIN_MENU_ITEM = 8;

	/** Left Margin for Text in case we are a menu. */
	private static final int LHS_TEXT_MARGIN_MENU = 0;

	/** Horizontal padding. */
	private static final int HORIZONTAL_PADDING = 16;

	/** vertical padding */
	private static final int VERTICAL_PADDING = 4;

	/** Text Image space **/ 
	private static final int TEXT_IMAGE_SPACE = 16;

	/** Data associated with the Entry */
	private AccordionMenuEntryData menuData;

	/** Margin used for the text. This margin is determined by whether we are displaying the Menu or a menu item. 
	 **/ 
	private int lhsTextMargin;

	// Menu options to be used when rendering.
	private AccordionMenuOptions menuOptions;

	// Flag that is used to show the Hovering effect.
	private boolean mouseHovering = false;

	// Flag if the entry is hidden. if this flag is true, then we report a size
	// of zero for the height.
	private boolean hidden = false;
	
	/**
	 * Constructor
	 * @param parent Composite parent.
	 * @param style Canvas style.
	 * @param menuData Menu data for the menu entry.
	 * @param menuOptions MenuOptions to use.
	 */
	public AccordionMenuEntryCanvas(Composite parent, int style,
			final AccordionMenuEntryData menuData, final AccordionMenuOptions menuOptions) {
		// DOUBLE_BUFFERED is always added so that hover redraws do not flicker.
		super(parent, style | SWT.DOUBLE_BUFFERED);
		
		this.menuData = menuData;

		this.menuOptions = menuOptions;

		// Set the left margin text based on whether we are a MenuItem or a Menu.
		if (menuData instanceof AccordionMenuItemData) {
			// Items are indented 8 pixels more than menu headers; this margin is not DPI-scaled.
			lhsTextMargin = LHS_TEXT_MARGIN_MENU_ITEM;
		}
		else {
			lhsTextMargin = LHS_TEXT_MARGIN_MENU;
		}

		theme = ThemeFactory.getDefaultTheme();

		// Are we enabled? The foreground colors depend on this.
		if (this.menuData.isEnabled()) {
			// Read once here for the widget foreground; paintControl re-reads the enabled state on
			// every paint.
			setForeground(menuOptions.getForegroundColor1());
		}
		else {
			setForeground(menuOptions.getForegroundColor1Disabled());
		}

		// Set the font required for the entry.
		setFont(ThemeEngine.getInstance().getFont(ThemeFonts.XLARGE_BOLD));

		// Set the image.
		setImage(menuData.getImageFile());

		// Add Paint listener to get notification when we get a paint message.
		addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				AccordionMenuEntryCanvas.this.paintControl(e);
			}
		});

		// Frees the image this canvas created.
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(@SuppressWarnings("unused") DisposeEvent e) {
				AccordionMenuEntryCanvas.this.accordionMenuEntryCanvasWidgetDisposed();
			}
		});

		// A canvas does not have the same mouse handling events as a button (click, press, release) so we have to handle 
		// the mouse highlighting for MenuItems ourselves using the mouse enter and exit events.
		// The owning composite handles the mouse click.
		addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(@SuppressWarnings("unused") MouseEvent e) {
				// Hover only changes the painted background; redraw() schedules paintControl.
				mouseHovering = true;
				redraw();
			}
			@Override
			public void mouseExit(@SuppressWarnings("unused") MouseEvent e) {
				mouseHovering = false;
				redraw();
			}
		});

	}

	/**
	 * Method to set an Image on the menu. When an image is set, its height is used
	 * instead of {@link AccordionMenuEntryCanvas#NO_ICON_HEIGHT} to determine the height of the entry.<br>
	 * If imageFile is null, then the canvas will not have an image.
	 * @param imageFile Full path to the image that will be displayed.
	 */
	public void setImage(String imageFile) {
		// If we have and image and we were asked to set a new image, dispose 
		// the old one.
		if (image != null) {
			// The canvas owns its image, so the old one is disposed before the next is loaded, or
			// the OS resource would leak.
			image.dispose();
			image = null;
		}
		if (imageFile != null) {
			image = ScaledImage.createDpiScaledImage(imageFile);
		}
		// Only a redraw is requested; the new image affects computeSize at the next layout of the
		// parent.
		redraw();
	}
	
	/**
	 * Method to set whether the entry is hidden or not. A hidden 
	 * entry's height will be set to 0.
	 * @param hidden If true the entry's height will be reported at 0.
	 */
	public void setHidden(boolean hidden) {
		// Only computeSize reads this flag. Nothing is redrawn or laid out here, so the parent
		// must be laid out for it to take effect.
		this.hidden = hidden;
	}
	
	/**
	 * Method to handle the callback if the Canvas was disposed.
	 */
	private void accordionMenuEntryCanvasWidgetDisposed() {
		if (image != null) {
			image.dispose();
		}
	}

	/**
	 * Paint method that paints the canvas.
	 * @param e PaintEvent
	 */
	private void paintControl(PaintEvent e) {
		Rectangle rect = getClientArea();

		// Get the display name of the menu.
		String retString = menuData.getDisplayName();
		// Is there a string to be usd ?
		if (retString == null) {
			retString = "";
		}

		GC gc = e.gc;
		// check if we are a menu item, we paint the alpha over the entire area.
		// If we are not a menu item then we only paint the alpha while the mouse is hovering. 
		if (menuData instanceof AccordionMenuItemData) {

			if (mouseHovering) {
				// Mouse Over
				gc.setBackground(theme.getColor(ThemeItem.BLACK_COLOR));
			} 
			else {
				// Not a Mouse over
				gc.setBackground(theme.getColor(ThemeItem.WHITE_COLOR));
			}
			// Items always get a translucent overlay: black when hovered, white otherwise, at
			// alpha 100 of 255.
			gc.setAlpha(100);
			gc.fillRectangle(rect);
		}
		else {
			// Draw the background depending upon whether the mouse is hovering over or not 
			getMouseHoveringAccordionMenuItemData(rect, gc);
		}

		// Highlight at the top
		gc.setForeground(theme.getColor(ThemeItem.WHITE_COLOR));
		// Alpha persists on the GC, so each step sets its own: 50 for the top highlight, 20 for
		// the bottom border, 255 for the text.
		gc.setAlpha(50);
		gc.drawLine(0, 0, rect.width - 1, 0);

		// Add a border on the bottom.
		gc.setForeground(theme.getColor(ThemeItem.BLACK_COLOR));
		gc.setAlpha(20);
		gc.drawLine(0, rect.height - 1, rect.width - 1, rect.height - 1);

		// Draw in the foreground color based on whether we are enabled or not.
		if(menuData.isEnabled()) {
			gc.setForeground(menuOptions.getForegroundColor1());
		}
		else {
			gc.setForeground(menuOptions.getForegroundColor1Disabled());
		}
		gc.setAlpha(255);
		// Draw the text
		Point pt = gc.stringExtent(retString);
		// x is the scaled padding plus the unscaled margin; y centers the text vertically.
		gc.drawString(retString, DisplayScaling.scaleToDpiX(HORIZONTAL_PADDING) + lhsTextMargin, (rect.height - pt.y)/2, true); 

		// If specified, draw the image.
		if (image != null) {
			Rectangle imageRect = image.getBounds();
			// The image is right-aligned, with the scaled padding to its right. For example, width
			// 300, padding 16 and image 32 give x = 252.
			int emptySpace = rect.width - DisplayScaling.scaleToDpiX(HORIZONTAL_PADDING) - imageRect.width;
			gc.drawImage(image, emptySpace, (rect.height - imageRect.height)/2);
		}
	}

	/**
	 * Method that paints the hover background of a menu entry when the mouse
	 * is hovering over it.
	 * @param rect Rectangle that defines the current clientArea.
	 * @param gc GC to use.
	 */
	private void getMouseHoveringAccordionMenuItemData(Rectangle rect, GC gc) {
		// Menu headers are left unfilled when not hovered.
		if (mouseHovering) {
			// Mouse Over
			gc.setBackground(theme.getColor(ThemeItem.BLACK_COLOR));
			gc.setAlpha(100);
			gc.fillRectangle(rect);
		}
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// Get the display name of the menu.
		String retString = menuData.getDisplayName();
		// Is there a string to be used ?
		if (retString == null) {
			retString = "";
		}

		// A temporary GC measures the text in the canvas font. It must be disposed here because it
		// does not come from a paint event.
		GC gc = new GC(this);

		// Determine the extent of the text.
		Point ptText = gc.stringExtent(retString);
		gc.dispose();

		// wHint and hHint are ignored. For example, with no image, padding 16, margin 0, text 100
		// wide and 100% scale, the width is max(100 + 32, 240) = 240.
		int iHeight;
		int iWidth = ptText.x;
		if (image != null) {
			// With an image, the height is the taller of text and image, and the width adds the
			// image plus a scaled 16-pixel gap.
			Rectangle imageRect = image.getBounds();
			// Compute the height value
			iHeight = Math.max(ptText.y, imageRect.height); 
			iWidth += (imageRect.width + DisplayScaling.scaleToDpiX(TEXT_IMAGE_SPACE));
		}
		else {
			// Without an image the content is at least 32 scaled pixels tall. For example, text 20
			// tall gives 32, plus 2 * 4 padding, which is 40.
			iHeight = Math.max(ptText.y, DisplayScaling.scaleToDpiY(NO_ICON_HEIGHT));
		}

		// Width of the menu is based on white area, text, image
		iWidth = Math.max(iWidth + 2*DisplayScaling.scaleToDpiX(HORIZONTAL_PADDING) + lhsTextMargin , DisplayScaling.scaleToDpiX(MIN_WIDTH));
		
		// Set the padding for height.
		iHeight += 2*DisplayScaling.scaleToDpiY(VERTICAL_PADDING);
		
		// If this entry is hidden, set the height to 0 so that it is not rendered.
		if (hidden) {
		    // Only the height is zeroed; the width is still reported.
		    iHeight = 0;
		}
		return new Point(iWidth, iHeight);
	}
}
