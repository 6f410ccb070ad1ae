/*
 * Keeps an in-memory, process-wide cache of live display configurations and the description of the
 * one currently applied, all in static fields. The first lookup that finds the cache null loads it
 * through retrieveAllConfigs. That method runs a retrieve command on an HmiThread while the
 * calling thread waits behind a busy screen, then copies the result into a TreeSet ordered by
 * LiveDisplayConfigurationComaparator. Lookups match descriptions or ids case-insensitively. Saves
 * update or create a configuration and pass it to a save command with a map of Jackson mix-ins.
 * clearObjects drops the cache so that the next lookup reloads it.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.helper;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.mdx.MdxObject;
import com.melbevan.etis.runtime.mdx.ReadRange;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolver;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.iso14229.data.DynamicDidImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DidPortion;
import com.melbevan.etis.runtime.services.vehicle.comms.servicelet.odx.Odx;
import com.melbevan.etis.runtime.services.vehicle.comms.servicelet.odx.OdxService;
import com.melbevan.etis.runtime.utils.io.codec.StringCodec;
import com.melbevan.fdt.application.core.Signal.GenericConverterWrapper;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;
import com.melbevan.fdt.hmi.host.popups.ScreenCapture;
import com.melbevan.fdt.hmi.tools.common.CaptureEngineModel;
import com.melbevan.fdt.mdx.pojo.impl.AbstractMdxObject;
import com.melbevan.fdt.mdx.pojo.impl.AsciiParametersImpl;
import com.melbevan.fdt.mdx.pojo.impl.BcdParametersImpl;
import com.melbevan.fdt.mdx.pojo.impl.DataDefinitionImpl;
import com.melbevan.fdt.mdx.pojo.impl.DidImpl;
import com.melbevan.fdt.mdx.pojo.impl.EnumMemberImpl;
import com.melbevan.fdt.mdx.pojo.impl.EnumeratedParametersImpl;
import com.melbevan.fdt.mdx.pojo.impl.NumericParametersImpl;
import com.melbevan.fdt.mdx.pojo.impl.NumericRangesImpl;
import com.melbevan.fdt.mdx.pojo.impl.ResolutionImpl;
import com.melbevan.fdt.mdx.pojo.impl.SubFieldImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.CommsSignalImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.channel.ChannelConfigurationImpl;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.vehicle.command.RetrieveLiveDisplayConfigurations;
import com.melbevan.otx.services.vehicle.command.SaveLiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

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
 * LiveDisplaySignalConfig Persistence.
 * 
 */
@SuppressFBWarnings("LI_LAZY_INIT_STATIC")
public class LiveDisplaySignalConfig {
    private static final transient Logger LOG = LoggerFactory.getLogger(LiveDisplaySignalConfig.class);
    /**
     * Cached configurations. A null value means nothing is loaded yet, and every lookup below then
     * triggers a load. After sortLDSignalConfigs this is the same object as livedisplayallconfigs.
     */
    private static Set<LiveDisplayConfiguration> allConfigs = null;
    /**
     * Description of the applied configuration, in the casing the caller used. An empty value
     * means no configuration is applied, which is what getCurrentLiveDisplayConfig checks.
     */
    private static String currentDescription = "";
    /**
     * Handle of the open busy screen. It is set and cleared only inside the runnable in
     * showBusyScreen.
     */
    private static BusyScreenData busyScreenData;
    /**
     * Owner handed to the busy screen. It stays null until setDialogPopup is called.
     */
    private static DialogPopup parentDialogPopup;
    /**
     * Sorted copy of the configurations, rebuilt by every call to sortLDSignalConfigs.
     */
    private static TreeSet<LiveDisplayConfiguration> livedisplayallconfigs;
    private static boolean visible = false;

    /**
     * getAllConfigs
     * @return Set
     */
    public static Set<LiveDisplayConfiguration> getAllConfigs() {
        // Each call builds a fresh TreeSet, so a set a caller got earlier is no longer the cached
        // one.
        sortLDSignalConfigs();
        return allConfigs;
    }

    /**
     * setAllConfigs
     * @param allConfigs the configurations to set
     */
    public static void setAllConfigs(Set<LiveDisplayConfiguration> allConfigs) {
        LiveDisplaySignalConfig.allConfigs = allConfigs;
    }

