/*
 * Runs the license manager workflows for the HMI. Each operation opens a screen through the screen
 * manager, passes it StringVariable arguments, waits for the user where a choice is needed, and
 * then invokes license commands through the command invoker. The Sync methods block the calling
 * thread, and the Async variants run them on a new HmiThread and discard the result. In
 * activation, return and refresh, a LicenseManagerException opens the error screen, and only a
 * RETRY choice repeats the attempt. Successful activation and refresh store the current day in
 * LmDataStore, which isLicenseValidationRequiredSync reads back to decide whether a new validation
 * is due.
 */
package com.melbevan.fdt.hmi.host.licensemanager;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenVariable;
import com.melbevan.etis.runtime.services.ui.UIPlugin;
import com.melbevan.etis.runtime.services.ui.screens.ScreenManagerService;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.BidiArgument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.InboundArgument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.OutboundArgument;
import com.melbevan.etis.runtime.services.ui.screens.exceptions.ScreenNotAvailableException;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.services.licensemanager.LicenseDetails;
import com.melbevan.fdt.services.licensemanager.LicenseFeatureDetails;
import com.melbevan.fdt.services.licensemanager.LicenseReturnReason;
import com.melbevan.fdt.services.licensemanager.command.ActivateLicense;
import com.melbevan.fdt.services.licensemanager.command.DeleteLicense;
import com.melbevan.fdt.services.licensemanager.command.GetLicenseDetails;
import com.melbevan.fdt.services.licensemanager.command.IsLicenseRecoveryAvailable;
import com.melbevan.fdt.services.licensemanager.command.IsVmCapableLicense;
import com.melbevan.fdt.services.licensemanager.command.PingLicenseServer;
import com.melbevan.fdt.services.licensemanager.command.RecoverLicense;
import com.melbevan.fdt.services.licensemanager.command.ReturnLicenseToServer;
import com.melbevan.fdt.services.licensemanager.exceptions.LicenseManagerException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.manager.exception.ServiceNotAvailableException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Helper class to make or invoke license manager commands
 *
 */
public class LicenseManagerHelper {

    /**
     * Shared by every instance and by the static logLicenseDetails.
     */
    private static final Logger LOG = LoggerFactory.getLogger(LicenseManagerHelper.class);

    /**
     * Force validation period in days.
     */
    public static final int FORCE_VALIDATION_PERIOD = 7;

    /**
     * Filled lazily by getScreenManagerService and then reused by every screen flow of this
     * instance. It stays null until the UI plug-in first supplies the service.
     */
    private ScreenManagerService screenManagerService;

    /**
     * Name of the outbound screen variable that each prompt screen writes the user's button choice
     * into. The helpers read it back once the screen has closed.
     */
    private static final String USER_ACTION_VAR_NAME = "USER_ACTION";

    private static final String OPEN_SCREEN_ERROR_MESSAGE = "Open screen error!";
    private static final String INTERRUPTED_ERROR_MESSAGE = "Interrupted";
    private static final String COMMAND_FAILED_ERROR_MESSAGE = "Command failed!";

    /**
     * Key to store last successful activation date in data store
     *
     */
    private static final String LAST_SUCCESSFUL_ACTIVATION_DATE_KEY = "LAST_SUCCESSFUL_ACTIVATION_DATE";

    /**
     * Target date format for data store
     *
     */
    private static final String LM_DATA_STORE_DATE_FORMAT = "yyyy/MM/dd";

