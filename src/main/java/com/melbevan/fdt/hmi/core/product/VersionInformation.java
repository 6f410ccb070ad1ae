package com.melbevan.fdt.hmi.core.product;

import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.manager.ServiceManagerFactory;
import com.melbevan.otx.services.manager.exception.ServiceManagerNotFoundException;
import com.melbevan.otx.services.manager.exception.ServiceNotAvailableException;
import com.melbevan.otx.services.system.command.RequestVersionNumber;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VersionInformation {
    private static final transient Logger LOG = LoggerFactory.getLogger(VersionInformation.class);

    private static final String PRODUCT_NAME_SHORT = "FDRS";
    private static final String PRODUCT_NAME_LONG = "Acme Diagnosis and Repair System";
    /**
     * Returned by getVersionString when the invoker cannot be obtained or the command invocation
     * throws.
     */
    private static final String DEFAULT_VERSION_STRING = "0.00";
    private static final String COPYRIGHT_STRING = "© 2017-2025 ACME AUTOMOTIVE";

    /**
     * Null until a lookup succeeds; a failed lookup leaves it null, so the next call tries again.
     */
    private transient CommandInvoker commandInvoker;

    /**
     * Returns the short product name.
     *
     * @return the name
     */
    public String getShortProductName() {
        return PRODUCT_NAME_SHORT;
    }

    /**
     * Returns the long product name.
     *
     * @return the name
     */
    public String getLongProductName() {
        return PRODUCT_NAME_LONG;
    }

    /**
     * Returns the current product version string.
     *
     * @return the version
     */
    public String getVersionString() {
        String versionString = DEFAULT_VERSION_STRING;
        RequestVersionNumber cmd = new RequestVersionNumber();
        try {
            // The lookup runs inside the try, so service-manager failures are caught here too and
            // the default is kept.
            versionString = getCommandInvoker().invoke(cmd);
        } catch (CommandInvokerException e) {
            LOG.error("Could not retrieve version number", e);
        } catch (ServiceNotAvailableException | ServiceManagerNotFoundException e) {
            LOG.error("Could not obtain Command Invoker service instance", e);
        }
        return versionString;
    }

    /**
     * Returns the copyright information.
     *
     * @return copyright info
     */
    public String getCopyright() {
        return COPYRIGHT_STRING;
    }

    /**
     * Queries the service manager only while no invoker is cached; once one lookup succeeds, the
     * same instance is reused.
     */
    private CommandInvoker getCommandInvoker() throws ServiceNotAvailableException, ServiceManagerNotFoundException {
        if (commandInvoker == null) {
            commandInvoker = ServiceManagerFactory.getInstance().getServiceManager().getService(CommandInvoker.class);
        }
        return commandInvoker;
    }

}
