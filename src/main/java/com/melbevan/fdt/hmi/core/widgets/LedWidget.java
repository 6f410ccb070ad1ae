/*
 * Paints a filled circle in the current foreground colour, sized to the smaller side of the
 * canvas, and prefers a square of DIAMETER scaled to the display.
 */
package com.melbevan.fdt.hmi.core.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A round indicator lamp of the command bar, drawn in the widget's foreground colour.
 */
public class LedWidget extends Canvas {

    private static final int DIAMETER = 16;

    public LedWidget(Composite parent, int style) {
        super(parent, style | SWT.DOUBLE_BUFFERED);
        addPaintListener(e -> {
            Point size = getSize();
            // Subtracting 1 keeps the oval inside the bounds; a 20x16 canvas draws a circle 15
            // pixels across at the top-left.
            int d = Math.min(size.x, size.y) - 1;
            e.gc.setBackground(getForeground());
            e.gc.fillOval(0, 0, d, d);
        });
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        int d = DisplayScaling.scaleToDpiX(DIAMETER);
        // A caller's hint replaces the scaled diameter only on that axis.
        return new Point(wHint == SWT.DEFAULT ? d : wHint, hHint == SWT.DEFAULT ? d : hHint);
    }
}
