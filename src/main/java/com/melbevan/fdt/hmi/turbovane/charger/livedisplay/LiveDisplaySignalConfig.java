/*
 * Keeps a process-wide static cache of live display configurations, fetched on demand through a
 * command invoker and looked up by description or id. retrieveAllConfigs runs the fetch on a
 * separate HmiThread while a busy screen is shown, blocks until the fetch ends, then replaces the
 * cache with a copy sorted by LiveDisplayConfigurationComaparator. The lookups and
 * removeSignalConfig start that fetch when the cache is null; addConfig does not. The nested
 * abstract classes are Jackson mix-ins that mark fields ignored or name creator constructors, and
 * the fetch callable registers four of them. The popup given to setDialogPopup becomes the busy
 * screen's parent.
 */
package com.melbevan.fdt.hmi.turbovane.charger.livedisplay;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.mdx.MdxObject;
import com.melbevan.etis.runtime.mdx.ReadRange;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolver;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.iso14229.data.DynamicDidImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DidPortion;
import com.melbevan.etis.runtime.services.vehicle.comms.servicelet.odx.Odx;
import com.melbevan.fdt.application.core.Signal.GenericConverterWrapper;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;
import com.melbevan.fdt.hmi.turbovane.charger.TurboVaneChargerMeasurementApplicationView;
import com.melbevan.fdt.mdx.pojo.impl.NumericParametersImpl;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.vehicle.command.RetrieveLiveDisplayConfigurations;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.measure.Quantity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds LiveDisplaySignalConfig for all signals.
 */
public class LiveDisplaySignalConfig {
    private static final transient Logger LOG = LoggerFactory.getLogger(LiveDisplaySignalConfig.class);

    /**
     * Null means nothing is loaded yet, or a fetch produced nothing. Both the calling thread and
     * the fetch callable's thread write this field.
     */
    private static Set<LiveDisplayConfiguration> allConfigs = null;
    /**
     * An empty string means no current configuration, and getCurrentLiveDisplayConfig then returns
     * null.
     */
    private static String currentDescription = "";
    /**
     * Handle of the busy screen now showing, or null when none is showing; only showBusyScreen's
     * runnable reads or writes it.
     */
    private static BusyScreenData busyScreenData;
    /**
     * Stays null until setDialogPopup is called, so a busy screen shown before that gets a null
     * parent.
     */
    private static DialogPopup parentDialogPopup;

    /**
     * @return the allConfigs
     */
    public static Set<LiveDisplayConfiguration> getAllConfigs() {
        // Every call re-sorts into a new TreeSet and stores it, so a set returned earlier is no
        // longer the cache after a later call.
        sortLDSignalConfigs();
        return allConfigs;
    }

    /**
     * @param allConfigsParam the allConfigs to set
     */
    public static void setAllConfigs(final Set<LiveDisplayConfiguration> allConfigsParam) {
        LiveDisplaySignalConfig.allConfigs = allConfigsParam;
    }

    /**
     * Retrieves all the possible configurations.
     */
    public static Set<LiveDisplayConfiguration> retrieveAllConfigs() {
        // The callable assigns allConfigs itself and also returns it, so the get below stores the
        // same value again.
        FutureTask<Set<LiveDisplayConfiguration>> loginTask = new FutureTask<>(new RetrieveAllConfigsCallable());
        try {
            // Display the busy screen
            showBusyScreen(true, "application.please.wait", "retrieve.all.live.display.config");

            // The fetch runs off the calling thread while this thread waits on the task.
            HmiThread thread = new HmiThread(loginTask);
            thread.start();

            // This call will block until the future is complete.
            allConfigs = loginTask.get();

        } catch (InterruptedException | ExecutionException e) {
            // The field is not reassigned on this path. It keeps its earlier value, or whatever
            // the callable stored before it threw. An interrupted wait also stops the fetch.
            if (e instanceof InterruptedException) {
                loginTask.cancel(true);
                Thread.currentThread().interrupt();
            }
            LOG.error("Failed to retrieve Config files from Data Path", e);
        } finally {
            // Make sure the busy screen is not showing
            showBusyScreen(false, "", "");
        }
        // This also runs after a failed fetch, re-sorting whatever earlier value the field holds;
        // a null cache stays null.
        sortLDSignalConfigs();
        return allConfigs;
    }

