/*
 * Keeps a process-wide, lazily loaded cache of live display configurations, plus the description
 * of the selected one, in static fields shared by every caller. Lookups fill the cache on first
 * use through retrieveAllConfigs. That method runs a retrieve command on a separate HmiThread and
 * blocks while a busy screen is shown on the UI thread. saveConfigurations updates or creates a
 * configuration, records it in the cache and persists it through a save command. The nested
 * abstract classes are Jackson mix-ins that save and retrieve pass in maps, so listed fields are
 * skipped or a constructor is supplied.
 */
package com.melbevan.fdt.hmi.datalogger.livedisplay;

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
import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.DataLoggerRdApplicationView;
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

public class LiveDisplaySignalConfig {
    private static final transient Logger LOG = LoggerFactory.getLogger(LiveDisplaySignalConfig.class);
    /**
     * null means no configurations are held. Each lookup below tries to load when it finds null,
     * so a failed load is retried by the next lookup.
     */
    private static Set<LiveDisplayConfiguration> allConfigs = null;
    /**
     * An empty string means no configuration is selected; getCurrentLiveDisplayConfig returns null
     * in that case.
     */
    private static String currentDescription = "";
    /**
     * Handle of the busy screen opened by showBusyScreen, kept so the matching close call can
     * dismiss it; it is null when none is open.
     */
    private static BusyScreenData busyScreenData;
    /**
     * Parent given to the busy screen; it stays null until setDialogPopup is called.
     */
    private static DialogPopup parentDialogPopup;

    /**
     * Re-sorts on every call and replaces the field with a new TreeSet, so the result is ordered
     * by LiveDisplayConfigurationComaparator. Returns null without loading when nothing is cached.
     */
    public static Set<LiveDisplayConfiguration> getAllConfigs() {
        sortLDSignalConfigs();
        return allConfigs;
    }

    public static void setAllConfigs(Set<LiveDisplayConfiguration> allConfigs) {
        LiveDisplaySignalConfig.allConfigs = allConfigs;
    }

    /**
     * Blocks the calling thread on get() until the HmiThread finishes the callable. On failure the
     * error is logged and allConfigs keeps whatever the callable or an earlier load left there, so
     * callers must still check the result for null.
     */
    public static Set<LiveDisplayConfiguration> retrieveAllConfigs() {
        FutureTask<Set<LiveDisplayConfiguration>> loginTask = new FutureTask<>(new RetrieveAllConfigsCallable());
        try {
            showBusyScreen(true, "application.please.wait", "retrieve.all.live.display.config");
            HmiThread thread = new HmiThread(loginTask);
            thread.start();
            allConfigs = loginTask.get();
        } catch (InterruptedException | ExecutionException e) {
            // Cancels the task and restores the interrupt flag so the caller can still see the
            // interruption; an ExecutionException needs neither step.
            if (e instanceof InterruptedException) {
                loginTask.cancel(true);
                Thread.currentThread().interrupt();
            }
            LOG.error("Failed to retrieve Config files from Data Path", e);
        }finally {
            // Runs on success and failure alike, so the busy screen is not left open.
            showBusyScreen(false, "", "");
        }
        sortLDSignalConfigs();
        return allConfigs;
    }

    private static void sortLDSignalConfigs() {
        if (null != allConfigs) {
            // Copying into a TreeSet orders the entries by the comparator and keeps only one of
            // any entries it ranks equal.
            TreeSet<LiveDisplayConfiguration> livedisplayallconfigs = new TreeSet<>(new LiveDisplayConfigurationComaparator());
            livedisplayallconfigs.addAll(allConfigs);
            setAllConfigs(livedisplayallconfigs);
        }
    }

    /**
     * Records the name only when a cached description matches it ignoring case. The stored value
     * is the argument as given, not the configuration's own spelling, and an unmatched name leaves
     * the selection unchanged.
     */
    public static void retrieveConfig(String configName) {
        if (allConfigs == null) {
            retrieveAllConfigs();
        }
        if (allConfigs != null) {
            for (LiveDisplayConfiguration config : allConfigs) {
                if (config.getDescription().equalsIgnoreCase(configName)) {
                    currentDescription = configName;
                }
            }
        }
    }

