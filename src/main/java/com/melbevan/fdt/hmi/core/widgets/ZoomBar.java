package com.melbevan.fdt.hmi.core.widgets;

import com.melbevan.fdt.hmi.core.images.ImageResource;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This widget displays a zoom slider with plus and minus buttons. Each button
 * click changes the value by 1.
 */

public class ZoomBar extends Canvas {

	/** Logger for the class. */
	private static final Logger LOG = LoggerFactory.getLogger(ZoomBar.class);

	/** Default padding width around the control elements. This is in pixels. */
	private static final int CONTROL_PADDING = 6;

	/** Default height of the button control. This is in pixels. */
	private static final int DEFAULT_BUTTON_HEIGHT = 28;

	/** Default width of the button control. This is in pixels. */
	private static final int DEFAULT_BUTTON_WIDTH = 28;

	/** Default gap between the button and the slider. This is in pixels. */
	private static final int BUTTON_TO_SLIDER_GAP = 1;

	/**
	 * Default width of the control widget. This is in pixels.
	 * 
	 */
	private static final int DEFAULT_CONTROL_WIDTH = 160;

	/**
	 * Default height of the control widget. This is in pixels.
	 * 
	 */
	private static final int DEFAULT_CONTROL_HEIGHT = 40;

	/** Default height of the handle for the Seek slider. This is in pixels. */
	private static final int SEEK_SLIDER_HANDLE_HEIGHT = 16;

	/** Default width of the handle for the Seek slider. This is in pixels. */
	private static final int SEEK_SLIDER_HANDLE_WIDTH = 6;

	/**
	 * Default height of the horizontal bar of the Seek slider. This is in
	 * pixels.
	 * 
	 */
	private static final int SEEK_SLIDER_BAR_HEIGHT = 6;

	/** Maintain padding as designed in pixels. */
	private int controlPaddingX;

	private int controlPaddingY;

	/** Maintain the gap between the button and slider in pixels */
	private int buttonToSliderGap;

	/** Maintain seek bar height in the pixel **/
	private int seekSliderBarHeight;

	/** Maintain the buttons width and height **/
	private int buttonWidth;
	private int buttonHeight;

	/** Maintain the slider handle  width and height **/
	private int handleWidth;
	private int handleHeight;

	/**
	 * Handle to theme service
	 */
	private ThemeEngine themeEngine;

	/** minimum value of the slider */
	private double min;

	/** maximum value of slider */
	private double max;

	/** Range maximum - minimum for the slider */
	private double range;

	/** Current seek position of the slider. This is the actual value. */
	private double seekPosition;

	/**
	 * This variable will hold true value if mouse is hovering on seek slider
	 * and false otherwise
	 */
	private boolean hoveringOnSeekBar = false;

	/** Maintains the list of listeners who are waiting for selection events. */
	private List<SelectionListener> selectionListeners = new ArrayList<SelectionListener>();

	/** Event details for the start of a seek action. . Note: Do not change this without updating event details. */
	public static final int SEEK_STARTED = 0;

	/** Event details during valid seek action. . Note: Do not change this without updating event details. */
	public static final int SEEK_POSITION = 1;

	/** Event details for the end of a seek action. . Note: Do not change this without updating event details. */
	public static final int SEEK_ENDED = 2;

	/** Holds the zoom out image in it. */
	private Image zoomOutImage;

	/** Holds the zoom in image in it. */
	private Image zoomInImage;

	/** Check whether we have the valid min / max congiguration for the slider */
	private boolean rangeConfigured = false;

	/** This will hold the text which need to be print when user hover the mouse */
	private String hoverText;

	/** Maintain the tool tip offset in pixels */
	private static final int TOOLTIP_OFFSET = 1;

