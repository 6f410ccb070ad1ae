package com.melbevan.fdt.hmi.core.widgets.busyspinner;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.widgets.FdtWidget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * A canvas type widget that draws an animated "busy spinner" to indicate to the user that something is happening.
 * 
 */
public class BusySpinnerWidget extends Canvas implements FdtWidget
{
	/**
	 * BusySpinnerPainter used to paint busy spinner, painting is separated from the rest of the canvas.
	 */
	private BusySpinnerPainter busySpinnerPainter;

	/**
	 * The thread used to update the spinner if it is displaying (ie. spinning).
	 */
	private volatile Thread thread = null;

	/**
	 * Flag that tracks whether the thread is running or not.
	 */
	private volatile boolean running = false;

	/**
	 * Name of the animation thread.
	 */
	private final static String BUSY_DISPLAY = "BUSY_SPINNER";

	/**
	 * Instantiates a new busy spinner widget, always adding {@link SWT#DOUBLE_BUFFERED} to the style.
	 * 
	 * @param parent
	 *            a composite control which will be the parent of the new instance (cannot be null)
	 * @param style
	 *            the style of control to construct
	 */
	public BusySpinnerWidget(Composite parent, int style)
	{
		// Double buffering is always added to avoid flicker from the redraw every 100 ms.
		super(parent, style | SWT.DOUBLE_BUFFERED);

		busySpinnerPainter = new BusySpinnerPainter(this);

		addPaintListener(new PaintListener()
		{
			@Override
			public void paintControl(PaintEvent e)
			{
				BusySpinnerWidget.this.paintControl(e);
			}
		});
		addDisposeListener(new DisposeListener()
		{
			@Override
			public void widgetDisposed(DisposeEvent e)
			{
				BusySpinnerWidget.this.widgetDisposed(e);
			}
		});
	}

	/**
	 * Starts the spinner display, by starting the thread that updates the display.
	 */
	public void start()
	{
		// Calling start while already running does nothing; stop clears the thread so a later
		// start creates a new one.
		if (thread == null)
		{
			// Start up thread for animation.
			thread = new HmiThread(new Runnable()
			{
				@Override
				public void run()
				{
					threadWorker();
				}
			}, BUSY_DISPLAY);

			// Flag we are running before we start thread
			running = true;

			// Must come after running is set, otherwise the worker loop could read false and exit
			// at once.
			thread.start();
		}
	}

	/**
	 * Thread worker. Used to move the segment up and re-paint the busy spinner.
	 */
	private void threadWorker()
	{
		// Only the thread most recently started keeps looping, so an older worker exits even if
		// running has been set true again by a later start.
		while (running && thread == Thread.currentThread())
		{
			// This runs off the UI thread, so the segment change and redraw are posted to the
			// display with asyncExec rather than done here.
			Display display = Display.getDefault();
			if (display != null && !display.isDisposed())
			{
				display.asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						// The widget may be disposed between posting and running this, and SWT
						// throws when redraw is called on a disposed widget.
						if (!isDisposed())
						{
							busySpinnerPainter.incrementSegment();
							redraw();
						}
					}
				});
			}

			// Wait 100 ms before moving to next segment in spinner.
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				// Ignore, just means we are exiting, but loop will catch that.
			}
		}
	}

	/**
	 * Stops the spinner display, by notifying the thread that it's time to shut down.
	 */
	public void stop()
	{
		// Flag no longer running
		running = false;
		if (thread != null)
		{
			// Make sure thread isn't sleeping - just shut it down now
			thread.interrupt();
			thread = null;
		}
	}

	/**
	 * Widget disposed.
	 * 
	 * @param e
	 *            the event have information about the disposal of the control.
	 */
	private void widgetDisposed(DisposeEvent e)
	{
		// Stopping on dispose ends the worker so it no longer posts redraws for this widget.
		stop();
	}

	/**
	 * Paints the control, in this case drawing the busy spinner itself. All work is done using the {@link BusySpinnerPainter} object
	 * 
	 *
	 * @param e
	 *            the event is the PaintEvent which contains information about the canvas being drawn.
	 */
	private void paintControl(PaintEvent e)
	{
		// Paint the spinner (canvas is set up with double buffering to prevent 
		// flashing when repainted).
		busySpinnerPainter.paint(e.gc);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		// At least 32x32, larger if the hints ask for it.
		int width = 32;
		int height = 32;
		// SWT.DEFAULT means no hint; a hint below 32 is raised to 32, so hints of 20 and 50 give
		// 32x50.
		if (wHint != SWT.DEFAULT)
		{
			width = Math.max(width, wHint);
		}
		if (hHint != SWT.DEFAULT)
		{
			height = Math.max(height, hHint);
		}

		return new Point(width, height);
	}
}