    /**
     * Delete the license asynchronously
     */
	public void deleteLicenseAsync(){
		// Each call starts its own thread and returns at once, so the boolean result of
		// deleteLicenseSync is lost. Two calls in a row run two delete prompts at the same time.
		Thread thread = new HmiThread(new Runnable() {
			@Override
			public void run() {
				deleteLicenseSync();
			}
		});
		thread.start();
	}
    /**
     * Activate the license asynchronously
     */
	public void activateLicenseAsync(){
		// Runs the whole activation dialog, including any retries, off the caller's thread.
		final Thread thread = new HmiThread(new Runnable() {
            @Override
            public void run() {
                activateLicenseSync();
            }
        });
		thread.start();
	}
    /**
     * Return license asynchronously
     */
	public void returnLicenseAsync(){
		// Fire-and-forget: the caller cannot learn whether the license was returned.
		Thread thread = new HmiThread(new Runnable() {
			@Override
			public void run() {
				returnLicenseSync();
			}
		});
		thread.start();
	}
    /**
     * Refresh the license associated to the current connected
     * ECU if needed. Perform this in background.
     *
     * @param showError Whether to show the error popup on license errors
     * @param forceValidation Whether the server operation is a validation
     */
	public void refreshCurrentLicenseWithServerAsync(final boolean showError,
			final boolean forceValidation) {
		// Both flags are captured as final values and passed unchanged to the sync refresh on the
		// new thread.
		Thread thread = new HmiThread(new Runnable() {
			@Override
			public void run() {
				refreshCurrentLicenseWithServerSync(showError, forceValidation);
			}
		});
		thread.start();
	}
    /**
     * Deletes the license from the ECU. Returns true if deleted
     *
     * @return True if successfully deleted
     */
	public boolean deleteLicenseSync() {
		// Stays false when the prompt cannot open, the wait is interrupted, the user declines, or
		// DeleteLicense fails.
		boolean deleted = false;

		try {
			CommandInvoker invoker = CommandHelper.getCommandInvoker();
			LOG.info("Setting up screen arguments for LicenseManagerDelete....");
			List<Argument> screenArguments = new ArrayList<>();
			// Default value "NO" is what gets read if the screen closes without writing
			// USER_ACTION, so dismissing the prompt never deletes.
			StringVariable operation = new StringVariable("NO");
			screenArguments.add(new OutboundArgument(USER_ACTION_VAR_NAME, operation));

			LOG.info("Calling openScreen LicenseManagerDelete....");
			ScreenManagerService screenManager = getScreenManagerService();
			Screen screen = screenManager.openScreen("LicenseManagerDelete", screenArguments.toArray(new Argument[screenArguments.size()]));
			ScreenReference ref = new ScreenReference();
			ref.setValue(screen);

			LOG.info("Waiting for user to select user action.");
			// Blocks until the delete prompt is done, so the operation value read below holds the
			// user's final choice.
			runLatchParallelExecutor(1, ref);

			LOG.info("LicenseManagerDelete has been closed by the user");
			LOG.info("LicenseManagerDelete - User Action: \"{}\"", operation.getValue());

			// Only the exact, case-sensitive value "YES" triggers deletion. Any other text,
			// including null, leaves the license in place.
			if ("YES".equals(operation.getValue())) {
				invoker.invoke(new DeleteLicense());
				// Set only after invoke returns normally. If DeleteLicense throws, control jumps
				// to the catch and false is returned.
				deleted = true;
			}

		} catch (ScreenNotAvailableException e) {
			LOG.error(OPEN_SCREEN_ERROR_MESSAGE, e);
		} catch (InterruptedException e) {
			LOG.error(INTERRUPTED_ERROR_MESSAGE, e);
			// Restores the interrupt flag that the InterruptedException cleared, so code further
			// up the thread still sees the interruption.
			Thread.currentThread().interrupt();
		} catch (CommandInvokerException e1) {
			LOG.error(COMMAND_FAILED_ERROR_MESSAGE, e1);
		}
		return deleted;
	}
    /**
     * Shows the activation screens and activates the license. On a license
     * error the error screen is shown and the user may retry.
     */
	public void activateLicenseSync() {

		// The loop runs once and repeats only when the error screen returns RETRY. Screen or
		// invoker failures leave lmException null and end the loop without any popup.
		boolean tryAgain = true;
		// Lives outside the loop so that, on a retry, the key entry screen is pre-filled with the
		// key the user typed last time.
		StringBuilder activationId = new StringBuilder("");
		while (tryAgain) {
			tryAgain = false;
			// Anything other than CONTINUE (cancel, a screen error or an interrupt) ends
			// activation with no server call.
			if (!showLicenseManagerEnterActivationKeyPopup(activationId)) {
				return;
			}
			LicenseManagerException lmException = null;
			try {
				CommandInvoker invoker = CommandHelper.getCommandInvoker();
				LOG.info("Setting up screen arguments for LicenseManagerCommunicatingWithServer....");
				List<Argument> screenArguments = new ArrayList<>();
				// Inbound argument that tells the communicating screen which operation to display;
				// it is not read back.
				StringVariable operation = new StringVariable("ACTIVATION");
				screenArguments.add(new InboundArgument("OPERATION", operation));
				LOG.info("Calling openScreen LicenseManagerCommunicatingWithServer....");
				ScreenManagerService screenManager = getScreenManagerService();
				Screen screen = screenManager.openScreen("LicenseManagerCommunicatingWithServer",
						screenArguments.toArray(new Argument[screenArguments.size()]));
				try {
					LOG.info("Calling command: ActivateLicense");
					invoker.invoke(new ActivateLicense(activationId.toString()));
					// Runs only when ActivateLicense returned normally, so a failed activation
					// never resets the seven-day validation clock.
					updateLastSuccessfulActivationDate();
				} catch (LicenseManagerException lmle) {
					LOG.error("LicenseManagerException!", lmle);
					// Kept instead of handled here so the communicating screen is closed first and
					// the error popup is shown afterwards.
					lmException = lmle;
				}
				LOG.info("Requesting the LicenseManagerCommunicatingWithServer to close.");
				// Reached after both success and a license error, so the progress screen never
				// stays open on top of the error popup.
				screenManager.closeScreen(screen);
			} catch (ScreenNotAvailableException e) {
				LOG.error(OPEN_SCREEN_ERROR_MESSAGE, e);
			} catch (CommandInvokerException e1) {
				LOG.error(COMMAND_FAILED_ERROR_MESSAGE, e1);
			}
			// Error popup is shown only for license errors. Its RETRY answer sets tryAgain and
			// restarts from the key entry screen.
			if (lmException != null) {
				tryAgain = showLicenseManagerErrorPopup(lmException);
			}
		}
	}
    /**
     * Shows the return screens and returns the license.
     *
     * @return True if the license was returned
     */
	public boolean returnLicenseSync() {
		// Can become true on a later pass after an earlier pass failed, because it is set only on
		// success and never reset inside the loop.
		boolean returned = false;
		boolean tryAgain = true;

		while (tryAgain) {
			tryAgain = false;
			// User declining the return prompt, or the prompt failing to open, exits the loop
			// before any server call.
			if (!showLicenseManagerReturnPopup()) {
				break;
			}
			LicenseManagerException lmException = null;
			try {
				CommandInvoker invoker = CommandHelper.getCommandInvoker();
				LOG.info("Setting up screen arguments for LicenseManagerCommunicatingWithServer....");
				List<Argument> screenArguments = new ArrayList<>();
				StringVariable operation = new StringVariable("RETURN");
				screenArguments.add(new InboundArgument("OPERATION", operation));
				LOG.info("Calling openScreen LicenseManagerCommunicatingWithServer....");
				ScreenManagerService screenManager = getScreenManagerService();
				Screen screen = screenManager.openScreen("LicenseManagerCommunicatingWithServer",
						screenArguments.toArray(new Argument[screenArguments.size()]));
				try {
					LOG.info("Calling command: ReturnLicense");
					// USER_REQUESTED is the only return reason this helper sends.
					invoker.invoke(new ReturnLicenseToServer(LicenseReturnReason.USER_REQUESTED));
					returned = true;
				} catch (LicenseManagerException lmle) {
					LOG.error("LicenseManagerException!", lmle);
					lmException = lmle;
				}
				LOG.info("Requesting the LicenseManagerCommunicatingWithServer to close.");
				screenManager.closeScreen(screen);
			} catch (ScreenNotAvailableException e) {
				LOG.error(OPEN_SCREEN_ERROR_MESSAGE, e);
			} catch (CommandInvokerException e1) {
				LOG.error(COMMAND_FAILED_ERROR_MESSAGE, e1);
			}
			if (lmException != null) {
				tryAgain = showLicenseManagerErrorPopup(lmException);
			}
		}
		// True only if ReturnLicenseToServer completed without an exception on some pass of the
		// loop.
		return returned;
	}
    /**
     * Refreshes the current license with the license server, showing the
     * communication screen while doing so.
     *
     * @param shouldShowError Whether to show the error popup on license errors
     * @param forceValidationFlash Whether the server operation is a validation
     * @return True if the license was refreshed
     */
	public boolean refreshCurrentLicenseWithServerSync(final boolean shouldShowError, final boolean forceValidationFlash) {
		// Refresh reuses the activation id already stored in the current license and sends it to
		// ActivateLicense again, instead of asking the user for one.
		boolean refreshed = false;
		boolean tryAgain = true;

		while (tryAgain) {
			tryAgain = false;
			LicenseManagerException lmException = null;
			try {
				CommandInvoker invoker = CommandHelper.getCommandInvoker();
				// Stays null when GetLicenseDetails throws. In that case no server screen opens,
				// and that exception alone drives the error popup below.
				String activationId = null;
				try {
					LOG.info("Extracting current license information...");
					// Result of the invoker is cast to LicenseDetails. Any other type would raise
					// a ClassCastException, which none of these catch blocks handles.
					LicenseDetails details = (LicenseDetails) invoker.invoke(new GetLicenseDetails());
					activationId = details.getActivationId();
				} catch (LicenseManagerException lmle) {
					LOG.error("LicenseManagerException!", lmle);
					lmException = lmle;
				}
				// A license without an activation id is skipped with no screen and no error, and
				// the method then returns false.
				if (activationId != null) {
					LOG.info("Setting up screen arguments for LicenseManagerCommunicatingWithServer....");
					List<Argument> screenArguments = new ArrayList<>();
					// forceValidationFlash changes only the label the screen shows. The command
					// sent is ActivateLicense in both cases.
					StringVariable operation = new StringVariable(forceValidationFlash ? "VALIDATION" : "ACTIVATION");
					screenArguments.add(new InboundArgument("OPERATION", operation));
					LOG.info("Calling openScreen LicenseManagerCommunicatingWithServer....");
					ScreenManagerService screenManager = getScreenManagerService();
					Screen screen = screenManager.openScreen("LicenseManagerCommunicatingWithServer", screenArguments.toArray(new Argument[screenArguments.size()]));
					try {
						LOG.info("Calling command: ActivateLicense to refresh existing license...");
						invoker.invoke(new ActivateLicense(activationId));
						updateLastSuccessfulActivationDate();
						// Success both refreshes the stored activation day and makes the method
						// return true.
						refreshed = true;
					} catch (LicenseManagerException lmle) {
						LOG.error("LicenseManagerException!", lmle);
						lmException = lmle;
					}
					LOG.info("Requesting the LicenseManagerCommunicatingWithServer to close.");
					screenManager.closeScreen(screen);
				}
			} catch (ScreenNotAvailableException e1) {
				LOG.error(OPEN_SCREEN_ERROR_MESSAGE, e1);
			} catch (CommandInvokerException e) {
				LOG.error(COMMAND_FAILED_ERROR_MESSAGE, e);
			}
			// With shouldShowError false, a license error is only logged and the loop runs exactly
			// once. That is how background refreshes stay silent.
			if (lmException != null && shouldShowError) {
				tryAgain = showLicenseManagerErrorPopup(lmException);
			}

		}
		return refreshed;
	}
    /**
     * Pings the license server
     *
     * @return True if server responded successfully, otherwise false.
     */
    public boolean pingLicenseServerSync() {
        boolean ableToPingLicenseServer = false;
        try {
            CommandInvoker invoker = CommandHelper.getCommandInvoker();
            // Unboxes the invoker's result. False is returned only when the command itself throws
            // CommandInvokerException.
            ableToPingLicenseServer = (Boolean) invoker.invoke(new PingLicenseServer());
        } catch (CommandInvokerException e) {
            LOG.error(COMMAND_FAILED_ERROR_MESSAGE, e);
        }

        return ableToPingLicenseServer;
    }

