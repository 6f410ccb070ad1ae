package com.melbevan.fdt.application.misfiremonitor.hookup;

import com.melbevan.fdt.application.core.hookup.GeneralHookup;
import com.melbevan.fdt.application.core.hookup.Hookup;
import com.melbevan.fdt.application.core.hookup.HookupEvent;
import com.melbevan.fdt.application.core.hookup.HookupListener;
import com.melbevan.fdt.application.core.hookup.KeyStateManagerPopupHookup;
import com.melbevan.fdt.application.misfiremonitor.MisfireMonitorImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the hookup and popup screens configured in MML.
 *
 */
public class MMHookupPopupHelper {

    private static final Logger LOG = LoggerFactory.getLogger(MMHookupPopupHelper.class);
    private static final String MISFIRE_MONITOR_INSTRUCTIONS = "MisfireMonitorIntroduction";
    private static final String MISFIRE_MONITOR_POPUP = "MisfireMonitorPopup";
    private boolean hookupContinue = false;
    private boolean hookupExit = false;
    private final MisfireMonitorImpl mmImpl;

    /**
     * @param misfireMonitorImpl instance of MisfireMonitorImpl
     *
     */
    public MMHookupPopupHelper(MisfireMonitorImpl misfireMonitorImpl) {
        this.mmImpl = misfireMonitorImpl;
    }

    /**
     * Invoked to display the general hookup screen presenting the
     * instructions to the user.
     *
     * @param hookupMmlRef used to fetch the properties in MML.
     *
     * @return true to continue depending upon the response from the screen presented
     * or if hookup not found, false otherwise.
     *
     */
    public boolean showGeneralHookupScreen(String hookupMmlRef) {

        // A missing hookup entry counts as a continue, so the flow goes on without a screen.
        boolean hookupResponse = true;
        List<String> screen = getScreenNameAndParameters(hookupMmlRef);

        if (screen.size() > 1) {
            hookupResponse = this.showHookupOrPopupScreen(MISFIRE_MONITOR_INSTRUCTIONS, screen, false);
        } else {
            LOG.error("Hookup parameter for : {} not found in MML.", hookupMmlRef);
        }

        return hookupResponse;
    }

    /**
     * Used to present error popups.
     *
     * @param hookupMmlRef used to fetch the properties in MML.
     *
     * @return true to continue depending upon the response from the screen presented
     * or if popup parameters not found, false otherwise.
     *
     */
    public boolean showPopupHookupScreen(String hookupMmlRef) {

        List<String> screenNameAndParameter = getScreenNameAndParameters(hookupMmlRef);

        // A popup needs both a screen name and a parameter entry. A name that is empty or contains
        // "NULL" leaves only one entry, so no popup is shown.
        if (screenNameAndParameter.size() > 1) {
            return this.showHookupOrPopupScreen(MISFIRE_MONITOR_POPUP, screenNameAndParameter, true);
        } else {
            LOG.error("Missing or incomplete parameter value for popup : {} in MML.", hookupMmlRef);
        }

        // A missing popup also counts as a continue.
        return true;
    }

    /**
     * Will fetch the properties and the parameter value for the hookup/popups
     * requested.
     *
     * @param hookupMmlRef used to fetch the properties in MML.
     *
     * @return List object containing the screen name and the parameters, each followed by tilde(~).
     *
     */
    public List<String> getScreenNameAndParameters(String hookupMmlRef) {

        // Example: "ScreenA ~ key1 ~ key2" gives ["ScreenA", "KEY1~KEY2~"]. "NULL~x" gives ["X~"].
        // An empty value gives an empty list.
        ArrayList<String> screenNameAndParameter = new ArrayList<>();
        String parameterValue = this.mmImpl.getKeyStateScreenName(hookupMmlRef);

        if (!parameterValue.isEmpty()) {
            // The split pattern also trims whitespace around each tilde.
            List<String> screenList = Arrays.asList(parameterValue.split("\\s*~\\s*"));
            String screen = screenList.get(0);

            if (!screen.isEmpty() && !screen.contains("NULL")) {
                screenNameAndParameter.add(screen);
            }

            StringBuilder screenParams = new StringBuilder();
            for (int i = 1; i < screenList.size(); i++) {
                // Locale.US keeps upper-casing the same whatever the default locale is.
                screenParams.append(screenList.get(i).toUpperCase(Locale.US)).append("~");
            }
            // The parameter string is added even when there are no parameters, as an empty string.
            screenNameAndParameter.add(screenParams.toString());
        }

        return screenNameAndParameter;
    }

    /**
     * Displays the hookup or popup screen passed in and waits for the response.
     *
     * @param applicationTag      application tag passed to the screen.
     * @param screenNameAndParams screen name and parameters for the hookup.
     * @param isPopup             flag indicating popup or instruction hookup.
     *
     * @return true if the user chose to continue, false otherwise.
     *
     */

    private boolean showHookupOrPopupScreen(String applicationTag, List<String> screenNameAndParams, boolean isPopup) {

        // The flags are reset on each call because one helper instance shows many screens in turn.
        this.hookupContinue = false;
        this.hookupExit = false;
        Hookup hookup = null;
        if (isPopup) {
            hookup = new KeyStateManagerPopupHookup(mmImpl.getComplexToolApplication(), applicationTag, screenNameAndParams.get(0), new StringBuilder(screenNameAndParams.get(1)));
        } else {
            hookup = new GeneralHookup(mmImpl.getComplexToolApplication(), applicationTag, screenNameAndParams.get(0), true);
        }

        // Cancel sets exit and clears continue. Abort only sets exit.
        hookup.addHookupListener(new HookupListener() {

            @Override
            public void onHookupContinue(HookupEvent event) {
                hookupContinue = true;
            }

            @Override
            public void onHookupCancel(HookupEvent event) {
                hookupContinue = false;
                hookupExit = true;
            }

            @Override
            public void onHookupApplicationAbort(HookupEvent event) {
                hookupExit = true;
            }
        });

        boolean isTest = false;
        if (!isTest) {
            hookup.showScreen();
        }
        // This blocks until the screen completes, so the flag is read only after the listener has
        // run.
        hookup.waitForThread();
        return this.hookupContinue;
    }

    /**
     * Used for determining if hookup is exiting.
     *
     * @return true if hookup exit requested, false otherwise.
     */
    public boolean isHookupExit() {
        // This reflects only the most recent screen shown.
        return hookupExit;
    }

}