    /**
     * Retrieve all available LiveDisplayConfiguration.
     * 
     * @return Set
     */
    public static Set<LiveDisplayConfiguration> retrieveAllConfigs() {
        // The callable also writes allConfigs itself, and the get below assigns the same result
        // again.
        FutureTask<Set<LiveDisplayConfiguration>> loginTask = new FutureTask<>(new RetrieveAllConfigsCallable());
        try {

            // Shown before the worker starts, so the whole wait is covered.
            showBusyScreen(true, "application.please.wait", "retrieve.all.live.display.config");

            HmiThread thread = new HmiThread(loginTask);
            thread.start();

            // get blocks this thread until the callable finishes. Command errors are caught inside
            // call, so only other failures arrive here as ExecutionException.
            allConfigs = loginTask.get();
        } catch (InterruptedException | ExecutionException e) {
            // On interruption or failure allConfigs is left as it was. Callers see that through
            // the null checks that follow. An interrupted wait also stops the load.
            if (e instanceof InterruptedException) {
                loginTask.cancel(true);
                Thread.currentThread().interrupt();
            }
            LOG.error("Failed to retrieve Config files from Data Path", e);
        } finally {
            // Runs on every path, so the screen closes even when the load failed.
            showBusyScreen(false, "", "");
        }
        // Sorts even after a failure, so an already cached set comes back ordered, while a null
        // cache stays null.
        sortLDSignalConfigs();
        return allConfigs;
    }

    /**
     * To sort LDsignal configs
     */
    private static void sortLDSignalConfigs() {
        if (allConfigs != null) {
            // Entries the comparator ranks equal collapse into one, so the cached set can hold
            // fewer entries than were loaded.
            livedisplayallconfigs = new TreeSet<>(new LiveDisplayConfigurationComaparator());
            livedisplayallconfigs.addAll(allConfigs);
            setAllConfigs(livedisplayallconfigs);
        }
    }

    /**
     * Clear objects
     */
    public static void clearObjects() {
        // Clears in place, so any set a caller got back from getAllConfigs is emptied too. The
        // visibility flag is reset only inside this branch.
        if (livedisplayallconfigs != null) {
            livedisplayallconfigs.clear();
            visible = false;
            livedisplayallconfigs = null;
        }
        // After sorting, allConfigs is the TreeSet already cleared above. This branch also covers
        // an unsorted set stored through setAllConfigs.
        if (allConfigs != null) {
            allConfigs.clear();
            allConfigs = null;
        }
    }

    /**
     * Retrieve Config
     */
    public static void retrieveConfig(String configName) {
        if (allConfigs == null) { // Only retrieve them if we haven't already cached them
            retrieveAllConfigs();
        }
        if (allConfigs != null) {
            for (LiveDisplayConfiguration config : allConfigs) {
                // Stores configName rather than the stored description, so the caller's casing is
                // kept. With no match, currentDescription keeps its old value.
                if (config.getDescription().equalsIgnoreCase(configName)) {
                    currentDescription = configName;
                }
            }
        }
    }

    /**
     * @return current config description
     */
    public static final String getCurrentDescription() {
        return currentDescription;
    }

    /**
     * @param currentDescription the currentDescription to set
     */
    public static final void setCurrentDescription(String currentDescription) {
        LiveDisplaySignalConfig.currentDescription = currentDescription;
    }

    /**
     * @return current applied config. Null if none is applied
     */
    public static final LiveDisplayConfiguration getCurrentLiveDisplayConfig() {
        // The lookup can trigger a full load if the cache was cleared.
        if (!currentDescription.isEmpty()) {
            return getConfigByDescription(currentDescription);
        }
        return null;
    }

    public static final void clearConfig(boolean isCFRMode) {
    }

    /**
     * 
     * @param descriptionEntered
     * @return boolean
     */
    public static final boolean descriptionExists(String descriptionEntered) {
        boolean descriptionFound = false;
        if (allConfigs == null) { // Only retrieve them if we haven't already cached them
            retrieveAllConfigs();
        }
        if (allConfigs != null) {
            for (LiveDisplayConfiguration config : allConfigs) {
                // The match ignores case, so "Engine" and "ENGINE" count as the same description.
                // A failed load gives false.
                if (config.getDescription().equalsIgnoreCase(descriptionEntered)) {
                    descriptionFound = true;
                    break;
                }
            }
        }
        return descriptionFound;
    }

