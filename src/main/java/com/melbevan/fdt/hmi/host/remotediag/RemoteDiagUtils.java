/*
 * Checks whether a vehicle is allowed and reachable for remote diagnostics and returns an
 * RDD100StatusType. Starting from checkRDVINStatus, it gates the VIN on its model-year character
 * and, when properties enable it, on consent data. It then opens a cancellable busy screen, sends
 * a batch of diagnostic commands and polls the batch status until a command finishes or errors,
 * retries run out or the user cancels. A system property picks either a local simulator or the
 * command invoker for both the send and the poll. The command list, the id-to-command map behind
 * comms log labels, the cancel flag and the exception retry counter are static and shared by all
 * instances.
 */
package com.melbevan.fdt.hmi.host.remotediag;

import com.melbevan.etis.runtime.vci.j2534.api.service.Channel;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.commands.RemoteDiagBusyScreenPopupCommand;
import com.melbevan.fdt.hmi.core.commands.RemoteDiagMessagePopupCommand;
import com.melbevan.fdt.hmi.core.remotediag.RDSimulatorRestServiceUtils;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenPopupWithTickAndCancelManager;
import com.melbevan.fdt.hmi.host.busyscreen.IMouseClickListener;
import com.melbevan.fdt.hmi.host.busyscreen.MouseClickHandler;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.otx.api.complextool.DiagCommand;
import com.melbevan.otx.api.complextool.DiagCommandStatus;
import com.melbevan.otx.api.complextool.command.GetDiagCommandsStatus;
import com.melbevan.otx.api.complextool.command.SendDiagCommands;
import com.melbevan.otx.api.complextool.exceptions.DiagCommandsException;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.soap.client.exception.ClientException;
import com.melbevan.otx.services.vehicle.command.GetCurrentVin;
import com.melbevan.otx.services.vehicle.command.GetVehicleConsent;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.model.VehicleConsent;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteDiagUtils implements IMouseClickListener {

	private static final Logger LOG = LoggerFactory.getLogger(RemoteDiagUtils.class);
	/**
	 * Comms lines are written under the Channel logger name, not this class, so they follow that
	 * logger's configuration.
	 */
	private static final Logger COMMS = LoggerFactory.getLogger(Channel.class);
	private final int d100RetryDuration = PropertyManager.getIntProperty("retry.timeout.d100", 30000);
	private final int d100RetryInterval = PropertyManager.getIntProperty("retry.timediff.d100", 1000);
	/**
	 * With the defaults, 30000 / 1000 gives 30 re-polls spaced one second apart; a configured
	 * interval of zero makes this division throw ArithmeticException when the object is created.
	 */
	private final int retryLimit = d100RetryDuration / d100RetryInterval;

	/**
	 * Read once at class load; when true, commands are sent to and polled from the local simulator
	 * instead of through the command invoker.
	 */
	private static final boolean USE_SIMULATOR = Boolean
		.parseBoolean(System.getProperty("rd.local.response", "false"));
	/**
	 * Counts status re-polls for this instance across the recursive calls of
	 * getD100DiagCommandsStatus and is compared with retryLimit.
	 */
	private int retry = 0;
	/**
	 * May be null; the consent check then fills it from the current vehicle, and the comms log
	 * header prints Current VIN while it stays null.
	 */
	private String vin;
	private static List<DiagCommand> diagCommandList;
	/**
	 * Maps command id to command so getCommsMsg can label status lines; filled by
	 * sendDiagCommandStatus and cleared when retries run out or by clearCommsLogDiagComandsMap.
	 */
	private static Map<String, DiagCommand> diagCommandMap = new HashMap<String, DiagCommand>();
	private boolean isPidFailed = false;
	/**
	 * Lets getDiagCommandStatus retry a failed poll exactly once before throwing.
	 */
	private static int retryException = 0;
	/**
	 * connectedToServer and connectionToVehicle are the two tick states passed with every busy
	 * screen update.
	 */
	private boolean connectedToServer;
	private boolean connectionToVehicle;
	/**
	 * Set from the busy screen's cancel button through cancelClickStatus and read between the send
	 * and poll steps to return ABORT.
	 */
	private static boolean isCrossClicked;
	private int userSelection = 0;
	private final boolean isReleaseBuild = Boolean
		.parseBoolean(System.getProperty("release.build.loglevel", "false"));
	/**
	 * Any nonzero property value turns a check on; with both flags at their default of off, only
	 * the VIN model-year gate runs.
	 */
	private final boolean forceVINAuthorizationCheck = PropertyManager.getIntProperty("rd.check.vehicle.authorization",
		0) != 0;
	private final boolean forceBullsEyeRDCapabilityCheck = PropertyManager
		.getIntProperty("enable.bullseye.qualification.check", 0) != 0;
	private BusyScreenData busyScreenData;

	public RemoteDiagUtils(String vin) {
		this.vin = vin;
	}

	public boolean isPidFailed() {
		return isPidFailed;
	}

	public void setPidFailed(boolean isPidFailed) {
		this.isPidFailed = isPidFailed;
	}

	/**
	 * Returns AUTHORIZATION_PRIVACY_FAILED before any busy screen appears when the VIN gate
	 * rejects the vehicle; otherwise the outcome comes from processBatchID.
	 */
	public RDD100StatusType checkRDVINStatus() throws DiagCommandsException, ClientException {

		if (rdVINCheck()) {
			return RDD100StatusType.AUTHORIZATION_PRIVACY_FAILED;
		}

		// Ticks and the static cancel flag are reset first, because the flag would otherwise still
		// hold a cancel from an earlier run.
		connectedToServer = false;
		connectionToVehicle = false;
		setCrossButtonClicked(false);

		COMMS.info("\n\n*** New recording started @ " + new Date() + " for "
			+ ((vin == null) ? "Current VIN" : vin) + " ***\n\n");

		// Registering this object means a click on the busy screen's cancel button reaches
		// cancelClickStatus and sets the flag that processBatchID and the poll check.
		addMouseClickListener((IMouseClickListener) this);

		CommandHelper.getCommandInvoker()
			.invoke(new RemoteDiagBusyScreenPopupCommand(true, Translator.getMessage("application.please.wait"),
				Translator.getMessage("rd.vehicle.connect"), true, connectedToServer, connectionToVehicle));

		// A single default command with a fresh random id is installed only when no list was set
		// or an earlier clear left it empty.
		if (diagCommandList == null || diagCommandList.isEmpty()) {
			setDiagCommand(Collections
				.singletonList(new DiagCommand("7e0", "22D100", UUID.randomUUID().toString())));
		}

		return processBatchID();
	}

	/**
	 * This method is used to check whether vin is allowed to trigger remote
	 * diagnostics
	 * 
	 * @return true if the vin is not allowed
	 */
	public boolean rdVINCheck() {

		// Because && binds tighter than ||, this reads as a failed model-year gate, or any check
		// flag on and the consent check failing. A VIN rejected by the gate skips the consent
		// lookup, and with both flags off only isNewRdVehicleVin decides.
		if (!isNewRdVehicleVin() || (forceVINAuthorizationCheck || forceBullsEyeRDCapabilityCheck)
			&& !checkVINAuthorizationPrivacy()) {
			return true;
		}

		return false;
	}

	/**
	 * Runs under a busy screen that the finally block closes on every exit, including the early
	 * return from the catch. With both flags set, the capability check runs first and the
	 * authorization check runs only if it passes, so at most one of their failure popups appears.
	 */
	private boolean checkVINAuthorizationPrivacy() {

		boolean authorized = true;

		try {

			showBusyScreen(true, "application.please.wait", "rd.vehicle.consent.check");
			// The resolved VIN is kept in the field, so the later batch send and the comms log
			// header use it.
			if (vin == null) {
				vin = CommandHelper.getCommandInvoker().invoke(new GetCurrentVin());
			}

			VehicleConsent consent = CommandHelper.getCommandInvoker()
				.invoke(new GetVehicleConsent(vin));

			if (forceVINAuthorizationCheck && forceBullsEyeRDCapabilityCheck) {
				authorized = checkBullsEyeForRDCapability(consent);
				if (authorized) {
					authorized = checkVINAuthorization(consent);
				}
			} else if (forceVINAuthorizationCheck) {
				authorized = checkVINAuthorization(consent);
			} else if (forceBullsEyeRDCapabilityCheck) {
				authorized = checkBullsEyeForRDCapability(consent);
			}

		} catch (VehicleServiceException e) {
			LOG.info("Unable to Get Vehicle Authorization", vin, e);
			authorized = false;
			// A failed consent lookup counts as not authorized and shows a vehicle owner warning,
			// passing its title and message as keys with isTranslated false.
			CommandHelper.getCommandInvoker()
				.invoke(new RemoteDiagMessagePopupCommand("fdt.warn",
					new String[] { "selftest.cv.failed.popup.message.vehicle.owner" }, "fdt.ok", false));
			return authorized;
		} finally {
			showBusyScreen(false, "", "");
		}
		return authorized;
	}

	private boolean checkVINAuthorization(VehicleConsent consent) {

		boolean passed = true;
		String[] messages = {};
		String url = null;
		String urlTitle = null;
		String message = Translator.getMessage("vehicle.authorization.privacy.failure");

		// Checks run in the order dealer agreement, privacy answer, then isVINAuthorized, and only
		// the first branch that applies decides. A vehicle that needs privacy consent and answers
		// YES therefore passes without the isVINAuthorized check.
		if (!isDealerAgreed(consent)) {

			// Only the dealer branch sets a url, which makes showPopup open a SimplePopup with a
			// link title instead of sending a popup command.
			url = "https://dealer-portal.example/";
			urlTitle = Translator.getMessage("cv.dealer.not.authorized")
				+ String.format(Translator.getMessage("cv.dealer.not.authorized.agreement"), url);
			messages = new String[] { Translator.getMessage("cv.dealer.not.authorized") };
			passed = false;

		} else if (isPrivacyRequired(consent)) {

			// The answer is compared without case: "no" fails with the privacy failure messages,
			// "Yes" passes, and any other value, for example "PENDING", fails with the
			// undetermined-privacy messages.
			if (consent.getPrivacyResponse().getAuth().equalsIgnoreCase("NO")) {

				messages = new String[] { Translator.getMessage("cv.Privacy.Failure1"),
					Translator.getMessage("cv.Privacy.Failure2") };
				passed = false;

			} else if (!consent.getPrivacyResponse().getAuth().equalsIgnoreCase("YES")) {

				messages = new String[] { Translator.getMessage("cv.unable.to.determine.privacy"),
					Translator.getMessage("cv.privacy.fordpass.tcs") };
				passed = false;
			}
		} else if (!isVINAuthorized(consent)) {

			messages = new String[] { Translator.getMessage("cv.VIN.not.authorized.data1"),
				Translator.getMessage("cv.VIN.not.authorized.data2") };
			passed = false;
		}
		// Called even when the check passes; messages is then empty and url null, so showPopup
		// shows nothing.
		showPopup(message, messages, url, urlTitle, "fdt.ok", true);

		return passed;
	}

	private boolean checkBullsEyeForRDCapability(VehicleConsent consent) {

		boolean enabled = false;

		// A null consent or missing capability data counts as not enabled and shows the
		// unsupported popup.
		if (consent != null && consent.getBullsEyeData() != null) {
			enabled = consent.getBullsEyeData().isRdEnabled();
		}
		LOG.info("RD enabled is {} for VIN {}", enabled, vin);

		if (!enabled) {
			String[] messages = { "vin.not.supported.rd.msg" };
			String title = "fdt.warn";
			showPopup(title, messages, null, null, "fdt.ok", false);
		}
		return enabled;
	}

	private boolean isVINAuthorized(VehicleConsent consent) {
		// A null value counts as not authorized; the comparison ignores case.
		return consent.getCvasPassed() != null
			&& consent.getCvasPassed().equalsIgnoreCase("Yes");
	}

	private boolean isPrivacyRequired(VehicleConsent consent) {
		// Privacy counts as required only when the flag is set and an auth answer exists; a
		// required flag with no answer falls through to the isVINAuthorized check.
		return consent.isPrivacyRequired() && consent.getPrivacyResponse() != null
			&& consent.getPrivacyResponse().getAuth() != null;
	}

	private boolean isDealerAgreed(VehicleConsent consent) {
		return consent.getDealerAgreed() != null
			&& consent.getDealerAgreed().equalsIgnoreCase("Yes");
	}

	/**
	 * The finally block closes the busy screen on every path, including ABORT and SUCCESS.
	 */
	private RDD100StatusType processBatchID() throws DiagCommandsException {
		try {
			String batchId = sendDiagCommandStatus(diagCommandList, vin);
			// A null or empty batch id skips the server tick and the delay and goes straight to
			// polling with that id.
			if (batchId != null && !batchId.isEmpty()) {
				// A cancel clicked during the send returns ABORT before any status is polled.
				if (isCrossClicked) {
					LOG.info("RD Busy Screen Closed");
					return RDD100StatusType.ABORT;
				}
				connectedToServer = true;
				CommandHelper.getCommandInvoker()
					.invoke(new RemoteDiagBusyScreenPopupCommand(true,
						Translator.getMessage("application.please.wait"),
						Translator.getMessage("rd.vehicle.connect"), true, connectedToServer, connectionToVehicle));
				// The two-second pause keeps the server tick on screen before polling starts.
				delayProcess();
			}
			return getD100DiagCommandsStatus(batchId);
		} catch (DiagCommandsException | ClientException e) {
			// Send and poll failures show an error popup and are rethrown to the caller.
			LOG.error("Unable to Send or Get Remote Diag Commands Status", e);
			showErrorPopup(e);
			throw e;
		} catch (Exception e) {
			// Any other exception, including an InterruptedException from the re-poll sleep, shows
			// the same popup and ends as FAILED.
			LOG.error("Exception", e);
			showErrorPopup(e);

		} finally {
			CommandHelper.getCommandInvoker()
				.invoke(new RemoteDiagBusyScreenPopupCommand(false,
					Translator.getMessage("application.please.wait"),
					Translator.getMessage("rd.vehicle.connect"), true, connectedToServer, connectionToVehicle));
		}
		return RDD100StatusType.FAILED;
	}

	private static void showErrorPopup(Exception e) {
		// Closes the busy screen with both ticks cleared before the popup, whose second line is
		// the exception's message.
		CommandHelper.getCommandInvoker()
			.invoke(new RemoteDiagBusyScreenPopupCommand(false,
				Translator.getMessage("application.please.wait"),
				Translator.getMessage("rd.vehicle.connect"), true, false, false));

		String[] messages = new String[2];
		messages[0] = Translator.getMessage("rd.server.error");
		messages[1] = e.getMessage();
		CommandHelper.getCommandInvoker()
			.invoke(new RemoteDiagMessagePopupCommand(
				Translator.getMessage("rd.vehicle.connect"), messages, "fdt.ok", true));
	}

	/**
	 * Although this is an instance method, it writes the static list, so every instance sees the
	 * new list.
	 */
	@SuppressFBWarnings(value = "SSD_DO_NOT_USE_INSTANCE_LOCK_ON_SHARED_STATIC_DATA")
	private synchronized void setDiagCommand(List<DiagCommand> diagCommandList) {
		RemoteDiagUtils.diagCommandList = diagCommandList;
	}

	/**
	 * This method will get the batch command status and return the final response from the
	 * task.
	 * 
	 * @param batchID
	 * @return RDD100StatusType
	 * @throws DiagCommandsException
	 * @throws InterruptedException
	 */
	private RDD100StatusType getD100DiagCommandsStatus(String batchID) throws DiagCommandsException, InterruptedException {
		try {
			// Cleared on every call, including each recursive re-poll.
			connectionToVehicle = false;
			// Each call, including recursive re-polls, fetches a fresh status list for the whole
			// batch.
			List<DiagCommandStatus> diagCommandStatus = getDiagCommandStatus(batchID);
			if (isCrossClicked) {
				return RDD100StatusType.ABORT;
			}
			// The first status that finishes, matches the error rule or triggers a re-poll decides
			// the result; an ERROR that does not match moves on to the next status.
			for (DiagCommandStatus status : diagCommandStatus) {
				printCommsLog(status);
				// Reaching the limit clears the label map, so later comms lines for this batch
				// have no node and command prefix.
				diagCommandRetryCheck();

				switch(status.getStatus())
				{
					case FINISHED : return diagCommandStatusFinished(status);
					case ERROR :
						// An ERROR ends the check as FAILED with the pid flag set only when the
						// baton owner's application has that process uid.
						BatonOwner owner = CommandHelper.getCommandInvoker().invoke(new GetBatonOwner());
						if (owner != null && owner.getApplication() != null
							&& owner.getApplication().getProcUid().equals("G1823197")) {
							setPidFailed(true);
							return RDD100StatusType.FAILED;
						}
						break;
					default : LOG.info("Status for D100:  {}", status.getStatus());
								// Any status other than FINISHED or ERROR re-polls after
								// d100RetryInterval while retry is below the limit, and the result
								// of that poll is returned. With the defaults, a status that never
								// changes gives 30 re-polls about a second apart, and the loop
								// then moves on to the next status.
								if(retry < retryLimit)
								{
									retry++;
									Thread.sleep(d100RetryInterval);
									return getD100DiagCommandsStatus(batchID);					
								}
				}
			}
		} catch (DiagCommandsException e) {
			// A poll failure that remains after getDiagCommandStatus has used its single retry
			// ends here as FAILED instead of propagating.
			LOG.error("Failed to get Diag Command", e);
			LOG.info("Retry Get Diag Command");
		}
		
		// Reached when the list is empty, every ERROR failed the owner rule, or retries ran out
		// without a FINISHED status.
		return RDD100StatusType.FAILED;

	}

	private static void printCommsLog(DiagCommandStatus status) {
		// A null response is logged as empty brackets.
		String response = status.getResponse() != null ? status.getResponse() : "";
		COMMS.debug("* Remote Diagnostics " + getCommsMsg(status.getCommandId()) + " Status -> "
			+ status.getStatus() + "[" + response + "] *");
	}

	private RDD100StatusType diagCommandStatusFinished(DiagCommandStatus status) {
		LOG.info("Response for D100:  {}", status.getResponse());
		// Set before the update so the busy screen shows the vehicle tick during the two-second
		// delay; the screen is then closed with both ticks cleared.
		connectionToVehicle = true;
		CommandHelper.getCommandInvoker()
			.invoke(new RemoteDiagBusyScreenPopupCommand(true, Translator.getMessage("application.please.wait"),
				Translator.getMessage("rd.vehicle.connect"), true, connectedToServer, connectionToVehicle));
		delayProcess();
		CommandHelper.getCommandInvoker()
			.invoke(new RemoteDiagBusyScreenPopupCommand(false, Translator.getMessage("application.please.wait"),
				Translator.getMessage("rd.vehicle.connect"), true, false, false));
		return RDD100StatusType.SUCCESS;
	}

	private void diagCommandRetryCheck() {
		// Equality is enough because retry grows by one per re-poll and stops growing at
		// retryLimit.
		if (retry == retryLimit) {
			clearCommsLogDiagComandsMaps();
			LOG.info("Retry LIMIT Exceeded. App will stop checking status.");
		}
	}

	/**
	 * Creates an instance of a comms log message with node address and the command appended.
	 *
	 * @param commandId
	 *            The diag command id to get node address and command
	 * @return comms log message
	 */
	public static String getCommsMsg(String commandId) {
		// The node address is parsed as hex and printed as four uppercase hex digits, so "1a"
		// gives 001A, then a space and the command; an unknown id gives an empty label.
		DiagCommand command = diagCommandMap.get(commandId);
		if (command != null) {
			return String.format("%04X", Integer.parseInt(command.getNodeAddress(), 16)) + " "
				+ command.getCommand();
		}
		return "";
	}

	/**
	 * This method will register the commands for the comms log and send them to
	 * the server. The commands are not validated here; that has to be done
	 * before sending through OTX
	 */
	public static String sendDiagCommandStatus(final List<DiagCommand> list, String vin)
		throws DiagCommandsException {

		// An empty list is replaced by a placeholder with empty fields for the stored list and
		// map, but the caller's list is what gets sent. Ids from earlier batches stay in the map
		// until it is cleared.
		diagCommandList = list.size() > 0 ? list : Collections.singletonList(new DiagCommand("", "", ""));
		for (final DiagCommand command : diagCommandList) {
			diagCommandMap.put(command.getCommandId(), command);
		}
		// Returns the batch id given back by the server or the simulator.
		return sendDiagCommand(list, vin);
	}

	private static String sendDiagCommand(final List<DiagCommand> list, String vin)
		throws DiagCommandsException {
		if (USE_SIMULATOR) {
			LOG.info("******* Using Local RD Simulator Application to send RD Commands *******");
			return RDSimulatorRestServiceUtils.sendRDRequest(list, vin);
		}
		try {
			// Send failures are logged and rethrown unchanged.
			return CommandHelper.getCommandInvoker().invoke(new SendDiagCommands(list, vin));
		} catch (DiagCommandsException | ClientException e) {
			LOG.error("Unable To Send To FDSP");
			throw e;
		}

	}

	/**
	 * This method is to get the command statuses for a batch ID.
	 */
	public static List<DiagCommandStatus> getDiagCommandStatus(String batchId)
		throws DiagCommandsException {
		List<DiagCommandStatus> responses;
		try {
			if (USE_SIMULATOR) {
				LOG.info("******* Using Local RD Simulator Application to get RD Command Status *******");
				responses = RDSimulatorRestServiceUtils.getResponses(batchId);
			} else {
				LOG.info("+++++++ Using FDSP to get RD Command Response +++++++");
				responses = CommandHelper.getCommandInvoker()
					.invoke(new GetDiagCommandsStatus(batchId));
			}
		} catch (DiagCommandsException e) {
			// The counter goes from 0 to 1 before the recursive call, so a second failure is
			// thrown. The finally block resets it to 0 on every exit, so each new call again gets
			// one retry.
			if (retryException == 0) {
				retryException++;
				return RemoteDiagUtils.getDiagCommandStatus(batchId);
			}
			throw e;
		} finally {
			retryException = 0;
		}
		return responses;
	}

	public static void clearCommsLogDiagComandsMap() {
		// Leaving the list empty makes the next checkRDVINStatus install its default command.
		if (diagCommandList != null && !diagCommandList.isEmpty()) {
			diagCommandList = Collections.emptyList();
		}
		diagCommandMap.clear();
	}

	public static void setCrossButtonClicked(boolean isCrossClicked) {
		RemoteDiagUtils.isCrossClicked = isCrossClicked;
	}

	public synchronized void setConnectedToServer(boolean connectedToServer) {
		this.connectedToServer = connectedToServer;
	}

	public synchronized void setConnectionToVehicle(boolean connectionToVehicle) {
		this.connectionToVehicle = connectionToVehicle;
	}

	/**
	 * This method is to add delay.
	 */
	private static void delayProcess() {
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			LOG.error("Wait Interrupted", e);
		}
	}

	private void addMouseClickListener(IMouseClickListener mouseClickListener) {
		MouseClickHandler.getInstance().addCancelStatusListener(mouseClickListener);
	}

	@Override
	public void cancelClickStatus() {
		// Only SWT.CANCEL counts as a cancel; any other selection clears the flag.
		userSelection = BusyScreenPopupWithTickAndCancelManager.getUserSelection();
		setCrossButtonClicked(userSelection == SWT.CANCEL);

	}

	private static void showPopup(final String title, final String[] messages, final String url,
		final String urlTitle, final String buttonMnemonic, final boolean isTranslated) {

		// With a url, the popup is opened synchronously on the UI thread together with its link
		// title. Without a url, an empty messages array shows nothing.
		if (url != null) {
			DisplayUtils.syncExec(new Runnable() {
				@Override
				public void run() {
					new SimplePopup(title, messages, buttonMnemonic, isTranslated, urlTitle, url).doModal();
				}
			});
		} else if (messages.length > 0) {
			CommandHelper.getCommandInvoker().invoke(
				new RemoteDiagMessagePopupCommand(title, messages, "fdt.ok", isTranslated));
		}
	}

	private boolean isNewRdVehicleVin() {
		boolean valid = true;
		// Only a 17-character VIN is judged, so null or other lengths pass. Release builds use a
		// higher cutoff: with 'L' as character 10, a release build rejects the VIN ('L' < 'M')
		// while other builds accept it ('L' is not below 'K').
		if (vin != null && vin.length() == 17
			// Character 10 of the VIN represents the model year
			&& (isReleaseBuild ? (vin.charAt(9) < 'M') : (vin.charAt(9) < 'K'))) {
			final String[] messages = new String[] { "vin.not.supported.rd.msg" };
			final String title = "vin.not.supported.rd";
			final String okButtonMnemonic = "fdt.ok";
			showPopup(title, messages, null, null, okButtonMnemonic, false);
			valid = false;
		}
		return valid;
	}

	private void showBusyScreen(final boolean showScreen, final String title, final String message) {
		DisplayUtils.syncExec(new Runnable() {
			@Override
			public void run() {
				if (showScreen) {
					// Title and message arrive as keys and are translated here. The handle is kept
					// so that hiding closes exactly this busy screen, and hiding with no screen
					// open does nothing.
					busyScreenData = BusyScreenManager.getInstance().showBusyScreen(
						Translator.getMessage(title), Translator.getMessage(message));
				} else if (busyScreenData != null) {
					BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
					busyScreenData = null;
				}
			}
		});
	}

	/**
	 * This method will clear the comms log diag command map
	 */
	private void clearCommsLogDiagComandsMaps() {
		// Clears only the map and leaves the command list, unlike clearCommsLogDiagComandsMap.
		diagCommandMap.clear();
	}
}