    public static final String getCurrentDescription() {
        return currentDescription;
    }

    public static final void setCurrentDescription(String currentDescription) {
        LiveDisplaySignalConfig.currentDescription = currentDescription;
    }

    /**
     * Resolves the selected description against the cache on each call, which may trigger a load.
     * A description no longer in the cache yields null.
     */
    public static final LiveDisplayConfiguration getCurrentLiveDisplayConfig() {
        if (!currentDescription.isEmpty()) {
            return getConfigByDescription(currentDescription);
        }
        return null;
    }

    public static final void clearAllConfigs() {
        allConfigs = null;
    }

    /**
     * Deselects the configuration and restores the capture defaults of 15 for playback and 9 for
     * pre-trigger on the view singleton. The remote-diagnostic view is used only when remote
     * diagnostics is active and isCFRMode is false.
     */
    public static final void clearConfig(boolean isCFRMode) {
        currentDescription = "";
        if (RemoteDiagManager.isRemoteDiag() && !isCFRMode) {
            DataLoggerRdApplicationView.getSingleton(isCFRMode).clearRetrievedModuleSelectConfig();
            DataLoggerRdApplicationView.getSingleton(isCFRMode).getCaptureSettings().setPlayBackDuration(15);
            DataLoggerRdApplicationView.getSingleton(isCFRMode).getCaptureSettings().setPreTriggerDuration(9);
        } else {
            DataLoggerApplicationView.getSingleton(isCFRMode).clearRetrievedModuleSelectConfig();
            DataLoggerApplicationView.getSingleton(isCFRMode).getCaptureSettings().setPlayBackDuration(15);
            DataLoggerApplicationView.getSingleton(isCFRMode).getCaptureSettings().setPreTriggerDuration(9);
        }
    }

    /**
     * Matches descriptions ignoring case, so 'Engine' matches an existing 'ENGINE'. Returns false
     * when loading fails.
     */
    public static final boolean descriptionExists(String descriptionEntered) {
        boolean bAns = false;
        if (allConfigs == null) {
            retrieveAllConfigs();
        }
        if (allConfigs != null) {
            for (LiveDisplayConfiguration config : allConfigs) {
                if (config.getDescription().equalsIgnoreCase(descriptionEntered)) {
                    bAns = true;
                    break;
                }
            }
        }


        return bAns;
    }

    /**
     * Returns the first match in the set's iteration order, or null when nothing matches or the
     * cache could not be loaded.
     */
    public static final LiveDisplayConfiguration getConfigByDescription(String descriptionEntered) {
        LiveDisplayConfiguration bAns = null;
        if (allConfigs == null) {
            retrieveAllConfigs();
        }
        if (allConfigs != null) {
            for (LiveDisplayConfiguration config : allConfigs) {
                if (config.getDescription().equalsIgnoreCase(descriptionEntered)) {
                    bAns = config;
                    break;
                }
            }
        }
        return bAns;
    }

    /**
     * Descriptions are treated as unique ignoring case. An existing match is updated in place
     * (signals, durations and timestamp); otherwise a new configuration is built with fixed
     * literal ids. Either way it becomes the current selection and is persisted.
     */
    public static final void saveConfigurations(String descriptionEntered,
                                                Map<Signal, SignalLiveDisplayConfiguration> signalLiveDisplayConfigurations,
                                                int playBackDuration, int preTriggerDuration) {
        LiveDisplayConfiguration signalConfiguration = getConfigByDescription(descriptionEntered);
        if (null == signalConfiguration) {
            signalConfiguration = new LiveDisplayConfiguration(descriptionEntered, "systemId", "groupId",
                    CaptureEngineModel.getEngineDetails(), "DL", playBackDuration, preTriggerDuration,
                    signalLiveDisplayConfigurations);
        } else {
            signalConfiguration.setSignalLiveDisplayConfigurations(signalLiveDisplayConfigurations);
            signalConfiguration.setPlaybackDuration(playBackDuration);
            signalConfiguration.setPreTriggerDuration(preTriggerDuration);
            signalConfiguration.setTime();
        }
        currentDescription = descriptionEntered;
        // allConfigs is null here only when the lookup above could not load it; the configuration
        // is then saved but not cached.
        if (allConfigs != null) {
            allConfigs.add(signalConfiguration);
        }
        saveConfigurationsToFile(signalConfiguration);
    }

