package com.melbevan.fdt.hmi.core.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * Shoves screen elements around.
 *
 */
public class SpacerPanel extends Composite
{
    /**
     * computeSize returns this same instance every time, so callers must not modify it.
     */
    private final Point size = new Point(32, 8);

    /**
     * Constructor.
     *
     * @param parent
     *            container
     */
    public SpacerPanel(Composite parent)
    {
        super(parent, SWT.NONE);

        // Set up colors.
        setBackground(getParent().getBackground());
        // Colors are copied once from the parent; later parent changes are not followed.
        setForeground(getParent().getForeground());
    }

    /**
     * @return the fixed size of this spacer.
     */
    @Override
    public Point computeSize(int wHint, int hHint, boolean changed)
    {
        return size;
    }

} // class SpacerPanel