    /**
     * A TreeSet treats a comparator result of zero as a duplicate, so entries the comparator ranks
     * equal collapse into one here. For example, three fetched configs with two of them comparing
     * equal leave two in the cache.
     */
    private static void sortLDSignalConfigs() {
        if (allConfigs != null) {
            final TreeSet<LiveDisplayConfiguration> livedisplayallconfigs =
                    new TreeSet<LiveDisplayConfiguration>(new LiveDisplayConfigurationComaparator());
            livedisplayallconfigs.addAll(allConfigs);
            setAllConfigs(livedisplayallconfigs);
        }
    }

    /**
     * Runs on the HmiThread started by retrieveAllConfigs.
     */
    private static class RetrieveAllConfigsCallable implements Callable<Set<LiveDisplayConfiguration>> {

        @Override
        @SuppressWarnings("unchecked")
        public Set<LiveDisplayConfiguration> call() throws Exception {
            LOG.info("Retrieve All Start");
            // Maps each target class to the mix-in whose Jackson annotations the command should
            // apply to it when reading the configurations.
            final Map<Class<?>, Class<?>> mixInsMap = new HashMap<>();
            mixInsMap.put(MdxResolver.class, RndMdxResolverDefault.class);
            mixInsMap.put(NumericParametersImpl.class, RndNumericImplIgnore.class);
            mixInsMap.put(GenericConverterWrapper.class, GenericConverterWrapperDefault.class);
            mixInsMap.put(DynamicDidImpl.class, DynamicDidIImplgnore.class);

            final RetrieveLiveDisplayConfigurations retrieveConfigCommand =
                    new RetrieveLiveDisplayConfigurations(mixInsMap);
            final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            // If there is no invoker, or the invoke throws one of the two caught exceptions, the
            // previous cache value is returned unchanged, and it may be null. Any other exception
            // reaches the FutureTask and surfaces as ExecutionException.
            if (commandInvoker != null) {
                try {
                    LOG.info("Retrieve All Start ---- 1");
                    allConfigs = commandInvoker.invoke(retrieveConfigCommand);
                } catch (CommandInvokerException | VehicleServiceException e) {
                    LOG.error("retrieveAllConfigs failed", e);
                }
            }
            LOG.info("Retrieve All End");
            return allConfigs;
        }

    }

    /**
     * Gets current dataStream configuration.
     *
     * @return configuration
     */
    public static final LiveDisplayConfiguration getCurrentLiveDisplayConfig() {
        // With the description at its initial empty value this returns null and starts no fetch.
        if (!currentDescription.isEmpty()) {
            return getConfigByDescription(currentDescription);
        }
        return null;
    }

    /**
     * Gets a specific configuration by description.
     *
     * @param descriptionEntered description of the config
     * @return configuration
     */
    public static final LiveDisplayConfiguration getConfigByDescription(final String descriptionEntered) {
        LiveDisplayConfiguration matchingConfig = null;
        // This is a lazy load; if the fetch still leaves the cache null, the method returns null.
        if (allConfigs == null) {
            retrieveAllConfigs();
        }
        if (allConfigs != null) {
            // Returns the first case-insensitive match in sort order. Every entry needs a non-null
            // description, because equalsIgnoreCase is called on it.
            for (LiveDisplayConfiguration config : allConfigs) {
                if (config.getDescription().equalsIgnoreCase(descriptionEntered)) {
                    matchingConfig = config;
                    break;
                }
            }
        }
        return matchingConfig;
    }

    //Begin Set of mixinsDefault