    /**
     * Is LLM recovery available
     *
     * @return Is recovery available
     */
    public boolean isLicenseRecoveryAvailableSync() {
        boolean available = false;
        try {
            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            // Same pattern as the ping: the command's Boolean result is passed through, and a
            // command failure counts as unavailable.
            available = (Boolean) commandInvoker.invoke(new IsLicenseRecoveryAvailable());
        } catch (CommandInvokerException e1) {
            LOG.error(COMMAND_FAILED_ERROR_MESSAGE, e1);
        }
        return available;
    }

    /**
     * Call llm recovery system, log any exceptions
     *
     * @return True if recovered
     */
    public boolean recoverLicenseSync() {
        // Unlike activation and refresh, recovery has no retry loop, shows no error popup and does
        // not update the last successful activation date.
        boolean recovered = false;
        try {
            CommandInvoker invoker = CommandHelper.getCommandInvoker();
            ScreenManagerService screenManager;
            LOG.info("Setting up screen arguments for LicenseManagerCommunicatingWithServer....");
            List<Argument> screenArguments = new ArrayList<>();
            // Progress screen is labelled as an activation, since no separate recovery label is
            // passed.
            StringVariable operation = new StringVariable("ACTIVATION");
            screenArguments.add(new InboundArgument("OPERATION", operation));
            LOG.info("Calling openScreen LicenseManagerCommunicatingWithServer....");
            screenManager = getScreenManagerService();
            Screen screen = screenManager.openScreen("LicenseManagerCommunicatingWithServer",
                    screenArguments.toArray(new Argument[screenArguments.size()]));

            try {
                LOG.info("Calling command: RecoverLicense to recovery existing license...");
                invoker.invoke(new RecoverLicense());
                recovered = true;
            } catch (LicenseManagerException lmle) {
                // License errors are only logged here. The method simply reports false.
                LOG.error("LicenseManagerException!", lmle);
            }
            LOG.info("Requesting the LicenseManagerCommunicatingWithServer to close.");
            // Closed after both success and a license error, matching the other server flows.
            screenManager.closeScreen(screen);
        } catch (ScreenNotAvailableException e) {
            LOG.error(OPEN_SCREEN_ERROR_MESSAGE, e);
        } catch (CommandInvokerException e1) {
            LOG.error(COMMAND_FAILED_ERROR_MESSAGE, e1);
        }
        return recovered;
    }

