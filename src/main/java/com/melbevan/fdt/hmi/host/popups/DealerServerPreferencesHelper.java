/*
 * Keeps one cached UserPreferences, loaded through the command invoker, and exposes its dealer
 * server section. Every getter except getNetwork reloads first and falls back to fixed defaults
 * when nothing is loaded or the section is missing. Setters write through
 * getDealerServerPreferences, which can create the section, and mark unsavedChanges. That flag
 * stops reloads from discarding the pending edits until a save succeeds.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.resource.network.Network;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.GetUserPreferences;
import com.melbevan.otx.services.user.command.SaveUserPreferences;
import com.melbevan.otx.services.user.config.DealerServerPreferences;
import com.melbevan.otx.services.user.config.DiscoveryMode;
import com.melbevan.otx.services.user.config.UserPreferences;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton over the user preferences for the dealer server. Getters reload the preferences first,
 * unless setter changes are still unsaved.
 * Setters change the held copy, which is stored only by saveApplicationPreferences.
 */
public class DealerServerPreferencesHelper {

    /**
     * Created lazily, guarded by the synchronized getInstance.
     */
    private static DealerServerPreferencesHelper dealerServerPrefHelper = null;

    /**
     * Null until a load succeeds, and replaced as a whole by each later successful load.
     */
    private UserPreferences userPrefs = null;

    /**
     * Set by every setter and cleared only by a successful save. While it is true and userPrefs is
     * loaded, getPreferences does not reload.
     */
    private boolean unsavedChanges = false;

    private static final transient Logger LOG = LoggerFactory.getLogger(DealerServerPreferencesHelper.class);

    /**
     * Holds the last result of getNetwork and is overwritten on each call.
     */
    private String network;

    private DealerServerPreferencesHelper() {
    }

    /**
     * The first call also loads the preferences. If no command invoker is available yet, userPrefs
     * stays null and later getters try again.
     */
    public static synchronized DealerServerPreferencesHelper getInstance() {
        if (dealerServerPrefHelper == null) {
            dealerServerPrefHelper = new DealerServerPreferencesHelper();
            dealerServerPrefHelper.getPreferences();
        }
        return dealerServerPrefHelper;
    }

    /**
     * Creates the dealer server section on first use: enabled, manual discovery, and the default
     * host and port. Loads userPrefs if needed; when they cannot be loaded, a detached object is
     * returned, so the setters always have an object to write to.
     */
    protected DealerServerPreferences getDealerServerPreferences() {
        if (userPrefs == null) {
            getPreferences();
        }
        if (userPrefs == null) {
            return new DealerServerPreferences();
        }
        // These are the same host and port defaults that the getters return when the section is
        // missing.
        if (userPrefs.getDealerServerPreferences() == null) {
            userPrefs.setDealerServerPreferences(new DealerServerPreferences());
            userPrefs.getDealerServerPreferences().setEnabled(true);
            userPrefs.getDealerServerPreferences().setDiscoveryMode(DiscoveryMode.MANUAL);
            userPrefs.getDealerServerPreferences().setHost("192.168.0.2");
            userPrefs.getDealerServerPreferences().setPort(10024);
        }
        return userPrefs.getDealerServerPreferences();
    }

    public boolean isServerEnabled() {
        getPreferences();
        if (userPrefs == null) {
            return false;
        }
        // Reading never creates the section, so while it is missing this returns false, even
        // though a setter would first create it enabled.
        return userPrefs.getDealerServerPreferences() != null ? userPrefs.getDealerServerPreferences().isEnabled()
                : false;
    }

    public DiscoveryMode getDiscoveryMode() {
        getPreferences();
        if (userPrefs == null) {
            return DiscoveryMode.MANUAL;
        }
        // Falls back to MANUAL both when nothing is loaded and when the section is missing.
        return userPrefs.getDealerServerPreferences() != null ? userPrefs.getDealerServerPreferences()
                .getDiscoveryMode() : DiscoveryMode.MANUAL;
    }

    public String getHost() {
        getPreferences();
        if (userPrefs == null) {
            return "192.168.0.2";
        }
        return userPrefs.getDealerServerPreferences() != null ? userPrefs.getDealerServerPreferences().getHost()
                : "192.168.0.2";
    }

