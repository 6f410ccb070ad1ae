package com.melbevan.fdt.application.powerbalance.hookup;

import com.melbevan.fdt.application.core.hookup.GeneralHookup;
import com.melbevan.fdt.application.core.hookup.Hookup;
import com.melbevan.fdt.application.core.hookup.HookupEvent;
import com.melbevan.fdt.application.core.hookup.HookupListener;
import com.melbevan.fdt.application.core.hookup.KeyStateManagerPopupHookup;
import com.melbevan.fdt.application.powerbalance.PowerBalanceImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Power Balance Compression HookupPopupHelper implementation
 */
public class PBHookupPopupHelper {
    /**
     * Results of the most recent screen, set by its listener and cleared at the start of each new
     * screen.
     */
    private static final Logger LOG = LoggerFactory.getLogger(PBHookupPopupHelper.class);
    private static final String POWER_BALANCE_INSTRUCTIONS = "PowerBalanceIntroduction";
    private static final String POWER_BALANCE_POPUP = "PowerBalancePopup";

    private final PowerBalanceImpl pbImpl;

    private boolean hookupContinue = false;
    private boolean hookupExit = false;

    /**
     * Constructor for PBHookupPopupHelper
     *
     * @param pbCompressionImpl Power Balance Compression Implementation
     */
    public PBHookupPopupHelper(PowerBalanceImpl pbCompressionImpl) {
        pbImpl = pbCompressionImpl;
    }

    /**
     * Show general hookup screen.
     *
     * @param hookupMmlRef Hookup Reference
     * @return True Indicate Instructions Accepted
     */
    public boolean showGeneralHookupScreen(String hookupMmlRef) {
        // Access screen name and parameters from MML
        List<String> screen = getScreenNameAndParameters(hookupMmlRef);

        // Display Instructions screen if successfully found
        if (screen.size() > 1) {
            // A size above one means a screen name passed the filter and sits in front of the
            // parameter string.
            return showHookupOrPopupScreen(POWER_BALANCE_INSTRUCTIONS, screen, false);
        }

        LOG.error("Hookup parameter for : {} not found in MML.", hookupMmlRef);
        // A missing entry counts as accepted, so the caller carries on without any screen being
        // shown.
        return true;
    }

    /**
     * Show popup generated from the HMI PopupID.
     *
     * @param hookupMmlRef Hookup Reference
     * @return True Indicated Instructions Accepted
     */
    public boolean showPopupHookupScreen(String hookupMmlRef) {
        // Access screen name and parameters from MML
        List<String> screenNameAndParameter = getScreenNameAndParameters(hookupMmlRef);

        // Show popup screen if successful name and parameters
        if (screenNameAndParameter.size() > 1) {
            // A size above one means a screen name passed the filter and sits in front of the
            // parameter string.
            return showHookupOrPopupScreen(POWER_BALANCE_POPUP, screenNameAndParameter, true);
        }

        LOG.error("Missing or incomplete parameter value for popup : {} in MML.", hookupMmlRef);
        return true;
    }

    /**
     * Return a List of screen name and the parameters of the screen.
     *
     * @param hookupMmlRef Popup reference
     * @return Screen Name and Parameters
     */
    public List<String> getScreenNameAndParameters(final String hookupMmlRef) {
        ArrayList<String> screenNameAndParameter = new ArrayList<>();

        // Get screen name and parameter from MML
        String parameterValue = pbImpl.getKeyStateScreenName(hookupMmlRef);

        if (!parameterValue.isEmpty()) {
            // Create a list of parameters (screen name will be first element)
            List<String> screenList = Arrays.asList(parameterValue.split("\\s*~\\s*"));

            String screen = screenList.get(0);
            // A blank name, or one containing NULL, is left out, which moves the parameter string
            // to index 0.
            if (!screen.isEmpty() && !screen.contains("NULL")) {
                screenNameAndParameter.add(screen);
            }

            StringBuilder screenParams = new StringBuilder();
            for (int i = 1; i < screenList.size(); i++) {
                // Locale.US keeps upper-casing independent of the host locale. Each value is
                // followed by ~, so the example gives "A~B~".
                screenParams.append(screenList.get(i).toUpperCase(Locale.US)).append("~");
            }

            // Added even when empty, so a found value always yields at least one element.
            screenNameAndParameter.add(screenParams.toString());

        }
        return screenNameAndParameter;
    }

    /**
     * Process popup screen with its parameters and display popup if needed.
     *
     * @param applicationTag        Power Balance Application Tag
     * @param screenNameAndParameter Screen name and parameter to be processed
     * @param isPopup               True to show a popup, false for a general hookup screen
     * @return True If user Continue Hookup
     */
    private boolean showHookupOrPopupScreen(String applicationTag, List<String> screenNameAndParameter, boolean isPopup) {
        // Cleared on every call so a previous screen's answer is never reported for this one.
        hookupContinue = false;
        hookupExit = false;

        // Process parameters, package and display screen if needed.
        Hookup hookup = null;
        if (isPopup) {
            hookup = new KeyStateManagerPopupHookup(pbImpl.getComplexToolApplication(), applicationTag, screenNameAndParameter.get(0),
                    new StringBuilder(screenNameAndParameter.get(1)));
        } else {
            hookup = new GeneralHookup(pbImpl.getComplexToolApplication(), applicationTag, screenNameAndParameter.get(0), true);
        }

        // Registered before showScreen so that no response is missed.
        hookup.addHookupListener(new HookupListener() {

            @Override
            public void onHookupContinue(HookupEvent e) {
                hookupContinue = true;
            }

            @Override
            public void onHookupCancel(HookupEvent e) {
                hookupContinue = false;
                hookupExit = true;
            }

            @Override
            public void onHookupApplicationAbort(HookupEvent e) {
                // Abort sets exit but leaves hookupContinue as it already was.
                hookupExit = true;
            }
        });

        hookup.showScreen();

        // Wait for the user to respond to the screen
        hookup.waitForThread();
        // Read only after waitForThread returns, once the user has answered; a cancel always
        // yields false.
        return hookupContinue;
    }

    /**
     * True when the last screen was cancelled or aborted.
     */
    public boolean isHookupExit() {
        return hookupExit;
    }
}
