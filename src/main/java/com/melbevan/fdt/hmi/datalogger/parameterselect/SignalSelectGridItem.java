package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An element of the Grid view for use within the SignalSelectGrid widget.
 */

public class SignalSelectGridItem extends Canvas {
    private static final Logger LOG = LoggerFactory.getLogger(SignalSelectGridItem.class);

    private static final int DEFAULT_FONT_HEIGHT = 10;

    private static final int MIN_FONT_HEIGHT = 4;

    private static final int HORIZONTAL_PADDING = 4;

    private static final int VERTICAL_PADDING = 4;

    private static final int WIDTH = 176;

    /**
     * The padding and width are scaled to the display DPI once, when the item is constructed.
     */
    private int dpiScaledHorizontalPadding = DisplayScaling.scaleToDpiX(HORIZONTAL_PADDING);

    private int dpiScaledVerticalPadding = DisplayScaling.scaleToDpiY(VERTICAL_PADDING);

    private int dpiScaledWidth = DisplayScaling.scaleToDpiX(WIDTH);

    private Color fgNormalCol;

    private Color bgCheckedCol;

    private Color fgCheckedCol;

    private Color bgHighlightedCol;

    private Color bgNormalColalt;
    
    private Theme theme = null;

    private Font signalFont = null;

    private Font scaledAcronymFont = null;

    private boolean mouseHover = false;

    private HmiSignal hmiSignal;

    private String acronym;

    private String units;

    private boolean selectedState = false;

    private boolean highlighted = false;
    
    private boolean exceeded = false;

    private Color exceededCol;

    private Image checkIconImage = null;

    /**
     * Return the corresponding HmiSignal for this widget
     *
     * @return the corresponding HmiSignal
     */
    public HmiSignal getHmiSignal() {
        return hmiSignal;
    }

    /**
     * Return the asserted state of this widget
     *
     * @return the asserted state of this widget
     */
    public boolean isSelectedState() {
        return selectedState;
    }

    /**
     * Set the asserted state of this widget
     *
     * @param selectedState the asserted state for this widget
     */
    public void setSelectedState(boolean selectedState) {
        this.selectedState = selectedState;
    }

    /**
     * Return a flag indicating whether this widget has been highlighted
     *
     * @return a flag indicating whether this widget has been highlighted
     */
    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * Set the highlighted state for this widget
     *
     * @param highlighted the highlighted state for this widget
     */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
    
    /**
     * Set flag if Pid percentage is exceeded
     * @param exceeded - if exceeded 
     */
    public void setPidUsagePercentage(boolean exceeded) {
        this.exceeded = exceeded;
    }