    /**
     * Determine if the current license is vm capable. If a command error
     * occurs, false is returned.
     *
     * @return True if VM capable.
     */
    public boolean isVmCapableLicenseSync() {
        boolean isVmCapable = false;
        try {
            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            // Any CommandInvokerException gives false, so a failure to ask is treated the same as
            // a license that is not VM capable.
            isVmCapable = (Boolean) commandInvoker.invoke(new IsVmCapableLicense());
        } catch (CommandInvokerException e1) {
            LOG.error(COMMAND_FAILED_ERROR_MESSAGE, e1);
        }
        return isVmCapable;
    }

    /**
     * Determine if the current license validation is required or not.
     * It returns true if no successful activation date is known.
     * 
     * @return is new license validation required
     */
    public boolean isLicenseValidationRequiredSync() {
		// Defaults to true, so a missing or unparseable stored date forces validation.
		boolean required = true;
		Calendar targetDate = Calendar.getInstance();
		Calendar lastSuccessfulActivationDate = getLastSuccessfulActivationDate();
		if (lastSuccessfulActivationDate != null) {
			// Stored dates carry no time and parse to midnight, so the elapsed time includes the
			// hours of the current day. Math.abs makes a stored date in the future count by its
			// distance as well.
			long diff = Math.abs(targetDate.getTime().getTime()
					- lastSuccessfulActivationDate.getTime().getTime());
			// Conversion truncates toward zero. For example, 6 days and 23 hours gives 6, which is
			// not required, while exactly 7 days gives 7, which is required because 7 >=
			// FORCE_VALIDATION_PERIOD.
			long daysDiff = TimeUnit.DAYS.convert(diff,
					TimeUnit.MILLISECONDS);
			LOG.debug("Days since license activations are {} days.", daysDiff);
			required = daysDiff >= FORCE_VALIDATION_PERIOD;
		}
		return required;
    }