    private static void saveConfigurationsToFile(LiveDisplayConfiguration signalConfiguration) {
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
        mixInsMap.put(GenericConverterWrapper.class, GenericConverterWrapperDefault.class);
        SaveLiveDisplayConfiguration saveSignalSelectionCommand = new SaveLiveDisplayConfiguration(
                signalConfiguration, mixInsMap);

        try {
            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            commandInvoker.invoke(saveSignalSelectionCommand);
            ScreenCapture.setFileName(null);
            LOG.info("Selected signals saved successfully");
        } catch (CommandInvokerException e) {
            LOG.error("Failed to invoke SaveLiveDisplayConfiguration", e);
        } catch (VehicleServiceException e) {
            LOG.error("VehicleServiceException during SaveLiveDisplayConfiguration", e);
        }
    }

    /**
     * Mix-in that drops the parent Odx reference from serialized OdxService objects.
     */
    public static abstract class OdxServiceIgnore {
        @JsonIgnore
        private Odx parent;
    }

    /**
     * Mix-in that leaves the resolver's three caches, its Odx object and its URL out of the
     * serialized form.
     */
    public static abstract class MdxResolverIgnore {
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
     * Mix-in that hides StringCodec's decoder and encoder from Jackson.
     */
    public static abstract class StringCodecIgnore {
        @JsonIgnore
        private Object decoder;
        @JsonIgnore
        private Object encoder;
    }

    public static abstract class CommsSignalImplIgnore {
        @JsonIgnore
        private MdxResolver resolver;
    }
    
    /**
     * Registered by RetrieveAllConfigsCallable to keep the portions list of DynamicDidImpl out of
     * deserialization.
     */
    public static abstract class DynamicDidIImplgnore {
        @JsonIgnore
        private List<DidPortion> portions;
    }

    @SuppressFBWarnings("URF_UNREAD_FIELD")
    public static abstract class RndMdxResolverIgnore {
        @JsonIgnore
        private final Map<String, List> cache = new HashMap<>();
    }

    /**
     * Mix-in that keeps the resolver reference of AbstractMdxObject out of the serialized form.
     */
    public static abstract class AbstractMdxObjectIgnore {
        @JsonIgnore
        private MdxResolver mdxResolver;
    }

    /**
     * This and the other empty mix-ins are registered for their model classes but add no
     * annotations of their own.
     */
    public static abstract class RndDidImplIgnore {
    }

    public static abstract class RndSubFieldImplIgnore {
    }

    public static abstract class RndDataDefinitionImplIgnore {
    }

    public static abstract class RndNumericImplIgnore {
    }

    public static abstract class RndEnumeratedImplIgnore {
    }

    public static abstract class RndAsciiImplIgnore {
    }

    public static abstract class RndBcdImplIgnore {
    }

    public static abstract class RndResolutionImplIgnore {
    }

    public static abstract class RndEnumMemberImplIgnore {
    }

    /**
     * Mix-in that hides the two Quantity-typed sample periods of a channel configuration.
     */
    public static abstract class ChannelConfigurationImplIgnore {
        @JsonIgnore
        private Quantity samplePeriod;
        @JsonIgnore
        private Quantity liveSamplePeriod;
    }

    /**
     * Mix-in that excludes the list of read ranges from numeric range objects.
     */
    public static abstract class RndNumericRangesImplIgnore {
        @JsonIgnore
        private List<ReadRange> readRange;
    }