    /**
     * Gets the LiveDisplayConfiguration to retrieve signals
     * 
     * @param descriptionEntered
     * @return LiveDisplayConfiguration
     */
    public static final LiveDisplayConfiguration getConfigByDescription(String descriptionEntered) {
        LiveDisplayConfiguration matchingConfig = null;

        if (allConfigs == null) { // Only retrieve them if we haven't already cached them
            retrieveAllConfigs();
        }
        if (allConfigs != null) {
            for (LiveDisplayConfiguration config : allConfigs) {
                // Returns the first match in comparator order. It returns null when nothing
                // matches or nothing could be loaded.
                if (config.getDescription().equalsIgnoreCase(descriptionEntered)) {
                    matchingConfig = config;
                    break;
                }
            }
        }
        return matchingConfig;
    }

    /**
     * @param descriptionEntered
     */
    public static final void saveConfigurations(String descriptionEntered,
            Map<Signal, SignalLiveDisplayConfiguration> signalLiveDisplayConfigurations, int playBackDuration,
            int preTriggerDuration) {
        // The lookup ignores case. An existing configuration that differs only in case is
        // overwritten and keeps its stored description, while currentDescription takes the entered
        // form.
        LiveDisplayConfiguration signalConfiguration = getConfigByDescription(descriptionEntered);

        if (signalConfiguration == null) {
            // A new configuration gets fixed literal system, group and type values. Only the
            // description, the durations and the signal map come from the caller, and the engine
            // details come from CaptureEngineModel.
            signalConfiguration =
                    new LiveDisplayConfiguration(descriptionEntered, "systemId", "groupId", CaptureEngineModel.getEngineDetails(),
                            "DL", playBackDuration, preTriggerDuration, signalLiveDisplayConfigurations);
        } else {
            // The existing object is changed in place, so the cached entry already holds the
            // update before the save command runs. setTime is called only on this update path.
            signalConfiguration.setSignalLiveDisplayConfigurations(signalLiveDisplayConfigurations);
            signalConfiguration.setPlaybackDuration(playBackDuration);
            signalConfiguration.setPreTriggerDuration(preTriggerDuration);
            signalConfiguration.setTime();
        }

        currentDescription = descriptionEntered;
        // This makes a new config visible to later lookups without a reload. The in-memory set is
        // updated even if the save below fails, and skipped when no configurations could be loaded.
        if (allConfigs != null) {
            allConfigs.add(signalConfiguration);
        }
        saveConfigurationsToFile(signalConfiguration);
    }

    private static void saveConfigurationsToFile(LiveDisplayConfiguration signalConfiguration) {
        // Maps each model type to a mix-in class in Jackson's form. Annotations on a mix-in's
        // same-named fields or constructors apply to the target type, so fields marked @JsonIgnore
        // there are left out of the written data.
        Map<Class<?>, Class<?>> mixInsMap = new HashMap<>();
        mixInsMap.put(DidImpl.class, RndDidImplIgnore.class);
        mixInsMap.put(SubFieldImpl.class, RndSubFieldImplIgnore.class);
        mixInsMap.put(DataDefinitionImpl.class, RndDataDefinitionImplIgnore.class);
        mixInsMap.put(NumericParametersImpl.class, RndNumericImplIgnore.class);
        mixInsMap.put(EnumeratedParametersImpl.class, RndEnumeratedImplIgnore.class);
        mixInsMap.put(AsciiParametersImpl.class, RndAsciiImplIgnore.class);
        mixInsMap.put(BcdParametersImpl.class, RndBcdImplIgnore.class);
        mixInsMap.put(ResolutionImpl.class, RndResolutionImplIgnore.class);
        mixInsMap.put(EnumMemberImpl.class, RndEnumMemberImplIgnore.class);
        mixInsMap.put(NumericRangesImpl.class, RndNumericRangesImplIgnore.class);

        mixInsMap.put(StringCodec.class, StringCodecIgnore.class);

        mixInsMap.put(OdxService.class, OdxServiceIgnore.class);
        mixInsMap.put(MdxResolver.class, MdxResolverIgnore.class);
        mixInsMap.put(CommsSignalImpl.class, CommsSignalImplIgnore.class);

        mixInsMap.put(ChannelConfigurationImpl.class, ChannelConfigurationImplIgnore.class);
        mixInsMap.put(AbstractMdxObject.class, AbstractMdxObjectIgnore.class);

        // The only mapping here that supplies a creator rather than hiding fields.
        mixInsMap.put(GenericConverterWrapper.class, GenericConverterWrapperDefault.class);

        SaveLiveDisplayConfiguration saveSignalSelectionCommand =
                new SaveLiveDisplayConfiguration(signalConfiguration, mixInsMap);
        try {
            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            commandInvoker.invoke(saveSignalSelectionCommand);
            // Reached only when invoke returns normally, so any failure leaves the screen capture
            // file name as it was.
            ScreenCapture.setFileName(null);
            LOG.info("Selected signals saved successfully");
        } catch (CommandInvokerException e) {
            LOG.error("Failed to invoke SaveLiveDisplayConfiguration", e);
        } catch (VehicleServiceException e) {
            LOG.error("VehicleServiceException during SaveLiveDisplayConfiguration", e);
        }
    }

