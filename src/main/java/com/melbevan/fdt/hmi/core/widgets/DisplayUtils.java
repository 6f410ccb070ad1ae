package com.melbevan.fdt.hmi.core.widgets;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Utility for handling tasks relating to the display.
 */
public class DisplayUtils
{
	// =========================================================================
	//  Hardware defined limits for rendering GDI coordinates
    // =========================================================================	
	public static final int GDI_COORDINATES_HARDWARE_LIMIT_MAX = 0x7ffff;
	/**
	 * These bounds are 524287 and -524288, the range of a 20-bit signed value.
	 */
	public static final int GDI_COORDINATES_HARDWARE_LIMIT_MIN = -0x80000;
	
	/**
	 * Private constructor.  DisplayUtils should be a non-instantiatable utility class.
	 */
	private DisplayUtils() {}
	
	/**
	 * Runs a display sync operation
	 * @param toRun the action to run on the display thread
	 */
	public static void syncExec(Runnable toRun)
	{
		Display disp = Display.getDefault();
		// With no usable display, the runnable is silently dropped.
		if (disp != null && !disp.isDisposed())
		{
			// Blocks the calling thread until the runnable has finished on the UI thread.
			disp.syncExec(toRun);
		}
	}
	
	/**
	 * Runs a display async operation
	 * @param toRun the action to run on the display thread
	 */
	public static void asyncExec(Runnable toRun)
	{
		Display disp = Display.getDefault();
		if (disp != null && !disp.isDisposed())
		{
			disp.asyncExec(toRun);
		}
	}
	
	/** Runs a modal loop, blocking until the given control, or it's leading shell is disposed
	 * 
	 * @param control the control to base disposal of
	 */
	public static void runModalLoop(Control control)
	{
		Shell s = null;
		Display disp = Display.getDefault();
		
		// Must run on the display thread, since readAndDispatch is only valid there. A null or
		// disposed control returns at once.
		if (!disp.isDisposed() && control != null && !control.isDisposed())
		{
			s = control.getShell();
		}
		
		if (s != null)
		{
			// Pumps events until either the shell or the control itself is disposed.
			while (!s.isDisposed() && !control.isDisposed())
			{
				if (!disp.readAndDispatch())
				{
					disp.sleep();
				}
			}
		}
	}
	
	/** Runs a modal loop, blocking until the given thread completes
	 * 
	 * @param t the thread to wait for
	 */
	public static void runModalLoop(Thread t)
	{
		Display disp = Display.getDefault();
		
		// A null thread returns immediately. Events keep being dispatched while waiting, so the UI
		// stays responsive.
		if (t != null)
		{
			// Wakes the display once the thread ends, so a sleeping loop notices the completion.
			final Thread waited = t;
			final Display display = disp;
			Thread waker = new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						waited.join();
					}
					catch (InterruptedException e)
					{
						Thread.currentThread().interrupt();
					}
					if (!display.isDisposed())
					{
						display.wake();
					}
				}
			});
			waker.setDaemon(true);
			waker.start();
			while (t.isAlive())
			{
				if (!disp.readAndDispatch())
				{
					disp.sleep();
				}
			}
		}		
	}
}
