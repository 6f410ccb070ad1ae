/*
 * Splits a tilde-separated reference into a screen name and an upper-cased parameter string. It
 * then opens either a general hookup or a key-state popup hookup through the application and
 * blocks the calling thread until that screen closes. A listener attached to each hookup sets the
 * continue and exit flags. The show methods return the continue flag, and isHookupExit reads the
 * exit flag afterwards. Both flags are reset at the start of every showing, so they describe only
 * the most recent screen.
 */
package com.melbevan.fdt.application.dieselhpft.hookup;

import com.melbevan.fdt.application.core.hookup.GeneralHookup;
import com.melbevan.fdt.application.core.hookup.Hookup;
import com.melbevan.fdt.application.core.hookup.HookupEvent;
import com.melbevan.fdt.application.core.hookup.HookupListener;
import com.melbevan.fdt.application.core.hookup.KeyStateManagerPopupHookup;
import com.melbevan.fdt.application.dieselhpft.DieselHpftImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HPHookupPopupHelper {

    private static final transient Logger LOG = LoggerFactory.getLogger(HPHookupPopupHelper.class);

    private static final String HP_DIESEL_INSTRUCTIONS = "HPFTInstructions";
    private static final String HP_DIESEL_POPUP = "HPFTPopup";

    // application
    private DieselHpftImpl dieselHPImpl;

    /**
     * Written by the listener callbacks and read after waitForThread returns; each showing starts
     * with both flags false.
     */
    private boolean hookupContinue = false;
    private boolean hookupExit = false;
    /**
     * Only ever false here; when true, showScreen is skipped but the wait for the hookup thread
     * still happens.
     */
    private boolean isTest = false;

    public HPHookupPopupHelper(DieselHpftImpl hpDieselImpl) {
        this.dieselHPImpl = hpDieselImpl;
    }

    public boolean showGeneralHookupScreen(String hookupMmlRef) {

        // MML parsing of the parameter
        List<String> screen = getScreenNameAndParameters(hookupMmlRef);

        // A size above one means a usable screen name was found. "Scr1 ~ a" gives ["Scr1", "A~"],
        // while "NULL~a" gives only ["A~"] and falls through to the error.
        if (screen.size() > 1) {
            String applicationTag = HP_DIESEL_INSTRUCTIONS;
            return showHookupOrPopupScreen(HP_DIESEL_INSTRUCTIONS, screen, false);
        }

        LOG.error("Hookup parameter for : {} not found in MML.", hookupMmlRef);
        // A missing or unusable reference is reported to the caller as "continue", so the flow
        // goes on without a screen.
        return true;
    }

    public boolean showPopupHookupScreen(String hookupMmlRef) {

            // MML parsing of the parameter
        List<String> screenNameAndParameter = getScreenNameAndParameters(hookupMmlRef);

        if (screenNameAndParameter.size() > 1) {
            String hookupName = HP_DIESEL_POPUP;
            return showHookupOrPopupScreen(HP_DIESEL_POPUP, screenNameAndParameter, true);
        }

        LOG.error("Missing or incomplete parameter value for popup : {} in MML.", hookupMmlRef);
        return true;
    }

    /**
     * Returns an empty list for an empty reference, [name, params] when slot zero is a usable
     * name, and [params] alone otherwise. The reference must not be null, since isEmpty is called
     * on it directly.
     */
    public List<String> getScreenNameAndParameters(String hookupMmlRef) {

        ArrayList<String> screenNameAndParameter = new ArrayList<>();

        // Check if the MML parameter value is available
        String parameterValue = hookupMmlRef;
        if (!parameterValue.isEmpty()) {
            // The regex also strips whitespace around each tilde. String.split drops trailing
            // empty pieces, so "A~B~" yields two slots, not three.
            List<String> screenList = Arrays.asList(parameterValue.split("\\s*~\\s*"));

            // Screen name is slot zero from MML parsing
            String screen = screenList.get(0);
            // Check for available screen name
            if (!screen.isEmpty() && !screen.contains("NULL")) {
                // Assign the screen name from MML parameter
                screenNameAndParameter.add(screen);
            }

            // Append the slots 1 to n in one String as a parameter to the hookup screen
            StringBuilder screenParams = new StringBuilder();
            // Every slot after the name is upper-cased and given a trailing tilde. For example,
            // slots ["Scr", "x", "y"] build "X~Y~".
            for (int i = 1; i < screenList.size(); i++) {
                screenParams.append(screenList.get(i).toUpperCase(Locale.US)).append("~");
            }

            // Added even when empty: "Scr1" alone gives ["Scr1", ""], which still passes the size
            // check in the callers.
            screenNameAndParameter.add(screenParams.toString());
        }
        return screenNameAndParameter;
    }

    private boolean showHookupOrPopupScreen(String applicationTag, List<String> screenNameAndParameter, boolean isPopup) {
        // Reset the result flags before showing a new screen
        this.hookupContinue = false;
        this.hookupExit = false;

        Hookup hookup = null;
        // Popup hookup or general hookup
        if (isPopup) {

            // Only the popup receives the parameter string; the general hookup is built from the
            // screen name alone.
            hookup = new KeyStateManagerPopupHookup(dieselHPImpl.getComplexToolApplication(), applicationTag,
                            screenNameAndParameter.get(0), new StringBuilder(screenNameAndParameter.get(1)));

        } else {
            hookup = new GeneralHookup(dieselHPImpl.getComplexToolApplication(), applicationTag,
                    screenNameAndParameter.get(0), true);

        } // end of creation of Hookup

        // Add the hookup listener to screen
        hookup.addHookupListener(new HookupListener() {

            @Override
            public void onHookupContinue(HookupEvent e) {
                // Continue leaves the exit flag untouched, so a later cancel in the same showing
                // can still set it.
                hookupContinue = true;

            }

            @Override
            public void onHookupCancel(HookupEvent e) {
                hookupContinue = false;
                hookupExit = true;

            }

            @Override
            public void onHookupApplicationAbort(HookupEvent e) {
                // Abort sets exit but does not clear continue, so an earlier continue still makes
                // the method return true.
                hookupExit = true;

            }
        });

        // Show hookup screen and wait until it is closed

        if (!isTest) {
            hookup.showScreen();
        }
        // Blocks until the hookup thread finishes; the flags read next hold whatever the callbacks
        // last set.
        hookup.waitForThread();
        return hookupContinue;
    }

    public boolean isHookupExit() {
        return hookupExit;
    }

}