    /**
     *  Default
     */
    @SuppressWarnings({ "checkstyle:RedundantModifierCheck", "checkstyle:FinalClassCheck" })
    public static abstract class OdxServiceIgnore {
        // @JsonIgnore on a mix-in field makes Jackson skip the field of the same name in the
        // target class.
        @JsonIgnore
        private Odx parent; //checkstyle: check field name
    }

    /**
     * Default MDX Resolver
     */
    @SuppressWarnings({ "checkstyle:RedundantModifierCheck", "checkstyle:FinalClassCheck" })
    public static abstract class MdxResolverIgnore {
        @JsonIgnore
        protected Map<String, List<? extends MdxObject>> cache; //chekstyle Ignore

        @JsonIgnore
        private Map<String, List<? extends MdxObject>> numberCache; //checkstyle: check field name

        @JsonIgnore
        private Map<String, List<? extends MdxObject>> nameCache; //checkstyle: check field name

        @JsonIgnore
        private Object odx; //checkstyle: check field name

        @JsonIgnore
        private URL odxURL; //checkstyle: check field name
    }

    /**
     *  Default
     */
    @SuppressWarnings({ "checkstyle:RedundantModifierCheck", "checkstyle:FinalClassCheck" })
    public static abstract class StringCodecIgnore {
        @JsonIgnore
        private Object decoder; //checkstyle: check field name
        @JsonIgnore
        private Object encoder; //checkstyle: check field name
    }

    /**
     * Comms Signal Impl
     */
    @SuppressWarnings({ "checkstyle:RedundantModifierCheck", "checkstyle:FinalClassCheck" })
    public static abstract class CommsSignalImplIgnore {
        @JsonIgnore
        private MdxResolver resolver; //checkstyle: check field name
    }

    /**
     * Dynamic DID Impl
     */
    @SuppressWarnings({ "checkstyle:RedundantModifierCheck", "checkstyle:FinalClassCheck" })
    public static abstract class DynamicDidIImplgnore {
        @JsonIgnore
        private List<DidPortion> portions; //checkstyle: check field name
    }

    /**
     * MDX Resolver
     */
    @SuppressWarnings("URF_UNREAD_FIELD")
    @SuppressFBWarnings("URF_UNREAD_FIELD")
    public static abstract class RndMdxResolverIgnore {
        /**
         * Only the annotations matter to Jackson; the initializer runs only if the class itself is
         * instantiated.
         */
        @SuppressWarnings("checkstyle:LineLength")
        @JsonIgnore
        private final Map<String, List> cache = new HashMap<>(); //checkstyle: check field name
    }

    /**
     * Abstract MDX Object
     */
    @SuppressWarnings({ "checkstyle:RedundantModifierCheck", "checkstyle:FinalClassCheck" })
    public static abstract class AbstractMdxObjectIgnore {
        @JsonIgnore
        private MdxResolver mdxResolver; //checkstyle: check field name
    }

    /**
     * DidImpl
     */
    //checkstyle: off
    public static abstract class RndDidImplIgnore {
    }

    /**
     * Sub Field Impl
     */
    public static abstract class RndSubFieldImplIgnore {
    }

    /**
     * Data Definition Impl
     */
    public static abstract class RndDataDefinitionImplIgnore {
    }

    /**
     * Numeric Impl
     */
    public static abstract class RndNumericImplIgnore {
    }

    /**
     * Enumerated Impl
     */
    public static abstract class RndEnumeratedImplIgnore {
    }

    /**
     * Ascii Impl
     */
    public static abstract class RndAsciiImplIgnore {
    }

    /**
     * Bcd Impl
     */
    public static abstract class RndBcdImplIgnore {
    }

    /**
     * Resolution Impl
     */
    public static abstract class RndResolutionImplIgnore {
    }

    /**
     * Enum Member Impl
     */
    public static abstract class RndEnumMemberImplIgnore {
    }

    /**
     * Default channel Configuration Impl
     */
    public static abstract class ChannelConfigurationImplIgnore {
        @JsonIgnore
        private Quantity samplePeriod; //checkstyle
        @JsonIgnore
        private Quantity liveSamplePeriod; //checkstyle
    }

