/*
 * A canvas that draws a text value centred in a white box with a black border, using a bold font
 * whose height comes from a property. Its preferred height is the DPI-scaled height of a battery
 * image resource. Its width is the larger of that height and the text width plus padding. setText
 * repaints only when the value changes, and the owned font is released when the widget is
 * disposed.
 */
package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.images.ImageResource;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class BatteryVoltageLabel extends Canvas {

    /**
     * Font height used when the "DigitalWidget.valuefontsize" property is not set.
     */
    public static final int DEFAULT_VALUE_FONT_SIZE = 10;

    private String valueText;
    private Font valueFont = null;
    private ThemeEngine themeEngine = ThemeEngine.getInstance();
    private static final int PADDING = 1;


    public BatteryVoltageLabel(Composite composite, int style) {
        super(composite, style);

        setBackground(themeEngine.getColor(ThemeColor.WHITE));
        setForeground(themeEngine.getColor(ThemeColor.BLACK));

        int fontHeight = PropertyManager.getIntProperty("DigitalWidget.valuefontsize", DEFAULT_VALUE_FONT_SIZE);
        // This widget owns the font and disposes it in valueLabelWidgetDisposed.
        valueFont = ThemeEngine.getInstance().getCustomFont(this, fontHeight, SWT.BOLD);
        setFont(valueFont);

        addPaintListener(new PaintListener() {

            @Override
            public void paintControl(PaintEvent e) {
                BatteryVoltageLabel.this.paintControl(e);
            }
        });

        addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                valueLabelWidgetDisposed();
            }
        });
    }

    private void valueLabelWidgetDisposed() {
        valueFont.dispose();
    }

    private void paintControl(PaintEvent e) {
        // While no text has been set, nothing is drawn over the canvas background.
        if (valueText != null) {
            e.gc.setFont(valueFont);
            e.gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
            e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
            e.gc.fillRectangle(0, 0, getSize().x, getSize().y);
            // The size minus one keeps the right and bottom border lines inside the canvas.
            e.gc.drawRectangle(0, 0, getSize().x - 1, getSize().y - 1);

            Point labelSize = e.gc.stringExtent(valueText);

            // When the text is wider than the canvas, x turns negative and the Math.max below
            // clamps it to the padding. For example, a 40 px canvas with 50 px of text gives x =
            // -5, and the text is drawn at the scaled padding instead.
            int x = (getSize().x - labelSize.x) / 2;
            int y = (getSize().y - labelSize.y) / 2;

            e.gc.drawString(valueText, Math.max(DisplayScaling.scaleToDpiX(PADDING), x), Math.max(DisplayScaling.scaleToDpiY(PADDING), y), true);
        }
    }

    public void setText(String text) {

        // Skips the redraw when the same string is set again.
        if (this.valueText == null || !this.valueText.equals(text)) {
            this.valueText = text;
            redraw();
        }
    }

    public String getText() {
        return valueText;
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {

        // Stays 0 without text, so the preferred size is then a square of the image height.
        int widthFromText = 0;

        if (valueText != null) {
            GC gc = new GC(this);
            gc.setFont(valueFont);
            Point textSize = gc.stringExtent(valueText);
            gc.dispose();

            // Text width, plus padding on both sides, plus two scaled pixels for the border lines.
            // At scale 1, 30 px of text gives 30 + 2 + 2 = 34.
            widthFromText = textSize.x + (2 * DisplayScaling.scaleToDpiX(PADDING)) + DisplayScaling.scaleToDpiX(2);
        }

        int imageHeight = getDpiScaledImageHeight();

        // The result is never narrower than it is tall.
        int width = Math.max(widthFromText, imageHeight);

        return new Point(width, imageHeight);
    }

    /**
     * Reads the image resource again on every call and uses the height of its first frame.
     */
    private int getDpiScaledImageHeight() {

        ImageLoader imageLoader = new ImageLoader();
        ImageData[] imageDataArray;
        try (InputStream imageStream = ImageResource.getResourceAsStream("fdt-host-footer-battery-unknown.png")) {
            imageDataArray = imageLoader.load(imageStream);
        } catch (IOException e) {
            // Rethrown unchecked because computeSize cannot declare IOException.
            throw new UncheckedIOException(e);
        }

        // get dpi scale factor
        int dpiFactor = Math.max(1, Display.getDefault().getDPI().y / 96);

        // The factor is vertical DPI divided by 96 using integer division, with a minimum of 1. So
        // 144 DPI gives 1 and 192 DPI gives 2, and a 20 px image becomes 40 px at 192 DPI.
        return imageDataArray[0].height * dpiFactor;
    }
}
