package com.melbevan.fdt.hmi.core.widgets;

import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.translation.Translator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Displays the current value data part of the digital widget.
 *
 */
public class ValueLabel extends Canvas {

    /* Default size in points of the font that will be used to draw the values. */
    public static final int DEFAULT_VALUE_FONT_SIZE = 10;
    private String valueText; // The text that we will draw.
    private Font valueFont = null; // The font used to draw the values.

    private String displayRangeHighStr = null; // The display range high value.

    private boolean stringMode = false; // True iff variable is a String

    private ThemeEngine themeEngine;

    /**
     * One pixel on each side, used by both paint paths and by computeSize.
     */
    private static final int PADDING = 1;

    /* Time padding value when day value is not shown */
    private static final int CLOCK_PADDING_WITHOUT_DAYS = 50;

    /* Time padding value when day value is shown */
    private static final int CLOCK_PADDING_WITH_DAYS = 20;

    // Because splitting a string of text into lines of text is expensive, we keep a map of them. The
    // map's keys are the width and the strings to be split up and the values are pre-split lists of strings.
    private LinkedHashMap<String, SplitLinesCacheEntry> splitLinesCache = new LinkedHashMap<String, SplitLinesCacheEntry>();
    /**
     * Upper bound on cached splits. Entries are keyed by the text and by the width it was
     * split for.
     */
    private static final int MAX_SPLIT_LINES_CACHE_SIZE = 256;
    private static final String CLOCK_FORMAT = " (hh:mm:ss)";

    /**
     * The constructor
     *
     * @param parent
     *            the parent widget.
     * @param style
     *            the widget style bit mask.
     */
    public ValueLabel(Composite parent, int style) {
        // SWT.CENTER, passed for a centred value, is the bit of SWT.EMBEDDED, and on GTK an
        // embedded composite never paints.
        super(parent, style & ~SWT.EMBEDDED);

        // Initialize theme engine data.
        themeEngine = ThemeEngine.getInstance();
        setBackground(themeEngine.getColor(ThemeColor.WHITE));
        setForeground(themeEngine.getColor(ThemeColor.BLACK));

        // Falls back to DEFAULT_VALUE_FONT_SIZE (10 points) when the property is not set.
        int valueFontSize = PropertyManager.getIntProperty(
                "DigitalWidget.valuefontsize",
                DEFAULT_VALUE_FONT_SIZE);

        // Create the font for the value text.
        this.valueFont = ThemeEngine.getInstance().getCustomFont(this, valueFontSize, SWT.BOLD);

        // Set the fonts for this widget so size computations are based on them.
        this.setFont(valueFont);

        this.addPaintListener(new PaintListener()
        {
            @Override
            public void paintControl(PaintEvent e)
            {
                ValueLabel.this.paintControl(e);
            } // paintControl
        });

        this.addDisposeListener(new DisposeListener()
        {
            @Override
            public void widgetDisposed(DisposeEvent e)
            {
                ValueLabel.this.valueLabelWidgetDisposed();
            }
        });
    }

    /**
     * Cleanup resources.
     */
    private void valueLabelWidgetDisposed()
    {
        // The font from getCustomFont is treated as owned by this widget and disposed once, here.
        this.valueFont.dispose();
    }

    /**
     * Set the flag to display a String variable instead of interpreting it like
     * a numerical value.
     *
     * @param truth
     *            : true if the control is to display a String variable instead
     *            of a numerical value, else false
     */
    public void setStringMode(boolean truth)
    {
        stringMode = truth;
    }

    /**
     * Set the string to be displayed as the high end of the range.
     *
     * @param displayRangeHighStr
     *            the high end of the display range.
     */
    public void setHighRange(String displayRangeHighStr) {
        this.displayRangeHighStr = displayRangeHighStr;
    }

