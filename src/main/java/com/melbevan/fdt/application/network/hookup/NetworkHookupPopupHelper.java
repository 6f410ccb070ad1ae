/*
 * Shows a hookup instruction screen described by an MML reference string and reports whether the
 * user chose to continue. showGeneralHookupScreen parses the string into a screen name and a
 * parameter string through getScreenNameAndParameters. showHookupOrPopupScreen then opens a
 * GeneralHookup, listens for continue, cancel or abort, and blocks until the hookup finishes. The
 * listener records the outcome in two flags that are reset on each showing, and isHookupExit reads
 * the exit flag after the call returns.
 */
package com.melbevan.fdt.application.network.hookup;

import com.melbevan.fdt.application.core.hookup.GeneralHookup;
import com.melbevan.fdt.application.core.hookup.Hookup;
import com.melbevan.fdt.application.core.hookup.HookupEvent;
import com.melbevan.fdt.application.core.hookup.HookupListener;
import com.melbevan.fdt.application.network.NetworkImpl;
import com.melbevan.fdt.hmi.core.application.ToolActionEventLogger;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolActionType;
import com.melbevan.otx.services.system.ConnectivityMode;
import com.melbevan.otx.services.system.command.GetConnectivityMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkHookupPopupHelper {
	private static final transient Logger LOG = LoggerFactory.getLogger(NetworkHookupPopupHelper.class);
	private NetworkImpl networkImpl;
	private boolean hookupContinue = false;
	private boolean hookupExit = false;
	private static final String NETWORK_INSTRUCTIONS = "NetworkInstructions";
	private boolean isTest = false;

	public NetworkHookupPopupHelper(NetworkImpl networkImpl) {
		this.networkImpl = networkImpl;
	}

	public boolean showGeneralHookupScreen(String hookupMmlRef) {
		List<String> screen = getScreenNameAndParameters(hookupMmlRef);
		// The list is empty only when the reference is empty; that case is logged and returns
		// true, so the caller proceeds as if the user had continued.
		if (!screen.isEmpty()) {
			String applicationTag = NETWORK_INSTRUCTIONS;
			return showHookupOrPopupScreen(applicationTag, screen, false);
		} else {
			LOG.error("Hookup parameter for : {} not found in MML.", hookupMmlRef);
			return true;
		}
	}

	public List<String> getScreenNameAndParameters(String hookupMmlRef) {
		ArrayList<String> screenNameAndParameter = new ArrayList<>();
		String parameterValue = hookupMmlRef;
		
		LOG.info("Popup name from MML: " + parameterValue);
		if (!parameterValue.isEmpty()) {
			// Splits on "~" with any surrounding whitespace, e.g. "ScreenA ~ p1 ~ p2" gives the
			// name "ScreenA" and the parameter string "P1~P2~".
			List<String> screenList = Arrays.asList(parameterValue.split("\\s*~\\s*"));
			String screen = screenList.get(0);
			// An empty name or one containing "NULL" is not added, which leaves the parameter
			// string alone at index 0.
			if (!screen.isEmpty() && !screen.contains("NULL")) {
				screenNameAndParameter.add(screen);
			}
			StringBuilder screenParams = new StringBuilder();
			for (int i = 1; i < screenList.size(); i++) {
				screenParams.append(screenList.get(i).toUpperCase(Locale.US)).append("~");
			}
			// The parameter string is always added, as an empty string when there are no
			// parameters.
			screenNameAndParameter.add(screenParams.toString());
		}
		
		return screenNameAndParameter;
	}

	private boolean showHookupOrPopupScreen(String applicationTag, List<String> screenNameAndParameter,
			boolean isPopup) {
		hookupContinue = false;
		hookupExit = false;
		Hookup hookup = null;
		
		hookup = new GeneralHookup(networkImpl.getComplexToolApplication(), applicationTag, screenNameAndParameter.get(0), true);
		
		hookup.addHookupListener(new HookupListener() {

			public void onHookupContinue(HookupEvent e) {
				hookupContinue = true;
				ConnectivityMode connectivityMode = CommandHelper.getCommandInvoker()
						.invoke(new GetConnectivityMode());
				// A tool action event for the continue choice is generated only in offline
				// connectivity mode.
				if (connectivityMode == ConnectivityMode.OFFLINE) {
					final ToolActionType toolActionType = new ToolActionType();
					toolActionType.setActionType("Selected Test(Network Monitor)");
					toolActionType.setToolName("Network Monitor Offline");
					LOG.info("===================================Selected Test(Network Monitor)============================================");
					ToolActionEventLogger.generateEventForToolAction(toolActionType, networkImpl.getApplication().getProcUid());
				}

			}

			// Cancel clears the continue flag and sets exit; an application abort sets only exit
			// and leaves continue as it was.
			public void onHookupCancel(HookupEvent e) {
				hookupContinue = false;
				hookupExit = true;
			}

			public void onHookupApplicationAbort(HookupEvent e) {
				hookupExit = true;
			}
		});
		if (!isTest) {
			hookup.showScreen();
		}
		LOG.info("!!!!!!!!!!!!!!!!!!!!!!!!Doing RC Popup/Hookup screen!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");		
		// Blocks until the hookup is done, so the flag returned below holds the listener's
		// outcome; with isTest set the screen is skipped but this wait still runs.
		hookup.waitForThread();
		return hookupContinue;
	}

	public boolean isHookupExit() {
		return hookupExit;
	}

}
