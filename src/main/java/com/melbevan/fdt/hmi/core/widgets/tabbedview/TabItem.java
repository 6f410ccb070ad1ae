/*
 * Paints a tab header onto an SWT Composite: a background in the normal, selected or highlighted
 * colour, an optional image, the title centred vertically, an optional outline, a fade when the
 * title overflows, and a separator on the right. Mouse enter, hover and exit listeners on the tab
 * and on an optional close-button Label set the highlighted flag, show or hide the close button
 * and recolour its background. Releasing the mouse on the close button passes a close event to the
 * listener list given to setListeners. Colours come from TabOptions, asking its
 * TabItemViewProvider first when one is set. A resize moves the close button, and disposal frees
 * the view, the images, the label and the cursor.
 */
package com.melbevan.fdt.hmi.core.widgets.tabbedview;

import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.WidgetDataHelper;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/** Tab header widget with an optional image and an optional close button */
public class TabItem extends Composite {

	/**
	 * Passed with the title to WidgetDataHelper.setNameData at the end of the constructor.
	 */
	protected static final String TAB_ITEM_NAME_SUFFIX = "TabItem";
	protected Image image = null;
	/**
	 * Set together with closeButtonLabel, only in createCloseViewButton; code that calls
	 * closeButtonImage.getBounds() checks only closeButtonLabel for null and relies on the two
	 * being set together.
	 */
	protected Image closeButtonImage = null;
	protected Label closeButtonLabel = null;
	protected Composite view;
	protected String title = null;
	protected Font tabFont = null;
	/**
	 * Selected or highlighted both make painting use the selected colours.
	 */
	protected boolean selected;
	protected boolean highlighted = false;
	protected TabOptions options;
	private String tabId = null;
	/**
	 * Unscaled gap between image and title, scaled through DisplayScaling.scaleToDpiX wherever it
	 * is used; computeSize also adds it once for the close button.
	 */
	private static final int IMAGE_TEXT_PADDING = 10;
	/**
	 * Unscaled width of each of the two fade strips; half of it is also the strip's inset from the
	 * top and from the bottom.
	 */
	private static final int FADE_SIZE = 10;
	/**
	 * Stored as given; stays null until setListeners is called, and sendCloseEvent does nothing
	 * while it is null.
	 */
	private List<TabSelectionListener> listeners = null;
	protected boolean ignoreTabItemMaxWidth = false;
	/**
	 * Created in the constructor and disposed in widgetDisposed.
	 */
	private Cursor tabItemCursor;

	/** Width of the separator on the right of the tab header */
	protected int seperatorWidth;
	
	/**
	 * Set by setEnabled(boolean, boolean); while true, paintControl never reads getEnabled(), so
	 * the tab is drawn dimmed.
	 */
	private boolean tabDisabledFlag = false;
	
	/** Theme Engine */
	private ThemeEngine themeEngine = null;
	
	/** to manage close button shown/hide flag */
	private boolean closeButtonShown = true;
	/**
	 * Set to true by the mouse handlers when they show or hide a close button that the overflow
	 * check hid; while true, drawTextFading makes no visibility decision of its own. Cleared when
	 * the title fits again.
	 */
	private boolean closeButtonflag = false;

	public void setListeners(List<TabSelectionListener> listeners) {
		this.listeners = listeners;
	}
	
	public Composite getView() {
		return view;
	}
	
