package com.melbevan.fdt.application.cfr.hookup;

import com.melbevan.fdt.application.cfr.CFRImpl;
import com.melbevan.fdt.application.cfr.upload.CFRUploadImpl;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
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
 * Shows hookup or popup screens named by MML references and reports whether the user chose to
 * continue. Bound to the CFR upload, it shows the upload's screens and records how the user left
 * the most recent one.
 */
public class CFRHookupHelper {

    private static final Logger LOG = LoggerFactory.getLogger(CFRHookupHelper.class);

    private final CommsServicesReadPCM cfrImpl;

    /** True when bound to the CFR upload, whose general hookup names its screen directly. */
    private final boolean upload;

    private boolean hookupContinue = false;

    private boolean hookupExit = false;


    public CFRHookupHelper(final CFRImpl cfrImpl) {
        this.cfrImpl = cfrImpl;
        this.upload = false;
    }

    public CFRHookupHelper(final CFRUploadImpl cfrImpl) {
        this.cfrImpl = cfrImpl;
        this.upload = true;
    }

    public boolean showGeneralHookupScreen(final String hookupMmlRef) {
        final List<String> screen = upload ? Arrays.asList(hookupMmlRef) : getScreenNameAndParameters(hookupMmlRef);
        if (upload ? !screen.isEmpty() : screen.size() > 1) {
            // Without a screen name (empty value, or an empty or NULL screen piece) true is
            // returned, so the caller proceeds as if the user had continued.
            return showHookupOrPopupScreen(upload ? "CFRUploadIntroduction" : "CFRIntroduction", screen, false);
        } else {
            LOG.error("Hookup parameter for : {} not found in MML.", hookupMmlRef);
            return true;
        }
    }

    public boolean showPopupHookupScreen(final String hookupMmlRef) {
        final List<String> screenNameAndParameter = getScreenNameAndParameters(hookupMmlRef);
        // A popup needs both a screen name and a parameter string. A size above 1 means the screen
        // name survived the NULL check.
        if (screenNameAndParameter.size() > 1) {
            return showHookupOrPopupScreen(upload ? "CfrUploadPopUp" : "CfrPopUp", screenNameAndParameter, true);
        } else {
            LOG.error("Missing or incomplete parameter value for popup : {} in MML.", hookupMmlRef);
            return true;
        }
    }


    public List<String> getScreenNameAndParameters(final String hookupMmlRef) {
        String parameterValue = null;
        final ArrayList<String> screenNameAndParameter = new ArrayList<String>();

        // References containing "G1" are used as the parameter value directly in the setup. Others,
        // and all of the upload's, are looked up as key-state screen names.
        if (upload || !hookupMmlRef.contains("G1")) {
            parameterValue = cfrImpl.getKeyStateScreenName(hookupMmlRef);
        } else {
            parameterValue = hookupMmlRef;
        }

        if (!parameterValue.isEmpty()) {
            // The value is split on "~" with surrounding spaces trimmed. "Scr ~ a ~ b" gives
            // ["Scr", "a", "b"], and the parameters become "A~B~". Trailing empty pieces are
            // dropped by split.
            final List<String> screenList = Arrays.asList(parameterValue.split("\\s*~\\s*"));
            
            final String screen = screenList.get(0);
            // A first piece that is empty or contains "NULL" is left out, so the list then holds
            // only the parameter string.
            if (!screen.isEmpty() && !screen.contains("NULL")) {
                screenNameAndParameter.add(screen);
            } 
            final StringBuilder screenParams = new StringBuilder();
            for (int i = 1; i < screenList.size(); i++) {
                screenParams.append(screenList.get(i).toUpperCase(Locale.US)).append("~");
            }
            // The parameter string is always added, and it is empty when the value has no "~".
            screenNameAndParameter.add(screenParams.toString());
        }

        return screenNameAndParameter;
    }

    private boolean showHookupOrPopupScreen(final String applicationTag, final List<String> screenNameAndParameter,
            final boolean isPopup) {
        // Both flags are reset for each display so that results from an earlier screen do not
        // carry over.
        this.hookupContinue = false;
        this.hookupExit = false;
        boolean isTest = false;
        Hookup hookup = null;
        if (isPopup) {
            hookup = new KeyStateManagerPopupHookup(cfrImpl.getComplexToolApplication(),
                    applicationTag, screenNameAndParameter.get(0), new StringBuilder(screenNameAndParameter.get(1)));
        } else {
            hookup = new GeneralHookup(cfrImpl.getComplexToolApplication(), applicationTag,
                    screenNameAndParameter.get(0), true);
        }

        hookup.addHookupListener(new HookupListener() {
            public void onHookupContinue(final HookupEvent e) {
                hookupContinue = true;
            }

            // Cancel clears continue and sets exit. Abort sets exit only, leaving continue as it
            // was.
            public void onHookupCancel(final HookupEvent e) {
                hookupContinue = false;
                hookupExit = true;
            }

            public void onHookupApplicationAbort(final HookupEvent e) {
                hookupExit = true;
            }
        });

        hookup.showScreen();
        // This blocks until the hookup finishes. The result is false unless a continue event
        // arrived.
        hookup.waitForThread();
        return hookupContinue;
    }

    /**
     * This reflects only the most recently shown screen, because each display resets it.
     */
    public boolean isHookupExit() {
        return hookupExit;
    }
}
