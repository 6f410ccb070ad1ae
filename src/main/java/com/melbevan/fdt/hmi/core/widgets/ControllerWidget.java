/*
 * Draws a narrow, full-height strip aligned to the left of a GridLayout parent that shows a move
 * cursor while draggable. isDraggable switches between that cursor and the one in effect at
 * construction, and both cursors are released when the widget is disposed.
 */
package com.melbevan.fdt.hmi.core.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class ControllerWidget extends Composite
{

    private Cursor defaultCursor;
    private Cursor moveCursor;

    public ControllerWidget(Composite parent, int style)
    {
        super(parent, style);
        
        GridData gridData = new GridData();
        gridData.grabExcessVerticalSpace = true;
        gridData.verticalAlignment = SWT.FILL;
        gridData.horizontalAlignment = SWT.LEFT;
        // The 12-pixel width is scaled for the horizontal DPI by DisplayScaling.
        gridData.widthHint = DisplayScaling.scaleToDpiX( 12 );
        this.setLayoutData(gridData);

        // Captured before the move cursor is set, so it holds whatever cursor the control started
        // with, possibly null.
        defaultCursor = this.getCursor();
        // Creating a Cursor allocates an OS resource, which is why widgetDisposed releases it.
        moveCursor = new Cursor (this.getDisplay(), SWT.CURSOR_SIZEALL);
        this.setCursor( moveCursor );

        this.addDisposeListener( new DisposeListener() 
        {

            public void widgetDisposed( DisposeEvent e)
            {
                ControllerWidget.this.widgetDisposed(e);
            }

        } );
    }

    private void widgetDisposed(DisposeEvent e)
    {
        if (defaultCursor != null)
        {
            defaultCursor.dispose();
        }
        
        if (moveCursor != null)
        {
            moveCursor.dispose();
        }
        
    }

    /**
     * With false it restores the captured cursor; if that was null, SWT shows the default cursor.
     */
    public void isDraggable(boolean draggable)
    {
        this.setCursor(draggable ? moveCursor : defaultCursor);
    }

}