    /**
     * Handle the paint event
     *
     * @param e
     *            the paint event.
     */
    private void paintControl(PaintEvent e)
    {
        GC gc = e.gc;

        // Nothing is drawn until setText gives a non-null value.
        if (valueText != null) {
            Rectangle rect = this.getClientArea();
            if (stringMode)
            {
                paintStringModeControl(gc, rect);
            } else
            {

                int xo = PADDING;
                // In numeric mode setHighRange must have supplied a non-null string, because SWT's
                // stringExtent rejects null.
                int highRangeTextWidth = gc.stringExtent(displayRangeHighStr).x;

                // The center of the widget + 1/2 the width of the largest
                // display range string.
                int dwWidth = rect.width / 2 + highRangeTextWidth / 2;

                // Find out how wide the value text string would be with the
                // current font.
                int width = gc.stringExtent(valueText).x;

                // Set the x-coordinate of the logical bounding box that the
                // string will be drawn in.
                if (width < dwWidth)
                {
                    // Right-aligns the value so it ends where a centered high-range string would
                    // end. Example: width 120 and a 40-wide high range give 80, so a 30-wide value
                    // starts at 50. Values 80 or more wide stay at PADDING.
                    xo = dwWidth - width;
                }

                // Clock values override that alignment with a fixed left offset: 50 without days,
                // 20 when the translated "fdt.days" text appears.
                if (valueText.contains(CLOCK_FORMAT))
                {
                    if (!valueText.contains(Translator.getMessage("fdt.days")))
                    {
                        xo = CLOCK_PADDING_WITHOUT_DAYS;
                    }
                    else
                    {
                        xo = CLOCK_PADDING_WITH_DAYS;
                    }

                }
                gc.drawString(valueText, xo, PADDING);
            }
        }
    } // paintControl

    /**
     * Draws the string based on splitting up into multiple lines.
     *
     * @param gc
     *      The graphic context.
     * @param rect
     *      Rectangle defining client area
     */
    private void paintStringModeControl(GC gc, Rectangle rect)
    {
        int dwWidth = rect.width - 2*PADDING;
        int dwHeight = rect.height - 2*PADDING;

        List<String> lines = null;
        int linesHeight = 0;

        // Lookup is by width and text, so a changed client width gets its own split.
        String cacheKey = dwWidth + ":" + valueText;
        SplitLinesCacheEntry splitLinesEntry = splitLinesCache.get(cacheKey);
        if (splitLinesEntry != null) {
            lines = splitLinesEntry.getLines();
            linesHeight = splitLinesEntry.getAllLinesHeight();
        }
        else {
            lines = new ArrayList<String>();
            linesHeight = splitTextToLines(gc, dwWidth, valueText, lines);

            splitLinesCache.put(cacheKey, new SplitLinesCacheEntry(lines, linesHeight));

            // LinkedHashMap iterates in insertion order and get does not reorder, so the earliest
            // added key is dropped. The size never exceeds 256 after this block.
            if (splitLinesCache.size() > MAX_SPLIT_LINES_CACHE_SIZE) {
                String oldestKey = splitLinesCache.keySet().iterator().next();
                splitLinesCache.remove(oldestKey);
            }
        }

        // Draw each line centered
        int verticalOffset = PADDING;
        int oldHeight = linesHeight;
        int newHeight = 0;

        int nrOfLines = lines.size();
        // Integer division gives every line the same step. Example: 3 lines totalling 50 pixels
        // step by 16.
        int avgLineHeight = (nrOfLines == 0) ? 0 : oldHeight / nrOfLines;

        // Text taller than the area starts at the top; shorter text is centered. Example: height
        // 60 and lines 40 give an offset of 10.
        if (linesHeight > dwHeight){
            verticalOffset = PADDING;
        } else{
            verticalOffset = (dwHeight - linesHeight) / 2;
        }

        for (int i = 0; i < lines.size(); i++)
        {
            String line = lines.get(i);
            newHeight  = avgLineHeight;

            int width = gc.stringExtent(line).x;
            // This centers the line. Example: client width 100 and a 40-wide line give 30. Odd
            // widths round via integer division.
            int horizontalOffset = (rect.width / 2 + width / 2) - width;

            gc.drawString(line, horizontalOffset, verticalOffset);

            verticalOffset += newHeight;
        }
    }

