/*
 * Runs the CFR setup on a background thread and ends with the setup files on the device. It shows
 * a busy screen, creates a comms session for the selected signals, writes the recording metadata
 * and takes the saved configuration name, moves that configuration file into the per-recording
 * directory, then writes four files to the device. When every write succeeds it turns on device
 * autostart and stores an event listing the modules, parameters, triggers and pre/post trigger
 * times. If the device cannot be reached, an exit-or-retry popup comes back each time until the
 * user exits or a retry gets through. While building the metadata, each configured signal id is
 * mapped back to a module signal, given a copied converter, and the whole record is round-tripped
 * through JSON with mix-ins.
 */
package com.melbevan.fdt.application.cfr.parameterselect;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolver;
import com.melbevan.etis.runtime.measurement.Activator;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.etis.runtime.services.vehicle.comms.core.impl.data.DataTypeConverter;
import com.melbevan.etis.runtime.services.vehicle.comms.servicelet.odx.OdxService;
import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.fdt.application.cfr.CFR;
import com.melbevan.fdt.application.cfr.CFRImpl;
import com.melbevan.fdt.application.cfr.hookup.CFRHookupHelper;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.tools.framework.ModulesAndSystems;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.datalogger.SendDataToCfrSingleton;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplaySignalConfig;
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
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.SignalType;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.CommsSignalConverterImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.CommsSignalImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.CommsUnitConverterImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.channel.ChannelConfigurationImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.packet.PacketSignal;
import com.melbevan.fdt.services.vcmii.core.ApiCallException;
import com.melbevan.fdt.services.vcmii.device.DeviceException;
import com.melbevan.otx.api.complextool.command.GetModuleSignals;
import com.melbevan.otx.api.complextool.command.GetSignal;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.osgi.utils.json.OsgiJsonSerializerDeserializer;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.session.SessionException;
import com.melbevan.otx.services.session.command.StoreEvent;
import com.melbevan.otx.services.session.feedback.model.event.EventBuilder;
import com.melbevan.otx.services.session.feedback.model_.fdrs.Event;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.CFRSetupResultType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.IDSTools;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ObjectFactory;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetCfrDataDirectory;
import com.melbevan.otx.services.vehicle.command.SaveCfrRecordingMetadata;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.WidgetType;
import com.melbevan.otx.services.vehicle.model.mdx.TransmissionModeSupported;
import com.melbevan.utils.io.SerializerDeserializer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.measure.IncommensurableException;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds per-run state in fields, so call order matters: createMetaDataFile sets metaDataFileName
 * and savedConfig, and run, moveCsavFile and writeCFRfilesToDevice read them later.
 */
