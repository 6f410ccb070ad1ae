/*
 * SWT screen base: keeps a parent Composite, and open runs openScreen later on the UI thread.
 */
package com.melbevan.fdt.hmi.core.screens.swt;

import com.melbevan.fdt.hmi.core.commands.ScreenOperationListener;
import com.melbevan.fdt.hmi.core.screens.AbstractHmiScreen;
import com.melbevan.fdt.hmi.core.screens.HmiScreenArgument;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public abstract class AbstractSwtScreen extends AbstractHmiScreen {
	private Composite parent;
	
	public abstract void openScreen();
	
	@Override
	public void open() {
		// Display.getDefault creates a display on the calling thread if none exists yet.
		Display display = Display.getDefault();
		if (display != null) {
			// asyncExec queues openScreen and returns at once, so open never blocks the caller.
			display.asyncExec(new Runnable() {

				@Override
				public void run() {
					openScreen();
				}
				
			});
		}
	}
	
	
	public Composite getParent() {
		return parent;
	}

	/**
	 * Stores the parent first, then hands the rest to the inherited setData.
	 */
	public void setData(Composite parent, String screen, Set<HmiScreenArgument> arguments, ScreenOperationListener listener) {
		this.parent = parent;
		setData(screen, arguments, listener);
	}
}
