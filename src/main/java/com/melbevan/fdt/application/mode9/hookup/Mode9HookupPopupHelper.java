/*
 * Turns a tilde-separated MML reference into a screen name and a parameter string, then shows
 * either a general hookup screen or a popup. The show call waits until the screen finishes and
 * reports whether the operator continued. A listener writes two shared flags as the screen reports
 * continue, cancel or abort. A caller can read the exit flag through isHookupExit after a show
 * call returns.
 */
package com.melbevan.fdt.application.mode9.hookup;

import com.melbevan.fdt.application.core.hookup.GeneralHookup;
import com.melbevan.fdt.application.core.hookup.Hookup;
import com.melbevan.fdt.application.core.hookup.HookupEvent;
import com.melbevan.fdt.application.core.hookup.HookupListener;
import com.melbevan.fdt.application.core.hookup.KeyStateManagerPopupHookup;
import com.melbevan.fdt.application.mode9.Mode9Impl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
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

public class Mode9HookupPopupHelper {
    private static final transient Logger LOG = LoggerFactory.getLogger(Mode9HookupPopupHelper.class);
    private static final String MODE9_INSTRUCTIONS = "Mode9Instructions";
    private static final String RELATIVE_COMPRESSION_POPUP = "SelfTestPopUp";
    private final Mode9Impl mode9Impl;
    /**
     * Set by the continue and cancel callbacks, and returned as the result of each show call.
     */
    private boolean hookupContinue;
    /**
     * Set by cancel or abort and cleared at the start of each show call, so read it only after a
     * show call.
     */
    private boolean hookupExit;

    public Mode9HookupPopupHelper(Mode9Impl mode9Impl) {
        hookupContinue = false;
        hookupExit = false;
        this.mode9Impl = mode9Impl;
    }

    /**
     * Get a list of Screen Name and parameters and show the Screen.
     *
     * @return true if operator selects "Continue" otherwise return false
     */
    public boolean showGeneralHookupScreen(String hookupMmlRef) {
        List<String> screenNameAndParameters = getScreenNameAndParameters(hookupMmlRef);
        // A size above one means the screen name was kept. An empty reference yields an empty
        // list, and a dropped name leaves only the parameter entry, so both cases are treated as
        // success without showing a screen.
        if (screenNameAndParameters.size() > 1) {
            return showHookupOrPopupScreen(MODE9_INSTRUCTIONS, screenNameAndParameters, false);
        } else {
            LOG.error("Hookup parameter for : {} not found in MML.", hookupMmlRef);
            AuthorLogUtil.createAuthorLogInfo(mode9Impl.getApplication(), "Showing the Hookup Screen and returning the status");
            // still pass even not showing hookup screen
            return true;
        }
    }

    public boolean showPopupHookupScreen(String hookupMmlRef) {
        List<String> screenNameAndParameter = getScreenNameAndParameters(hookupMmlRef);
        if (screenNameAndParameter.size() > 1) {
            return showHookupOrPopupScreen(RELATIVE_COMPRESSION_POPUP, screenNameAndParameter, true);
        } else {
            LOG.error("Missing or incomplete parameter value for popup : {} in MML.", hookupMmlRef);
            // As with the hookup path, missing popup data counts as a pass so the caller carries
            // on.
            return true;
        }
    }

    /**
     * For example, "ScreenA ~ foo ~ bar" gives ["ScreenA", "FOO~BAR~"]. "ScreenA" alone gives
     * ["ScreenA", ""], which still passes the size check. "NULL~x" gives ["X~"], and the callers
     * reject it.
     */
    public List<String> getScreenNameAndParameters(String hookupMmlRef) {
        List<String> screenNameAndParameter = new ArrayList<>();
        LOG.info("Popup name from MML: " + hookupMmlRef);
        if (!hookupMmlRef.isEmpty()) {
            // The regex also drops whitespace around each tilde, so the name and parameters come
            // out trimmed at the separators.
            List<String> screenList = Arrays.asList(hookupMmlRef.split("\\s*~\\s*"));
            String screen = screenList.get(0);
            // The match is case-sensitive and checks for the substring anywhere, so any name
            // containing "NULL" is dropped.
            if (!screen.isEmpty() && !screen.contains("NULL")) {
                screenNameAndParameter.add(screen);
            }

            StringBuilder screenParams = new StringBuilder();
            for (int i = 1; i < screenList.size(); i++) {
                screenParams.append(screenList.get(i).toUpperCase(Locale.US)).append("~");
            }
            screenNameAndParameter.add(screenParams.toString());
        }

        return screenNameAndParameter;
    }

    private boolean showHookupOrPopupScreen(String applicationTag, List<String> screenNameAndParameter, boolean isPopup) {
        // Resetting the flags keeps a previous screen's outcome from leaking into this call.
        hookupContinue = false;
        hookupExit = false;

        Hookup generalHookup;
        if(isPopup) {
            // Only the popup gets the parameter string; the general hookup below uses just the
            // screen name.
            generalHookup = new KeyStateManagerPopupHookup(mode9Impl.getComplexToolApplication(), applicationTag,
                    screenNameAndParameter.get(0), new StringBuilder(screenNameAndParameter.get(1)));
        } else {
            generalHookup = new GeneralHookup(mode9Impl.getComplexToolApplication(), applicationTag, screenNameAndParameter.get(0), true);
        }

        generalHookup.addHookupListener(new HookupListener() {

            @Override
            public void onHookupContinue(HookupEvent e) {
                // The flag is set before the connectivity query. In offline mode, a tool action
                // event is also logged for the selected test.
                hookupContinue = true;
                final ConnectivityMode connectivityMode = CommandHelper.getCommandInvoker().invoke(new GetConnectivityMode());
                if(connectivityMode == ConnectivityMode.OFFLINE) {
                    final ToolActionType toolActionType = new ToolActionType();
                    toolActionType.setActionType("Selected Test(Mode 9)");
                    toolActionType.setToolName("Mode 9 Offline");
                    LOG.info("===================================Selected Test(Mode 9)============================================");
                    ToolActionEventLogger.generateEventForToolAction(toolActionType, mode9Impl.getApplication().getProcUid());
                }
            }

            @Override
            public void onHookupCancel(HookupEvent e) {
                // Cancel clears continue and marks exit. Abort only marks exit and leaves continue
                // as it was.
                hookupContinue = false;
                hookupExit = true;
            }

            @Override
            public void onHookupApplicationAbort(HookupEvent e) {
                hookupExit = true;
            }
        });

        generalHookup.showScreen();

        LOG.info("!!!!!!!!!!!!!!!!!!!!!!!!Doing RC Popup/Hookup screen!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

        generalHookup.waitForThread();

        // This flag is read after waitForThread returns, so it reflects whichever callbacks ran
        // while the screen was open.
        return hookupContinue;
    }

    public boolean isHookupExit() {
        return hookupExit;
    }

}
