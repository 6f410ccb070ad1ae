/*
 * Starts the OTX bundle and returns a Boolean that tells whether a launch was requested. A bundle
 * application known to the web application is launched with a new FdtApplicationLauncher. Without
 * one, a defined custom launcher path launches with a null application. With neither, an error is
 * logged and false is returned.
 */
package com.melbevan.fdt.hmi.otxImpl;

import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationLauncher;
import com.melbevan.fdt.hmi.otx.OtxHmiWebApplication;
import com.melbevan.otx.services.application.model.Application;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LaunchBundleFunctionImpl
{
    private static final transient Logger LOG = LoggerFactory.getLogger(LaunchBundleFunctionImpl.class);
    private OtxHmiWebApplication otxHmiWebApplication;

    public LaunchBundleFunctionImpl(OtxHmiWebApplication otxHmiWebApplication)
    {
        this.otxHmiWebApplication = otxHmiWebApplication;
    }

    public Object function(Object[] arguments)
    {
        // True only means launchOtxBundle was called; its outcome isn't inspected.
        boolean success;

        Application bundleApplication = otxHmiWebApplication.getBundleApplication();

        if (bundleApplication != null)
        {
            LOG.info("Launching bundle \"{}\"", bundleApplication.getTitle());
            FdtApplicationLauncher launcher = new FdtApplicationLauncher();
            launcher.launchOtxBundle(bundleApplication);
            success = true;
        } else if (FdtApplicationLauncher.isCustomOtxLauncherDefined())
        {
            LOG.info("Launching bundle with custom launcher");
            FdtApplicationLauncher launcher = new FdtApplicationLauncher();
            // Passes null, because this branch runs only when there is no bundle application.
            launcher.launchOtxBundle(null);
            success = true;
        } else
        {
            LOG.error("OTX bundle application ID has not been specified!");
            success = false;
        }
        return success;
    }
}
