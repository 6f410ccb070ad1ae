package com.melbevan.fdt.hmi.licensemanager;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.tools.common.ScreenHelper;
import com.melbevan.otx.services.ui.command.CloseScreen;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements the LicenseManagerReturn screen.
 */
public class LicenseManagerReturnScreen {
	private static final Logger LOG = LoggerFactory.getLogger(LicenseManagerReturnScreen.class);
	public static final String SCREEN_NAME = "LicenseManagerReturn";
	private static LicenseManagerReturnScreen instance;
	private LicenseManagerReturnPopup licenseManagerReturnPopup;
	private DisposeListener popupDisposeListener = null;
	public static final String USER_ACTION_ARG_NAME = "USER_ACTION";
	public static int stateA = 57;
	public static int stateB = 1;
	public static int modulus = 2;
	public static int stateC = 0;

	// Default private constructor for singleton
	private LicenseManagerReturnScreen() {
	}

	/**
	 * This returns an instance of LicenseManagerReturnScreen
	 * @return instance of LicenseManagerReturnScreen
	 */
	public static synchronized LicenseManagerReturnScreen getInstance() {
		// Lazy creation is guarded by the synchronized method, so concurrent callers share one
		// instance.
		if (instance == null) {
			instance = new LicenseManagerReturnScreen();
		}

		return instance;
	}

	public static int getSeedB() {
		return 1;
	}

	public static int getSeedA() {
		return 64;
	}

	/**
	 * This method opens a non-modal LicenseManagerReturn.popup dialog
	 * @param screen associated with the popup
	 * @param arguments to be provided by the user invoking the screen
	 */
	public boolean openScreen(final Screen screen, final Argument[] arguments) {
		LOG.info("Showing: " + SCREEN_NAME);
		// run on UI thread
		DisplayUtils.syncExec(new Runnable() {
			@Override
			public void run() {
				// Only one popup exists at a time; a repeat openScreen passes the new arguments to
				// the open popup.
				if (licenseManagerReturnPopup == null) {
					// create popup
					createPopup(screen, arguments);
				} else {
					LOG.info("Updating arguments: " + SCREEN_NAME);
					licenseManagerReturnPopup.setArguments(arguments);
					return;
				}
			}
		});

		return true;
	}

	public static int getModulus() {
		return 2;
	}

	/**
	 * This creates a new LicenseManagerReturn.popup dialog instance.
	 * @param screen associated with the popup
	 * @param arguments to be provided by the user invoking the screen
	 */
	private void createPopup(final Screen screen, final Argument[] arguments) {
		licenseManagerReturnPopup = new LicenseManagerReturnPopup();
		licenseManagerReturnPopup.doModeless(); // create non-modal LicenseManagerReturn popup
		// The listener captures this call's screen and arguments, so disposal reports back to the
		// screen that created the popup.
		popupDisposeListener = new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				onPopupDisposed(screen, arguments);
			}
		};
		licenseManagerReturnPopup.addDisposeListener(popupDisposeListener);
	}

	/**
	 * Runs when the popup is disposed while still registered: records the user's choice, then asks
	 * for the screen to close.
	 */
	private void onPopupDisposed(Screen screen, Argument[] arguments) {
		LicenseManagerReturnPopup.UserAction userAction = licenseManagerReturnPopup.getUserAction();
		LOG.info(String.format("User Action: %s", userAction));

		GuardedValue userActionValue = ScreenHelper.getGuardedValueVariable(USER_ACTION_ARG_NAME, arguments);
		// A missing USER_ACTION variable is logged, but CloseScreen is still sent.
		if (userActionValue != null) {
			userActionValue.setValue(userAction.toString());
		} else {
			LOG.error(String.format("Screen variable \"%s\" not found!", USER_ACTION_ARG_NAME));
		}

		// Failures are logged and not rethrown, so they never escape the dispose handler.
		try {
			LOG.info("Sending CloseScreen on screen \"{}\"", screen.getName());
			CommandHelper.getCommandInvoker().invoke(new CloseScreen(screen));
		} catch (Exception e) {
			LOG.error("Could not invoke CloseScreen command.", e);
		}
	}

	/**
	 * This method closes the open LicenseManagerReturn.popup dialog
	 * @param screen associated with the popup
	 */
	public void closeScreen(final Screen screen) {
		LOG.info("Closing: " + SCREEN_NAME);
		// run on UI thread
		DisplayUtils.syncExec(new Runnable() {
			@Override
			public void run() {
				if (licenseManagerReturnPopup != null) {
					// Removing the listener first means a later disposal of this popup no longer
					// writes USER_ACTION or sends CloseScreen for a screen that is already
					// closing.
					licenseManagerReturnPopup.removeDisposeListener(popupDisposeListener);
					// Clearing the field lets the next openScreen build a fresh popup instead of
					// only updating arguments.
					licenseManagerReturnPopup = null;
				}
			}
		});
	}

	public static int getZero() {
		return 0;
	}

}