    /**
     * Mix-in that gives Jackson a creator for MdxResolver when reading. The uri and
     * objectStoreClass properties are passed to the target class's constructor with the same
     * parameter types.
     */
    abstract static class RndMdxResolverDefault {

        @JsonCreator
        public RndMdxResolverDefault(
                @JsonProperty("uri") URI uri,
                @JsonProperty("objectStoreClass") Class objectStoreClass
        ) {
        }

    }

    /**
     * Same creator mix-in for GenericConverterWrapper; it is registered for both saving and
     * retrieving.
     */
    abstract static class GenericConverterWrapperDefault {

        @JsonCreator
        public GenericConverterWrapperDefault(
                @JsonProperty("uri") URI uri,
                @JsonProperty("objectStoreClass") Class objectStoreClass
        ) {
        }

    }

    /**
     * Same reset as clearConfig, but it always targets the remote-diagnostic view whether or not
     * remote diagnostics is active.
     */
    public static final void clearRdConfig(boolean isCFRMode) {
        currentDescription = "";
        DataLoggerRdApplicationView applicationView = DataLoggerRdApplicationView.getSingleton(isCFRMode);
        applicationView.clearRetrievedModuleSelectConfig();
        applicationView.getCaptureSettings().setPlayBackDuration(15);
        applicationView.getCaptureSettings().setPreTriggerDuration(9);
    }

    /**
     * Removes from the in-memory cache only, loading the cache first if needed; no command is
     * invoked.
     */
    public final static void removeSignalConfig(LiveDisplayConfiguration liveDisplayConfiguration) {
        if(allConfigs == null) {
            retrieveAllConfigs();
        }
        if (allConfigs != null) {
            allConfigs.remove(liveDisplayConfiguration);
        }
    }
    
    /**
     * Matches on getId ignoring case and returns the first hit in iteration order, or null.
     */
    public static LiveDisplayConfiguration retrieveConfigByID(String configFileName) {
    	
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
     * Unlike the lookups, this does not load first, so allConfigs must already be non-null.
     */
    public static void addConfig(LiveDisplayConfiguration liveDisplayConfiguration) {

        allConfigs.add(liveDisplayConfiguration);
    }

    /**
     * syncExec runs the body on the UI thread and waits for it. A showScreen of true opens a busy
     * screen with the translated title and message. false closes the stored screen, and does
     * nothing when none is open.
     */
    private static void showBusyScreen(boolean showScreen, String title, String message){
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                if(showScreen){
                    busyScreenData = BusyScreenManager.getInstance().showBusyScreen(Translator.getMessage(title), Translator.getMessage(message), parentDialogPopup);
                }else if(busyScreenData != null){
                    BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
                    busyScreenData = null;
                }
            }
        });
    }
    
    /**
     * Registers creators for MdxResolver and GenericConverterWrapper and ignores for
     * NumericParametersImpl and DynamicDidImpl. It writes allConfigs itself as well as returning
     * it. With no invoker, or on a command error, it returns the previous value unchanged.
     */
    private static class RetrieveAllConfigsCallable implements Callable<Set<LiveDisplayConfiguration>> {
    	@Override
        public Set<LiveDisplayConfiguration> call() throws Exception {
            LOG.info("Retrieve All Start");

            Map<Class<?>, Class<?>> mixInsMap = new HashMap<>();

            mixInsMap.put(MdxResolver.class, RndMdxResolverDefault.class);
            mixInsMap.put(NumericParametersImpl.class, RndNumericImplIgnore.class);
            mixInsMap.put(GenericConverterWrapper.class, GenericConverterWrapperDefault.class);
            mixInsMap.put(DynamicDidImpl.class, DynamicDidIImplgnore.class);

            RetrieveLiveDisplayConfigurations retrieveConfigCommand = new RetrieveLiveDisplayConfigurations(mixInsMap);

            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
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
	 * Sets the parent used for busy screens opened afterwards.
	 */
	public static void setDialogPopup(DialogPopup parentDialogPopup) {
		LiveDisplaySignalConfig.parentDialogPopup=parentDialogPopup;
	}
}