public class CfrSetup extends Common implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(CfrSetup.class);

    private static final String CFR_DATA_FILENAME = "cfr_data";
    private static final String VEHICLE_MODEL_FILENAME = "vehicle_model";
    /**
     * Set in createMetaDataFile to the VIN, an underscore, a yyyyMMdd_HHmmss timestamp and
     * "_REC0.cjson". For VIN "X" this gives "X_" plus the timestamp plus "_REC0.cjson".
     */
    private String metaDataFileName;
    /**
     * Stays null until createMetaDataFile gets past its configuration lookup, and run treats null
     * as a failed setup. Holds an empty string when the comms service returns no configuration.
     */
    private String savedConfig;


    /**
     * Set only once, by showScreen, so later calls never start a second setup run on this
     * instance.
     */
    private Thread thread = null;
    private final CFRImpl cfr;
    private CFRHookupHelper hookupHelper;

    /**
     * Both idsTools fields are replaced at the start of each run and used only to build the
     * setup-result event.
     */
    private ObjectFactory idsToolsFactory;
    private IDSTools idsTools;
    /**
     * Created in run and used for the event timestamp; it stays null if
     * DatatypeFactory.newInstance throws.
     */
    private DatatypeFactory dataTypeFactory = null;


    /**
     * When the data logger started the setup, cfr gets a new CFR complex tool application. run
     * then builds its busy screen from that application.
     */
    public CfrSetup(CFRImpl cfrImpl) {
        this.cfr = cfrImpl;

        if (SendDataToCfrSingleton.getInstance().isInvokeFromDL()) {
            cfr.setComplexToolApplication(new CFR());
        }
    }

    /**
     * Returns at once. run executes on the new thread, and only the first call creates and starts
     * that thread.
     */
    public void showScreen() {

        LOG.info("Starting CFR setup Screen...");
        if (thread == null) {
            LOG.info("Creating CFR setup thread...");
            thread = new Thread(this);
            thread.start();
        }
    }

    public Thread getThread() {
        return thread;
    }

    public void closeScreen() {
    }

    /**
     * Blocks the caller until run returns. It does nothing if showScreen was never called, and an
     * interrupt is only logged.
     */
    public void waitForThread() {
        if (null != thread) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                LOG.error("waitForThread was interrupted");
            }
        }
    }

    /*
     *
     * This method is responsible for cfr file transfer
     * to device and also writing cfr use case successfull
     * setup information into Event and storing it
     * through StoreEvent command is handled here
     */

    @Override
    public void run() {

        // One busy screen is shared with the write and retry methods, and each exit path of run
        // closes it.
        final BusyScreen busyScreen = new BusyScreen(cfr.getComplexToolApplication());

        busyScreen.showBusyScreen(Translator.getMessage("cfr.title"), Translator.getMessage("cfr.busy.uploading"));

        idsToolsFactory = new ObjectFactory();
        idsTools = new IDSTools();

        try {
            dataTypeFactory = DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException e) {
            LOG.error("!!DatatypeFactory could not be created!!");
            LOG.error("" + e);
        }
        // Parameter selection is closed and the converter thread started before the session is
        // created. createMetaDataFile starts the converter thread again.
        cfr.closeSystemParamSelect();
        cfr.startConverterThread();
        // A null or empty directory skips the whole upload and goes to the else branch.
        String cfrDataDirectory = CommandUtil.invokeCommand(new GetCfrDataDirectory());
        if (cfrDataDirectory != null && !cfrDataDirectory.isEmpty()) {

            // Keep the base directory, because the saved configuration file is created there and
            // moved below. Example: base "D" and directory name "R1" give "D/R1".
            String cfrTestFileDirectory = cfrDataDirectory;
            cfrDataDirectory = cfrDataDirectory + File.separator + cfr.getCurrentCfrId().getDirectoryName();
            LOG.info("DIR NAME IS: {}", cfrDataDirectory);

            // Records the current rapid-rate node addresses as the "pre" set before the session is
            // built from them.
            cfr.setPreRapidRateNodeAdds(cfr.getRapidRateNodeAdds());

            // Creates the session and the metadata. savedConfig is still null here if session
            // creation failed or createMetaDataFile threw before reading the configuration.
            createCFRRecordingFiles();
            if (savedConfig == null) {
                LOG.error("CFR setup - upload to device failed.");
                busyScreen.closeBusyScreen();
                return;
            }
            // Must come before the device write, because writeCFRfilesToDevice reads savedConfig
            // from the per-recording directory, not from the base directory.
            moveCsavFile(cfrTestFileDirectory, cfrDataDirectory);
            // Gives the device comms layer this cfr before any file is written.
            cfr.getDeviceComms().setCFRImpl(cfr);
            writeCFRfilesToDevice(busyScreen, cfrDataDirectory);
            // Delete the files in the temp directory
            cfr.deleteCFRTempDirectory();
            busyScreen.closeBusyScreen();
            cfr.showFinalHookup();
        } else {
            LOG.error("Could not get cfr data directory from framework!! :");
            busyScreen.closeBusyScreen();
            LOG.error("CFR setup - upload to device failed.");
        }
    }

    /*
     * Files are written to the device in this order:
     * First file - cfr_data , second: vehicle_model , third: savedconfiguration
     * fourth: metadatafile
     */

    private void writeCFRfilesToDevice(final BusyScreen busyScreen, String cfrDataDirectory) {
        // Clears the device first, then writes the files in a fixed order. The && chain stops at
        // the first failed write: if vehicle_model fails, the saved configuration and metadata are
        // never sent and autostart is set to false. A DeviceException, or a failed delete, goes to
        // the exit-or-retry popup. Any other RuntimeException is only logged, and run carries on.
        try {
            // Gives the busy screen to device comms before any call that may report progress on
            // it.
            cfr.getDeviceComms().setBusyScreen(busyScreen);
            // A false result means the device could not be cleared, and that is handled like a
            // lost connection.
            if (cfr.deleteCFRrecordingFiles()) {
                AuthorLogUtil.createAuthorLogInfo(cfr.getApplication(), "CFR Setup: Need to Transfer these 4 files to device:"
                        + CFR_DATA_FILENAME + "," + VEHICLE_MODEL_FILENAME + "," + savedConfig + "," + metaDataFileName);
                if ((cfr.getDeviceComms().writeFileToDevice(cfrDataDirectory, CFR_DATA_FILENAME))
                        && (cfr.getDeviceComms().writeFileToDevice(cfrDataDirectory, VEHICLE_MODEL_FILENAME))
                        && (cfr.getDeviceComms().writeFileToDevice(cfrDataDirectory, savedConfig))
                        && (cfr.getDeviceComms().writeFileToDevice(cfrDataDirectory, metaDataFileName))) {
                    // Autostart is turned on only after all four writes return true.
                    cfr.getDeviceComms().setCfrVciAppAutoStart(true);
                    LOG.info("Successfully enabled autostart on device!!");
                    AuthorLogUtil.createAuthorLogInfo(cfr.getApplication(), "Successfully enabled autostart on device!!");

                    // These three lists hold the text of the setup-result event and are filled
                    // from the current selection in cfr.
                    List<String> moduleAcronym = new ArrayList<String>();
                    List<String> signalAcronym = new ArrayList<String>();
                    List<String> signalConfigAcronym = new ArrayList<String>();
                    for (Module cfrModule : cfr.getSelectedModules()) {
                        moduleAcronym.add(cfrModule.getAcronym());
                    }
                    for (Signal cfrSignal : cfr.getSelectedSignals()) {
                        signalAcronym.add(cfrSignal.getSignalId());
                    }

                    // Adds up to four entries per trigger config: the signal id, the trigger type
                    // name (only when set), then the upper and lower limits. Id "S1" with a
                    // trigger type and limits 5.0 and 1.0 adds "S1", the type name, "5.0" and
                    // "1.0".
                    for (Map.Entry<SignalId, SignalLiveDisplayConfiguration> sigConfig : cfr.getSignalConfigMap().entrySet()) {
                        signalConfigAcronym.add(sigConfig.getKey().getId());
                        if (sigConfig.getValue().getTriggerType() != null) {
                            signalConfigAcronym.add(sigConfig.getValue().getTriggerType().name());
                        }
                        Double ul = sigConfig.getValue().getUpperLimit();
                        Double ll = sigConfig.getValue().getLowerLimit();
                        signalConfigAcronym.add(ul.toString());
                        signalConfigAcronym.add(ll.toString());
                    }
                    Double preTriggerValue = cfr.getCaptureSetting().getPreTriggerDuration();
                    // Post-trigger time is the total capture duration minus the pre-trigger part.
                    // A duration of 30 with pre-trigger 10.0 gives 20.0.
                    Double postTriggerValue = cfr.getCaptureSetting().getDuration().getDuration() - preTriggerValue;
                    CFRSetupResultType cfrSetupResultType = idsToolsFactory.createCFRSetupResultType();

                    GregorianCalendar calendar = new GregorianCalendar();
                    cfrSetupResultType.setTimestamp(dataTypeFactory.newXMLGregorianCalendar(calendar));
                    // Each list is written with List.toString, so modules "A" and "B" become
                    // "Module (s) : [A, B]".
                    cfrSetupResultType.getCFRCategory().add("Module (s) : " + moduleAcronym);
                    cfrSetupResultType.getCFRCategory().add("Parameter (s) : " + signalAcronym);
                    cfrSetupResultType.getCFRCategory().add("Trigger (s) : " + signalConfigAcronym);
                    cfrSetupResultType.getCFRCategory().add("Pre/Post Trigger Time Values : " + preTriggerValue + ", " + postTriggerValue);

                    try {
                        // Clearing first keeps exactly one CFR setup entry in the event content,
                        // even if this instance runs again.
                        idsTools.getContents().clear();
                        idsTools.getContents().add(idsToolsFactory.createCFRSetup(cfrSetupResultType));
                        Application application = cfr.getApplication();
                        Event event = new EventBuilder()
                                .setContent(idsTools)
                                .setApplicationId(application.getProcUid())
                                .createEvent();
                        LOG.info("application ID for CFRSETUP" + application);
                        // The event is stored asynchronously, so this thread does not wait for it.
                        // Only a SessionException thrown while building the event is caught here.
                        CommandUtil.invokeCommandAsync(new StoreEvent(event));
                    } catch (SessionException e) {
                        LOG.error("SessionException when trying to store an event", e);
                    }
                    // Only the success path closes the busy screen here. On the failure branch it
                    // stays open until run closes it.
                    busyScreen.closeBusyScreen();
                } else {
                    LOG.warn("CFR could not write files to device, setting autostart = false");
                    cfr.getDeviceComms().setCfrVciAppAutoStart(false);
                }
            } else {
                LOG.info("Deleting files of device failed !! Retrying for connection");
                checkForDeviceConnectionAndRewriteFiles(busyScreen, cfrDataDirectory);
            }
        } catch (DeviceException e) {
            // A device error is handled the same way as a failed delete: the user is offered a
            // retry.
            checkForDeviceConnectionAndRewriteFiles(busyScreen, cfrDataDirectory);
        } catch (RuntimeException e) {
            LOG.error("Excpetion is ", e);

        }
    }

    /**
     * Closes the busy screen and asks the user to exit or retry. On retry it clears the device and
     * calls writeCFRfilesToDevice again, which can call back into this method, so each failed
     * attempt adds another nested call. Another failed delete or an ApiCallException shows the
     * popup again. Exit stops the CFR application.
     */
    public void checkForDeviceConnectionAndRewriteFiles(final BusyScreen busyScreen, String cfrDataDirectory) {
        String title = "cfr.usb.connection.error";
        String[] messages = {Translator.getMessage("cfr.device.notconnected")};
        busyScreen.closeBusyScreen();
        // A true result is taken as the retry choice. Any other result leads to stopping the app.
        boolean isRetry = SimplePopupRunnable.showPopup(Translator.getMessage("cfr.usb.connection.error"), messages, "fdt.exit", "fdt.retry", true);
        if (isRetry) {
            try {
                busyScreen.showBusyScreen(Translator.getMessage("cfr.title"), Translator.getMessage("cfr.busy.uploading"));
                // Device files must be cleared before the rewrite. If the clear fails, the popup
                // is shown again and nothing is written.
                if (cfr.getDeviceComms().deleteFilesInDevice()) {
                    LOG.info("Retrying for the connection and writing files to device.");
                    busyScreen.showBusyScreen(Translator.getMessage("cfr.title"), Translator.getMessage("cfr.busy.uploading"));
                    writeCFRfilesToDevice(busyScreen, cfrDataDirectory);
                } else {
                    busyScreen.closeBusyScreen();
                    checkForDeviceConnectionAndRewriteFiles(busyScreen, cfrDataDirectory);

                }
            } catch (ApiCallException e) {
                LOG.info("Rewriting files to the device failed.Retrying for the connection:{} ", e.getMessage());
                busyScreen.closeBusyScreen();
                checkForDeviceConnectionAndRewriteFiles(busyScreen, cfrDataDirectory);
            }

        } else {
            LOG.info("closing the cfr application");
            cfr.stopApp();
        }
    }

    /**
     * Chooses the transmission mode from the number of rapid-rate nodes. More than one node uses
     * mode number 2 for every node, and one node or none uses mode number 3. With two rapid-rate
     * modules, each maps to mode 2.
     */
    private void createCFRRecordingFiles() {
        Map<Module, TransmissionModeSupported> transmissionModes;
        if (cfr.getRapidRateNodeAdds().size() > 1) {
            transmissionModes = getTransmissionMode("sendAtMediumRate", (byte) 2, "16.2", "sendAtMediumRate");
        } else {
            transmissionModes = getTransmissionMode("sendAtFastRate", (byte) 3, "8.1", "sendAtFastRate");

        }
        try {
            // The session uses the selected signals, the rapid-rate packets and a 5-second time
            // value. The metadata is written only if session creation does not throw. Both
            // exception types are only logged, so savedConfig stays unset and run aborts.
            cfr.getCommsService().createSession (cfr.getSelectedSignals(), cfr.getRapidRatePackets(), new Time(5L, TimeUnit.SECONDS), 0, transmissionModes, false, null, null);
            createMetaDataFile();
        } catch (FdtCommsException | ComplexToolException e) {
            LOG.error("Error while creating Session", e);
        }
    }

    /**
     * Replaces any file of the same name already in the per-recording directory. An IOException is
     * only logged, and the device write then tries to send the file from the target directory
     * anyway.
     */
    private void moveCsavFile(String cfrTestFileDirectory, String cfrDataDirectory) {
        try {
            Files.move(Paths.get(cfrTestFileDirectory, savedConfig), Paths.get(cfrDataDirectory, savedConfig), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            LOG.error("Error while moving csav file", e);
        }

    }

    /**
     * Builds the metadata file name and takes the saved configuration name from the comms service.
     * It then resolves each trigger config to a signal, attaches converters, renumbers the display
     * order, and saves the resulting RecordingMetadata under the current CFR id. A
     * ComplexToolException from signal lookup goes to the caller and leaves the metadata unsaved.
     */
    private void createMetaDataFile() throws ComplexToolException {
        cfr.startConverterThread();
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        Vin vin = vehicleData.getVehicle().getVin();
        Date recordingDate = new Date();
        Date date = new Date();
        String today = (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(date);
        metaDataFileName = vin.getVin() + "_" + today + "_REC0.cjson";
        // The configuration is requested twice, once for the null check and once for the value. A
        // null result becomes an empty string, so savedConfig is non-null from here on.
        savedConfig = cfr.getCommsService().retrieveCurrentConfiguration() != null ? cfr.getCommsService().retrieveCurrentConfiguration() : "";
        // Passed to RecordingMetadata with no entries.
        List<com.melbevan.otx.services.vehicle.model.System> systemsList
                = new ArrayList<com.melbevan.otx.services.vehicle.model.System>();

        Map<Signal, SignalLiveDisplayConfiguration> signalLiveDisplayConfigurations = getSignalConfigMap();
        // Changes the config objects in place. It must come before updateSignalLiveDisplayConfig,
        // which copies each config's converter into the new objects.
        setSignalConverter(cfr.getConvertersListWrapper(), signalLiveDisplayConfigurations, cfr);
        Map<Signal, SignalLiveDisplayConfiguration> updatedsignalLiveDisplayConfigurations = updateSignalLiveDisplayConfig(signalLiveDisplayConfigurations);
        int playbackDuration = cfr.getCaptureSetting().getDuration().getDuration();
        // The cast drops any fraction, so a pre-trigger time of 2.5 is stored as 2.
        int preTriggerDuration = (int) cfr.getCaptureSetting().getPreTriggerDuration();
        LiveDisplayConfiguration liveDisplayConfiguration = new LiveDisplayConfiguration(
                cfr.getCurrentCfrId().getDirectoryName(), "groupId", "systemId",CaptureEngineModel.getEngineDetails(),"CFR",playbackDuration, preTriggerDuration,
                updatedsignalLiveDisplayConfigurations);

        RecordingMetadata recordingMetadata = new RecordingMetadata(recordingDate, liveDisplayConfiguration, vin, savedConfig, systemsList, metaDataFileName);

        try {
            // The stored metadata is the copy returned by addMixins. If serialization throws
            // IOException, the error is logged and nothing is saved.
            CommandUtil.invokeCommand(new SaveCfrRecordingMetadata(cfr.getCurrentCfrId(), addMixins(recordingMetadata)));
        } catch (IOException e) {
            LOG.error("Exception while adding mixins :", e);
        }
    }

    /**
     * Returns a new map with a fresh config per signal. Every field is copied except the widget
     * type, taken from the signal's default-display-type parameter, and the order, numbered from 0
     * in the map's iteration order. Three entries get orders 0, 1 and 2 in whatever order the
     * HashMap gives.
     */
    private Map<Signal, SignalLiveDisplayConfiguration> updateSignalLiveDisplayConfig(Map<Signal, SignalLiveDisplayConfiguration>
                                                                                              signalLiveDisplayConfigurations) {

        Map<Signal, SignalLiveDisplayConfiguration> updatedsignalLiveDisplayConfigurations = new HashMap<Signal, SignalLiveDisplayConfiguration>();

        int order = 0;
        for (Map.Entry<Signal, SignalLiveDisplayConfiguration> currentLiveDispConf : signalLiveDisplayConfigurations.entrySet()) {
            Signal sig = currentLiveDispConf.getKey();
            SignalLiveDisplayConfiguration sigLivConf = currentLiveDispConf.getValue();

            String param =
                    CommonParamUtils.getSignalParameter(sig, "DATALOGGER_DEFAULT_DISPLAY_TYPE");
            // An empty parameter falls back to DIGITAL. WidgetType.valueOf throws
            // IllegalArgumentException for any text that is not a constant name.
            String dispType = (param.isEmpty() ? "DIGITAL" : param);
            WidgetType wtype = WidgetType.valueOf(dispType);

            SignalLiveDisplayConfiguration newSigLiveDispConf = new SignalLiveDisplayConfiguration(
                    wtype, order, sigLivConf.getAreaHeight(), sigLivConf.getMinRange(), sigLivConf.getMaxRange(),
                    sigLivConf.isFilled(), sigLivConf.getTriggerType(), sigLivConf.getLowerLimit(),
                    sigLivConf.getUpperLimit(), sigLivConf.isTransition(), sigLivConf.getSelectedState(),
                    sigLivConf.isStateNotEqualTo(), sigLivConf.getInstrumentationConfiguration(), sigLivConf.getMdxUnit(),
                    sigLivConf.getConverter()
            );
            updatedsignalLiveDisplayConfigurations.put(sig, newSigLiveDispConf);
            order++;
        }
        return updatedsignalLiveDisplayConfigurations;
    }

    /**
     *
     * Below method is used to add mixins,which in turn used to perform
     * serialization and Deseralization of pojo objects similar to mappers.
     *
     *
     * */
    private RecordingMetadata addMixins(RecordingMetadata recordingMetadata) throws IOException {
        Map<Class<?>, Class<?>> mixInsMap = new HashMap<Class<?>, Class<?>>();
        mixInsMap.put(DidImpl.class, LiveDisplaySignalConfig.RndDidImplIgnore.class);
        mixInsMap.put(SubFieldImpl.class, LiveDisplaySignalConfig.RndSubFieldImplIgnore.class);
        mixInsMap.put(DataDefinitionImpl.class, LiveDisplaySignalConfig.RndDataDefinitionImplIgnore.class);
        mixInsMap.put(NumericParametersImpl.class, LiveDisplaySignalConfig.RndNumericImplIgnore.class);
        mixInsMap.put(EnumeratedParametersImpl.class, LiveDisplaySignalConfig.RndEnumeratedImplIgnore.class);
        mixInsMap.put(AsciiParametersImpl.class, LiveDisplaySignalConfig.RndAsciiImplIgnore.class);
        mixInsMap.put(BcdParametersImpl.class, LiveDisplaySignalConfig.RndBcdImplIgnore.class);
        mixInsMap.put(ResolutionImpl.class, LiveDisplaySignalConfig.RndResolutionImplIgnore.class);
        mixInsMap.put(EnumMemberImpl.class, LiveDisplaySignalConfig.RndEnumMemberImplIgnore.class);
        mixInsMap.put(NumericRangesImpl.class, LiveDisplaySignalConfig.RndNumericRangesImplIgnore.class);
        mixInsMap.put(OdxService.class, LiveDisplaySignalConfig.OdxServiceIgnore.class);
        mixInsMap.put(MdxResolver.class, LiveDisplaySignalConfig.MdxResolverIgnore.class);
        mixInsMap.put(CommsSignalImpl.class, LiveDisplaySignalConfig.CommsSignalImplIgnore.class);
        mixInsMap.put(AbstractMdxObject.class, LiveDisplaySignalConfig.AbstractMdxObjectIgnore.class);
        mixInsMap.put(ChannelConfigurationImpl.class, LiveDisplaySignalConfig.ChannelConfigurationImplIgnore.class);

        BundleContext context = FrameworkUtil.getBundle(Activator.class).getBundleContext();
        SerializerDeserializer readerWriter = new OsgiJsonSerializerDeserializer(context);
        readerWriter.setMixIns(mixInsMap);

        String input = readerWriter.writeValueAsString(recordingMetadata);
        return readerWriter.readValue(input, RecordingMetadata.class);
    }

    /**
     * Set the signal's converter from the list of converters, so that it can be
     * serialized.
     */
    public static void setSignalConverter(List<Converter<?>> converters,
                                          Map<Signal, SignalLiveDisplayConfiguration> configSignal, CFRImpl cfr) {

        for (Map.Entry<Signal, SignalLiveDisplayConfiguration> currentLiveDispConf : configSignal.entrySet()) {
            setConverterToSignals(currentLiveDispConf, converters, cfr);

        }
    }

    /**
     * Finds the first comms-signal converter that matches the signal and builds a new converter
     * over a copy of its signal with a trimmed DID. A codec converter is rebuilt with the same
     * codec. A unit converter is rebuilt with the user's unit and falls back to the original
     * converter if that fails. A match of any other converter type leaves newConverter null, and
     * the loop still stops.
     */
    private static void setConverterToSignals(Map.Entry<Signal, SignalLiveDisplayConfiguration> currentLiveDispConf, List<Converter<?>> converters, CFRImpl cfr) {
        Signal signal = currentLiveDispConf.getKey();
        SignalLiveDisplayConfiguration config = currentLiveDispConf.getValue();
        Converter newConverter = null;
        if (converters != null) {
            for (Converter<?> converter : converters) {
                // Converters whose signal is not a CommsSignal are skipped.
                com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal converterSignal = converter.getSignal();
                if (converterSignal instanceof CommsSignal) {
                    CommsSignal commsSignal = (CommsSignal) converterSignal;
                    if (isMySignal(signal, commsSignal)) {
                        CommsSignalImpl clonedCommsSignal = new CommsSignalImpl(
                                commsSignal.getNodeId(), cloneDidData(commsSignal),commsSignal.getSubField());

                        Converter signalConverter = null;
                        if (converter instanceof CommsSignalConverterImpl) {
                            signalConverter = new CommsSignalConverterImpl(clonedCommsSignal,
                                    (DataTypeConverter)((CommsSignalConverterImpl) converter).getCodec());
                        } else if (converter instanceof CommsUnitConverterImpl) {
                            try {
                                signalConverter = cfr.getCommsService().createUnitConverter(clonedCommsSignal,
                                        Common.getUserUnit(signal, cfr.getApplication()));
                            } catch (FordEtisRuntimeException | ComplexToolException | IncommensurableException e) {
                                LOG.error("failed to create converter after clearing subfields from DID before writing to config", e);
                                signalConverter = converter;
                            }
                        }
                        newConverter = signalConverter;
                        break;
                    }
                }
            }
        }

        if (newConverter != null) {
            config.setConverter(newConverter);
        } else {
            LOG.warn("Converter not found for signal " + signal);
        }
    }

    /**
     * Copies only these eight fields of the source DID into a new DidImpl.
     */
    private static Did cloneDidData(CommsSignal commsSignal) {
        Did did = commsSignal.getDid();
        Did clonedDid = new DidImpl();

        clonedDid.setId(did.getId());
        clonedDid.setAudience(did.getAudience());
        clonedDid.setByteSize(did.getByteSize());
        clonedDid.setDescription(did.getDescription());
        clonedDid.setDidType(did.getDidType());
        clonedDid.setName(did.getName());
        clonedDid.setNumber(did.getNumber());
        clonedDid.setShortname(did.getShortname());

        return clonedDid;
    }

    /**
     * Packet signals are compared through their source signal. A match needs a sub-field and equal
     * node address, least and most significant bits, and a DID number equal to signal.getName().
     * Node 10, bits 0 to 7 and DID 100 match a Signal with node address 10, lsb 0, msb 7 and name
     * 100. A signal without a sub-field never matches.
     */
    private static boolean isMySignal(Signal signal, CommsSignal commsSignal) {
        boolean mySignal = false;
        CommsSignal actualCommsSignal = commsSignal;

        SignalType signalType = commsSignal.getType();
        if (signalType == SignalType.PACKET) {
            PacketSignal packetSignal = (PacketSignal) commsSignal;

            actualCommsSignal = packetSignal.getSourceSignal();
        }

        SubField subField = actualCommsSignal.getSubField();

        if (subField != null) {
            // Node id, bit positions and DID number are compared as plain numbers after these
            // casts.
            int otherNodeId = (int) actualCommsSignal.getNodeId();
            long otherLsb = subField.getLeastSigBit();
            long otherMsb = subField.getMostSigBit();
            int otherDidNumber = actualCommsSignal.getDid().getNumber();

            int thisNodeId = signal.getNodeAddress();
            int thisLsb = signal.getLsb();
            int thisMsb = signal.getMsb();

            if (otherNodeId == thisNodeId &&
                    otherLsb == thisLsb &&
                    otherMsb == thisMsb &&
                    otherDidNumber == signal.getName()

            ) {
                mySignal = true;
            }
        }
        return mySignal;
    }

    /**
     * Turns the SignalId-keyed trigger configs into Signal-keyed ones. A null or empty source
     * gives an empty map. A lookup that returns null becomes a null key, so configs that resolve
     * to null overwrite one another and only the last one is kept.
     */
    private Map<Signal, SignalLiveDisplayConfiguration> getSignalConfigMap() throws ComplexToolException {
        Map<SignalId, SignalLiveDisplayConfiguration> signalIdLiveDisplayConfigurations = cfr.getSignalConfigMap();
        Map<Signal, SignalLiveDisplayConfiguration> signalLiveDisplayConfigurations = new HashMap<Signal, SignalLiveDisplayConfiguration>();
        ModulesAndSystems modulesAndSystems = cfr.getModulesAndSystems();

        // The full module list is read even when there are no configs, because every lookup
        // searches it.
        ListVariable<Module> modulesListVariable = modulesAndSystems.getAllModules();
        ListWrapper<Module> modules = modulesListVariable.getValue();

        if (signalIdLiveDisplayConfigurations != null && !signalIdLiveDisplayConfigurations.isEmpty()) {
            for (Map.Entry<SignalId, SignalLiveDisplayConfiguration> signalId : signalIdLiveDisplayConfigurations.entrySet()) {
                signalLiveDisplayConfigurations.put(getSignalFromSignalID(modules, signalId.getKey()), signalId.getValue());

            }
        }

        return signalLiveDisplayConfigurations;
    }

    /**
     * Picks the module whose node address matches; if several match, the last one wins. It then
     * queries the signal by DID id. If the query fails because the lookup returned more than one
     * result and a module was found, it searches that module's signals instead. Any other failure
     * is logged and gives null.
     */
    private Signal getSignalFromSignalID(ListWrapper<Module> modules, SignalId signalId) throws ComplexToolException {
        Signal signal = null;
        Module searchModule = null;

        for (Module module : modules) {
            if (module.getNodeAddress() == signalId.getNodeAddress()) {
                searchModule = module;
            }
        }
        try {
            //perform query to get signal details for the specified parameters
            signal = CommandHelper.getCommandInvoker().invoke(new GetSignal(signalId.getDidId(), signalId, searchModule, cfr.getComplexToolApplication().getApplication()));
        } catch (Exception e) {
            if (e.getCause() != null && e.getCause().getCause() != null &&
                    e.getCause().getCause().getMessage().contains("MDL query returned more than one result for xpath: ")
                    && searchModule != null) {
                // Ambiguous query: search the module's signals directly
                signal = getSignal(searchModule, signalId, cfr.getComplexToolApplication().getApplication());
            } else {
                LOG.error("CFR : Failed to getSignals", e);
            }
        }

        return signal;
    }

    /**
     * Created on first call and reused afterwards.
     */
    public CFRHookupHelper getHookupHelper() {
        if (null == hookupHelper) {
            hookupHelper = new CFRHookupHelper(cfr);
        }
        return hookupHelper;
    }

    /**
     * Returns the first signal of the module with the same signal id, lsb, msb and spec as the
     * module, or null when none match. A null signal list counts as empty.
     */
    private Signal getSignal(Module module, SignalId signalId, Application application) {
        List<Signal> signalList = CommandUtil.invokeCommand(new GetModuleSignals(module, application));

        Signal signal = null;

        if (signalList == null) {
            signalList = new ArrayList<Signal>();
        }

        for (Signal candidate : signalList) {
            if (candidate.getSignalId().equals(signalId.getId()) &&
                    candidate.getLsb() == signalId.getLsb() &&
                    candidate.getMsb() == signalId.getMsb() &&
                    candidate.getSpec().equals(module.getSpec())) {
                signal = candidate;
                break;
            }
        }
        return signal;
    }

    /**
     * Builds a new Module key for each rapid-rate node address from the module found at that
     * address, with the address set to it, and maps each key to the transmission mode for the
     * given number.
     */
    private HashMap<Module, TransmissionModeSupported> getTransmissionMode
            (String name, byte number, String transmissionRate, String description) {
        HashMap<Module, TransmissionModeSupported> transmissionModes = new HashMap<>();
        // The raw cast reads the rapid-rate node set as integers, so each element must be an
        // Integer or the loop throws ClassCastException.
        for (int nodeAddress : (Set<Integer>) (Set) cfr.getRapidRateNodeAdds()) {
            Module module = cfr.getModuleBasedOnAddr(nodeAddress);
            transmissionModes.put(new Module(module.getMoidref(), module.getTitle(),
                    module.getTitleref(), module.getUid(), nodeAddress, module.getSpec(), module.isOnCdl()),
                    TransmissionModeSupported.of(number));
        }
        return transmissionModes;

    }
}