    /**
     * Returns 10024 both when nothing is loaded and when the section is missing.
     */
    public int getPort() {
        getPreferences();
        if (userPrefs == null) {
            return 10024;
        }
        return userPrefs.getDealerServerPreferences() != null ? userPrefs.getDealerServerPreferences().getPort()
                : 10024;
    }

    public String getConfig() {
        getPreferences();
        // "NA" covers three cases: nothing loaded, no section, or no config name stored.
        if (userPrefs == null || userPrefs.getDealerServerPreferences() == null
                || userPrefs.getDealerServerPreferences().getConfigName() == null) {
            return "NA";
        }
        return userPrefs.getDealerServerPreferences() != null ? userPrefs.getDealerServerPreferences().getConfigName()
                : "NA";
    }

    /**
     * Like every setter, this changes only the held copy, and reads return that copy until
     * saveApplicationPreferences stores it.
     */
    public void setHost(String hostName) {
        getDealerServerPreferences().setHost(hostName);
        unsavedChanges = true;
    }

    public String getNetwork() throws IOException {
        // Uses the held userPrefs without reloading. The dealer server section must exist once
        // they are loaded; unloaded preferences count as no stored network.
        this.network = userPrefs != null ? userPrefs.getDealerServerPreferences().getNetwork() : null;

        if (this.network == null) {
        	// With no stored name, the result is built from the interface that Network.find
        	// returns, in the form "name:displayName".
        	return Network.find().getInterface().getName()+":"+Network.find().getInterface().getDisplayName();
        }

        List<Network> networks = Network.list();

        // For example, a stored "eth0" with a matching interface shown as "Ethernet 1" gives
        // "eth0:Ethernet 1". If no interface matches, the plain stored name is returned.
        for (Network net : networks) {
            if (net.getInterface().getName().equalsIgnoreCase(this.network)) {
                this.network = this.network + ":" + net.getInterface().getDisplayName();
                // The first case-insensitive match wins.
                break;
            }
        }

        return this.network;
    }

    /**
     * Only the interface name is stored; getNetwork adds the display name when the value is read.
     */
    public void setNetwork(String networkId) {
        getDealerServerPreferences().setNetwork(networkId);
        unsavedChanges = true;
    }

    public void setConfigName(String path) {
        getDealerServerPreferences().setConfigName(path);
        unsavedChanges = true;
    }

    public void setPort(int port) {
        getDealerServerPreferences().setPort(port);
        unsavedChanges = true;
    }

    public void setDiscoveryMode(DiscoveryMode discoveryMode) {
        getDealerServerPreferences().setDiscoveryMode(discoveryMode);
        unsavedChanges = true;
    }

    public void setIsServerEnabled(boolean enable) {
        getDealerServerPreferences().setEnabled(enable);
        unsavedChanges = true;
    }

    /**
     * Errors are only logged. userPrefs is replaced only when the invoke succeeds and there are no
     * unsaved setter changes.
     */
    private void getPreferences() {
        // With no invoker, nothing is loaded and userPrefs stays as it was.
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        // Reloads only when there are no pending edits or nothing is loaded yet. For example,
        // after setPort(1), getPort returns 1 from the held copy instead of the stored value.
        if (commandInvoker != null && (!unsavedChanges || userPrefs == null)) {
            try {
                GetUserPreferences getUserPreferences = new GetUserPreferences();
                // userPrefs is replaced only if invoke returns normally. On an exception the
                // earlier copy is kept.
                userPrefs = commandInvoker.invoke(getUserPreferences);
            } catch (CommandInvokerException e) {
                LOG.error("GetUserPreferences failed", e);
            } catch (UserServiceException e) {
                LOG.error("UserServiceException failed", e);
            }
        }
    }

    public void saveApplicationPreferences() {
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        if (commandInvoker != null) {
            try {
                // Saves the whole held UserPreferences, not only the dealer server section.
                SaveUserPreferences saveUserPreferences = new SaveUserPreferences(userPrefs);
                commandInvoker.invoke(saveUserPreferences);
                // The flag is cleared only after invoke returns, so a failed save leaves the edits
                // pending and still protected from reloads.
                unsavedChanges = false;
            } catch (CommandInvokerException e) {
                LOG.error("GetUserPreferences failed", e);
            } catch (UserServiceException e) {
                LOG.error("UserServiceException failed", e);
            }
        }
    }

}
