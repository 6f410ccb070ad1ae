package com.melbevan.fdt.application.cfr.hookup;

import com.melbevan.fdt.application.cfr.upload.CFRRdUploadImpl;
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
 * Same flow as CFRHookupHelper, but it reads screen values through CFRRdUploadImpl.
 */
public class CFRRdHookupHelper {
    private static final Logger LOG = LoggerFactory.getLogger(CFRRdHookupHelper.class);
    private final CFRRdUploadImpl cfrImpl;
    private boolean hookupContinue = false;
    private boolean hookupExit = false;

    public CFRRdHookupHelper(CFRRdUploadImpl cfrImpl) {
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
            // A missing entry is treated as a continue so that configuration gaps do not stop the
            // upload.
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
        // Both the screen name and the parameters must be present. A first token that is empty or
        // contains "NULL" leaves only one element.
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
            // Spaces around each '~' are trimmed. For example, "Scr ~ x ~ y" becomes "Scr" plus
            // "X~Y~". String.split also drops trailing empty fields.
            List<String> screenList = Arrays.asList(parameterValue.split("\\s*~\\s*"));
            String screen = screenList.get(0);
            if (!screen.isEmpty() && !screen.contains("NULL")) {
                screenNameAndParameter.add(screen);
            }
            StringBuilder screenParams = new StringBuilder();
            for (int i = 1; i < screenList.size(); i++) {
                screenParams.append(screenList.get(i).toUpperCase(Locale.US)).append("~");
            }
            // Always added, even when empty, so any non-empty lookup returns at least one element.
            screenNameAndParameter.add(screenParams.toString());
        }
        return screenNameAndParameter;
    }

    private boolean showHookupOrPopupScreen(String applicationTag, List<String> screenNameAndParameter, boolean isPopup) {
        // Both flags start false for each screen, so the result depends only on callbacks from
        // this hookup.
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
                // Abort marks exit but does not clear hookupContinue.
                hookupExit = true;
            }
        });
        hookup.showScreen();
        hookup.waitForThread();

        return hookupContinue;
    }

    /**
     * Reflects only the last screen shown: true after a cancel or an application abort.
     */
    public boolean isHookupExit() {
        return hookupExit;
    }
}