    /**
     * Read Range Impl
     */
    @SuppressWarnings({ "checkstyle:RedundantModifierCheck", "checkstyle:FinalClassCheck" })
    public static abstract class RndNumericRangesImplIgnore {
        @JsonIgnore
        private List<ReadRange> readRange; //checkstyle
    }

    /**
     * Default MDX Resolver
     */
    abstract static class RndMdxResolverDefault {
        @JsonCreator
        public RndMdxResolverDefault(
                @JsonProperty("uri") URI uri,
                @JsonProperty("objectStoreClass") Class objectStoreClass) {
        }
    }

    /**
     * Generic Converter Wrapper
     */
    abstract static class GenericConverterWrapperDefault {
        /**
         * Registered for GenericConverterWrapper, and it works the same way as
         * RndMdxResolverDefault.
         */
        @JsonCreator
        public GenericConverterWrapperDefault(
                @JsonProperty("uri") URI uri,
                @JsonProperty("objectStoreClass") Class objectStoreClass) {
        }
    }

    /**
     * Clear Config
     *
     * @param isCFRMode isCFRMode
     */
    public static final void clearRdConfig(final boolean isCFRMode) {
        // After this, getCurrentLiveDisplayConfig returns null until a description is set again.
        currentDescription = "";
        TurboVaneChargerMeasurementApplicationView.getSingleton();
    }

    /**
     * Remove a config.
     *
     * @param liveDisplayConfiguration Configuration to remove
     */
    public static final void removeSignalConfig(final LiveDisplayConfiguration liveDisplayConfiguration) {
        // Once the cache is the TreeSet built by sorting, remove matches entries by the comparator
        // rather than by equals.
        if (allConfigs == null) {
            retrieveAllConfigs();
        }
        if (allConfigs != null) {
            allConfigs.remove(liveDisplayConfiguration);
        }
    }

    /**
     * Retrieve config by name.
     *
     * @param configFileName Name of the config files to retrieve
     * @return Configuration, null if no such LiveDisplay Configuration
     */
    public static LiveDisplayConfiguration retrieveConfigByID(final String configFileName) {
        // Compares the id case-insensitively and returns the first match in sort order. Every
        // entry needs a non-null id.
        if (allConfigs == null) {
            retrieveAllConfigs();
        }
        if (allConfigs != null) {
            for (LiveDisplayConfiguration config : allConfigs) {
                if (config.getId().equalsIgnoreCase(configFileName)) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * Add a config to the available configuration list
     *
     * @param liveDisplayConfiguration configuration to add
     */
    public static void addConfig(final LiveDisplayConfiguration liveDisplayConfiguration) {
        // Unlike the lookups, this does not fetch, so it needs the cache already loaded; with a
        // null cache it throws NullPointerException. In a sorted cache the new entry takes its
        // comparator position.
        allConfigs.add(liveDisplayConfiguration);
    }

    private static void showBusyScreen(final boolean showScreen, final String title, final String message) {
        // The title and message are translation keys. The hide call passes empty strings, which
        // the close branch never reads.
        DisplayUtils.syncExec(new Runnable() {

            @Override
            public void run() {
                if (showScreen) {

                    // Display the busy screen
                    busyScreenData = BusyScreenManager.getInstance().showBusyScreen(Translator.getMessage(title),
                            Translator.getMessage(message), parentDialogPopup);

                } else {
                    // See if we're showing it
                    if (busyScreenData != null) {

                        // Close the busy screen
                        BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
                        // Resetting the handle keeps a second hide request from closing the same
                        // screen again.
                        busyScreenData = null;
                    }
                }
            }
        });
    }

    /**
     * Sets dialog popup.
     *
     * @param parentDialogPopup parentDialogPopup
     */
    public static void setDialogPopup(final DialogPopup parentDialogPopup) {
        // Later fetches use this popup as their busy screen's parent.
        LiveDisplaySignalConfig.parentDialogPopup = parentDialogPopup;
    }
}