    /**
     * Updates the last successful activation date with current date
     */
	public void updateLastSuccessfulActivationDate() {
		// Only the day is kept, so several activations on the same day store the same value. The
		// pattern must match the one used for parsing in getLastSuccessfulActivationDate.
		String currentDate = new SimpleDateFormat(LM_DATA_STORE_DATE_FORMAT)
				.format(Calendar.getInstance().getTime());
		// Overwrites the single stored entry under this key. Only the latest success is
		// remembered.
		LmDataStore.write(LAST_SUCCESSFUL_ACTIVATION_DATE_KEY, currentDate);

		LOG.info("Last successful activation is {}", currentDate);
	}

    /**
     * Returns the last successful activation date.
     * 
     * @return last successful date or null if there in no successful date yet.
     */
	private Calendar getLastSuccessfulActivationDate() {
		Calendar date = null;
		// A new SimpleDateFormat is built on each call rather than shared, because
		// SimpleDateFormat instances are not thread-safe and these methods run on HmiThreads.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				LM_DATA_STORE_DATE_FORMAT);
		String lastSuccessfulActivationDateStr = LmDataStore
				.read(LAST_SUCCESSFUL_ACTIVATION_DATE_KEY);
		if (lastSuccessfulActivationDateStr != null) {
			try {
				date = Calendar.getInstance();
				// Parsing uses the default time zone, producing local midnight of the stored day.
				date.setTime(dateFormat.parse(lastSuccessfulActivationDateStr));
			} catch (ParseException e) {
				LOG.error("Failed to parse date string!", e);
				// Reset is needed because the Calendar was already created before parse threw.
				// Without it, a bad string would return the current time instead of null.
				date = null;
			}
		}

		return date;
	}

