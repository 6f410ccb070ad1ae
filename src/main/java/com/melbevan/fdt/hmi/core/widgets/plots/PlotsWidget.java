/*
 * Provides an abstract SWT base composite for plot widgets. It lays out a main panel, which holds
 * a narrow controller strip on the left and an rhs panel, with a thin drag bar below it. It also
 * tracks selection, notifies selection listeners, runs a short beep highlight and lets the user
 * drag to resize the plot height. Subclasses supply rendering, clearing, the active series and the
 * plot-area height, which the resize path reads and writes. The paint listener reads the selection
 * flag and the beep flag, and the beep worker thread hands its stop step back to the UI thread
 * through syncExec.
 */
package com.melbevan.fdt.hmi.core.widgets.plots;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.widgets.ControllerWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.FdtPlotWidget;
import com.melbevan.fdt.hmi.core.widgets.animations.BeepAnimation;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotArea;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tracker;

/**
 * Series add and remove are empty here and getXyPlotArea returns null, so subclasses override
 * whatever they support; this class adds no children to rhsPanel itself.
 */
abstract public class PlotsWidget extends Composite implements FdtPlotWidget, BeepAnimation {
	
	// Holds a reference to all of the series being drawn on this instance
	protected List<XyPlotSeries> xyPlotSeriesList = new ArrayList<XyPlotSeries>();

	/**
	 * Starts at -1 until setXVisibleRange is called; this class only stores and returns the value.
	 */
	private double xVisibleRange = -1;											// Holds the visible x axis range value					
	protected Theme theme = null;												// Holds the current theme
	protected Color bgCol;														// Stores the default color of the background for a graph
	protected Color bgSelCol;													// Stores the default color of the background for a graph when it is selected
	protected Color fgCol;														// Stores the default color of the foreground for a graph as selected by the theme
	protected Color fgSelCol;													// Stores the default color of the foreground for a graph when it is selected
    /**
     * Colour of the dashed outline that paintControl draws while the widget is selected.
     */
    private Color selectedBorderColor;
	protected boolean selected = false;											// Flag indicating selected state
	protected MouseListener selectionMouseListener;								// used to toggle the selection on mouse down
	/**
	 * Listeners are called in the order they were added, and the same listener can be added twice
	 * and is then called twice.
	 */
	private List<SelectionListener> selectionListeners = new ArrayList<SelectionListener>();
	protected Composite mainPanel;
	protected Composite dragBarPanel;
	protected Composite rhsPanel;
	protected ControllerWidget controller;										// Holds the controller widget
    /**
     * Non-null from beep() until stopBeepAnimation runs, which is how beep() ignores repeat calls
     * while a highlight is pending.
     */
    private Thread beepAnimationThread = null;
	/**
	 * Read by paintControl to decide whether to fill the client area with yellow.
	 */
	private volatile boolean beepAnimationRunning = false;
	private boolean xIndicatorEnabled = false;
    private Cursor arrowsCursor;
    private Cursor defaultCursor;
    /**
     * Cleared by showResize(false); nothing in this class sets it back to true.
     */
    private boolean resizeable = true;
    	
