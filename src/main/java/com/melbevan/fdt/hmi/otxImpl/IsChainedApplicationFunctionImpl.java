/*
 * Reports whether the current bundle application is chained to a next OTX procedure. It fetches
 * the application manifest through a command invoker from the service manager and checks the
 * manifest's next OTX id. Service lookup and manifest errors are logged and leave the result
 * false.
 */
package com.melbevan.fdt.hmi.otxImpl;

import com.melbevan.fdt.hmi.otx.OtxHmiWebApplication;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.application.manifest.ApplicationManifestServiceException;
import com.melbevan.otx.services.application.manifest.command.GetApplicationManifest;
import com.melbevan.otx.services.application.manifest.model.ApplicationManifest;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.manager.ServiceManagerFactory;
import com.melbevan.otx.services.manager.exception.ServiceManagerNotFoundException;
import com.melbevan.otx.services.manager.exception.ServiceNotAvailableException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IsChainedApplicationFunctionImpl
{
    private static final transient Logger LOG = LoggerFactory.getLogger(IsChainedApplicationFunctionImpl.class);
    /**
     * Read on each call, so each check uses whichever bundle application is current at that
     * moment.
     */
    private final OtxHmiWebApplication otxHmiWebApplication;

    public IsChainedApplicationFunctionImpl(OtxHmiWebApplication otxHmiWebApplication)
    {
        this.otxHmiWebApplication = otxHmiWebApplication;
    }

    /**
     * Returns true only when the manifest names a non-empty next OTX id. The arguments are
     * ignored.
     */
    public Object function(Object[] arguments)
    {
        boolean isChained = false;

        try
        {
            Application bundleApplication = otxHmiWebApplication.getBundleApplication();

            // Looked up through the service manager on every call. A null invoker leaves the
            // result false.
            CommandInvoker commandInvoker = ServiceManagerFactory.getInstance().getServiceManager()
                    .getService(CommandInvoker.class);
            if (commandInvoker != null)
            {
                ApplicationManifest manifest = commandInvoker.invoke(new GetApplicationManifest(bundleApplication,
                        true));

                final String nextOtxId = manifest.getNextOtxID();
                // A null or empty id yields false, while any other string, even a single space,
                // yields true, because isEmpty does not trim.
                if (nextOtxId != null && !nextOtxId.isEmpty())
                {
                    isChained = true;
                }
            }
        } catch (ServiceNotAvailableException | ServiceManagerNotFoundException e)
        {
            LOG.error("FDT application not found", e);
        } catch (CommandInvokerException e)
        {
            LOG.error("Unable to invoke GetApplicationManifest command", e);
        } catch (ApplicationManifestServiceException e)
        {
            LOG.error("Unable to launch application", e);
        }

        // Autoboxed to Boolean, since the method returns Object.
        return isChained;
    }
}
