/*
 * Shows the CFR setup's hookup or popup screens named by MML references and reports whether the
 * user chose to continue. Both show methods turn the reference into a screen name plus an
 * upper-cased parameter string through getScreenNameAndParameters. showHookupOrPopupScreen then
 * displays the screen and blocks until it closes. Listener callbacks record the outcome in two
 * flags that describe only the most recent screen shown.
 */
package com.melbevan.fdt.application.cfr.hookup;

import com.melbevan.fdt.application.cfr.CFRRdImpl;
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

public class CFRHookupHelperRd {
    private static final Logger LOG = LoggerFactory.getLogger(CFRHookupHelper.class);
    private final CFRRdImpl cfrImpl;
    private boolean hookupContinue = false;
    /**
     * Set on cancel or application abort and read through isHookupExit.
     */
    private boolean hookupExit = false;


    public CFRHookupHelperRd(final CFRRdImpl cfrImpl) {
        this.cfrImpl = cfrImpl;
    }


    public boolean showGeneralHookupScreen(final String hookupMmlRef) {
        final List<String> screen = getScreenNameAndParameters(hookupMmlRef);
        if (screen.size() > 1) {
            // A size above 1 means a screen name was found, not only the parameter string.
            return showHookupOrPopupScreen("CFRIntroduction", screen, false);
        }

        LOG.error("Hookup parameter for : {} not found in MML.", hookupMmlRef);
        // No screen is shown here; the caller proceeds as if the user had continued.
        return true;
    }

    public boolean showPopupHookupScreen(final String hookupMmlRef) {
        final List<String> screenNameAndParameter = getScreenNameAndParameters(hookupMmlRef);
        if (screenNameAndParameter.size() > 1) {
            return showHookupOrPopupScreen("CfrPopUp", screenNameAndParameter, true);
        }

        LOG.error("Missing or incomplete parameter value for popup : {} in MML.", hookupMmlRef);
        return true;
    }

    public List<String> getScreenNameAndParameters(final String hookupMmlRef) {
        String parameterValue = null;
        final ArrayList<String> screenNameAndParameter = new ArrayList<String>();

        // References containing G1 are used as the parameter value itself; others are looked up as
        // key-state screen names.
        if (!hookupMmlRef.contains("G1")) {
            parameterValue = this.cfrImpl.getKeyStateScreenName(hookupMmlRef);
        } else {
            parameterValue = hookupMmlRef;
        }

        // An empty value yields an empty list.
        if (!parameterValue.isEmpty()) {
            // Splits on tildes and drops the whitespace around them, so "Intro ~ a ~ b" gives the
            // pieces Intro, a and b.
            final List<String> screenList = Arrays.asList(parameterValue.split("\\s*~\\s*"));

            final String screen = screenList.get(0);
            // A blank first piece, or one containing NULL, adds no name, so only the parameter
            // string remains and the list has size 1.
            if (!screen.isEmpty() && !screen.contains("NULL")) {
                screenNameAndParameter.add(screen);
            }
            final StringBuilder screenParams = new StringBuilder();
            // Each later piece is upper-cased and followed by a tilde, so the example above yields
            // [Intro, A~B~].
            for (int i = 1; i < screenList.size(); i++) {
                screenParams.append(screenList.get(i).toUpperCase(Locale.US)).append("~");
            }
            screenNameAndParameter.add(screenParams.toString());
        }


        return screenNameAndParameter;
    }


    private boolean showHookupOrPopupScreen(final String applicationTag, final List<String> screenNameAndParameter,
            final boolean isPopup) {
        // Cleared first so the result reflects only this screen.
        this.hookupContinue = false;
        this.hookupExit = false;
        final boolean isTest = false;
        Hookup hookup = null;
        if (isPopup) {
            // Only the popup receives the parameter string; the general hookup gets the screen
            // name alone.
            hookup = new KeyStateManagerPopupHookup(this.cfrImpl.getComplexToolApplication(), applicationTag,
                    screenNameAndParameter.get(0), new StringBuilder(screenNameAndParameter.get(1)));
        } else {
            hookup = new GeneralHookup(this.cfrImpl.getComplexToolApplication(), applicationTag, screenNameAndParameter.get(0),
                    true);
        }

        hookup.addHookupListener(new HookupListener() {
            public void onHookupContinue(final HookupEvent e) {
                hookupContinue = true;
            }

            public void onHookupCancel(final HookupEvent e) {
                hookupContinue = false;
                hookupExit = true;
            }

            public void onHookupApplicationAbort(final HookupEvent e) {
                hookupExit = true;
            }
        });

        hookup.showScreen();
        // Blocks until the screen's thread ends, so the listener's flags are final when read.
        hookup.waitForThread();
        return hookupContinue;
    }

    /**
     * Updated only when a screen is shown; after a call that returns true without one, this still
     * reports the earlier screen.
     */
    public boolean isHookupExit() {
        return this.hookupExit;
    }
}
