/*
 * Keeps at most one Measurement Emulator window open. The static openScreen and closeScreen
 * methods create and destroy it inside DisplayUtils.syncExec runnables. The window is a tool shell
 * with one tab per measurement type. Each tab holds an EmulatedMeasurementControlGroup that sends
 * emulated values or errors. The static instance field is the shared state: openScreen creates an
 * instance only when none exists, and closeScreen disposes it and sets it back to null. While a
 * Screen is attached, the user cannot close the window. Disposing the window also sends a command
 * that clears all emulated measurements through MeasurementEmulatorHelper.
 */
package com.melbevan.fdt.hmi.host.measurementemulator;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.measurement.api.measurement.MeasurementType;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeasurementEmulator {
	private final static transient Logger LOG = LoggerFactory.getLogger(MeasurementEmulator.class);


	
	/**
	 * Repeated calls while a window exists are ignored, so the screen passed first stays the
	 * owner.
	 */
	public static synchronized void openScreen(final Screen screen, Argument [] variableDefaultArguments) {
		DisplayUtils.syncExec(new Runnable() {
			@Override
			public void run() {
				if (measurementEmulatorInstance == null) {
					measurementEmulatorInstance = new MeasurementEmulator(screen);
				}
			}
		});
	}


	/**
	 * Closes whatever instance exists, whichever screen is passed; onShellClosed calls it with
	 * null. Both static methods are synchronized on the class, so an open and a close cannot
	 * interleave.
	 */
	public static synchronized void closeScreen(Screen screen) {
		DisplayUtils.syncExec(new Runnable() {
			@Override
			public void run() {
				if (measurementEmulatorInstance != null) {
					measurementEmulatorInstance.dispose();
					measurementEmulatorInstance = null;
				}
			}
		});
	}



	private MeasurementEmulator(Screen associatedScreen) {
		LOG.info("Creating MeasurementEmulator...");
		
		screen = associatedScreen;

		// The measurementEmulatorShell must be created on the display thread.
		Display display = Display.getDefault();
		// SHELL_TRIM gives the window a title bar, a close button and resizing. ON_TOP keeps it
		// above other windows, and TOOL makes it a small utility frame.
		measurementEmulatorShell = new Shell(display, SWT.SHELL_TRIM | SWT.ON_TOP | SWT.TOOL);
		measurementEmulatorShell.setText("Measurement Emulator");
		measurementEmulatorShell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent event) {
				onShellClosed(event);
			}
		});

		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.numColumns = 1;
		gridLayout.verticalSpacing = 2;
		measurementEmulatorShell.setLayout(gridLayout);

		tabFolder = new TabFolder(measurementEmulatorShell, SWT.NONE);
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.FILL;
		tabFolder.setLayoutData(gridData);

		createEmulatedMeasurementControlGroup("Voltage", MeasurementType.VOLTAGE);
		createEmulatedMeasurementControlGroup("Current", MeasurementType.CURRENT);
		createEmulatedMeasurementControlGroup("Resistance", MeasurementType.RESISTANCE);
		createEmulatedMeasurementControlGroup("Frequency", MeasurementType.FREQUENCY);
		createEmulatedMeasurementControlGroup("Pressure", MeasurementType.PRESSURE);
		createEmulatedMeasurementControlGroup("Temperature", MeasurementType.TEMPERATURE);

		// Note: pack() appears to work fine because our control groups are using relative layouts.  Since we don't have any absolute layouts (eg. FormLayout), there
		// are no absolute sizes to deal with.  This keeps resize simple.
		measurementEmulatorShell.pack();
		measurementEmulatorShell.open();
	}


	private void createEmulatedMeasurementControlGroup(String tabTitle, MeasurementType measurementType) {
		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(tabTitle);
		// SWT requires a tab item's control to be a child of the tab folder, so each group is
		// created with tabFolder as its parent.
		tabItem.setControl(new EmulatedMeasurementControlGroup(tabFolder, measurementType));
	}


	private void onShellClosed(ShellEvent event) {
		// While a screen owns the emulator, closing the shell is vetoed; it is only destroyed through closeScreen().
		if (screen != null) {
			event.doit = false;
		}
		else {
			// Do screen destruction.
			closeScreen(null);
		}
	}


	/**
	 * The null check makes a second call do nothing, so the clear command is sent at most once for
	 * each shell.
	 */
	private synchronized void dispose() {
		LOG.info("Disposing MeasurementEmulator...");
		if (measurementEmulatorShell != null) {
			MeasurementEmulatorHelper.sendClearEmulatedMeasurements();
			measurementEmulatorShell.dispose();
			measurementEmulatorShell = null;
		}
	}
	
	/**
	 * Read and written only inside the runnables of openScreen and closeScreen.
	 */
	private static MeasurementEmulator measurementEmulatorInstance = null;
	private Shell measurementEmulatorShell;
	private TabFolder tabFolder;
	/**
	 * Owner screen given at construction. A non-null value makes onShellClosed cancel close
	 * requests.
	 */
	private Screen screen;
}
