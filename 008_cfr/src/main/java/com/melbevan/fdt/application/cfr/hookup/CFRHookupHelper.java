package com.melbevan.fdt.application.cfr.hookup;

import com.melbevan.fdt.application.cfr.upload.CFRUploadImpl;
import com.melbevan.fdt.application.core.hookup.GeneralHookup;
import com.melbevan.fdt.application.core.hookup.Hookup;
import com.melbevan.fdt.application.core.hookup.HookupEvent;
import com.melbevan.fdt.application.core.hookup.HookupListener;
import com.melbevan.fdt.application.core.hookup.KeyStateManagerPopupHookup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows hookup and popup screens for the CFR upload flow and records how the user left the most
 * recent one.
 */
public class CFRHookupHelper {
    private static final Logger LOG = LoggerFactory.getLogger(CFRHookupHelper.class);
    private final CFRUploadImpl cfrImpl;
    private boolean hookupContinue = false;
    private boolean hookupExit = false;

    public CFRHookupHelper(CFRUploadImpl cfrImpl) {
        this.cfrImpl = cfrImpl;
    }

    /**
     * Displays a general hookup screen for the given screen reference.
     *
     * @param hookupMmlRef The hookup screen name.
     * @return true if the user continued past the hookup screen, false otherwise.
     */
    public boolean showGeneralHookupScreen(String hookupMmlRef) {
        List<String> screen =
                Arrays.asList(hookupMmlRef);

        if (!screen.isEmpty()) {
            return showHookupOrPopupScreen("CFRUploadIntroduction", screen, false);
        } else {
            LOG.error("Hookup parameter for : {} not found in MML.", hookupMmlRef);
            // A missing hookup entry lets the flow go on as if the user continued, rather than
            // blocking it.
            return true;
        }
    }

    /**
     * Displays a popup hookup screen using the screen name and parameters looked up for the given reference.
     *
     * @param hookupMmlRef The popup hookup reference.
     * @return true if the user continued past the popup or the parameters were missing, false otherwise.
     */
    public boolean showPopupHookupScreen(String hookupMmlRef) {
        List<String> screenNameAndParameter = getScreenNameAndParameters(hookupMmlRef);
        // A size of 1 means the screen name was dropped because it was empty or contained "NULL".
        // Only the parameters remain, so no popup is shown.
        if (screenNameAndParameter.size() > 1) {
            return showHookupOrPopupScreen("CfrUploadPopUp", screenNameAndParameter, true);
        } else {
            LOG.error("Missing or incomplete parameter value for popup : {} in MML.", hookupMmlRef);
            return true;
        }
    }

    /**
     * Looks up the key state screen value for the given reference and splits it into screen name and parameters.
     *
     * @param hookupMmlRef The popup hookup reference.
     * @return List containing the screen name (if present) as first element and the upper-cased, '~'-terminated
     *         parameters as last element; empty if no value was found.
     */
    public List<String> getScreenNameAndParameters(String hookupMmlRef) {
        ArrayList<String> screenNameAndParameter = new ArrayList<>();
        String parameterValue = cfrImpl.getKeyStateScreenName(hookupMmlRef);
        if (!parameterValue.isEmpty()) {
            // Splits on '~' and trims the spaces around it. For example, "Scr ~ a ~ b" gives
            // screen "Scr" and parameters "A~B~". A leading '~' yields an empty first token.
            List<String> screenList = Arrays.asList(parameterValue.split("\\s*~\\s*"));
            String screen = screenList.get(0);
            if (!screen.isEmpty() && !screen.contains("NULL")) {
                screenNameAndParameter.add(screen);
            }
            StringBuilder screenParams = new StringBuilder();
            for (int i = 1; i < screenList.size(); i++) {
                screenParams.append(screenList.get(i).toUpperCase(Locale.US)).append("~");
            }
            // The parameter string is always added, even when empty, so a non-empty value gives
            // one or two elements.
            screenNameAndParameter.add(screenParams.toString());
        }
        return screenNameAndParameter;
    }

    private boolean showHookupOrPopupScreen(String applicationTag, List<String> screenNameAndParameter, boolean isPopup) {
        // Reset on every call so that an earlier screen's outcome on this instance cannot leak
        // into this result.
        hookupContinue = false;
        hookupExit = false;
        boolean isTest = false;
        Hookup hookup = null;
        if (isPopup) {
            hookup = new KeyStateManagerPopupHookup(cfrImpl.getComplexToolApplication(), applicationTag, screenNameAndParameter.get(0), new StringBuilder(screenNameAndParameter.get(1)));
        } else {
            hookup = new GeneralHookup(cfrImpl.getComplexToolApplication(), applicationTag, screenNameAndParameter.get(0), true);
        }

        hookup.addHookupListener(new HookupListener() {
            @Override
            public void onHookupContinue(final HookupEvent e) {
                hookupContinue = true;
            }

            @Override
            public void onHookupCancel(final HookupEvent e) {
                hookupContinue = false;
                hookupExit = true;
            }

            @Override
            public void onHookupApplicationAbort(final HookupEvent e) {
                // Abort sets exit but leaves hookupContinue unchanged, so an earlier continue
                // still counts.
                hookupExit = true;
            }
        });
        hookup.showScreen();
        hookup.waitForThread();

        return hookupContinue;
    }

    /**
     * True after a cancel or an application abort on the last shown screen. The log-and-return
     * paths do not reset it.
     */
    public boolean isHookupExit() {
        return hookupExit;
    }
}
