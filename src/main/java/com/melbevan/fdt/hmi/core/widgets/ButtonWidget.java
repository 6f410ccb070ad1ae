/*
 * Draws a themed push button on a Canvas, painting its own layered background fills, optional
 * border, image and centred text instead of using a native button. The constructor reads colours
 * and flags from the ThemeEngine singleton and registers for theme changes; themeChanged reloads
 * them and lays out the parent again. Two display-wide filters feed state in: a mouse down
 * anywhere sets or clears the depressed look, and Enter released anywhere runs the
 * DefaultStrategy. Setters store state and mostly call redraw, after which paintControl renders
 * from the fields; widgetDisposed removes the display filters and the theme registration and
 * disposes the cursor.
 */
package com.melbevan.fdt.hmi.core.widgets;

import com.melbevan.fdt.hmi.core.theme.ThemeAttribute;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.translation.Translator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class ButtonWidget extends Canvas implements ThemeEngineListener {
  private static final int DEFAULT_HORIZONTAL_PADDING = 4;
  private static final int DEFAULT_VERTICAL_PADDING = 4; 
  
  /**
   * Arc width and height, in pixels, for every rounded rectangle drawn or filled while
   * roundedCorners is set.
   */
  private static final int ROUNDED_CORNER_SIZE = 7;
  /**
   * Passed to WidgetDataHelper.setNameData both in the constructor and in setText.
   */
  private static final String BUTTON_NAME_SUFFIX = "Button";  
  
  private ThemeEngine themeEngine = null;
  
  private Image image = null;
  private Image selectedImage = null;
  /**
   * Null means no label is drawn and the text adds nothing in computeSize.
   */
  private String text = null;
  private Font buttonFont = null;
  
  private boolean mouseHover = false;
  /**
   * When true, the paint fills with selectedColor and swaps in selectedImage if one is set.
   */
  private boolean selectionState = false;
  private boolean progressModeEnabled = false;
  /**
   * Kept within 0..100 by setProgressPercentage; sets the width of the progress fill.
   */
  private int progressPercentage = 0;
  /**
   * Set by the display mouse-down filter; it stays true after release until a mouse down lands on
   * another widget.
   */
  private boolean depressed = false;
  /**
   * When false, the depressed fill is skipped and hover is shown even while depressed.
   */
  private boolean depressedEnabled = true;
  protected boolean borderEnabled;
  protected int borderWidth = 0;
  protected Color borderColor;
  protected Color selectedColor;
  protected Color hoverColor;
  protected Color progressColor;
  protected Color depressedColor;
  protected Color gradientBackgroundColor1;
  protected Color gradientBackgroundColor2;
  /**
   * The gradient is painted only when the button is not transparent.
   */
  protected boolean showGradient;
  private Cursor buttonCursor;
  
  // filter for display mouse events
  private Listener displayListener = null;
  
  private int leftPadding;
  private int rightPadding;
  private int topPadding;
  private int bottomPadding;
  /**
   * Taken from SWT.TRANSPARENT in the constructor style; it suppresses the gradient, the border
   * and the control background.
   */
  private boolean transparent = false;
  private boolean roundedCorners = false;
  /**
   * When set, the paint fills with selectedColor unless the button is depressed.
   */
  private boolean failFlag = false;
  /**
   * Only stored and returned here.
   */
  private String failCode;
  /**
   * Run on mouse down and on Enter key release; null turns both actions off.
   */
  protected DefaultStrategy defaultStrategy;
  private Listener keyListener;
  /**
   * Own enabled flag, returned by isEnabled in place of SWT's state.
   */
  private boolean buttonEnable = true;

  /**
   * Order matters: transparent must be known before setBackground below, which reads it, and the
   * paddings are scaled to screen DPI so the 4-pixel defaults keep their physical size.
   */
  public ButtonWidget(Composite parent, int style) {
    // Popups pass SWT.CENTER for a centred button; it is the bit of SWT.EMBEDDED, and on GTK an
    // embedded composite never paints, so the button would show without its label.
    super(parent, style & ~SWT.EMBEDDED);
    
    this.transparent = (style & SWT.TRANSPARENT) != 0;
    
    this.leftPadding = DisplayScaling.scaleToDpiX(DEFAULT_HORIZONTAL_PADDING);
    this.rightPadding = DisplayScaling.scaleToDpiX(DEFAULT_HORIZONTAL_PADDING);
    this.topPadding = DisplayScaling.scaleToDpiY(DEFAULT_VERTICAL_PADDING);
    this.bottomPadding = DisplayScaling.scaleToDpiY(DEFAULT_VERTICAL_PADDING);
    
    themeEngine = ThemeEngine.getInstance();
    
    // register to be notified when the theme changes
    themeEngine.addThemeEngineListener(this);
    
    // roundedCorners is still false here, so only transparent decides whether this colour is kept
    // or replaced by null.
    setBackground(themeEngine.getColor(ThemeColor.BUTTON_BACKGROUND));
    setForeground(themeEngine.getColor(ThemeColor.BUTTON_FOREGROUND));
    borderColor = themeEngine.getColor(ThemeColor.BUTTON_BORDER);
    borderEnabled = themeEngine.getBooleanAttribute(ThemeAttribute.BUTTON_BORDER_SHOW, false);
    borderWidth = themeEngine.getIntegerAttribute(ThemeAttribute.BUTTON_BORDER_WIDTH, 0);
    showGradient = themeEngine.getBooleanAttribute(ThemeAttribute.BUTTON_SHOW_GRADIENT, false);
    selectedColor = themeEngine.getColor(ThemeColor.BUTTON_SELECTED_BACKGROUND);
    hoverColor = themeEngine.getColor(ThemeColor.BUTTON_HOVER_BACKGROUND);
    progressColor = themeEngine.getColor(ThemeColor.BUTTON_PROGRESS_BACKGROUND);
    depressedColor = themeEngine.getColor(ThemeColor.BUTTON_DEPRESSED_BACKGROUND);
    gradientBackgroundColor1 = themeEngine.getColor(ThemeColor.BUTTON_GRADIENT_BACKGROUND_1);
    gradientBackgroundColor2 = themeEngine.getColor(ThemeColor.BUTTON_GRADIENT_BACKGROUND_2);
    buttonFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD);

    this.setFont(buttonFont);
    
    // The widget creates and owns this cursor and disposes it in widgetDisposed.
    this.buttonCursor = new Cursor(this.getDisplay(), SWT.CURSOR_HAND);
    this.setCursor(buttonCursor);
    
    // add listeners
    this.addPaintListener(new PaintListener() {
      public void paintControl(PaintEvent e) {
        ButtonWidget.this.paintControl(e);
      }
    });
    
    this.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        ButtonWidget.this.widgetDisposed();
      }
    });

    // Added as a Display filter, so Enter or keypad Enter released anywhere on this display, not
    // only on this button, runs the default strategy while the button is enabled.
    keyListener = new Listener() {
		@Override
		public void handleEvent(Event event) {
			if (defaultStrategy != null)
				if (event.keyCode == SWT.CR
						|| event.keyCode == SWT.KEYPAD_CR) {
					if (isEnabled()) {
						defaultStrategy.doDefaultStrategy();
					}
				}

		}
	};
    this.getDisplay().addFilter(SWT.KeyUp, keyListener);
    
    // A press on the button runs the default strategy on mouse down, without waiting for release.
    this.addMouseListener(new MouseAdapter(){
		@Override
		public void mouseDown(MouseEvent e) {
			if (defaultStrategy != null) {
				defaultStrategy.doDefaultStrategy();
			}
		}
    });
    
    this.addMouseTrackListener(new MouseTrackListener() {

      public void mouseEnter(MouseEvent e) {
        ButtonWidget.this.setMouseHover(true);

      }

      public void mouseExit(MouseEvent e) {
        ButtonWidget.this.setMouseHover(false);

      }

      public void mouseHover(MouseEvent e) {
      }

    });

    displayListener = new Listener() {

      public void handleEvent(Event event) {
        ButtonWidget.this.onDisplayMouseDown(event);
      }

    };
    // Registered for every mouse down on the display, so each click anywhere re-evaluates this
    // button's depressed state.
    getDisplay().addFilter(SWT.MouseDown, displayListener);
    
    // update the name of the widget
    WidgetDataHelper.setNameData(this, null, BUTTON_NAME_SUFFIX);
  }
  
  /**
   * Does not redraw or re-apply the background; it shows on the next paint and affects the
   * background from the next setBackground call.
   */
  public void setRoundedCorners(boolean roundedCorners) {
	  	this.roundedCorners = roundedCorners;
	  } 
  
  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
    this.redraw();
    
    // update the name of the widget, with the text as a suffix
    WidgetDataHelper.setNameData(this, text, BUTTON_NAME_SUFFIX);
  }

  public Image getImage() {
    return image;
  }

  public void setImage(Image image) {
    this.image = image;
    this.redraw();
  }

  public Image getSelectedImage() {
    return selectedImage;
  }

  public void setSelectedImage(Image selectedImage) {
    this.selectedImage = selectedImage;
    this.redraw();
  }

  /**
   * Setting the enabled state on a disposed SWT control throws, so the call is skipped once
   * disposed; buttonEnable is kept in step for isEnabled and the paint.
   */
  @Override
  public void setEnabled(boolean enabled) {
	if(!super.isDisposed()) {
		super.setEnabled(enabled);
		this.buttonEnable = enabled;
	  	this.redraw();
	}
    
  }
  
  /**
   * Returns the flag last passed to setEnabled rather than SWT's isEnabled, which would also
   * report false when a parent is disabled.
   */
  @Override
  public boolean isEnabled() {
    return buttonEnable;
  }
  
  public boolean isProgressModeEnabled() {
    return progressModeEnabled;
  }

  public void setProgressModeEnabled(boolean progressModeEnabled) {
    this.progressModeEnabled = progressModeEnabled;
    this.redraw();
  }
  
  public int getProgressPercentage() {
    return progressPercentage;
  }

  /**
   * Clamps to 0..100, e.g. 120 is stored as 100 and -5 as 0.
   */
  public void setProgressPercentage(int progressPercentage) {
    if(progressPercentage < 0) {
      this.progressPercentage = 0;
    }
    else if(progressPercentage > 100) {
      this.progressPercentage = 100;
    }
    else {
      this.progressPercentage = progressPercentage;
    }
    this.redraw();    
  }  
  
  public void setDepressedEnabled(boolean depressedEnabled) {
    this.depressedEnabled = depressedEnabled;
    this.redraw();
  }
  
  /**
   * Side is SWT.LEFT, RIGHT, TOP or BOTTOM; any other value returns 0.
   */
  public int getPadding(int side) {
    int padding = 0;
    
    switch(side) {
      case SWT.LEFT:
        padding = leftPadding;
        break;
        
      case SWT.RIGHT:
        padding = rightPadding;
        break;

      case SWT.TOP:
        padding = topPadding;
        break;
    
      case SWT.BOTTOM:
        padding = bottomPadding;
        break;
    }
    
    return padding;
  }

  /**
   * Any other side value is ignored; the padding is in pixels and used as given, unlike the
   * DPI-scaled defaults.
   */
  public void setPadding(int side, int padding) {
    switch(side) {
      case SWT.LEFT:
        this.leftPadding = padding;
        break;
        
      case SWT.RIGHT:
        this.rightPadding = padding;
        break;

      case SWT.TOP:
        this.topPadding = padding;
        break;
    
      case SWT.BOTTOM:
        this.bottomPadding = padding;
        break;        
    }    
  }

  public void setPadding(int leftPadding, int rightPadding, int topPadding, int bottomPadding) {
    this.leftPadding = leftPadding;
    this.rightPadding = rightPadding;
    this.topPadding = topPadding;
    this.bottomPadding = bottomPadding;
  }
      
  public boolean isTransparent() {
    return transparent;
  }
  
  /**
   * Runs for every mouse down on the display: a click on this button sets depressed, a click
   * anywhere else clears it, and each call redraws.
   */
  private void onDisplayMouseDown(Event event) {
    if (event.widget == this) {
     setDepressed(true);
    }
    else
    {
      setDepressed(false);
    }
  }
        
  /**
   * Display filters and the theme listener are held outside this widget, so they must be removed
   * here or they would keep calling into the disposed button.
   */
  private void widgetDisposed() {

    // remove the listener to minimize the number of dead listeners after a widget gets disposed
    getDisplay().removeFilter(SWT.KeyUp, keyListener);

    //remove the display mouse down listener, when this widget is disposed
    getDisplay().removeFilter(SWT.MouseDown, displayListener);
    
    // unregister for theme changes
    themeEngine.removeThemeEngineListener(this);          
    
    // dispose of the cursor
    this.buttonCursor.dispose();
  }
  
  /**
   * Paints in layers, each drawn over the earlier ones: background fills, border, image, then
   * text; GC colours and alpha are saved first and restored at the end so changes do not leak out
   * of this paint.
   */
  private void paintControl(PaintEvent e) {
    boolean enabled = buttonEnable;

    Rectangle clientArea = this.getClientArea();
    Rectangle bounds = new Rectangle(clientArea.x, clientArea.y, clientArea.width, clientArea.height);
    Image imageToDraw = null;
    Rectangle imageBounds = null; 
    GC gc = e.gc;
    gc.setAntialias(SWT.OFF);
    
    // save the initial graphics settings
    Color initialBackground = gc.getBackground();
    Color initialForeground = gc.getForeground();
    int initialAlpha = gc.getAlpha();

    // Disabled buttons are drawn at alpha 75 of 255; rounded buttons skip this.
    if(!enabled && !roundedCorners) {
      gc.setAlpha(75);
    }
    
    getFlagChecks(enabled, clientArea, bounds, gc);
    
    if(borderEnabled && !transparent){
   
    	borderEnabledAndTranparentCheck(clientArea, gc);
    }
    
    // determine position of text and graphics
    int xPos = this.leftPadding + (this.borderEnabled ? this.borderWidth : 0);
    int yPos = this.topPadding + (this.borderEnabled ? this.borderWidth : 0);

    // The selected image is used only while selectionState is on and one is set; otherwise the
    // normal image, which may be null.
    if(this.selectionState && this.selectedImage != null) {
      imageToDraw = this.selectedImage;
    }
    else {
      imageToDraw = this.image;
    }
    
    // draw the graphic
    if(imageToDraw != null) {
      if(!enabled){
        // Disabled images are drawn fainter still, at alpha 50.
        gc.setAlpha(50);
      }
      
      imageBounds = imageToDraw.getBounds();
      
      getFdtContinuCheck(clientArea, gc, xPos, yPos, imageToDraw, imageBounds);
      
      // This restores the alpha saved before the disabled 75 was applied, so the text below is
      // drawn at that initial alpha.
      gc.setAlpha(initialAlpha);
    }
    else {
      // An empty rectangle lets the text centring treat a missing image as zero width.
      imageBounds = new Rectangle(0, 0, 0, 0);
    }
    
    // draw the string
    if(text != null) {
    	
    	getTextNotEqualcheck(clientArea, gc, xPos, imageBounds);
    	
    }
    
    // restore the graphics settings to the initial defaults
    gc.setBackground(initialBackground);
    gc.setForeground(initialForeground);
    gc.setAlpha(initialAlpha);
  
  }

  /**
   * When the text equals the translated fdt.continue message, the image is placed just left of the
   * centred text; otherwise it is drawn at the padded top-left corner.
   */
  private void getFdtContinuCheck(Rectangle clientArea, GC gc, int xPos, int yPos, Image imageToDraw, Rectangle imageBounds) {
	if(text != null && text.equals(Translator.getMessage("fdt.continue"))){
		
		getTranslatorFdtContinueCheck(clientArea, gc, xPos, yPos, imageToDraw, imageBounds);
	}
	else {
	  gc.drawImage(imageToDraw, xPos, yPos);
	}
  }

  /**
   * Centres image plus text in the width left after both paddings and both borders, then starts
   * the text after the image. Example: width 100, paddings 4 and 4, no border, image 16, text 40
   * give (92 - 16 - 40) / 2 + 16 = 34, so text x = 4 + 34 = 38. Vertical centring uses the full
   * height and ignores top and bottom padding.
   */
  private void getTextNotEqualcheck(Rectangle clientArea, GC gc, int xPos, Rectangle imageBounds) {
	  gc.setForeground(getCurrentForeGround());
	  Point stringSize = gc.stringExtent(text);
	  xPos += ((clientArea.width - (this.leftPadding + this.rightPadding + (this.borderEnabled ? this.borderWidth : 0) * 2)) - imageBounds.width - stringSize.x) / 2 + imageBounds.width;
	  int yPos = (clientArea.height - stringSize.y) / 2;
	  gc.drawString(text, xPos, yPos, true);
  }
  
  /**
   * A line of width w is centred on its path, so the rectangle is inset by w / 2 and shrunk by w
   * to keep the stroke inside; e.g. width 2 on 100 x 30 gives (1, 1, 98, 28).
   */
  private void borderEnabledAndTranparentCheck(Rectangle clientArea, GC gc) {
	  
	int initialLineWidth = gc.getLineWidth(); 
	gc.setLineWidth(this.borderWidth);
	gc.setForeground(borderColor);
	
	Rectangle bounds = new Rectangle(0,0,0,0);
	
	bounds.x = borderWidth / 2;
    bounds.y = borderWidth / 2;
    bounds.width = clientArea.width - borderWidth;
    bounds.height = clientArea.height - borderWidth;

	drawRect(gc, bounds);
	gc.setLineWidth(initialLineWidth);
  }

  /**
   * Fills are applied in a fixed order, each over the previous: gradient, depressed, selected,
   * fail, rounded background, hover, progress.
   */
  private void getFlagChecks(boolean enabled, Rectangle clientArea, Rectangle bounds, GC gc) {
	if(showGradient && !transparent) {
	  gc.setForeground(gradientBackgroundColor1);
	  gc.setBackground(gradientBackgroundColor2);
	  gc.fillGradientRectangle(clientArea.x, clientArea.y, clientArea.width, clientArea.height, true);
	}
    
	if(depressedEnabled && depressed) {
	  setRect(gc, depressedColor, bounds);
	}
    
    if(selectionState) {
      setRect(gc, selectedColor, bounds);
    }
    if(failFlag && !depressed) {
        setRect(gc, selectedColor, bounds);
    }

    if(roundedCorners) {
       setRect(gc, getCurrentBackGround(), bounds);
    }
    
    // Hover shows only when enabled, and the depressed part reduces to !depressedEnabled ||
    // !depressed.
    if(mouseHover && enabled && (!depressedEnabled || (depressedEnabled && !depressed))) {
      setRect(gc, getHoverColor(), bounds);          
    }
    
    if(this.progressModeEnabled) {
      Color initialBackground = gc.getBackground();
      
      gc.setBackground(progressColor);
      
      // The bar grows from the left edge, e.g. 37 percent of 200 pixels fills 74 pixels.
      fillRect(gc, 0, 0, (int)((double)(clientArea.width) * this.progressPercentage / 100.0), clientArea.height);
      gc.setBackground(initialBackground);
    }
  }
   
  /**
   * The image width is added and taken away again, so x is where the centred image-plus-text block
   * starts: with the numbers above, 4 + (92 - 16 - 40) / 2 = 22, and the 16-pixel image ends at 38
   * where the text begins. The image keeps the padded top y.
   */
  private void getTranslatorFdtContinueCheck(Rectangle clientArea, GC gc, int xPos, int yPos,
		Image imageToDraw, Rectangle imageBounds) {
	
	  Point stringSize = gc.stringExtent(text);
	  
	  xPos += ((clientArea.width - (this.leftPadding + this.rightPadding + (this.borderEnabled ? this.borderWidth : 0) * 2)) - imageBounds.width - stringSize.x) / 2 + imageBounds.width - imageBounds.width;
	  
	  gc.drawImage(imageToDraw, xPos, yPos);

  }

  private void drawRect(GC gc, Rectangle bounds) {

    if(this.roundedCorners) {
      gc.drawRoundRectangle(bounds.x, bounds.y, bounds.width, bounds.height, ROUNDED_CORNER_SIZE, ROUNDED_CORNER_SIZE);
    }
    else {
      gc.drawRectangle(bounds);
    }
  }

  /**
   * Fills bounds in the given colour and puts the previous background back, so callers need not.
   */
  private void setRect(GC gc, Color color, Rectangle bounds) {
    Color initialBackground = gc.getBackground();
    
    gc.setBackground(color);
    
    fillRect(gc, bounds.x, bounds.y, bounds.width, bounds.height);
    gc.setBackground(initialBackground);
  }
  
  /**
   * Shared by every fill so the rounded setting shapes all of them alike; the foreground is reset
   * to the widget's current foreground first.
   */
  private void fillRect(GC gc, int x, int y, int width, int height) {
		gc.setForeground(getCurrentForeGround());
	    
		if(this.roundedCorners) {
	        gc.fillRoundRectangle(x, y, width, height, ROUNDED_CORNER_SIZE, ROUNDED_CORNER_SIZE);
	    }
	    else {
	    	gc.fillRectangle(x, y, width, height);
	    }
  }

  /**
   * Lays image and text side by side: width is text plus the wider of the two images plus both
   * paddings, height the tallest of text and images plus both paddings, each plus two borders.
   * Example: text 40 x 15, image 16 x 16, paddings 4, border 1 give 66 x 26. Hints only enlarge
   * the result.
   */
  @Override
  public Point computeSize(int wHint, int hHint, boolean changed) {

	    int stringWidth = 0;
	    int stringHeight = 0;
	    
		if(text != null) {
	 	  // A temporary GC measures with the control's font and must be disposed right after.
	 	  GC gc = new GC(this);
		  Point stringSize = gc.stringExtent(text);
		  gc.dispose();
		  
		  stringWidth = stringSize.x;
		  stringHeight = stringSize.y;
	    }
	    
	    int imageWidth = 0;
	    int imageHeight = 0;
	    
	    if(this.image != null) {
	      Rectangle bounds = this.image.getBounds();
	      imageWidth = bounds.width;
	      imageHeight = bounds.height;
	    }
	    
	    int selectedImageWidth = 0;
	    int selectedImageHeight = 0;
	    
	    if(this.selectedImage != null) {
	      Rectangle bounds = this.selectedImage.getBounds();
	      selectedImageWidth = bounds.width;
	      selectedImageHeight = bounds.height;
	    }
	    
	    imageWidth = Math.max(imageWidth, selectedImageWidth);
	    
	    // height of the control is the max of text, button image, or selected image
	    stringHeight = Math.max(stringHeight, imageHeight);
	    stringHeight = Math.max(stringHeight, selectedImageHeight);

	    // compute the width of the control
	    int controlWidth = stringWidth + imageWidth + (this.leftPadding + this.rightPadding);
	    
	    // compute the height of the control
	    int controlHeight = stringHeight + (this.topPadding + this.bottomPadding);

	    // take the border into account
	    if(this.borderEnabled) {
	      controlWidth += this.borderWidth * 2;
	      controlHeight += this.borderWidth * 2;
	    }

	    if (wHint != SWT.DEFAULT) controlWidth = Math.max(controlWidth, wHint);
	    if (hHint != SWT.DEFAULT) controlHeight = Math.max(controlHeight, hHint);

	    return new Point(controlWidth, controlHeight);
	}
  
  private void setMouseHover(boolean mouseHover) {
    this.mouseHover = mouseHover;
    this.redraw();
  }
  
  /**
   * Public so code can set the look directly; the next mouse down on the display overrides it.
   */
  public void setDepressed(boolean depressed) {
    this.depressed = depressed;
    this.redraw();
  }
  
  public boolean getSelectionState() {
    return selectionState;
  }

  /**
   * Stores the flag only; it shows on the next paint.
   */
  public void setSelectionState(boolean selectionState) {
    this.selectionState = selectionState;
  }

  /**
   * Called by the theme engine when the theme is changed
   */
  public void themeChanged(ThemeEngineEvent event) {
    this.setBackground(themeEngine.getColor(ThemeColor.BUTTON_BACKGROUND));
    this.setForeground(themeEngine.getColor(ThemeColor.BUTTON_FOREGROUND));
    this.borderColor = themeEngine.getColor(ThemeColor.BUTTON_BORDER);
    this.borderEnabled = themeEngine.getBooleanAttribute(ThemeAttribute.BUTTON_BORDER_SHOW, false);
    this.borderWidth = themeEngine.getIntegerAttribute(ThemeAttribute.BUTTON_BORDER_WIDTH, 0);
    this.showGradient = themeEngine.getBooleanAttribute(ThemeAttribute.BUTTON_SHOW_GRADIENT, false);

    this.selectedColor = themeEngine.getColor(ThemeColor.BUTTON_SELECTED_BACKGROUND);
    this.hoverColor = themeEngine.getColor(ThemeColor.BUTTON_HOVER_BACKGROUND);
    this.progressColor = themeEngine.getColor(ThemeColor.BUTTON_PROGRESS_BACKGROUND);
    this.depressedColor = themeEngine.getColor(ThemeColor.BUTTON_DEPRESSED_BACKGROUND);
    this.gradientBackgroundColor1 = themeEngine.getColor(ThemeColor.BUTTON_GRADIENT_BACKGROUND_1);
    this.gradientBackgroundColor2 = themeEngine.getColor(ThemeColor.BUTTON_GRADIENT_BACKGROUND_2);
    // Border width feeds computeSize, so the parent and all its descendants are laid out again to
    // pick up a new size.
    getParent().layout(true, true);
  }
  
  /**
   * Transparent or rounded buttons pass null, which resets the control to its default background
   * instead of the theme colour; the fills in the paint then give the visible colour.
   */
  @Override
  public void setBackground(Color color) {
	    if(!this.transparent && !this.roundedCorners) {
	      super.setBackground(color);
	    }
	    else {
	      super.setBackground(null);
	    }
	  }
  
 protected Color getCurrentBackGround() {
   return super.getBackground();
 }
 
 protected Color getCurrentForeGround() {
  return super.getForeground();
}
 
 protected Color getHoverColor() {
   return hoverColor;
 }

 /**
  * Takes effect on the next paint; themeChanged replaces it with the theme colour.
  */
 public void setSelectedColor(Color theColor) {
  this.selectedColor = theColor;
 }
 
 public void setDepressedColor(Color theColor) {
   this.depressedColor = theColor;
}
 
 public void setHoverColor(Color theColor) {
   this.hoverColor = theColor;
}
 
 public void setFailFlag(boolean theFlag) {
   this.failFlag = theFlag;
 }
 
 public String getFailCode() {
   return this.failCode;
 }
 
 public void setFailCode(String theCode) {
   this.failCode = theCode;
 }
 
 /**
  * Passing null turns off both the mouse-down and the Enter-key actions.
  */
 public void setDefaultStrategy(DefaultStrategy defaultStrategy) {
	 this.defaultStrategy = defaultStrategy;
 }
  
}
