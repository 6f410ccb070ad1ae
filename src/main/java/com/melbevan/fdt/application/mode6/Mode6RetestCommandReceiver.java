package com.melbevan.fdt.application.mode6;

import com.melbevan.fdt.application.core.comms.CommsServices;
import com.melbevan.fdt.application.mode6.screens.ResultScreen;
import com.melbevan.fdt.hmi.mode6.Mode6ApplicationView;
import com.melbevan.fdt.hmi.mode6.commands.RetestCommandReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements a view command that closes the display either from retest button
 * pressed at the hookup screen or select tree item pressed at the hookup screen
 * while the Results screen is still being displayed.
 */
public class Mode6RetestCommandReceiver implements RetestCommandReceiver {

    private static final transient Logger LOG = LoggerFactory.getLogger(Mode6RetestCommandReceiver.class);

    private final CommsServices commsServices;

    public Mode6RetestCommandReceiver(final CommsServices commsServices) {
        this.commsServices = commsServices;
    }

    @Override
    public void retest() {
        LOG.info("Inside App Command Receiver");
        // Only a Mode6Impl carries the retest flag and result screen. Any other CommsServices, or
        // null, is ignored.
        if ((commsServices != null) && (commsServices instanceof Mode6Impl)) {
            final Mode6Impl m6Impl = (Mode6Impl) commsServices;

            // The flag is set before the display closes. With no result screen there is nothing to
            // close, but the flag stays set.
            m6Impl.setRetest(true);

            final ResultScreen results = m6Impl.getResultScreen();

            if (results != null) {
                Mode6ApplicationView.closeResultDisplay(results.getCurrentScreen());
            }
        }
    }

}
