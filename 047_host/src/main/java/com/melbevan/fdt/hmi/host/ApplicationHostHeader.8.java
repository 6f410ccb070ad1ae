package com.melbevan.fdt.hmi.host;
import com.melbevan.fdt.hmi.core.application.HmiApplicationHostHeader;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.commands.LiveDisplayDataloggerPopupCommand;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.commands.FileManagerCommand;
import com.melbevan.fdt.hmi.host.popups.ConcernFeedbackPopup;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;
import com.melbevan.fdt.hmi.host.popups.MeasurementEmulationPopup;
import com.melbevan.fdt.hmi.host.popups.SelectVcmiiDevicePopup;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.fdt.hmi.host.popups.UserSettingsPopup;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.soap.client.exception.ClientException;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.vehicle.file.ToolType;
import lombok.SneakyThrows;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;

public class ApplicationHostHeader extends Composite implements HmiApplicationHostHeader,
		ThemeEngineListener, LoginUIType
{
	/** Logger reference common to all instances. */
	private static final Logger LOG;

	private DialogPopup measurementEmulationPopup = null;
	private ApplicationHostFrame applicationHostFrame = null;

	public static int checkState = 47;
	public static int checkResult = 0;
	public static int checkModulus = 2;
	public static int checkIncrement = 1;

	public void showConcernFeedbackPopup() {
		// Shown before the popup is built; both paths in the runnable hide it again, on success
		// before the modal loop and on ClientException inside the error popup's runnable.
		showBusyScreen(true, "rap.obtain.user.info", "rap.please.wait");
		Runnable popupRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					// Building the popup can throw ClientException, which leads to the network
					// error popup instead.
					concernFeedbackPopup = new ConcernFeedbackPopup();
					showBusyScreen(false, null, null);
					// Any open report-a-problem popup is disposed before the feedback popup goes
					// modal.
					if (reportAProblemPopup != null && !reportAProblemPopup.isDisposed()) {
						reportAProblemPopup.dispose();
					}
					concernFeedbackPopup.doModal();
				} catch (ClientException e) {
					LOG.error("Failed to obtain RAP user info", e);
					DisplayUtils.syncExec(new Runnable() {
						@Override
						public void run() {
							SimplePopup informationPopup = new SimplePopup("fdt.network", new String[]{"network.required", "check.network"}, "fdt.ok");
							showBusyScreen(false, null, null);
							informationPopup.doModal();
							if (reportAProblemPopup != null && !reportAProblemPopup.isDisposed()) {
								reportAProblemPopup.dispose();
							}
						}
					});
				}
			}
		};
		// Posted asynchronously, so this method returns without waiting for the popup.
		DisplayUtils.asyncExec(popupRunnable);
	}

	@SneakyThrows
	private void showMeasurementEmulationPopup() {
		// Acts as a toggle, and only while three or fewer applications run; otherwise nothing
		// happens.
		if (applicationHostFrame.getHmiApplicationManager().getAppRunningCount() <= 3) {
			if (measurementEmulationPopup == null || measurementEmulationPopup.isDisposed()) {
				measurementEmulationPopup = new MeasurementEmulationPopup();
				measurementEmulationPopup.doModal();
			} else {
				// An open popup is closed instead
				measurementEmulationPopup.dispose();
				measurementEmulationPopup = null;
			}
		}
	}

	private void showVciDeviceListPopup() {
		// Opens only while four or fewer applications run.
		if (applicationHostFrame.getHmiApplicationManager().getAppRunningCount() <= 4) {
			DialogPopup vcmiiSelectDevice = new SelectVcmiiDevicePopup();
			vcmiiSelectDevice.doModal();
		}
	}

	@SneakyThrows
	private void showDownloadManagerPopup() {
		DownloadManagerPopup downloadManager = new DownloadManagerPopup();
		downloadManager.doModal();
	}

	private void showUserSettingsPopup() {
		try {
			new UserSettingsPopup(false, this, false).doModal();
		} catch (UserServiceException e) {
			LOG.error("Unable to read user settings or preferences", e);
		}
	}

	@SneakyThrows
	private void showFileManagerPopup() {
		boolean doAction = true;
		if (isLiveDisplayWithStaticSignals()) {
			// The answer is unboxed, so the command must return a non-null Boolean; true cancels
			// opening the file manager.
			boolean optionResult = (Boolean) CommandHelper.getCommandInvoker()
					.invoke(new LiveDisplayDataloggerPopupCommand());
			doAction = !optionResult;
		}
		if (doAction) {
			// The static-signals flag is cleared before the file manager opens.
			setLiveDisplayWithStaticSignals(false);
			CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
			if (commandInvoker != null) {
				try {
					CommandHelper.getCommandInvoker().invoke(new FileManagerCommand(ToolType.NONE, true, false));
				} catch (Exception e) {
					// Failures of the file manager command are logged and not rethrown.
					LOG.error("", e);
				}
			}
		}
	}
}
