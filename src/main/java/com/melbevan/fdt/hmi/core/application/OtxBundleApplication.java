/*
 * Wraps an OTX Application model object as an HMI application, so that it can be titled and ended
 * through the HMI application interface. The constructor stores the model and attaches a
 * configuration whose application id is fixed to OTX_APP. The title is read from the wrapped
 * model. Ending the application sends an abort command for that model through the shared command
 * invoker. Creating a view and starting are not supported.
 */
package com.melbevan.fdt.hmi.core.application;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.AbortFailedException;
import com.melbevan.otx.services.application.command.AbortApplication;
import com.melbevan.otx.services.application.model.Application;

import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OtxBundleApplication.
 */
public class OtxBundleApplication extends HmiApplication {
    /** LOG. */
    private static final Logger LOG = LoggerFactory.getLogger(OtxBundleApplication.class);

    /** Module is always OTX_APP. */
    public static final String APPLICATION_ID = "OTX_APP";

    /**
     * Constructor.
     * 
     * @param otxModule
     *            otxModule
     */
    public OtxBundleApplication(Application otxModule) {
        super();
        // Stored first because getTitle and onEnd both read the model back through
        // getBundleApplication.
        this.setBundleApplication(otxModule);
        HmiApplicationConfiguration config = new HmiApplicationConfiguration();
        // Every instance gets the same id, so the id alone does not tell two wrapped applications
        // apart.
        config.setApplicationId(APPLICATION_ID);
        this.setConfiguration(config);
    }

    @Override
    public String getTitle() {
        String title = null;
        // With no model set, the title is null rather than an exception.
        if (this.getBundleApplication() != null) {
            title = this.getBundleApplication().getTitle();
        }
        return title;
    }

    @Override
    public HmiApplicationView createView(Composite parentComposite) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean onStart() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean onEnd() {
        try {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            // Without an invoker, no abort is sent and the end is reported as failed.
            if (cmdInvoker == null) {
                return false;
            }
            cmdInvoker.invoke(new AbortApplication(getBundleApplication()));
            return true;
        } catch (AbortFailedException e) {
            // Objects.toString gives "null" when no model is set, so the message still builds.
            LOG.error("Unable to abort otx application - " + Objects.toString(getBundleApplication()), e);
            return false;
        }
    }

}