    /**
     * Construct a new SignalSelectGridItem widget
     *
     * @param parent    the container of this widget
     * @param style     the style this widget should use
     * @param hmiSignal the HmiSignal associated with this widget
     */
    public SignalSelectGridItem(Composite parent, int style, HmiSignal hmiSignal) {
        super(parent, style);

        this.hmiSignal = hmiSignal;
        // Each item creates its own icon image and disposes of it in widgetDisposed.
        this.checkIconImage = ScaledImage.createDpiScaledImage("fdt-general-continue.png");
        acronym = hmiSignal.getAcronym();
        if (hmiSignal.getIOControlEnabled()) {
            // The " #" suffix is part of the measured and fitted text, so it counts toward the
            // acronym width.
            acronym += " #";
        }

        units = "(" + hmiSignal.getUnits(hmiSignal.getApplication()) + ")";

        setToolTipText(hmiSignal.getDescription());

        theme = ThemeFactory.getDefaultTheme();
        fgNormalCol = theme.getColor(ThemeItem.DIM_GREY);
        bgNormalColalt = theme.getColor(ThemeItem.WHITE_COLOR);
        bgCheckedCol = theme.getColor(ThemeItem.LIGHT_GREY);
        fgCheckedCol = theme.getColor(ThemeItem.DIM_GREY);
        bgHighlightedCol = theme.getColor(ThemeItem.LIGHT_GREY);
        exceededCol = theme.getColor(ThemeItem.RED_COLOR);

        // The relative height is added to the default of 10 and clamped at 4. For example, a
        // relative height of -8 gives 2, which is raised to 4.
        int fontHeight = DEFAULT_FONT_HEIGHT + ParameterSelectFontInformation.getRelativeFontHeight();
        if (fontHeight < MIN_FONT_HEIGHT) {
            LOG.warn("Font height limited to " + MIN_FONT_HEIGHT);
            fontHeight = MIN_FONT_HEIGHT;
        }
        // This font is owned by the item and disposed in widgetDisposed. setFont also makes it the
        // font that computeSize measures with.
        signalFont = ThemeEngine.getInstance().getCustomFont(SignalSelectGridItem.this, fontHeight, SWT.BOLD);
        setFont(signalFont);

        addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
                SignalSelectGridItem.this.paintControl(e);
            }
        });

        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                SignalSelectGridItem.this.widgetDisposed();
            }
        });

        addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                SignalSelectGridItem.this.setMouseHover(true);
            }

            public void mouseExit(MouseEvent e) {
                SignalSelectGridItem.this.setMouseHover(false);
            }
        });
    }

    /**
     * Disposes of every resource this item created: the icon, the base font and any fitted acronym
     * font.
     */
    private void widgetDisposed() {
        checkIconImage.dispose();
        // Clean up allocated fonts
        signalFont.dispose();
        if (scaledAcronymFont != null) {
            scaledAcronymFont.dispose();
            scaledAcronymFont = null;
        }
        theme = null;
    }

    private void paintControl(PaintEvent e) {

        Rectangle clientArea = getClientArea();

        GC gc = e.gc;

        gc.setAntialias(SWT.OFF);

        Font oldFont = gc.getFont();
        Color oldBgCol = gc.getBackground();
        Color oldFgCol = gc.getForeground();

        // Render the backdrop for the grid item
        if (isSelectedState()) {
        	// The red exceeded backdrop, with white text, appears only on selected items.
        	if (exceeded) {
                Display display = Display.getDefault();
            	gc.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
        		gc.setBackground(exceededCol);
        	} else {
        		gc.setBackground(bgCheckedCol);
        		gc.setForeground(fgCheckedCol);
        	}
        } else {
            gc.setBackground(bgNormalColalt);
        	gc.setForeground(fgNormalCol);
        }
        gc.fillRectangle(clientArea);

        // Paints a white overlay at alpha 60 out of 255. The background and alpha are then
        // restored, so later drawing stays opaque.
        if (mouseHover) {
            // Apply a translucent highlight over the item we are hovering
            // the mouse over
            Color preAlphaCol = gc.getBackground();
            int oldAlpha = gc.getAlpha();
            gc.setBackground(theme.getColor(ThemeItem.WHITE_COLOR));
            gc.setAlpha(60);
            gc.fillRectangle(clientArea);
            gc.setBackground(preAlphaCol);
            gc.setAlpha(oldAlpha);
        }

        // Render the acronym. If necessary, reduce the font so that it will fit
        // within the available width
        if (scaledAcronymFont == null) {
            // On first iteration, try to use the font size in keeping with the
            // font size of the
            // units text
            scaledAcronymFont = ThemeEngine.getInstance().getCustomFont(SignalSelectGridItem.this, signalFont.getFontData()[0].getHeight(),
                    SWT.BOLD);
            gc.setFont(scaledAcronymFont);

            // Continue trying different (ever-smaller) font sizes until the
            // acronym fits in the available space
            int maxAllowedAcronymWidth = clientArea.width - 2 * dpiScaledHorizontalPadding;
            while (true) {
                Point acronymExtent = gc.stringExtent(acronym);
                if (acronymExtent.x <= maxAllowedAcronymWidth) {
                    // Success!
                    break;
                } else {
                    // Shrinks by one point per attempt. At MIN_FONT_HEIGHT the loop gives up even
                    // if the text is still too wide, and it is drawn anyway.
                    int fontHeight = scaledAcronymFont.getFontData()[0].getHeight() - 1;
                    if (fontHeight < MIN_FONT_HEIGHT) {
                        break;
                    } else {
                        // The gc is switched back to the original font before the fitted font is
                        // disposed, so it never holds a disposed font.
                        gc.setFont(oldFont);
                        scaledAcronymFont.dispose();
                        scaledAcronymFont = ThemeEngine.getInstance().getCustomFont(SignalSelectGridItem.this, fontHeight, SWT.BOLD);
                        gc.setFont(scaledAcronymFont);
                    }
                }
            }
        } else {
            gc.setFont(scaledAcronymFont);
        }
        Point acronymExtent = gc.stringExtent(acronym);
        // Centred horizontally. Text wider than the item gets a negative x and is clipped on both
        // sides.
        int acronymX = (clientArea.width - acronymExtent.x) / 2;
        gc.drawString(acronym, acronymX, dpiScaledVerticalPadding, true);

        // Render the units
        gc.setFont(signalFont);
        Point unitsExtent = gc.stringExtent(units);
        int unitsX = (clientArea.width - unitsExtent.x) / 2;
        // The units line sits directly below the acronym, offset by the acronym's measured height.
        gc.drawString(units, unitsX, dpiScaledVerticalPadding + acronymExtent.y, true);

        // Render the check icon for selected items
        if (isSelectedState()) {
            // The check icon is anchored 26 scaled pixels from the right edge, at the top.
            int checkX = clientArea.width - DisplayScaling.scaleToDpiX(26);
            int checkY = DisplayScaling.scaleToDpiY(0);
            gc.drawImage(checkIconImage, checkX, checkY);
        }

        if (isHighlighted()) {
            // Draw a thick border around the current item to indicate that it
            // is the last one to be clicked
            gc.setForeground(bgHighlightedCol);
            int oldLineWidth = gc.getLineWidth();
            // A 4 px line drawn at a 2 px inset fills the outer 4 px band inside the item's edge.
            gc.setLineWidth(DisplayScaling.scaleToDpiX(4));
            gc.drawRectangle(DisplayScaling.scaleToDpiX(2), DisplayScaling.scaleToDpiY(2), clientArea.width - DisplayScaling.scaleToDpiX(4),
                    clientArea.height - DisplayScaling.scaleToDpiY(4));
            gc.setLineWidth(oldLineWidth);
        }

        // Restores the gc colours and font saved at the start, because the gc comes from the paint
        // event.
        gc.setBackground(oldBgCol);
        gc.setForeground(oldFgCol);
        gc.setFont(oldFont);
    }

    /**
     * Called by Canvas base class to compute the logical bounds for the widget
     *
     * @return the logical bounds for the widget
     */
    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        // The width ignores the text. Items take at least dpiScaledWidth and are wider only if a
        // larger width hint is given.
        int width = 0;

        // Measure the text extents
        GC gc = new GC(this);

        // Measured with the item's base font. The height therefore allows for the full-size
        // acronym even when painting shrinks it.
        Point acronymExtent = gc.stringExtent(acronym);
        Point unitsExtent = gc.stringExtent(units);
        gc.dispose();

        // Calculate the required height including padding
        int height = acronymExtent.y + unitsExtent.y;
        height += 2 * dpiScaledVerticalPadding;

        // Compare against the supplied hints, ensuring that the larger of each
        // pair is used
        if (wHint != SWT.DEFAULT) {
            width = Math.max(width, wHint);
        }
        if (hHint != SWT.DEFAULT) {
            height = Math.max(height, hHint);
        }

        width = Math.max(width, dpiScaledWidth);

        return new Point(width, height);
    }

    /**
     * Set the flag indicating that the mouse is currently hovering over this
     * item
     *
     * @param mouseHover the flag
     */
    private void setMouseHover(boolean mouseHover) {
        this.mouseHover = mouseHover;
        // Triggers a repaint so that the hover overlay appears or disappears immediately.
        redraw();
    }
}
