/*
 * Shows the user-facing prompts that background services ask for: login, a plain message popup,
 * the warranty dealer code dialog, a retry prompt after a download timeout and the elective
 * upgrade password. Login, the message popup and the timeout prompt hand their work to the SWT
 * display thread through a synchronous exec, so the caller waits for the dialog and gets its
 * result directly. Login picks between a credentials popup and an ADFS popup from the user type
 * fetched through the command invoker. The timeout prompt returns its answer through the instance
 * field retryDownload, which is reset at the start of each call.
 */
package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.popups.ADFSPopup;
import com.melbevan.fdt.hmi.host.popups.ElectiveUpgradePopup;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.otx.services.system.ConnectivityMode;
import com.melbevan.otx.services.system.command.GetConnectivityMode;
import com.melbevan.otx.services.system.command.GetWiFiSignalBars;
import com.melbevan.otx.services.ui.command.DisplayWarrantyDealerCodeDialog;
import com.melbevan.otx.services.user.UserActionService;
import com.melbevan.otx.services.user.UserType;
import com.melbevan.otx.services.user.command.GetUserType;
import com.melbevan.otx.services.user.exception.UserAuthorizationException;
import com.melbevan.otx.services.user.exception.WarrantyDealerCodeException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

public class UserActionServiceImpl implements UserActionService {
	private static final String WEAK_SIGNAL_HEADER = "weak.signal.header";
	private static final String WEAK_SIGNAL_MESSAGE2 = "weak.signal.message2";
	/**
	 * Holds the answer from the display-thread runnable in handleDownloadTimeout so the calling
	 * thread can return it; false unless the user picks retry.
	 */
	private boolean retryDownload = false;

	@Override
	public boolean requireLogin() throws UserAuthorizationException {
		// Wrap the login in a FutureTask which is executed on the SWT Main thread; on completion
		// the waiting/calling thread gets the result.
		try {
			FutureTask<Boolean> future = new FutureTask<Boolean>(new LoginCallable());
			Display.getDefault().syncExec(future);
			// syncExec has already run the task, so get returns at once; an exception thrown by
			// LoginCallable arrives as ExecutionException and becomes a
			// UserAuthorizationException.
			return future.get();
		} catch (InterruptedException | ExecutionException e) {
			throw new UserAuthorizationException("Something went wrong while requiring login", e);
		}
	}

	@Override
	public void showPopup(String title, String[] messages, String buttonMnemonic, boolean isTranslated) {
		PopupRunnable runnable = new PopupRunnable(title, messages, buttonMnemonic, isTranslated);
		// syncExec makes the caller wait until the runnable, including doModal, has finished on
		// the display thread.
		Display.getDefault().syncExec(runnable);

	}

	/**
	 * Carries the popup arguments onto the display thread; the messages array is held by
	 * reference, not copied.
	 */
	private static class PopupRunnable implements Runnable {

		private String title;
		private String[] messages;
		private String buttonMnemonic;
		private boolean isTranslated;

		public PopupRunnable(String title, String[] messages, String buttonMnemonic, boolean isTranslated) {
			this.title = title;
			this.messages = messages;
			this.buttonMnemonic = buttonMnemonic;
			this.isTranslated = isTranslated;
		}

		@Override
		public void run() {
			SimplePopup popup = new SimplePopup(title, messages, buttonMnemonic, isTranslated);
			popup.doModal();
		}
	}

	private static class LoginCallable implements Callable<Boolean> {
		@Override
		public Boolean call() throws Exception {
			UserType userType = CommandHelper.getCommandInvoker().invoke(new GetUserType());
			// Non-dealer users other than AFTERMARKET_MOTORCRAFT log in through LoginPopup; a null
			// user type, dealers and AFTERMARKET_MOTORCRAFT go to the ADFS popup.
			if (userType != null && userType.isNonDealer() && UserType.AFTERMARKET_MOTORCRAFT != userType)  {
				LoginPopup loginPopup = new LoginPopup(Translator.getMessage("login.login"), Translator.getMessage("login.login"));
				loginPopup.doModal();
				return loginPopup.isLoggedIn();
			} else {
				return openADFSpopup();
			}
		}
		
		private Boolean openADFSpopup(){			
			ADFSPopup adfsPopup = new ADFSPopup();
			adfsPopup.doModal();			
			// True only when the popup is disposed, its user action is 1 and the ADFS URL was
			// reachable; every other combination yields false.
			if (adfsPopup.isDisposed() && adfsPopup.getUserAction() == 1 && adfsPopup.isAdfsUrlReachable()) {
				return true;
			} else if (adfsPopup.isDisposed() && adfsPopup.getUserAction() == 2 && !adfsPopup.isAdfsUrlReachable()) {
				return false;
			}	
			return false;
		}
	}

	@Override
	public String requireWDC() throws WarrantyDealerCodeException {
		String title = Translator.getMessage("rvc.input.title");
		String description = Translator.getMessage("rvc.input.message");
		String introduction = Translator.getMessage("rvc.input.introduction");

		// Unlike login, this prompt is not wrapped in syncExec here; it goes straight to the
		// command invoker with the translated texts and a null last argument.
		return CommandHelper.getCommandInvoker().invoke(new DisplayWarrantyDealerCodeDialog(title, description, introduction, null));
	}

	@Override
	public boolean handleDownloadTimeout() {

		// An anonymous Runnable cannot return a value, so the answer travels back through the
		// retryDownload field, read once this call returns.
		DisplayUtils.syncExec(new Runnable() {

			@Override
			public void run() {
				// Reset first so an earlier timeout's answer never carries over, including when
				// the mode is not ONLINE and no popup appears.
				retryDownload = false;
				int wifiSignalBars = 0;
				ConnectivityMode connectivityMode = CommandHelper.getCommandInvoker()
						.invoke(new GetConnectivityMode());
				if (ConnectivityMode.ONLINE.equals(connectivityMode)) {
					wifiSignalBars = CommandHelper.getCommandInvoker().invoke(new GetWiFiSignalBars());
					// The weak-signal popup appears only when online, not wired, and with 0 or 1
					// bars. Otherwise nothing is shown and the field stays false.
					if (!HostUtils.isWiredConnection(wifiSignalBars)
							&& (wifiSignalBars == 0 || wifiSignalBars == 1)) {

						SimplePopup disconnectedOnLowBarsPopup = new SimplePopup(WEAK_SIGNAL_HEADER,
								new String[] { WEAK_SIGNAL_MESSAGE2 }, "fdt.cancel", "fdt.retry");

						disconnectedOnLowBarsPopup.doModal();
						// Only an SWT.YES selection sets retry; any other selection leaves the
						// field false.
						retryDownload = SWT.YES == disconnectedOnLowBarsPopup.getUserSelection();
					}
				}
			}
		});
		return retryDownload;
	}

	@Override
	public String getElectiveUpgradePassword(boolean displayError) {
		// displayError goes straight to the popup; the password is read only after doModal
		// returns.
		ElectiveUpgradePopup epo = new ElectiveUpgradePopup(displayError);
		epo.doModal();
		return epo.getPassword();
	}
}