    /**
     * Log the license details to the HMI logs.
     *
     * @param details The details to log
     */
    public static void logLicenseDetails(final LicenseDetails details) {
		// Guard skips the toString calls and the feature loop entirely when info logging is off.
		// details and its feature list must not be null.
		if (LOG.isInfoEnabled()) {
			LOG.info("============================================================");
			LOG.info(details.toString());
			LOG.info("------------------------------------------------------------");
			for (LicenseFeatureDetails feature : details.getFeatures()) {
				LOG.info("{}", feature);
			}
			LOG.info("============================================================");
		}
    }

    /**
     * The shows the LicenseManagerEnterActivationKey and gets the user input.
     *
     * @param activationId Activation id entered by the user.
     * @return True if the user selected to try again otherwise false.
     */
	private boolean showLicenseManagerEnterActivationKeyPopup(StringBuilder activationId) {
		// Despite its name, true here means the user chose CONTINUE and activation should proceed.
		boolean tryAgain = false;
		try {
			LOG.info("Setting up screen arguments for LicenseManagerEnterActivationKey....");
			List<Argument> screenArguments = new ArrayList<>();
			StringVariable activationIdVar = new StringVariable(activationId.toString());
			// Bidirectional, so the screen shows the previous key and writes the edited key back
			// into activationIdVar.
			screenArguments.add(new BidiArgument("ACTIVATION_ID", activationIdVar));
			// CANCEL is the fallback when the screen closes without setting an action.
			StringVariable operation = new StringVariable("CANCEL");
			screenArguments.add(new OutboundArgument(USER_ACTION_VAR_NAME, operation));

			LOG.info("Calling openScreen LicenseManagerEnterActivationKey....");
			ScreenManagerService screenManager = getScreenManagerService();
			Screen screen = screenManager.openScreen("LicenseManagerEnterActivationKey",
					screenArguments.toArray(new Argument[screenArguments.size()]));
			ScreenReference ref = new ScreenReference();
			ref.setValue(screen);

			LOG.info("Waiting for user to enter activation key...");
			runLatchParallelExecutor(1, ref);

			LOG.info("LicenseManagerEnterActivationKey has been closed by the user");
			LOG.info("User has entered Activation ID: \"{}\"", activationIdVar.getValue());
			LOG.info("LicenseManagerEnterActivationKey - User Action: \"{}\"", operation.getValue());
			if ("CONTINUE".equals(operation.getValue())) {
				// Builder is cleared and refilled in place so the caller's loop sees the new key.
				// On cancel it is left holding the previous value.
				activationId.setLength(0);
				activationId.append(activationIdVar.getValue());
				tryAgain = true;
			}
		} catch (ScreenNotAvailableException e) {
			LOG.error(OPEN_SCREEN_ERROR_MESSAGE, e);
		} catch (InterruptedException e) {
			LOG.error(INTERRUPTED_ERROR_MESSAGE, e);
			Thread.currentThread().interrupt();
		} catch (CommandInvokerException e1) {
			LOG.error(COMMAND_FAILED_ERROR_MESSAGE, e1);
		}
		return tryAgain;
	}

    /**
     * Shows the LicenseManagerReturn screen and returns the user response.
     * 
     * @return True if user selected to return license.
     */
	private boolean showLicenseManagerReturnPopup() {
		// True means the user confirmed the return with YES. Any other value, or any failure,
		// means do not return.
		boolean tryAgain = false;

		try {
			LOG.info("Setting up screen arguments for LicenseManagerReturn....");
			List<Argument> screenArguments = new ArrayList<>();
			StringVariable operation = new StringVariable("NO");
			screenArguments.add(new OutboundArgument(USER_ACTION_VAR_NAME, operation));

			LOG.info("Calling openScreen LicenseManagerReturn....");
			ScreenManagerService screenManager = getScreenManagerService();
			Screen screen = screenManager.openScreen("LicenseManagerReturn",
					screenArguments.toArray(new Argument[screenArguments.size()]));
			ScreenReference ref = new ScreenReference();
			ref.setValue(screen);

			LOG.info("Waiting for user to select option...");

			// Blocks until the return prompt closes, so the operation value below holds the user's
			// choice.
			runLatchParallelExecutor(1, ref);

			LOG.info("LicenseManagerReturn has been closed by the user");
			LOG.info("LicenseManagerReturn - User Action: \"{}\"", operation.getValue());
			if ("YES".equals(operation.getValue())) {
				tryAgain = true;
			}
		} catch (ScreenNotAvailableException e) {
			LOG.error(OPEN_SCREEN_ERROR_MESSAGE, e);
		} catch (InterruptedException e) {
			LOG.error(INTERRUPTED_ERROR_MESSAGE, e);
			Thread.currentThread().interrupt();
		} catch (CommandInvokerException e1) {
			LOG.error(COMMAND_FAILED_ERROR_MESSAGE, e1);
		}

		return tryAgain;
	}