    /**
     * Hides the parent Odx reference of OdxService.
     */
    public abstract static class OdxServiceIgnore {
        @JsonIgnore
        private Odx parent;
    }

    /**
     * Hides the resolver's caches and its odx source. Jackson matches mix-in fields by name, so
     * these must keep the target's field names.
     */
    public abstract static class MdxResolverIgnore {

        @JsonIgnore
        protected Map<String, List<? extends MdxObject>> cache;

        @JsonIgnore
        private Map<String, List<? extends MdxObject>> numberCache;

        @JsonIgnore
        private Map<String, List<? extends MdxObject>> nameCache;

        @JsonIgnore
        private Object odx;

        @JsonIgnore
        private URL odxURL;
    }

    /**
     * Hides the decoder and encoder of StringCodec.
     */
    public abstract static class StringCodecIgnore {

        @JsonIgnore
        private Object decoder;

        @JsonIgnore
        private Object encoder;
    }

    /**
     * CommsSignalImpl and AbstractMdxObject each hold a resolver, and these mix-ins drop it from
     * the output.
     */
    public abstract static class CommsSignalImplIgnore {

        @JsonIgnore
        private MdxResolver resolver;
    }

    /**
     * Used only on the load path: the portions of a DynamicDidImpl are skipped while reading.
     */
    public abstract static class DynamicDidIImplgnore {

        @JsonIgnore
        private List<DidPortion> portions;
    }

    @SuppressFBWarnings("URF_UNREAD_FIELD")
    public abstract static class RndMdxResolverIgnore {

        @JsonIgnore
        private final Map<String, List> cache = new HashMap<>();
    }

    public abstract static class AbstractMdxObjectIgnore {

        @JsonIgnore
        private MdxResolver mdxResolver;
    }

    /**
     * This class and the other empty Rnd classes carry no annotations, so mapping a type to one of
     * them adds no rule for that type.
     */
    public abstract static class RndDidImplIgnore {
    }

    public abstract static class RndSubFieldImplIgnore {
    }

    public abstract static class RndDataDefinitionImplIgnore {
    }

    public abstract static class RndNumericImplIgnore {
    }

    public abstract static class RndEnumeratedImplIgnore {
    }

    public abstract static class RndAsciiImplIgnore {
    }

    public abstract static class RndBcdImplIgnore {
    }

    public abstract static class RndResolutionImplIgnore {
    }

    public abstract static class RndEnumMemberImplIgnore {
    }

    /**
     * Leaves out the two Quantity periods of ChannelConfigurationImpl.
     */
    public abstract static class ChannelConfigurationImplIgnore {

        @JsonIgnore
        private Quantity samplePeriod;

        @JsonIgnore
        private Quantity liveSamplePeriod;
    }

    /**
     * Leaves out the read ranges of NumericRangesImpl.
     */
    public abstract static class RndNumericRangesImplIgnore {

        @JsonIgnore
        private List<ReadRange> readRange;
    }

    /**
     * Annotates the MdxResolver constructor whose parameter types match this one. Jackson then
     * builds the resolver from the uri and objectStoreClass properties of the stored data when
     * loading.
     */
    abstract static class RndMdxResolverDefault {

        @JsonCreator
        public RndMdxResolverDefault(@JsonProperty("uri") URI uri, @JsonProperty("objectStoreClass") Class objectStoreClass) {
        }
    }

    /**
     * The same creator rule, applied to GenericConverterWrapper. Both the save mapping and the
     * load mapping use it.
     */
    abstract static class GenericConverterWrapperDefault {

        @JsonCreator
        public GenericConverterWrapperDefault(@JsonProperty("uri") URI uri,
                @JsonProperty("objectStoreClass") Class objectStoreClass) {
        }
    }