	public PlotsWidget(Composite parent, int style) {

		super(parent, style);

		// Colours are read once from the default theme, so later theme changes do not reach an
		// existing widget.
		theme = ThemeFactory.getDefaultTheme();
		bgCol = theme.getColor(ThemeItem.WIDGET_DEFAULT_BG_COLOR);
		fgCol = theme.getColor(ThemeItem.WIDGET_DEFAULT_FG_COLOR);
		bgSelCol = theme.getColor(ThemeItem.WIDGET_DEFAULT_SEL_BG_COLOR);
		fgSelCol = theme.getColor(ThemeItem.WIDGET_DEFAULT_SEL_FG_COLOR);
        selectedBorderColor = theme.getColor(ThemeItem.WIDGET_SEL_BORDER_COLOR);
        
        this.setBackground(bgCol);
		this.setForeground(fgCol);

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		// The outer grid has one column: the main panel in the first row and the drag bar in the
		// second, with 2-pixel margins scaled to screen DPI.
		gridLayout.marginHeight = DisplayScaling.scaleToDpiY(2);
		gridLayout.marginWidth = DisplayScaling.scaleToDpiX(2);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		this.setLayout(gridLayout);
		
		mainPanel = new Composite(this, SWT.NONE);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 1;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		mainPanel.setLayoutData(gridData);
		GridLayout mainPanelLayout = new GridLayout();
		mainPanelLayout.numColumns = 2;
		mainPanelLayout.marginHeight = 0;
		mainPanelLayout.marginWidth = 0;
		mainPanelLayout.horizontalSpacing = 0;
		mainPanel.setLayout(mainPanelLayout);
		
		// The controller keeps a fixed width of 12 scaled pixels on the left and stretches to the
		// full height.
		controller = new ControllerWidget(mainPanel, SWT.NONE);
		gridData = new GridData();
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalAlignment = SWT.LEFT;
		gridData.widthHint = DisplayScaling.scaleToDpiX(12);
		controller.setLayoutData(gridData);
		
		rhsPanel = new Composite(mainPanel, SWT.NONE);
		gridData = new GridData();
		gridData.horizontalSpan = 1;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		rhsPanel.setLayoutData(gridData);
		// The rhs panel takes the remaining width and height, with a two-column grid and 1-pixel
		// scaled margins.
		GridLayout rhsPanelLayout = new GridLayout();
		rhsPanelLayout.numColumns = 2;
		rhsPanelLayout.marginHeight = DisplayScaling.scaleToDpiY(1);
		rhsPanelLayout.marginWidth = DisplayScaling.scaleToDpiX(1);
		rhsPanelLayout.verticalSpacing = 0;
		rhsPanelLayout.horizontalSpacing = 0;
		rhsPanel.setLayout(rhsPanelLayout);

		// The drag bar spans the full width at a fixed 4 scaled pixels tall, and a mouse press on
		// it starts performResize.
		dragBarPanel = new Composite(this, SWT.NONE);
		gridData = new GridData();
		gridData.horizontalSpan = 1;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.heightHint = DisplayScaling.scaleToDpiY(4);
        // Saves the panel's cursor before swapping in the resize arrows, so that showResize(false)
        // can put it back.
        defaultCursor = dragBarPanel.getCursor();
        arrowsCursor = new Cursor(getDisplay(), SWT.CURSOR_SIZENS);
        dragBarPanel.setCursor(arrowsCursor);
        dragBarPanel.setLayoutData(gridData);
		dragBarPanel.setToolTipText("Drag and drop to resize");
		dragBarPanel.addMouseListener(new MouseAdapter() {
        	@Override
        	public void mouseDown(MouseEvent e) {
                performResize();
        	}
        });

        // Created here but not attached by this class; subclasses can add it to their controls so
        // that a click toggles selection.
        selectionMouseListener = new MouseAdapter() {
        	@Override
        	public void mouseDown(MouseEvent e) {
                toggleSelection(e);
        	}

        };
        
        // Forwards disposal so a pending beep is stopped and the cursors are released.
        addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				PlotsWidget.this.widgetDisposed(e);
			}
        });

        addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				PlotsWidget.this.paintControl(e);
			}
        });
	}

	private void widgetDisposed(DisposeEvent e) {
        // stop any beep animation
        stopBeepAnimation();

		if (arrowsCursor != null)
			arrowsCursor.dispose();
		if (defaultCursor != null)
			defaultCursor.dispose();
	}

	private void paintControl(PaintEvent e) {
		GC gc = e.gc;
		// The yellow beep fill is drawn first so that the selection border, if any, is painted on
		// top of it.
		if (beepAnimationRunning) {
			Color saveBgColor = gc.getBackground();
			gc.setBackground(theme.getColor(ThemeItem.YELLOW_COLOR));
			gc.fillRectangle(getClientArea());
			gc.setBackground(saveBgColor);
		}

		if (selected) {
			// Width and height are reduced by one so the outline stays inside the client area; for
			// example a 100x50 area is outlined from (0,0) to (99,49).
			Rectangle rect = new Rectangle(0, 0,
					                       getClientArea().width-1,
					                       getClientArea().height-1);
	        gc.setForeground(selectedBorderColor);
            gc.setLineStyle(SWT.LINE_DASH);
	        gc.setLineWidth(DisplayScaling.scaleToDpiX(2));
	        gc.drawRectangle(0, 0, rect.width, rect.height);
		}

	}

	// Gets the series collection which is being drawn on this instance of a plot.
	@Override
	public List<XyPlotSeries> getXyPlotSeries() {
		return xyPlotSeriesList;
	}

	// Removes a series from the plot; does nothing by default.
	@Override
	public void removeXyPlotSeries(XyPlotSeries xyPlotSeries) {
	}

	// Gets the parent active series instance.
	@Override
	abstract public XyPlotSeries getActiveXyPlotSeries();

	/**
	* Adds an XyPlotSeries to the graph; does nothing by default.
	* @param xyPlotSeries: XyPlotSeries instance being added to the graph
	*/
	@Override
	public void addXyPlotSeries(XyPlotSeries xyPlotSeries) {
		
	}
	
	// Renders the plot
	@Override
	abstract public void renderPlot();
	
	// Gets the visible X range
	public double getXVisibleRange() {
		return xVisibleRange;
	}

	/**
	 * Sets the visible X range
	 * @param aRange: New visible X range
	 */
	@Override
	public void setXVisibleRange(double aRange) {
		xVisibleRange = aRange;
	}

	// Gets the Selected state
	@Override
	public boolean getSelection() {
		return selected;
	}

	// Sets the selected state
	@Override
	public void setSelection(boolean selected) {
		this.selected = selected;

		// Only the colours change here and no listener is called, so for example
		// setSelection(true) switches to bgSelCol and fgSelCol silently.
		Color backgroundColor = selected ? bgSelCol : bgCol;
		Color foregroundColor = selected ? fgSelCol : fgCol;

		this.setBackground(backgroundColor);
		this.setForeground(foregroundColor);
	}

	// Sets the selected state
	@Override
	public void setSelection(boolean selected, boolean notify) {
		setSelection(selected);
		// The event carries only the widget, so its button stays 0, unlike events sent from
		// notifySelection.
		if (notify) {
			Event event = new Event();
			event.widget = this;
			SelectionEvent selectionEvent = new SelectionEvent(event);
			for (SelectionListener selectionListener : selectionListeners)
				selectionListener.widgetSelected(selectionEvent);
		}
	}

	/**
	 * A mouse-down always flips the state and then notifies every listener, passing on which mouse
	 * button was pressed.
	 */
	private void toggleSelection(MouseEvent event) {
		setSelection(!getSelection());
		notifySelection(event);
	}

	private void notifySelection(MouseEvent event) {
		Event swtEvent = new Event();
		swtEvent.button = event.button;
		swtEvent.widget = this;
		SelectionEvent selectionEvent = new SelectionEvent(swtEvent);
		for (SelectionListener selectionListener : selectionListeners)
			selectionListener.widgetSelected(selectionEvent);
	}

	/**
	 * Adds a listener to the selection of the widget.
	 */
	public void addSelectionListener(SelectionListener selectionListener) {
		selectionListeners.add(selectionListener);
	}

	/**
	 * Removes the listener for the widget selection.
	 */
	public void removeSelectionListener(SelectionListener selectionListener) {
		selectionListeners.remove(selectionListener);
	}

	// Clears the plot
	@Override
	abstract public void clear();

	// Gets the plot area height
	@Override
	abstract public int getPlotAreaHeight();
	
	// Sets the plot area height
	@Override
	abstract public void setPlotAreaHeight(int plotAreaHeight);
	
	/**
	 * Gets the composite widget which should be used as the
	 * anchor when being docked.
	 */
	public ControllerWidget getAnchorWidget() {
		return controller;
	}
	
    @Override
    public void beep() {
    	// A beep that arrives while another is still pending is ignored rather than restarted.
    	if (beepAnimationThread == null) {
    		rhsPanel.setVisible(false);
    		beepAnimationRunning = true;
    		// The worker runs on its own HmiThread so the 500 ms wait does not block the UI
    		// thread.
    		beepAnimationThread = new HmiThread(new Runnable() {
    			@Override
				public void run() {
    				beepAnimationWorker();
    			}
    		});
    		beepAnimationThread.start();
    	}
    }

	/**
	 * An interrupt only cuts the wait short; the code still falls through to the stop step, which
	 * does nothing if the animation was already stopped.
	 */
	private void beepAnimationWorker() {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}
		Display display = Display.getDefault();
		if (display != null && !display.isDisposed()) {
			// syncExec runs the stop on the UI thread, where SWT widgets must be touched, and
			// blocks the worker until it finishes.
			display.syncExec(new Runnable() {
				@Override
				public void run() {
					stopBeepAnimation();
				}

			});
		}
	}

	private void stopBeepAnimation() {
		// The null check makes a second call do nothing, for example when disposal has already
		// stopped the animation before the worker's syncExec runs.
		if (beepAnimationThread != null) {
			beepAnimationThread.interrupt();
			beepAnimationRunning = false;
			beepAnimationThread = null;
			// Avoids touching rhsPanel or redrawing once the widget is gone.
			if (!isDisposed()) {
				rhsPanel.setVisible(true);
				redraw();
			}
		}
	}

	@Override
	public boolean isXIndicatorEnabled() {
		return xIndicatorEnabled;
	}

	@Override
	public void setXIndicatorEnabled(boolean xIndicatorEnabled) {
		this.xIndicatorEnabled = xIndicatorEnabled;
	}

	@Override
	public void setXIndicatorPosition(double xGraphPosition) {
	}

    @Override
    public XyPlotArea getXyPlotArea() {
        return null;
    }

	// react to resize when the drag bar is pressed
    protected void performResize() {
    	if (resizeable) {
            // The tracker shows a stippled outline the user drags downward; it works in display
            // coordinates, so the bounds origin is replaced with the widget's position on screen.
            Tracker tracker = new Tracker(getDisplay(), SWT.DOWN | SWT.RESIZE);
            tracker.setStippled(true);
            Rectangle oldBounds = getBounds();
            Point displayLoc = toDisplay(0, 0);
            oldBounds.x = displayLoc.x;
            oldBounds.y = displayLoc.y;
            Rectangle r[] = new Rectangle[1];
            r[0] = oldBounds;
            tracker.setRectangles(r);
            // Tracker.open returns false when the drag is cancelled, and the height is then left
            // unchanged.
            if (tracker.open()) {
            	Rectangle newBounds = tracker.getRectangles()[0];
                Rectangle currentBounds = getBounds();
                // If the widget is 300 pixels high and the dragged outline is 250, resizeAmount is
                // 50 and the plot area shrinks by 50; dragging lower gives a negative amount and
                // the plot area grows.
                int resizeAmount = currentBounds.height - newBounds.height;
                setPlotAreaHeight(getPlotAreaHeight() - resizeAmount);
                redraw();
                // The grandparent is laid out again to absorb the new height, and if its own
                // parent is a ScrolledComposite, the minimum size is recomputed at the current
                // width with a free height so the scroll range follows the resize.
                Composite parent = getParent().getParent();
                parent.layout(true);
                Composite parentParent = parent.getParent();
                if (parentParent instanceof ScrolledComposite) {
                    Rectangle newClientArea = ((ScrolledComposite)parentParent).getClientArea();
                    ((ScrolledComposite)parentParent).setMinSize(parent.computeSize(newClientArea.width, -1));
                }
                // Passing true twice flushes the cached sizes of all descendants, not only the
                // direct children.
                parentParent.layout(true, true);
            }
            // The tracker is disposed whether the drag was completed or cancelled.
            tracker.dispose();
        }
    }

	/**
	 * Only false has any effect: it turns off resizing and restores the saved cursor, while
	 * passing true leaves the current state as it is.
	 */
	public void showResize(boolean resizeable) {
		if (!resizeable) {
			this.resizeable = resizeable;
			dragBarPanel.setCursor(defaultCursor);
		}
	}

}
