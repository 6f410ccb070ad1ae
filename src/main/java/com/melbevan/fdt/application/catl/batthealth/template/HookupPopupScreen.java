package com.melbevan.fdt.application.catl.batthealth.template;

import com.melbevan.fdt.application.catl.batthealth.CatlBattHealthImpl;
import com.melbevan.fdt.application.core.hookup.GeneralHookup;
import com.melbevan.fdt.application.core.hookup.Hookup;
import com.melbevan.fdt.application.core.hookup.HookupEvent;
import com.melbevan.fdt.application.core.hookup.HookupListener;
import com.melbevan.fdt.application.core.hookup.KeyStateManagerPopupHookup;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows instruction hookups and popups described by MML strings, and blocks until the user
 * continues or exits.
 */
public class HookupPopupScreen {

    private static final transient Logger LOG = LoggerFactory.getLogger(HookupPopupScreen.class);

    private static final String CATL_BATTHEALTH_INSTRUCTIONS = "catlBattHealthInstructions";

    private static final String FDRS_POPUP = "SelfTestPopUp";

    /**
     * These flags are written by the listener and read after waitForThread returns. They are reset
     * at the start of every screen.
     */
    private boolean hookupContinue = false;

    private boolean hookupExit = false;
    private boolean isTest = false;
    private CatlBattHealthImpl impl;

    public HookupPopupScreen(CatlBattHealthImpl impl) {
        this.impl = impl;
   }


    /**
     * Shows the hookup using a first parameter from the service with the value as the name of the hookup screen
     * and the second parameter from the service with the value of strings in this way: first string is the name of
     * the hookup screen followed by the content of the screen with each paragraph delimited by a tilde ~ and each
     * sentence within a paragraph delimited by a comma.
     *
     * @param hookupMmlRef string value of hookup retrieved from MMLs
     * @return true if user selected to continue to next screen or false to exit out
     */
    public boolean showGeneralHookupScreen(String hookupMmlRef) {
        List<String> screen = getScreenNameAndParameters(hookupMmlRef);
        // A missing MML entry is logged and treated as continue, so the flow goes on without the
        // screen. A skipped (blank or NULL) screen name is treated the same way.
        if (screen.size() > 1) {
            String applicationTag = CATL_BATTHEALTH_INSTRUCTIONS; // uses a new app tag as base for instructions dialog
            return showHookupOrPopupScreen(applicationTag, screen, false);
        } else {
            LOG.error("Hookup parameter for : {} not found in MML.", hookupMmlRef);
            return true;
        }
    }

    /**
     * Shows a popup hookup screen using a first parameter from the service as the name of the hookup screen and the
     * second parameter as the content of the popup.
     *
     * @param hookupMmlRef string value of hookup retrieved from MMLs
     * @return true if user selected in popup screen to continue or false to exit out
     */


    public boolean showPopupHookupScreen(String hookupMmlRef) {
        List<String> screenNameAndParameter = getScreenNameAndParameters(hookupMmlRef);
        // A popup needs both a name and content. Fewer than two entries are logged and treated as
        // continue.
        if (screenNameAndParameter.size() > 1) {
            String hookupName = FDRS_POPUP;
            return showHookupOrPopupScreen(hookupName, screenNameAndParameter, true);
        } else {
            LOG.error("Missing or incomplete parameter value for popup : {} in MML.", hookupMmlRef);
            return true;
        }
    }

    /**
     * Gets the hookup screen name and content from the MML parameter that is retrieved from the hookup MML service.
     *
     * @param hookupMmlRef string for name of MML hookup screen
     * @return list of strings, expecting one or two strings. The list will be first string is the name of the hookup
     *     screen followed by one string delimited by a tilde ~ and each sentence delimited by a comma
     */
    public List<String> getScreenNameAndParameters(String hookupMmlRef) {
      // A null reference throws NullPointerException at isEmpty, and an empty one yields an empty
      // list.
      String parameterValue = hookupMmlRef;
        List<String> screenNameAndParameter = new ArrayList<>();

        LOG.info("Popup name from MML: " + parameterValue);

        if (!parameterValue.isEmpty()) {
            // Whitespace around each "~" is dropped, and split discards trailing empty parts.
            List<String> screenList = Arrays.asList(parameterValue.split("\\s*~\\s*")); // "~" is separator
            String screen = screenList.get(0);
            // A blank name, or one containing "NULL", is skipped, so the list then holds only the
            // content string.
            if (!screen.isEmpty() && !screen.contains("NULL")) {
                screenNameAndParameter.add(screen); //Add screen name to list
            }

            StringBuilder screenParams = new StringBuilder(); //Add hookup content to list

            //make the screen parameter all uppercase since CMM returns all upper case in parameter
            for (int i = 1; i < screenList.size(); i++) {
                screenParams.append(screenList.get(i).toUpperCase(Locale.US)).append("~"); // re-adds the "~" separator
            }
            // Content is always added, so any non-empty input yields at least one entry.
            screenNameAndParameter.add(screenParams.toString());
        }
        return screenNameAndParameter;
    }

    /**
     * Calls to retrieve translation from CMM and to show the selected screen
     *
     * @param applicationTag tag to get the application text service for text and html gif for the screen
     * @param screenNameAndParameter string list with first value as the screen name and the second value as
     *     the screen message/parameter
     * @param isPopup true displays hookup as popup otherwise displays hookup as normal screen
     * @return true if user pressed continue button or false if exit button pressed
     */
    private boolean showHookupOrPopupScreen(String applicationTag, List<String> screenNameAndParameter,
                                            boolean isPopup) {

        // The instance is reused, so a stale true from an earlier screen would otherwise read as
        // continue.
        hookupContinue = false; // if the continue button is not pressed and instead the exit button is pressed
        hookupExit = false;

        Hookup hookup = null;
        if (isPopup) {
            // Popups take their content from index 1, while general hookups use only the screen
            // name at index 0.
            hookup = new KeyStateManagerPopupHookup(impl.getComplexToolApplication(), applicationTag,
                    screenNameAndParameter.get(0), new StringBuilder(screenNameAndParameter.get(1)));
        } else {
            hookup = new GeneralHookup(impl.getComplexToolApplication(), applicationTag, screenNameAndParameter.get(0)
                    , true);
        }
        hookup.addHookupListener(new HookupListener() {

            public void onHookupContinue(HookupEvent e) {
                hookupContinue = true;
            }

            public void onHookupCancel(HookupEvent e) {
                hookupContinue = false;
                hookupExit = true;
                impl.getComplexToolApplication().stopApplication();
            }

            // Abort sets only the exit flag and leaves continue as already set.
            public void onHookupApplicationAbort(HookupEvent e) {
                hookupExit = true;
            }
      });

        if (!isTest) { //avoid displaying hookup screen when is test
            hookup.showScreen();
        }

        LOG.info("!!Doing Popup/Hookup screen!!!");
        // post the thread to write to the author/debug log.
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Starting Catl Batt Health Hookup screen!!!");

        // Blocks until the hookup finishes; the flags are read only after this returns.
        hookup.waitForThread();

        // Cancel, or finishing without a continue event, returns false.
        return hookupContinue;
    }

}