    /**
     * @param liveDisplayConfiguration
     */
    public static final void removeSignalConfig(LiveDisplayConfiguration liveDisplayConfiguration) {
        if (allConfigs == null) { // Only retrieve them if we haven't already
            // cached them
            retrieveAllConfigs();
        }
        if (allConfigs != null) {
            // Removes the entry only from the in-memory cache, since no command is called here.
            // Once the set is a TreeSet, removal is decided by the comparator.
            allConfigs.remove(liveDisplayConfiguration);
        }
    }

    /**
     * @param configFileName
     */
    public static LiveDisplayConfiguration retrieveConfigByID(String configFileName) {
        if (allConfigs == null) { // Only retrieve them if we haven't already
            // cached them
            retrieveAllConfigs();
        }
        if (allConfigs != null) {
            for (LiveDisplayConfiguration config : allConfigs) {
                // Ids are compared ignoring case, and the first hit in sorted order is returned.
                if (config.getId().equalsIgnoreCase(configFileName)) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * @param liveDisplayConfiguration
     */
    public static void addConfig(LiveDisplayConfiguration liveDisplayConfiguration) {
        // Needs a cache that is already loaded or set, because unlike the lookups this method does
        // not load when allConfigs is null.
        allConfigs.add(liveDisplayConfiguration);
    }

    /**
     * Displays busy screen including the title and message while retrieving config details
     * 
     * @param title
     * @param message
     */
    private static void showBusyScreen(final boolean showScreen, final String title, final String message) {
        // The busy screen is handled only through DisplayUtils.syncExec, and busyScreenData is
        // touched only inside this runnable.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                if (showScreen) {
                    // Title and message arrive as translation keys and are resolved here.
                    busyScreenData = BusyScreenManager.getInstance().showBusyScreen(Translator.getMessage(title),
                            Translator.getMessage(message), parentDialogPopup);
                } else {
                    // When no screen is open this does nothing, so the finally block in
                    // retrieveAllConfigs can always call it.
                    if (busyScreenData != null) {
                        BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
                        busyScreenData = null;
                    }
                }
            }
        });
    }

    /**
     * @param parentDialogPopup
     */
    public static void setDialogPopup(DialogPopup parentDialogPopup) {
        LiveDisplaySignalConfig.parentDialogPopup = parentDialogPopup;
    }

    /**
     * Callable to invoke the command to retrieve the configurations. This allows the command to be launched async from
     * the GUI thread.
     */
    private static class RetrieveAllConfigsCallable implements Callable<Set<LiveDisplayConfiguration>> {
        @Override
        public Set<LiveDisplayConfiguration> call() throws Exception {
            LOG.info("Retrieve All Start");

            // The load path uses its own mix-ins: creators for MdxResolver and
            // GenericConverterWrapper, and skipping of DynamicDidImpl portions.
            Map<Class<?>, Class<?>> mixInsMap = new HashMap<>();

            mixInsMap.put(MdxResolver.class, RndMdxResolverDefault.class);
            mixInsMap.put(NumericParametersImpl.class, RndNumericImplIgnore.class);
            mixInsMap.put(GenericConverterWrapper.class, GenericConverterWrapperDefault.class);
            mixInsMap.put(DynamicDidImpl.class, DynamicDidIImplgnore.class);

            RetrieveLiveDisplayConfigurations retrieveConfigCommand = new RetrieveLiveDisplayConfigurations(mixInsMap);

            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            // With no invoker, or when the command fails, the previous allConfigs is returned and
            // may be null. Command errors are logged here and never reach the FutureTask.
            if (commandInvoker != null) {
                try {
                    LOG.info("Retrieve All Start ---- 1");
                    // Unchecked raw cast: the command result is taken to be a Set of
                    // configurations.
                    allConfigs = (Set) commandInvoker.invoke(retrieveConfigCommand);
                } catch (CommandInvokerException | VehicleServiceException e) {
                    LOG.error("retrieveAllConfigs failed", e);
                }
            }
            LOG.info("Retrieve All End");

            return allConfigs;
        }
    }

    /**
     * To check signal visibility in live view
     * @return boolean
     */
    public static boolean isVisible() {
        return visible;
    }

    /**
     * To set signal visibility in live view
     * @param status the visibility to set
     */
    public static void setVisible(boolean status) {
        visible = status;
    }
}
