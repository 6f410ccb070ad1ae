package com.melbevan.fdt.application.jv.bev.batthealth.template;

import com.melbevan.fdt.application.core.comms.CommsServices;
import com.melbevan.fdt.application.core.hookup.GeneralHookup;
import com.melbevan.fdt.application.core.hookup.Hookup;
import com.melbevan.fdt.application.core.hookup.HookupEvent;
import com.melbevan.fdt.application.core.hookup.HookupListener;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the instruction hookup of the JV battery health tools and blocks until the user continues
 * or exits.
 */
public class HookupPopupScreen {

    private static final Logger LOG = LoggerFactory.getLogger(HookupPopupScreen.class);

    private static final String JV_BATTHEALTH_INSTRUCTIONS = "jvBevBattHealthInstructions";

    private boolean hookupContinue = false;

    private final CommsServices impl;

    public HookupPopupScreen(CommsServices impl) {
        this.impl = impl;
    }

    /**
     * Shows the hookup named by the reference: the hookup screen name, optionally followed by its
     * content after a tilde ~.
     *
     * @param hookupMmlRef the hookup reference
     * @return true if the user continued, false if the user exited; a cancel also ends the tool
     */
    public boolean showGeneralHookupScreen(String hookupMmlRef) {
        List<String> screenList = Arrays.asList(hookupMmlRef.split("\\s*~\\s*"));
        String screenName = screenList.get(0);
        if (screenName.isEmpty()) {
            LOG.error("Hookup parameter for : {} not found.", hookupMmlRef);
            return true;
        }
        hookupContinue = false;
        Hookup hookup = new GeneralHookup(impl.getComplexToolApplication(), JV_BATTHEALTH_INSTRUCTIONS, screenName,
                true);
        hookup.addHookupListener(new HookupListener() {

            public void onHookupContinue(HookupEvent e) {
                hookupContinue = true;
            }

            public void onHookupCancel(HookupEvent e) {
                hookupContinue = false;
                impl.getComplexToolApplication().stopApplication();
            }

            public void onHookupApplicationAbort(HookupEvent e) {
                hookupContinue = false;
            }
        });
        hookup.showScreen();
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Starting JV Batt Health Hookup screen");
        hookup.waitForThread();
        return hookupContinue;
    }
}
