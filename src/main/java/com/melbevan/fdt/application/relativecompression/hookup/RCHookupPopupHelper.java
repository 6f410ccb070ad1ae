/*
 * Looks up a screen reference for a key, turns it into a screen name plus an uppercase parameter
 * string, then shows either a general hookup screen or a key-state popup and waits for it to
 * finish. An anonymous listener records the user's choice in two flags shared by every call. The
 * show methods return the continue flag, and `isHookupExit` reports the exit flag afterwards. When
 * the lookup yields no usable screen name, both show methods log an error and return true, so the
 * caller carries on as if the user continued.
 */
package com.melbevan.fdt.application.relativecompression.hookup;

import com.melbevan.fdt.application.core.hookup.GeneralHookup;
import com.melbevan.fdt.application.core.hookup.Hookup;
import com.melbevan.fdt.application.core.hookup.HookupEvent;
import com.melbevan.fdt.application.core.hookup.HookupListener;
import com.melbevan.fdt.application.core.hookup.KeyStateManagerPopupHookup;
import com.melbevan.fdt.application.relativecompression.RelativeCompressionImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RCHookupPopupHelper {
	private static final Logger LOG = LoggerFactory.getLogger(RCHookupPopupHelper.class);
	private final RelativeCompressionImpl rcImpl;
	private boolean hookupContinue = false;
	private boolean hookupExit = false;

	public RCHookupPopupHelper(RelativeCompressionImpl relativeCompressionImpl) {
		this.rcImpl = relativeCompressionImpl;
	}

	/**
	 * A list of size 1 means only the parameter string was found, with no valid screen name, so it
	 * falls into the error branch.
	 */
	public boolean showGeneralHookupScreen(String hookupMmlRef) {
		List<String> screen = getScreenNameAndParameters(hookupMmlRef);

		if (screen.size() > 1) {
			return showHookupOrPopupScreen("RelativeCompressionInstructions", screen, false);
		} else {
			LOG.error("Hookup parameter for : {} not found in MML.", hookupMmlRef);
			return true;
		}
	}

	/*
	 * Shows the popup screen configured in MML and returns whether the user continued.
	 */
	public boolean showPopupHookupScreen(String hookupMmlRef) {
		List<String> screenNameAndParameter = getScreenNameAndParameters(hookupMmlRef);

		if (screenNameAndParameter.size() > 1) {
			return showHookupOrPopupScreen("RelativeCompressionPopup", screenNameAndParameter, true);
		} else {
			LOG.error("Missing or incomplete parameter value for popup : {} in MML.", hookupMmlRef);
			return true;
		}
	}

	/**
	 * Builds at most two entries: the screen name, then every later `~`-separated part,
	 * uppercased, each followed by `~`. For example, "Screen1 ~ a ~ b" gives ["Screen1", "A~B~"].
	 * An empty or "NULL"-containing name is dropped, leaving only the parameter entry. An empty
	 * MML value gives an empty list.
	 */
	public List<String> getScreenNameAndParameters(String hookupMmlRef) {
		List<String> screenNameAndParameter = new ArrayList<String>();

		// Gets the screen name and parameters from MML.
		String parameterValue = rcImpl.getKeyStateScreenName(hookupMmlRef);

		// Returns empty list if MML parameter is empty
		if (!parameterValue.isEmpty()) {
			// split the screen name or popup name with ~
			List<String> screenList = Arrays.asList(parameterValue.split("\\s*~\\s*"));
			String screen = screenList.get(0);
			if (!screen.isEmpty() && (!screen.contains("NULL"))) {
				screenNameAndParameter.add(screen);
			}

			StringBuilder screenParams = new StringBuilder();
			for (int i = 1; i < screenList.size(); i++) {
				screenParams.append((screenList.get(i)).toUpperCase(Locale.US)).append("~");
			}

			screenNameAndParameter.add(screenParams.toString());
		}
		return screenNameAndParameter;
	}

	private boolean showHookupOrPopupScreen(final String applicationTag, final List<String> screenNameAndParameter, final boolean isPopup) {
		// Both flags are cleared first so a result from an earlier screen cannot leak into this
		// one.
		hookupContinue = false;
		hookupExit = false;
		Hookup hookup = null;

		if (isPopup) {
			hookup = new KeyStateManagerPopupHookup(rcImpl.getComplexToolApplication(), applicationTag, screenNameAndParameter.get(0), new StringBuilder(screenNameAndParameter.get(1)));
		} else {
			hookup = new GeneralHookup(rcImpl.getComplexToolApplication(), applicationTag, screenNameAndParameter.get(0), true);
		}

		// Cancel clears continue and sets exit; abort sets exit but leaves continue as it was.
		hookup.addHookupListener(new HookupListener() {

			public void onHookupContinue(HookupEvent event) {
				hookupContinue = true;
			}

			public void onHookupCancel(HookupEvent event) {
				hookupContinue = false;
				hookupExit = true;
			}

			public void onHookupApplicationAbort(HookupEvent event) {
				hookupExit = true;
			}

		});

		hookup.showScreen();
		// Blocks on the hookup thread, so the flags are read only after the listener has had its
		// chance to set them.
		hookup.waitForThread();

		return hookupContinue;
	}

	/**
	 * This method gets the hookUpExit value, set when the hookup was cancelled or aborted
	 * 
	 * @return hookupExit
	 */
	public boolean isHookupExit() {
		// Reflects only the most recent show call, since each call resets it.
		return hookupExit;
	}
}