	public void setView(Composite view) {
		this.view = view;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	/**
	 * Sets whether the tab is selected and repaints it
	 */
	public void setSelected(boolean nSelected) {
		// The flag must change before highlightCloseButton runs, because that method reads
		// selected to choose the label's background.
		this.selected = nSelected;
		highlightCloseButton(false);
		
		redraw();
	}
	
	public String getTabId() {
		return tabId;
	}

	public void setTabId(String tabId) {
		this.tabId = tabId;
	}

	public TabItem(Composite parent, int style, TabOptions options, String label, String imagePath, boolean reqCloseViewButton) {
		super(parent, style);
		seperatorWidth = DisplayScaling.scaleToDpiX(1);
		themeEngine = ThemeEngine.getInstance();
		// With no layout, children are placed by hand; createCloseButton sets the close label's
		// location.
		setLayout(null);

		this.options = options;

		// For the two translated new-vehicle labels the image is scaled to a fixed 25x25; every
		// other image is scaled for the display DPI.
		if (imagePath != null) {
			// This is to set the new vehicle image on tab for remote diag and inperson
			if (Translator.getMessage("tools.new.rd.vehicle").equals(label) 
					|| Translator.getMessage("tools.newvehicle.inperson").equals(label)) {
				image = ScaledImage.createScaledImage(imagePath, 25, 25);
			} else {
				image = ScaledImage.createDpiScaledImage(imagePath);
			}
		}

		title = label;
		tabFont = ThemeEngine.getInstance().getFont(ThemeFonts.SMALL_BOLD);
		
		setFont(tabFont);
		setToolTipText(label);
		tabItemCursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
		setCursor(tabItemCursor);

		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				TabItem.this.paintControl(e);
			}
		});

		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				TabItem.this.widgetDisposed();
			}
		});

		// Shows the close label whatever its earlier visibility, then highlights the tab and
		// resets the label's background.
		addListener(SWT.MouseEnter, new Listener() {
			public void handleEvent(Event event) {
				if (closeButtonLabel != null) {
					closeButtonLabel.setVisible(true);
				}
				refreshOnMouseEvent(true);
			}
		});
		
		// Acts only when the close button was hidden because the title overflows. It shows the
		// button and sets closeButtonflag so the next paint does not hide it again. The hit box is
		// the one createCloseButton uses: with a 120x30 client area, separator 1 and a 16x16
		// image, xpos = 103 and ypos = 7. Points with y from 7 to 23 and x from 103 to 103 plus
		// the label width turn the button red.
		addListener(SWT.MouseHover, new Listener() {
			public void handleEvent(Event event) {
				Rectangle previousClientArea = getClientArea();	
				// The hover goes on if either coordinate falls inside its client span.
				if(event.y >= previousClientArea.y && event.y <= previousClientArea.height ||
				   event.x >= previousClientArea.x && event.x <= previousClientArea.width ) {
					if (closeButtonLabel != null && !closeButtonShown) {
						closeButtonflag = true;
						closeButtonLabel.setVisible(true);
						Rectangle rectClose= closeButtonImage.getBounds();
						int xpos = getClientArea().width- seperatorWidth - rectClose.width;
						int ypos = (getClientArea().height/2) - rectClose.height/2;
						
						int clsBtnWidth = closeButtonLabel.getBounds().width;
						
						// The event.y check separates the close icon from the rest of the tab
						if(event.y >= ypos && event.y <= (((rectClose.height/2)+(getClientArea().height/2))) && 
								event.x >= xpos && event.x <= (xpos + clsBtnWidth))
						{
							highlightCloseButton(true);
							redraw();
						}
						else
						{
							refreshOnMouseEvent(true);
						}								
					}	
					else
					{
						refreshOnMouseEvent(true);
					}
				}			
			}
		});
		
		
		// Moving onto the close label, a child, raises MouseExit on the tab; that case falls in
		// the empty branch so the highlight stays.
		addListener(SWT.MouseExit, new Listener() {
			public void handleEvent(Event event) {
				if (closeButtonLabel != null) {
					Rectangle rectClose= closeButtonImage.getBounds();
					int xpos = getClientArea().width- seperatorWidth - rectClose.width;
					int ypos = (getClientArea().height/2) - rectClose.height/2;
										
					int clsBtnWidth = closeButtonLabel.getBounds().width;
					
					if(event.y >= ypos && event.y <= (((rectClose.height/2)+(getClientArea().height/2))) && 
							event.x >= xpos && event.x <= (xpos + clsBtnWidth))
					{
						
					}
					else
					{
						// A close button that was visible only because of hovering is hidden again
						// when the pointer leaves the tab.
						if (closeButtonLabel != null && !closeButtonShown) {
							closeButtonflag = true;
							closeButtonLabel.setVisible(false);
						}
						refreshOnMouseEvent(false);
					}				
				}
				else
				{
					refreshOnMouseEvent(false);
				}
			}
		});
		
		// The close button's position depends on the client width and height, so it is set again
		// on every resize.
		addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent event) {
				createCloseButton();
			}

		});	

		// The label is created after the tab listeners are added and becomes a child of this tab.
		if (reqCloseViewButton == true) {
			createCloseViewButton();
		}
		
		WidgetDataHelper.setNameData(this, title, TAB_ITEM_NAME_SUFFIX);
	}

	private void createCloseViewButton() {
		closeButtonImage = ScaledImage.createDpiScaledImage("fdt-host-header-exit-extra-small.png");
		closeButtonLabel = new Label(this, SWT.PUSH);
		closeButtonLabel.setImage(closeButtonImage);
		Rectangle rectClose= closeButtonImage.getBounds();
		// The label is sized to its image, so its bounds width matches the close width used in the
		// hit tests and in drawTextFading.
		closeButtonLabel.setSize(rectClose.width,rectClose.height);
		createCloseViewListenrs();
		
	}

	private void createCloseViewListenrs() {
		// Entering the label sets highlighted to true, which keeps the tab looking hovered after
		// its own MouseExit.
		closeButtonLabel.addListener(SWT.MouseEnter, new Listener() {
			public void handleEvent(Event event) {
				if (!closeButtonShown)
				{
					closeButtonLabel.setVisible(true);
					closeButtonflag = true;
				}
				highlighted = true;
				highlightCloseButton(true);
				redraw();
			}
		});
		
		closeButtonLabel.addListener(SWT.MouseExit, new Listener() {
			public void handleEvent(Event event) {
				if (!closeButtonShown)
				{
					closeButtonLabel.setVisible(false);
					closeButtonflag = true;
				}
				highlighted = false;
				highlightCloseButton(false);
				redraw();
			}
		});

		closeButtonLabel.addListener(SWT.MouseDown, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// Dark red while pressed; the close event is sent on MouseUp.
				closeButtonLabel.setBackground(getDisplay().getSystemColor(SWT.COLOR_DARK_RED));
			}
		});
		closeButtonLabel.addListener(SWT.MouseUp, new Listener() {

			@Override
			public void handleEvent(Event event) {
				sendCloseEvent();
			}
		});
	}


	/**
	 * Sets the tab's hover highlight, resets the close button background and redraws.
	 * @param previousStateHighlighted: the new highlight state of the tab
	 */
	private void refreshOnMouseEvent(boolean previousStateHighlighted) {
		// The flag is set first so that highlightCloseButton(false) chooses the selected
		// background when highlighted is true.
		highlighted = previousStateHighlighted;
		highlightCloseButton(false);
		redraw();
	}
	
	private void sendCloseEvent() {
		if (listeners != null)
		{
			// This tab is passed as both constructor arguments, and the event goes to every
			// listener in the list through TabSelectionEvent.notifyTabClosed.
			TabSelectionEvent evt = new TabSelectionEvent(this,this);
	        TabSelectionEvent.notifyTabClosed(listeners, evt);
		}
	}

	/**
	 * true turns the label red. false gives it the tab's own background so it blends in: the
	 * normal colour when neither selected nor highlighted, otherwise the selected colour. Does
	 * nothing without a close button.
	 */
	private void highlightCloseButton(boolean flag)
	{
		if (closeButtonLabel != null) {
			
			if (flag) {
				closeButtonLabel.setBackground(getDisplay().getSystemColor(SWT.COLOR_RED));
			} else {
				if (!selected && !highlighted) {
					closeButtonLabel.setBackground(getTabItemBackgroundColor());
				} else {
					closeButtonLabel.setBackground(getTabItemSelectedBackgroundColor());
				}
			}				
		}
	}
	
	private void widgetDisposed()
	{
		// The tab disposes its view composite as well as its own resources.
		if (view != null)
		{
			view.dispose();
			view = null;
		}
		
		if (image != null)
		{
			image.dispose();
			image = null;
		}

		if (closeButtonImage != null)
		{
			closeButtonImage.dispose();
			closeButtonImage = null;
		}

		if (closeButtonLabel != null)
		{
			closeButtonLabel.dispose();
			closeButtonLabel = null;
		}
		
		// Needs no null check because the constructor always creates the cursor.
		tabItemCursor.dispose();
	}

    /**
     * Paint order: background fill, dimming alpha, image, title, outline, fade, separator, then
     * restoring the GC's background, foreground and alpha.
     */
    public void paintControl(PaintEvent e){

    	boolean enabled = false;
    	
		GC gc = e.gc;
		
		//To apply selected vehicle Image
		if (title != null
				&& title.equals(Translator.getMessage("tools.new.rd.vehicle"))) {
			if (image != null) {
				image.dispose();
			}
			if (highlighted || selected) {
				image = ScaledImage.createScaledImage(
						"remote-diag-vehicle-transparent-hd-selected.png", 25,
						25);
			} else {
				image = ScaledImage.createScaledImage(
						"remote-diag-vehicle-transparent-hd.png", 25, 25);
			}
		}
		
		if (selected || highlighted) {
			
			/**
			 * Change the background color for Current Archive to Pale Gold
			 */
			if (title.equals(Translator.getMessage("current.archive"))) {	
				gc.setBackground(themeEngine.getColor(ThemeColor.PALE_GOLD));
			}
			else
			{
				gc.setBackground(getTabItemSelectedBackgroundColor());
			}	
		} else {
			gc.setBackground(getTabItemBackgroundColor());
		}
		
		// When tabDisabledFlag is set, enabled stays false and the tab is drawn dimmed.
		if (!tabDisabledFlag)
			enabled = getEnabled();

		Rectangle clientArea = getClientArea();
		Rectangle rectangle = new Rectangle(clientArea.x, clientArea.y, clientArea.width, clientArea.height);
		Rectangle imageRect = null;
		Color oldBackground = gc.getBackground();
		Color oldForeground = gc.getForeground();
		int oldAlpha = gc.getAlpha();

		int margin_left = DisplayScaling.scaleToDpiX(options.getTabItemMargin(SWT.LEFT));
		int margin_top = DisplayScaling.scaleToDpiY(options.getTabItemMargin(SWT.TOP));

		// Fills the whole client area with the background chosen above.
		gc.fillRectangle(rectangle);

		// Alpha 75 of 255 dims the image and the title; drawTabOutline and drawSeparator switch to
		// full alpha on their own.
		if (!enabled)
			gc.setAlpha(75);

		int top = 0;
		int left = 0;
		int textEnd = 0;

		if(image!=null) {
			imageRect = image.getBounds();
			gc.drawImage(image, margin_left, margin_top);
		} else {
			imageRect = new Rectangle(0, 0, 0, 0);
		}

		left = margin_left;
		textEnd = left;

		if (title != null){

			if (selected || highlighted) {
				gc.setForeground(getTabItemSelectedForegroundColor());
			}
			else {
				if (enabled)
					gc.setForeground(getTabItemForegroundColor());
				else
					gc.setForeground(options.getTabItemDisabledForegroundColor());
			}

			// Example at 100% scaling with left margin 8 and a 25-wide image: textStart = 8 + 25 +
			// 10 = 43; a 60-wide title then gives textEnd = 103.
			int textStart = left + imageRect.width;
			
			if(image!=null) {
				textStart += DisplayScaling.scaleToDpiX(IMAGE_TEXT_PADDING);
			}

			Point extent = gc.stringExtent(title);
			// Centres the text vertically in the client area, apart from the top margin the image
			// uses.
			top = (clientArea.height-extent.y)/2;
			gc.drawString(title, textStart, top, true);
			
			//textEnd accounts for the width of the tab's title and margins/padding
			textEnd = textStart+extent.x;
		}

		if(options.isTabOutlineEnabled()){
			drawTabOutline(gc, clientArea);
		}
			
		/* 
		 * Texts in every individual tab are drawn with fading if necessary; 
		 * else they show up without fading. 
		 */
		drawTextFading(clientArea, gc, textEnd);
		
		drawSeparator(clientArea, gc);
		gc.setBackground(oldBackground);
		gc.setForeground(oldForeground);
		gc.setAlpha(oldAlpha);
	}
    
    
    /** Draws a fade out at the right edge when the title overflows, and shows or hides the close button */
	private void drawTextFading(Rectangle rect, GC gc, int finalTextPos) {
		
		// Compares where the title ends with the width minus the right margin and the close width.
		// Example: width 120, margin 8, close 16 gives a limit of 96, so textEnd 103 overflows.
		// The close label sits at x 103, and 103 is not greater than that, so the button stays
		// shown and the fade is drawn.
		Color oldBackground = gc.getBackground();
		Color oldForeground = gc.getForeground();
		// The blend reads the GC alpha before it is set to 100 below, so a dimmed tab blends at
		// 75/255.
		Color bkColor = calculateBackgroundColour(gc);
		gc.setForeground(bkColor);  
		gc.setBackground(bkColor);
		int oldAlpha = gc.getAlpha();
		gc.setAlpha(100);
		boolean closeButtonChange = false;
		int xpos = 0;

		int fadeWidth = 0;
		int marginRight = DisplayScaling.scaleToDpiX(options.getTabItemMargin(SWT.RIGHT));
		int closeBtnWdth = 0;

		if (closeButtonLabel != null)
		{
			closeBtnWdth = closeButtonLabel.getBounds().width;
		}

		
		if(finalTextPos > rect.width - marginRight-closeBtnWdth) {
			closeButtonChange = true;
			
			if (closeButtonLabel != null && !closeButtonflag)
			{
				// When the title runs under the close button, the button is hidden and no fade is
				// drawn.
				if (finalTextPos > closeButtonLabel.getLocation().x)
				{
					closeButtonShown = false;
					closeButtonLabel.setVisible(closeButtonShown);
					closeButtonChange = false;
				}
				else
				{
					closeButtonShown = true;
					closeButtonLabel.setVisible(closeButtonShown);
					closeButtonChange = true;
				}
			}	
			// end of client area
			xpos = rect.x +rect.width;
		}
		else
		{
			// The title fits: the button is shown again and the hover override is cleared.
			if (closeButtonLabel != null)
			{
				closeButtonShown = true;
				closeButtonflag = false;
				closeButtonLabel.setVisible(closeButtonShown);	
			}			
		}
		
		// The two strips end at the right edge. With width 120 and a fade of 10, x runs from 100
		// to 110 at alpha 100 and from 110 to 120 at alpha 200, inset 5 from the top and the
		// bottom.
		if(closeButtonChange) {			
			fadeWidth = DisplayScaling.scaleToDpiX(FADE_SIZE);
			// smooth out the change a bit
			gc.fillRectangle(xpos-2*fadeWidth, rect.y+fadeWidth/2, fadeWidth, rect.height-fadeWidth);
			gc.setAlpha(200);
			gc.fillRectangle(xpos-fadeWidth, rect.y+fadeWidth/2, fadeWidth, rect.height-fadeWidth);
		}

		gc.setAlpha(oldAlpha);
		gc.setForeground(oldForeground);
		gc.setBackground(oldBackground);
		// The Color was created by calculateBackgroundColour and belongs to this method, so it is
		// disposed here.
		bkColor.dispose();
	}

	/**
	 * Blends the tab's current background with the tab-bar background, weighted by the GC's alpha,
	 * to give the colour that shows through the fade. It returns a new Color that the caller must
	 * dispose.
	 */
	private Color calculateBackgroundColour(GC gc)
	{
		Color old;
		Color colour;

		if (selected || highlighted)
		{
			old = getTabItemSelectedBackgroundColor();
		}
		else
		{
			old = getTabItemBackgroundColor();
		}
	
		Color background = options.getTabBarBackgroundColor();

		int oldAlpha = gc.getAlpha();

		float alpha = oldAlpha/255.0f;

		int alphaR = old.getRed();
		int alphaG = old.getGreen();
		int alphaB = old.getBlue();


		int bgR = background.getRed();
		int bgG = background.getGreen();
		int bgB = background.getBlue();

		//target = (alpha*new)+(1-alpha)*old
		int red = calculateTrueColour(alphaR, alpha, bgR);
		int green = calculateTrueColour(alphaG, alpha, bgG);
		int blue = calculateTrueColour(alphaB, alpha, bgB);

		
		colour = new Color(getDisplay(), red, green, blue);

		return colour;
	}
	
	private int calculateTrueColour(int colour, float alpha, int bg)
	{
		// Truncates. Example: alpha 75/255 ≈ 0.294 with a tab red of 255 and a bar red of 0 gives
		// (int)(0.294 × 255 + 0) = 75.
		return (int) (alpha*colour + (1-alpha)*bg);
	}

	/**
	 * Only positions the existing label: right-aligned inside the separator and centred
	 * vertically. It then resets the label's background.
	 */
	private void createCloseButton() {
		if (closeButtonLabel != null)
		{
			Rectangle rectClose= closeButtonImage.getBounds();
			int xpos = getClientArea().width- seperatorWidth - rectClose.width;
			int ypos = (getClientArea().height/2) - rectClose.height/2;
			closeButtonLabel.setLocation(xpos, ypos);			
			highlightCloseButton(false);
		}
	}


	/** Draws the tab item's outline */
	protected void drawTabOutline(GC gc, Rectangle clientArea) {

		int oldAlpha = gc.getAlpha();
		int oldLineWidth = gc.getLineWidth();
		
		gc.setAlpha(255); 
		gc.setLineWidth(1);
		gc.setForeground(options.getTabOutlineColor());
		Rectangle r = new Rectangle(0, 0, 0, 0);
		r.x = 0;
		r.y = 0;
		// The outline stops short of the separator column.
		r.width = clientArea.width - seperatorWidth;
		
		// drawRectangle puts its bottom edge at y = height. For a selected tab that is one pixel
		// past the client area, so no bottom edge shows; other tabs put it on the last visible
		// row.
		if(selected)
			r.height = clientArea.height + 1;
		else
			r.height = clientArea.height - 1;
	
		gc.drawRectangle(r);
		gc.setLineWidth(oldLineWidth);
		gc.setAlpha(oldAlpha);
	}

	/** Draws a separation line at the right side of the tab header */
	private void drawSeparator(Rectangle target, GC gc) {
		
		Color lineColour = getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
		int oldAlpha = gc.getAlpha();
		int oldLineWidth = gc.getLineWidth();
		gc.setAlpha(255); 
		gc.setLineWidth(1);
		gc.setForeground(lineColour);

		// A vertical line in the last pixel column, over the full client height.
		gc.drawLine(target.width -1, target.y, target.width - 1, target.height);
		gc.setLineWidth(oldLineWidth);
		gc.setAlpha(oldAlpha);
	}

	/** Compute the size of the tab's contents */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		
		// Example: title 60x15, image 25x25, close image 16x16, padding 10, margins left/right 8
		// and top/bottom 4. Width = 60 + 25 + 16 + 10 + 10 + 16 = 137 and height = 25 + 8 = 33.
		int margin_left = DisplayScaling.scaleToDpiX(options.getTabItemMargin(SWT.LEFT));
		int margin_right = DisplayScaling.scaleToDpiX(options.getTabItemMargin(SWT.RIGHT));
		int margin_top = DisplayScaling.scaleToDpiY(options.getTabItemMargin(SWT.TOP));
		int margin_bottom = DisplayScaling.scaleToDpiY(options.getTabItemMargin(SWT.BOTTOM));
		int stringWidth = 0;
		int stringHeight = 0;

		if (title != null) {
			GC gc = new GC(this);
			Point p = gc.stringExtent(title);
			gc.dispose();
			stringWidth = p.x;
			stringHeight = p.y;
		}

		int imageHeight = 0;
		int imageWidth = 0;
		if (image != null) {
			Rectangle rect = image.getBounds();
			imageHeight = rect.height;
			imageWidth = rect.width;
			stringHeight = Math.max(stringHeight, imageHeight);
			stringWidth += imageWidth;
		}

		if (closeButtonImage != null) {
			Rectangle rect = closeButtonImage.getBounds();
			imageHeight = rect.height;
			imageWidth = rect.width;
			stringHeight = Math.max(stringHeight, imageHeight);
			stringWidth += imageWidth;
			stringWidth += DisplayScaling.scaleToDpiX(IMAGE_TEXT_PADDING);
		}

		if ((title != null) && (image != null)) {
			stringWidth += DisplayScaling.scaleToDpiX(IMAGE_TEXT_PADDING);
		}

		int w = stringWidth + margin_left + margin_right;
		int h = stringHeight + margin_top + margin_bottom;
		
		// A width hint replaces the computed width outright, while a height hint can only increase
		// the height.
		if (wHint != SWT.DEFAULT)
			w = wHint;

		if (hHint != SWT.DEFAULT)
			h = Math.max(hHint, h);
		
		return new Point(w, h);
	}

    @Override
    public void setEnabled(boolean enabled) {
        // The view is enabled or disabled together with the tab.
        super.setEnabled(enabled);
        if(view != null)
			view.setEnabled(enabled);
        redraw();
    }
    
    /**
     * This method's purpose is to disable tabs without selecting them.
     * @param enabled - passes boolean indicating if the view and close button are to be enabled.
     * @param noSelect - passes boolean indicating if the tab is to be drawn as disabled.
     */
    public void setEnabled(boolean enabled, boolean noSelect) {
    	// Calls no super.setEnabled, so the control's own enabled state stays as it was. Selection
    	// and highlight are cleared without notifying any listener, and noSelect alone decides the
    	// dimmed look.
    	tabDisabledFlag = noSelect;
    	selected = false;
    	highlighted = false;
    	
    	if (view != null)
    		view.setEnabled(enabled);
    	
    	if (closeButtonLabel != null)
    		closeButtonLabel.setEnabled(enabled);
    	
    	redraw();
    }

	protected Color getTabItemBackgroundColor() {
		Color backgroundColor = null;
		
		// The provider is consulted only for CustomColorTabItem instances; otherwise, or when it
		// returns null, the options colours are used.
		if(this.options.getTabItemViewProvider() != null && this instanceof CustomColorTabItem) {
			backgroundColor = this.options.getTabItemViewProvider().getTabItemBackgroundColor(this);
		}

		if(backgroundColor == null) {
			if (isRDVehicleTab()) {
				backgroundColor = options.getRdTabBarBackgroundColor();
			} else {
				backgroundColor = options.getTabItemBackgroundColor();
			}
		}
		return backgroundColor;
	}
	
	protected Color getTabItemForegroundColor() {
		Color foregroundColor = null;
		
		if(this.options.getTabItemViewProvider() != null && this instanceof CustomColorTabItem) {
			foregroundColor = this.options.getTabItemViewProvider().getTabItemForegroundColor(this);
		}

		if(foregroundColor == null) {
			foregroundColor = options.getTabItemForegroundColor();
		}
		
		return foregroundColor;
	}
	
	protected Color getTabItemForegroundColorInperson() {
		Color InpersonForegroundColor = null;
		Display display = Display.getCurrent();
		// Makes a new Color with a fixed RGB on Display.getCurrent() on every call.
		InpersonForegroundColor = new Color(display, new RGB(108, 22, 15));
		return InpersonForegroundColor;
	}
	
	protected Color getTabItemSelectedBackgroundColor() {
		Color selectedItemBackgroundColor = null;
		
		// Unlike the normal background, this asks the provider for every tab item, then falls back
		// to the selected colour in the options and then to the normal background.
		if(this.options.getTabItemViewProvider() != null) {
			selectedItemBackgroundColor = this.options.getTabItemViewProvider().getTabItemSelectedBackgroundColor(this);
		}

		if(selectedItemBackgroundColor == null) {
			selectedItemBackgroundColor = options.getTabItemSelectedBackgroundColor();
		}
		
		if(selectedItemBackgroundColor == null) {
			selectedItemBackgroundColor = options.getTabItemBackgroundColor();
		}

		return selectedItemBackgroundColor;
	}

	protected Color getTabItemSelectedForegroundColor() {
		Color foregroundColor = null;
		
		if(this.options.getTabItemViewProvider() != null) {
			foregroundColor = this.options.getTabItemViewProvider().getTabItemSelectedForegroundColor(this);
		}

		if(foregroundColor == null) {
			// When the provider gives no colour, new-vehicle and matching vehicle-select tabs use
			// the options' tab-bar background colour as their text colour.
			if (isRDVehicleTab()) {
				foregroundColor = options.getRdTabBarBackgroundColor();
			} else {
				foregroundColor = options.getTabItemSelectedForegroundColor();
			}
		}

		if(foregroundColor == null) {
			foregroundColor = options.getTabItemForegroundColor();
		}
		
		return foregroundColor;
	}
	
	// check if the tab label is or the same as for a remote diag vehicle card
	private boolean isRDVehicleTab() {
		// True for the new-vehicle label at any time, and for the two vehicle-select tab labels
		// only while RemoteDiagManager.isRemoteDiag() is true.
		return title.equals(Translator.getMessage("tools.new.rd.vehicle")) 
				|| (RemoteDiagManager.isRemoteDiag() && (title.equals(Translator.getMessage("vehicleselect.info.tab"))
				|| title.equals(Translator.getMessage("vehicleselect.history.tab"))));
	}
	

	protected Color getTabBarBackgroundColor() {
		return options.getTabBarBackgroundColor();
	}
	
	public boolean isIgnoreTabItemMaxWidth() {
		return ignoreTabItemMaxWidth;
	}

	public void setIgnoreTabItemMaxWidth(boolean ignoreTabItemMaxWidth) {
		this.ignoreTabItemMaxWidth = ignoreTabItemMaxWidth;
	}

	

	public String getTitle() {
		return title;
	}
}