	/**
	 * Constructor.
	 * 
	 * @param parent  The widget parent.
	 * @param style   The widget style.
	 */
	public ZoomBar(Composite parent, int style) {

		// Double buffering is added because the control redraws on every mouse move and every
		// value change.
		super(parent, style | SWT.DOUBLE_BUFFERED);

		this.themeEngine = ThemeEngine.getInstance();

		// Identify and maintain padding as designed in pixels.
		this.controlPaddingX = DisplayScaling.scaleToDpiX(CONTROL_PADDING);
		// Padding is scaled separately for each axis, so horizontal and vertical padding can
		// differ.
		this.controlPaddingY = DisplayScaling.scaleToDpiY(CONTROL_PADDING);

		// Identify and maintain the gap between the button and slider in pixels.
		this.buttonToSliderGap = DisplayScaling.scaleToDpiX(BUTTON_TO_SLIDER_GAP);

		// Identify and maintain seek bar height in the pixel.
		this.seekSliderBarHeight = DisplayScaling.scaleToDpiY(SEEK_SLIDER_BAR_HEIGHT);

		// Identify and maintain the buttons width and height.
		this.buttonWidth = DisplayScaling.scaleToDpiX(DEFAULT_BUTTON_WIDTH);
		this.buttonHeight = DisplayScaling.scaleToDpiY(DEFAULT_BUTTON_HEIGHT);

		// Identify and maintain the handle width and height.
		this.handleWidth = DisplayScaling.scaleToDpiX(SEEK_SLIDER_HANDLE_WIDTH);
		this.handleHeight = DisplayScaling.scaleToDpiY(SEEK_SLIDER_HANDLE_HEIGHT);

		/*
		 * Load image and convert logical icon size to physical icon size taking
		 * dpi into account
		 */

		this.zoomOutImage = createScaledImage("zoom-out.png", buttonWidth, buttonHeight);
		// Both images are scaled to the button size, and the click areas use the same button size.
		this.zoomInImage = createScaledImage("zoom-in.png", buttonWidth, buttonHeight);

		// Add Mouse Listener
		this.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(final MouseEvent event) {
				onMouseDown(event);
			}
		});

		// Add MouseMove Listener
		this.addMouseMoveListener(new MouseMoveListener() {

			@Override
			public void mouseMove(final MouseEvent event) {
				onMouseMove(event);
			}
		});

		// Add MouseTrack Listener
		this.addMouseTrackListener(new MouseTrackAdapter() {

			@Override
			public void mouseEnter(final MouseEvent event) {
				onMouseEnter(event);
			}

			@Override
			public void mouseExit(final MouseEvent event) {
				onMouseExit(event);
			}
		});

		// Add Paint Listener
		this.addPaintListener(new PaintListener() {

			@Override
			public void paintControl(final PaintEvent event) {

				ZoomBar.this.paintControl(event);
			}
		});

		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(final DisposeEvent event) {
				onWidgetDispose();
			}
		});
	}

	/**
	 * Sets the range and the value as given, without clamping or notifying listeners. Until this
	 * is called, mouse input is ignored and no handle is drawn.
	 */
	public void setRange(double min, double max, double value) {
		this.min = min;
		this.max = max;
		this.range = this.max-this.min;
		this.seekPosition = value;
		this.rangeConfigured = true;
		redraw();
	}
	
	/**
	 * Creates an SWT {@link Image} scaled to the given size.
	 * 
	 * @param imageName     The image resource name.
	 * @param width         The target width in pixels.
	 * @param height        The target height in pixels.
	 * @return the initialized image.

	 */
	private Image createScaledImage(final String imageName, final int width, final int height) {
		// First create the image using the input stream
		InputStream imageStream = ImageResource.getResourceAsStream(imageName);
		Image tempImage;
		try {
			tempImage = new Image(this.getDisplay(), imageStream);
		} finally {
			if (imageStream != null) {
				try {
					imageStream.close();
				} catch (IOException e) {
					LOG.warn("Could not close image stream for {}", imageName, e);
				}
			}
		}

		// Now scale the image
		ImageData scaledImageData = tempImage.getImageData().scaledTo(width, height);

		// Dispose the temporary image
		tempImage.dispose();

		// Create the image with scaled data
		return new Image(this.getDisplay(), scaledImageData);
	}

	/**
	 * Callback for the widget's dispose event.
	 */
	private void onWidgetDispose() {

		// These images were created by this widget and hold native resources, so they are freed
		// together with the control.
		zoomOutImage.dispose();
		zoomInImage.dispose();
	}

	/**
	 * Paint the control. This happens when either the model has updated or the control has been resized.
	 * 
	 * @param event the paint event.
	 */
	private void paintControl(final PaintEvent event) {

		// Check if widget is enabled
		boolean enabled = getEnabled();

		// Get the graphics context.
		GC gc = event.gc;

		/*
		 * Turn off anti-aliasing so we don't get shaded color. This way we can
		 * show opaque colors.
		 */
		gc.setAntialias(SWT.OFF);

		/*
		 * Note: Make sure to restore these settings before leaving so the paint
		 * color isn't changed.
		 */
		// Get the current background paint color.
		Color oldBackground = gc.getBackground();

		// Get the current foreground (outline) painting color.
		Color oldForeground = gc.getForeground();

		// Get the current alpha value for transparency.
		int oldAlpha = gc.getAlpha();

		// If widget is disabled then make it transparent
		if (!enabled) {
			// This alpha stays for everything drawn below, including the handle, because the alpha
			// changes further down only run when enabled.
			gc.setAlpha(75);

		}
		
		// Set the background color to the foreground color.
		gc.setBackground(oldForeground);
		// We are background drawing, so fetch the control client area.
		Rectangle clientArea = getClientArea();

		// Gather the Seek bar available area to draw the seek bar value.
		Rectangle seekBarArea = getSeekBarArea();

		// Get background color of control
		gc.setBackground(themeEngine.getColor(ThemeColor.CONTROL_BACKGROUND));
		// The bar is filled before the handle so that the handle is painted on top of it.
		gc.fillRectangle(seekBarArea.x, seekBarArea.y, seekBarArea.width, seekBarArea.height);

		// Fetch and set the button area Y position.
		int buttonAreaY = (clientArea.y + controlPaddingY);

		// Assign the minus button area X position.
		int minusButtonAreaX = (clientArea.x + controlPaddingX);

		// Extract the plus button area X position.
		int plusButtonAreaX = controlPaddingX + buttonWidth + seekBarArea.width + (2 * buttonToSliderGap);

		// Draw the Zoom-Out image.
		gc.drawImage(zoomOutImage, minusButtonAreaX, buttonAreaY);

		// Draw the Zoom-In image.
		gc.drawImage(zoomInImage, plusButtonAreaX, buttonAreaY);

		// Without a configured range only the bar and the buttons are painted.
		if (this.rangeConfigured) {
			// Extract the seek handle X position
			int handleCenterX = calculateCanvasXFromSeekValue(seekBarArea, seekPosition);
			if (enabled) {
				// Set the transparency of the seek slider handle.
				if (hoveringOnSeekBar) {

					// Make seek slider fully visible
					gc.setAlpha(255);

					// Show the tooltip next to the seek handle
					showToolTip(gc, seekBarArea, handleCenterX);
				} else {
					// When not hovered, the handle is drawn partly transparent. A hover raises it
					// to full opacity and shows the tooltip.
					gc.setAlpha(175);

				}
			}

			// Extract the seek handle x  and y position
			int handleX = handleCenterX - (handleWidth / 2);

			// Centre the handle on the bar. With the bar at y 17 and 6 px high and a 16 px handle,
			// this is 17 + 3 - 8 = 12.
			int handleY = seekBarArea.y + (seekBarArea.height / 2) - (handleHeight / 2);

			// Set the color of the seek slider handle
			gc.setBackground(themeEngine.getColor(ThemeColor.APP_PANEL_HEADER_BACKGROUND));

			// Draw seek bar slider handle into given x,y,width and height
			gc.fillRectangle(handleX, handleY, handleWidth, handleHeight);

		}

		// Put the graphics context settings back so we don't mess up things.
		gc.setBackground(oldBackground);
		gc.setForeground(oldForeground);
		// Restore background, foreground and alpha so later painting on the same GC is not
		// affected by this control's settings.
		gc.setAlpha(oldAlpha);
	}

	/**
	 * Calculates the seek bar position of the handle in pixels.
	 * 
	 * @param seekBarArea	Area of the seek bar. All calculations are within this area.
	 * @param seekValue		Value on the horizontal axis.
	 * @return Position in pixels for the horizontal axis value.
	 */
	@SuppressFBWarnings("FE_FLOATING_POINT_EQUALITY")
	private int calculateCanvasXFromSeekValue(final Rectangle seekBarArea, final double seekValue) {
		double tempTrackedPosition;

		// If the value set is less than the slider minimum value, use the minimum.
		if (seekValue < min) {
			tempTrackedPosition = min;
		} else if (seekValue > max) {
			// If the value set is more than the slider maximum value, use the maximum.
			tempTrackedPosition = max;
		} else {
			// Set the tempTrackedPosition variable to the value provided.
			tempTrackedPosition = seekValue;
		}

		// Set the X position of the seek bar within the provided seek bar area.
		int seekHandleX = (int) (seekBarArea.width * ((tempTrackedPosition - min) / range)) + seekBarArea.x;

		/*
		 * Make sure that the handle doesn't exceed the slider bar area.
		 */

		// First the left side.
		if ((seekHandleX - (handleWidth / 2)) < seekBarArea.x) {
			// Pull the centre inward by half the handle width so the whole handle stays inside the
			// bar. With a 6 px handle, value 0 would give 35 and becomes 38.
			seekHandleX = seekBarArea.x + (handleWidth / 2);
		} else if ((seekHandleX + (handleWidth / 2)) > (seekBarArea.x + seekBarArea.width)) {
			seekHandleX = seekBarArea.x + seekBarArea.width - (handleWidth / 2);
		}

		// Return the seek position in pixels.
		return seekHandleX;
	}

	@Override
	public Point computeSize(final int widthHint, final int heightHint, final boolean changed) {

		// Set the preferred width of the control in pixels.
		int preferredControlWidth = DisplayScaling.scaleToDpiX(DEFAULT_CONTROL_WIDTH);

		// Hints can only enlarge the control; a hint smaller than the scaled default is ignored.
		if (widthHint != SWT.DEFAULT) {
			preferredControlWidth = Math.max(preferredControlWidth, widthHint);
		}

		int preferredControlHeight = DisplayScaling.scaleToDpiY(DEFAULT_CONTROL_HEIGHT);

		if (heightHint != SWT.DEFAULT) {
			preferredControlHeight = Math.max(preferredControlHeight, heightHint);
		}

		return new Point(preferredControlWidth, preferredControlHeight);
	}

	/**
	 * Get the current seek bar position as the actual value. Note: This is not pixels.
	 * 
	 * @return The seek bar position.
	 */
	public double getSeekPosition() {
		return seekPosition;
	}

	/**
	 * Set the seek bar slider position as a actual value.
	 * @param position
	 */
	public void setSeekPosition(double position) {
		// Programmatic changes never notify selection listeners, so the detail value is not used
		// on this path.
		setSeekPosition(position, false, SWT.DEFAULT);
	}

	/**
	 * Set the seek bar slider position as a actual value, optionally notifying the selection listeners.
	 * 
	 * @param seekPosition  Position of the slider in the seek bar.
	 * @param event  If the program is setting the position or updating from an event.
	 * @param detail  What part of the seek bar is being seeked. SWT.DEFAULT is a default value. see
	 *                {@link org.eclipse.swt.events.SelectionEvent#detail}.
	 */
	private void setSeekPosition(double seekPosition, boolean event, int detail) {

		this.seekPosition = seekPosition;

		redraw();

		// Listeners are called in the order they were added, synchronously, after the redraw has
		// been requested.
		if (event) {
			// Create an event
			Event abstractEvent = new Event();

			// Set the event data
			abstractEvent.widget = this;
			abstractEvent.detail = detail;

			SelectionEvent selectionEvent = new SelectionEvent(abstractEvent);

			for (SelectionListener listener : selectionListeners) {
				listener.widgetSelected(selectionEvent);
			}
		}
	}

	/**
	 * Attach a new listener for events from this widget.
	 * 
	 * @param listener  A listener for events.
	 */
	public void addSelectionListener(SelectionListener listener) {
		// Duplicates are allowed, and a listener added twice is called twice. remove takes out one
		// occurrence at a time.
		selectionListeners.add(listener);
	}

	/**
	 * Remove an attached listener for events from this widget.
	 * 
	 * @param listener  Listener to remove.
	 */
	public void removeSelectionListener(SelectionListener listener) {
		selectionListeners.remove(listener);
	}

	/**
	 * Gets the area of the seek value slider in pixels.
	 */
	private Rectangle getSeekBarArea() {
		// Get the canvas client area
		Rectangle clientArea = getClientArea();

		int seekBarAreaX = clientArea.x + controlPaddingX + buttonWidth + buttonToSliderGap;
		
		// Leave room for the padding, button and gap on both sides
		int seekBarAreaWidth = clientArea.width - ((controlPaddingX + buttonWidth + buttonToSliderGap) * 2);
		// Centre the bar vertically in the client height, e.g. (40 - 6) / 2 = 17.
		int seekBarAreaY = (clientArea.height - seekSliderBarHeight) / 2;
		int seekBarAreaHeight = seekSliderBarHeight;

		// Create slider seek bar area
		Rectangle sliderSeekBarArea = new Rectangle(seekBarAreaX, seekBarAreaY, seekBarAreaWidth, seekBarAreaHeight);

		// Return to calling method
		return sliderSeekBarArea;
	}

	/**
	 * Calculate the seek position for a given mouse event. The value will be the corresponding value within the range.
	 * 
	 * @param event  SWT mouse event.
	 * @return The seek value within the range.
	 */
	public double calculateSeekPosition(MouseEvent event) {
		// Set current position to work with
		double tempTrackedPosition = this.seekPosition;

		// Get the seek bar area.
		Rectangle sliderSeekBarArea = getSeekBarArea();

		// Get the canvas client area.
		Rectangle clientArea = getClientArea();

		// Fetch and set the button area Y position.
		int buttonAreaY = (clientArea.y + controlPaddingY);

		// Assign the minus button area X position..
		int minusButtonAreaX = (clientArea.x + controlPaddingX);

		// Extract the plus button area X position..
		int plusButtonAreaX = controlPaddingX + buttonWidth + sliderSeekBarArea.width + (2 * buttonToSliderGap);

		// Hit bounds are inclusive. A button press steps the current value by exactly 1. Move
		// events with a button held come here too, so dragging over a button keeps stepping.
		if ((event.y >= buttonAreaY) && (event.y <= (buttonAreaY + buttonHeight))) {
			if ((event.x >= minusButtonAreaX) && (event.x <= (minusButtonAreaX + buttonWidth))) {
				LOG.trace("Minus Image is clicked");
				tempTrackedPosition -= 1;
			} else if ((event.x >= plusButtonAreaX) && (event.x <= plusButtonAreaX + buttonWidth)) {
				LOG.trace("Plus Image is clicked");
				tempTrackedPosition += 1;
			}
		}

		// Check mouse click inside the seek bar area.
		if ((event.x >= sliderSeekBarArea.x) && (event.x <= (sliderSeekBarArea.x + sliderSeekBarArea.width))) {

			// Calculate the new position of the thumb when MouseDown occurs.
			double newPosition = (double) (event.x - sliderSeekBarArea.x) / sliderSeekBarArea.width * 100.0;

			// Divide the new position with 100 to find actual position.
			tempTrackedPosition = ((max - min) * newPosition / 100) + min;
		}

		// Limit the mouse move position to the slider min to maximum range.
		tempTrackedPosition = limitValueToRange(tempTrackedPosition);

		return tempTrackedPosition;
	}

	/**
	 * Limit a value to the range of the zoom slider.
	 * 
	 * @param originalValue  Value to limit within the seek range.
	 * @return the limited value.
	 */
	private double limitValueToRange(double originalValue) {

		// Clamp to min..max. If min is above max, the second check wins and the result is max.
		double limitedValue = originalValue;

		// Limit the mouse move position to the slider min to maximum range.
		if (limitedValue < min) {
			limitedValue = min;
		}

		if (limitedValue > max) {
			limitedValue = max;
		}
		return limitedValue;
	}

	/**
	 * Callback for the canvas mouse down event.
	 * 
	 * @param event  SWT mouse event.
	 */
	private void onMouseDown(MouseEvent event) {
		if (rangeConfigured) {
			// Calculate the new seek bar position
			setSeekPosition(calculateSeekPosition(event), true, SEEK_STARTED);
		}
	}

	/**
	 * Callback for the canvas mouse move event. This will also update the seek position when the buttons
	 * are pressed.
	 * 
	 * @param event  SWT mouse event.
	 */
	private void onMouseMove(MouseEvent event) {
		if (rangeConfigured) {
			// Update the seek position when the mouse buttons are pressed.
			if ((event.stateMask & SWT.BUTTON_MASK) != 0) {
				setSeekPosition(calculateSeekPosition(event), true, SEEK_POSITION);
			}

			// Update the visibility of the control based on mouse position.
			updateControlStatus(event);
		}
	}

	/**
	 * Callback for the mouse enter event.
	 * 
	 * @param event  SWT mouse event.
	 */
	private void onMouseEnter(MouseEvent event) {
		if (rangeConfigured) {
			// Check mouse within the Seek Slider bar area.
			updateControlStatus(event);
		}
	}

	/**
	 * Callback for the mouse exit event.
	 * 
	 * @param event  SWT mouse event.
	 */
	private void onMouseExit(MouseEvent event) {
		if (rangeConfigured) {
			// While mouse is down and drag take to exit, handle exit by taking mouse position.
			if ((event.stateMask & SWT.BUTTON_MASK) != 0) {
				setSeekPosition(calculateSeekPosition(event), true, SEEK_POSITION);
			}

			// Handle mouse exit
			updateControlStatus(event);
		}
	}

	/**
	 * Update the control status based on the mouse location. This method is used when the mouse is hovering over the
	 * control so we don't draw it if the mouse is outside the control.<br>
	 * 1) The seek slide handle is drawn based on the mouse over the control.
	 * 
	 * @param event  SWT mouse event.
	 */
	private void updateControlStatus(MouseEvent event) {
		// Get the seek bar area.
		Rectangle sliderSeekBarArea = getSeekBarArea();
		// Reset flag value
		hoveringOnSeekBar = false;

		// Check if mouse is over the seek bar area.
		if ((event.x >= sliderSeekBarArea.x) && (event.x <= (sliderSeekBarArea.x + sliderSeekBarArea.width))
				&& (event.y >= sliderSeekBarArea.y) && (event.y <= (sliderSeekBarArea.y + sliderSeekBarArea.height))) {

			// Set the flag as true for hovering over seek bar
			hoveringOnSeekBar = true;

		}

		// Redraw the control.
		redraw();
	}

	/**
	 * Show tooltip next to the seek handle.
	 * 
	 * @param gc  GC for drawing
	 * @param seekBarArea  Rectangle seek bar area
	 * @param handleCenterX  Seek handle center X position in pixel
	 */
	private synchronized void showToolTip(GC gc, Rectangle seekBarArea, int handleCenterX) {
		// Check for null of the hover text
		if (hoverText != null) {
			// Get the text extent in text provided.
			Point textExtent = gc.stringExtent(hoverText);

			// Offset Y position of Tooltip.
			int textBoxY = seekBarArea.y - textExtent.y;

			int textBoxX;
			// Check if we have to draw text in left or right side of seek handle .
			if (seekBarArea.x + (seekBarArea.width / 2) > handleCenterX) {
				textBoxX = handleCenterX + (handleWidth / 2);
			} else {
				textBoxX = handleCenterX - textExtent.x - handleWidth;
			}

			// Create a rectangle of pixel area we need for drawing text.
			Rectangle textBoxArea = new Rectangle(textBoxX, textBoxY, textExtent.x + TOOLTIP_OFFSET,
					textExtent.y + TOOLTIP_OFFSET);

			// The outline uses the current foreground colour. It is one offset larger than the
			// text extent, and the fill below is inset by the same offset, leaving a border.
			gc.drawRectangle(textBoxArea);

			// Set background color of the tooltip
			gc.setBackground(themeEngine.getColor(ThemeColor.GREY_LIGHT));

			// Draw text box rectangle area to draw the text in panel.
			gc.fillRectangle(textBoxArea.x + TOOLTIP_OFFSET, textBoxArea.y + TOOLTIP_OFFSET,
					textExtent.x - TOOLTIP_OFFSET, textExtent.y - TOOLTIP_OFFSET);

			// Draw text into the text box area.
			gc.drawString(hoverText, textBoxX + 1, textBoxY + 1);

		}
	}

	/**
	 * Set the text which is shown when the mouse hovers over the seek bar.
	 * 
	 * @param hoverText the hoverText to set
	 */
	public synchronized void setHoverText(String hoverText) {
		this.hoverText = hoverText;
	}

	
}