    /**
     * Compute the height of the text if it were split into lines not exceeding a maximum width. The total height of all
     * the lines is returned. Additionally, the lines of text required to ensure all the lines are at or below the
     * maximum width are returned in the passed in list of lines.
     *
     * @param gc
     *      The graphic context.
     * @param maxWidth
     *      The maximum width we can use to display the text in.
     * @param text
     *      The text to draw.
     * @param linesOfText
     *      The list of string lines to add to (this function may recursively call itself).
     * @return
     *      The computed height of the text all lined up.
     */
    private int splitTextToLines(GC gc, int maxWidth, String text, List<String> linesOfText) {
        int height;

        Point tsize = gc.stringExtent(text);
        height = tsize.y;

        if (tsize.x > maxWidth) {
            // Find the index of the first char that needs to be split
            int firstCharToSplit = -1;
            // Finds the first prefix wider than maxWidth and marks the character before its last
            // one, or its only character if it has just one. Because the
            // full text is too wide, the loop ends by i = length at the latest.
            for (int i=0; i<=text.length(); i++) {
                tsize = gc.stringExtent(text.substring(0, i));
                if (tsize.x > maxWidth) {
                    firstCharToSplit = (i > 1) ? i - 2 : i - 1;
                    break;
                }
            }

            // Attempt to find a non alphabetic character we can split at
            for (int i=firstCharToSplit; i >= 0; i--) {
                if (!Character.isAlphabetic(text.charAt(i))) {
                    firstCharToSplit = i;
                    break;
                }
            }

            // firstCharToSplit is -1 only when even the empty prefix exceeds maxWidth. Then no
            // line is added and only this text's height is returned.
            if (firstCharToSplit != -1) {
                linesOfText.add(text.substring(0, firstCharToSplit + 1));

                // Go recursive, for the next line
                int nextLineHeight = splitTextToLines(gc, maxWidth, text.substring(firstCharToSplit + 1), linesOfText);

                // Accumulate heights, as we work our way back
                height += nextLineHeight;
            }
        }
        else {
            linesOfText.add(text);
        }

        return height;
    }

    /**
     * Set the text to be drawn by this widget. It will be redrawn if it changed.
     *
     * @param text
     *            the text to be drawn, including units.
     */
    public void setText(String text) {
        // equals skips the redraw when the content is unchanged. Setting null clears the display,
        // since paint draws nothing for null.
        if ((this.valueText == null) ||
                (!this.valueText.equals(text))) {
            this.valueText = text;
            this.redraw();
        }
    }

    /**
     * Get the text to be drawn by this widget.
     *
     * @return the text to be drawn, including units.
     */
    public String getText() {
        return valueText;
    }

    /**
     * @see org.eclipse.swt.widgets.Control#computeSize(int, int, boolean)
     *
     * @param wHint
     *            the width hint.
     * @param hHint
     *            the height hint.
     * @param changed
     *            true if the size has changed.
     */
    @Override
    public Point computeSize(int wHint, int hHint, boolean changed)
    {
        int width = 0;
        int height = 0;

        // Hints are ignored. The size is the text extent in the widget font plus padding, so null
        // text gives 2 by 2.
        if (valueText != null) {
            // The temporary GC measures with the font set in the constructor and is disposed right
            // after.
            GC gc = new GC(ValueLabel.this);
            Point extent = gc.stringExtent(valueText);
            gc.dispose();

            width += extent.x;
            height = Math.max(height, extent.y);
        }

        return new Point(width + 2 * PADDING, height + 2 * PADDING);
    } // computeSize.

    /**
     * A small class used to map lists of string lines with a total height required to show the strings.
     * The string lines must be set at object creation.
     */
    private static class SplitLinesCacheEntry {
        private List<String> lines;
        private int allLinesHeight;

        public SplitLinesCacheEntry(List<String> lines, int allLinesHeight) {
            this.lines = lines;
            this.allLinesHeight = allLinesHeight;
        }

        public List<String> getLines() {
            return lines;
        }

        public int getAllLinesHeight() {
            return allLinesHeight;
        }
    }
}