    /**
     * Shows the LicenseManagerError screen with the exception details and
     * returns the user response.
     * 
     * @param error LicenseManagerException to show.
     * @return True if user selects to retry.
     */
	private boolean showLicenseManagerErrorPopup(LicenseManagerException error) {
		// Any failure to show or wait on the error screen gives false, which ends the caller's
		// retry loop.
		boolean tryAgain = false;

		try {
			LOG.info("Setting up screen arguments for LicenseManagerError....");
			List<Argument> screenArguments = new ArrayList<>();
			// Exception is wrapped in a GuardedValue so the screen can read its details through
			// the EXCEPTION argument.
			GuardedValue<LicenseManagerException> exception = new GuardedValue<>(error);
			screenArguments.add(new BidiArgument("EXCEPTION", exception));
			// Empty default means closing the error screen without pressing a button is treated as
			// no retry.
			StringVariable operation = new StringVariable("");
			screenArguments.add(new OutboundArgument(USER_ACTION_VAR_NAME, operation));

			LOG.info("Calling openScreen LicenseManagerError....");
			ScreenManagerService screenManager = getScreenManagerService();
			Screen screen = screenManager.openScreen("LicenseManagerError",
					screenArguments.toArray(new Argument[screenArguments.size()]));
			ScreenReference ref = new ScreenReference();
			ref.setValue(screen);

			LOG.info("Waiting for user to dismiss popup...");
			runLatchParallelExecutor(1, ref);

			LOG.info("LicenseManagerError has been closed by the user");
			String action = operation.getValue();
			LOG.info("LicenseManagerError - User Action: \"{}\"", action);
			// Retry happens only on the exact value RETRY. Other actions end the loop in the
			// calling flow.
			tryAgain = "RETRY".equals(action);
		} catch (ScreenNotAvailableException e) {
			LOG.error(OPEN_SCREEN_ERROR_MESSAGE, e);
		} catch (InterruptedException e) {
			LOG.error(INTERRUPTED_ERROR_MESSAGE, e);
			Thread.currentThread().interrupt();
		} catch (CommandInvokerException e1) {
			LOG.error(COMMAND_FAILED_ERROR_MESSAGE, e1);
		}
		return tryAgain;
	}

    /**
     * Runs a latch parallel executor for the given screen and waits for it.
     *
     * @param parallelName Value passed to the latch parallel executor
     * @param screenRef Screen to wait for
     * @param vars Values passed to the executors
     * @throws InterruptedException If interrupted while waiting
     */
    public void runLatchParallelExecutor(int parallelName, final ScreenVariable screenRef, GuardedValue<?>... vars) throws InterruptedException {
        // A new executor is created per wait and closed afterwards, so nothing carries over
        // between screens. The prompt helpers read their outbound variables only after this method
        // returns.
        LatchParallelExecutor parallelExecutor = new LatchParallelExecutor(parallelName);
        parallelExecutor.runExecutors(screenRef, vars);
        parallelExecutor.closeExecutors();
    }

    /**
     * Gets the screen manager service from the UI plug-in.
     *
     * @return ScreenManagerService
     */
    private ScreenManagerService getScreenManagerService() {
        // Lazy lookup. If the plug-in throws ServiceNotAvailableException, the failure is logged,
        // null is returned and the field stays null, so the next call tries again.
        if (screenManagerService == null) {
            try {
				screenManagerService = UIPlugin.getDefault().getScreenManagerService();
            } catch (ServiceNotAvailableException e) {
                LOG.error("Failed to get the screen manager service!", e);
            }
        }
        return screenManagerService;
    }

}
