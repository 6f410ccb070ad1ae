/*
 * Tracks one license in memory and talks to the license server about it. Each server call builds a
 * new LicenseServerClient from a configuration fetched through the command invoker, using the
 * proxy most recently set by notify. Activation stores the activation id once the server accepts
 * it. Returning the license clears it once the server accepts the return. deleteLicense clears it
 * without contacting the server. Methods that change the license are synchronized, while reads go
 * through volatile fields without locking.
 */
package com.melbevan.fdt.services.license.dflt.manager;

import com.melbevan.fdt.services.license.config.command.GetLicenseManagerConfiguration;
import com.melbevan.fdt.services.licensemanager.LicenseDetails;
import com.melbevan.fdt.services.licensemanager.LicenseManagerConfiguration;
import com.melbevan.fdt.services.licensemanager.LicenseManagerService;
import com.melbevan.fdt.services.licensemanager.LicenseReturnReason;
import com.melbevan.fdt.services.licensemanager.exceptions.LicenseManagerException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.config.ProxySettings;
import com.melbevan.otx.services.notifier.command.PushNotificationListener;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Collections;

import licenseserver.LicenseServerClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * License manager talking to the license server named by the license manager configuration,
 * through the proxy last pushed in a PROXY notification. The license held is kept in memory; there
 * is none until the server grants one.
 */
public class DefaultLicenseManagerService implements LicenseManagerService, PushNotificationListener<ProxySettings> {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultLicenseManagerService.class);

    private final CommandInvoker invoker;

    /**
     * Volatile, so a proxy set by notify on one thread is seen by the next client() call on
     * another. It stays a direct connection until a CUSTOM proxy is pushed.
     */
    private volatile Proxy proxy = Proxy.NO_PROXY;

    /**
     * Null means no license is held. In that state getLicenseDetails throws and isVmCapableLicense
     * returns false.
     */
    private volatile LicenseDetails license;

    public DefaultLicenseManagerService(CommandInvoker invoker) {
        this.invoker = invoker;
    }

    @Override
    public synchronized void activateLicense(String activationId) throws LicenseManagerException {
        // A blank id, such as spaces only, is rejected before any server call, and the held
        // license is left as it was.
        if (activationId == null || activationId.trim().isEmpty()) {
            throw new LicenseManagerException("No activation id given");
        }
        try {
            client().activate(activationId);
        } catch (IOException e) {
            throw new LicenseManagerException("Activation failed: " + e.getMessage(), e);
        }
        // Set only after the server call returns without an IOException, so a failed activation
        // keeps the previous license. The new details have a null base feature and an empty
        // feature list.
        license = new LicenseDetails(activationId, null, Collections.emptyList());
        LOG.info("License {} activated", activationId);
    }

    @Override
    public LicenseDetails getLicenseDetails() throws LicenseManagerException {
        LicenseDetails held = license;
        if (held == null) {
            throw new LicenseManagerException("No license is held on this machine");
        }
        return held;
    }

    @Override
    public synchronized void returnLicenseToServer(LicenseReturnReason reason) throws LicenseManagerException {
        // Throws when nothing is held, so no server call is made in that case.
        LicenseDetails held = getLicenseDetails();
        try {
            client().returnLicense(held.getActivationId());
        } catch (IOException e) {
            throw new LicenseManagerException("Return failed: " + e.getMessage(), e);
        }
        // Cleared only after the server accepted the return. On an IOException the license stays
        // held.
        license = null;
        LOG.info("License {} returned ({})", held.getActivationId(), reason);
    }

    @Override
    public synchronized void recoverLicense() throws LicenseManagerException {
        try {
            // Recovery only contacts the server. The license field is not updated here.
            client().recover();
        } catch (IOException e) {
            throw new LicenseManagerException("Recovery failed: " + e.getMessage(), e);
        }
    }

    /**
     * A license can be recovered only when none is held and the server answers.
     */
    @Override
    public boolean isLicenseRecoveryAvailable() {
        try {
            // When a license is held, the && skips the server call entirely. A
            // LicenseManagerException from client(), such as a missing configuration, yields false
            // instead of propagating.
            return license == null && client().ping();
        } catch (LicenseManagerException e) {
            LOG.warn("Cannot reach the license server", e);
            return false;
        }
    }

    @Override
    public boolean isVmCapableLicense() {
        return license != null;
    }

    @Override
    public boolean pingLicenseServer() {
        try {
            return client().ping();
        } catch (LicenseManagerException e) {
            LOG.warn("Cannot reach the license server", e);
            return false;
        }
    }

    @Override
    public synchronized void deleteLicense() {
        license = null;
    }

    /**
     * Takes the proxy the license server is reached through.
     */
    @Override
    public void notify(ProxySettings settings) {
        if (settings != null && settings.getProxyType() == ProxySettings.ProxyType.CUSTOM) {
            // createUnresolved leaves the host name unresolved at this point. A null settings
            // object or any type other than CUSTOM resets to a direct connection.
            proxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(settings.getProxyHost(), settings.getProxyPort()));
        } else {
            proxy = Proxy.NO_PROXY;
        }
    }

    private LicenseServerClient client() throws LicenseManagerException {
        LicenseManagerConfiguration configuration;
        try {
            // The configuration is fetched again on every call, so a changed configuration applies
            // from the next server call on. Any exception here, including a ClassCastException
            // from a result of another type, becomes a LicenseManagerException.
            configuration = (LicenseManagerConfiguration) invoker.invoke(new GetLicenseManagerConfiguration());
        } catch (Exception e) {
            throw new LicenseManagerException("License manager configuration not available", e);
        }
        return new LicenseServerClient(configuration.getLicenseServerUrl(), proxy);
    }
}
