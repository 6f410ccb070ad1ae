/*
 * Builds measurement signals for a data-acquisition session from a list of selected signals. Each
 * signal is paired with its live-display instrumentation settings when a matching entry exists,
 * and otherwise with default sample periods. addMeasurementSignalToConfiguration lazily obtains
 * the measurement connection through the command invoker. For each signal it then has the core
 * create a channel configuration and signal, applies extra channel settings and pre-connects the
 * channel, and adds the result to the configuration. Every created signal is also appended to a
 * class-wide synchronized list, shared by all instances until cleared.
 */
package com.melbevan.fdt.comms.measurement;

import com.bosch.vcmm.measurement.JMmApiInterface;
import com.bosch.vcmm.measurement.MeasurementException;
import com.bosch.vcmm.measurement.vo.JMmApiConstants;
import com.bosch.vcmm.measurement.vo.MmApiIOCTLItem;
import com.melbevan.etis.runtime.apps.otx.core.SharedLibrary;
import com.melbevan.etis.runtime.services.measurement.core.utils.TimeUnits;
import com.melbevan.etis.runtime.services.vehicle.comms.core.api.DeviceConnectionProvider;
import com.melbevan.fdt.runtime.dataAcquisition.core.Core;
import com.melbevan.fdt.runtime.dataAcquisition.core.channel.ChannelConfiguration;
import com.melbevan.fdt.runtime.dataAcquisition.core.channel.IoCtlPair;
import com.melbevan.fdt.runtime.dataAcquisition.core.config.Configuration;
import com.melbevan.fdt.runtime.dataAcquisition.core.config.VCMMSettings;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.MeasurementSignal;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.deviceconnection.TrackedRequester;
import com.melbevan.otx.services.deviceconnection.command.GetMeasurementConnection;
import com.melbevan.otx.services.deviceconnection.command.ObtainDeviceConnectionProvider;
import com.melbevan.otx.services.deviceconnection.exception.DeviceConnectionException;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.InstrumentationSettingsConfiguration;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.measure.Quantity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tec.units.ri.quantity.NumberQuantity;

public class MeasurementHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(MeasurementHelper.class);
    /**
     * Cached measurement connection; it stays null until first fetched, after a failed fetch, and
     * after deinitMeasurementDevice.
     */
    private JMmApiInterface jmm;
    private CommandInvoker commandInvoker;

    /**
     * Read once at class load, so a non-numeric property value makes Integer.parseInt throw and
     * the class fails to initialise.
     */
    private static int vcmmBlockSizeFromIni = Integer
        .parseInt(SystemProperties.getProperty(SystemPropertyType.VCMM_BLOCK_SIZE));

    /**
     * Live rate in samples per second, taken from a JVM system property and 2000 when unset; it is
     * the divisor for the default live sample period.
     */
    private static final long DEFAULT_LIVE_SAMPLE_RATE = Long.parseLong(System.getProperty("vcmm.live.samples.per.second", "2000"));

    public static final long DEFAULT_FPGA_SAMPLE_RATE = Long.parseLong(SystemProperties.getProperty(SystemPropertyType.VCMM_FPGA_HARDWARE_SAMPLE_RATE_DEFAULT));

    private static final int BOTTOM_BYTE = 0x00FF;
    private static final int TOP_BYTE = 0xFF00;
    /**
     * Probe node addresses share this top byte, and the bottom byte carries the channel number.
     */
    private static final int VCMM_PROBE_NODE_MASK = 0x9900;
    /**
     * Generic probe address; its top byte equals the mask, so isProbeNode also accepts it.
     */
    private static final int VCMM_PROBE_NODE_ADDRESS = 0x9999;

    /**
     * Shared by all instances and threads; single add and clear calls are synchronized, but
     * iterating the list needs external locking on it.
     */
    private static List<MeasurementSignal> measurementSignalsInSession = Collections
        .synchronizedList(new ArrayList<MeasurementSignal>());

    public MeasurementHelper(CommandInvoker commandInvoker) {
        this.commandInvoker = commandInvoker;
    }

    /**
     * Fetches only while the cache is null, so a failed fetch is retried on the next call; returns
     * null if the command throws.
     */
    private JMmApiInterface getMeasurementConnection() {
        if (jmm == null) {
            try {
                jmm = commandInvoker.invoke(new GetMeasurementConnection(true));
            } catch (DeviceConnectionException e) {
                LOGGER.error("Get MeasurementConnection command failed", e);
            }
        }
        return jmm;
    }

    /**
     * Does nothing for a null or empty selection, or when no connection can be obtained; otherwise
     * calls configuration.add once per entry, in list order.
     */
    public void addMeasurementSignalToConfiguration(Core core, Configuration configuration, List<MMSignal> selectedSignals, Map<SignalId, SignalLiveDisplayConfiguration> configurationMap) {
        if (selectedSignals == null || selectedSignals.isEmpty()) {
            return;
        }

        JMmApiInterface mmApi = getMeasurementConnection();
        if (mmApi == null) {
            LOGGER.info("Failed to get Measurement Connection !");
            return;
        } else {
            LOGGER.info("Adding Measurement Signals to configuration..[{}]", selectedSignals.size());
        }

        for (MMSignal signal : selectedSignals) {
            configuration.add(configureChannelAndCreateMeasurementSignal(core, signal, configurationMap, configuration));
        }
    }

    private MeasurementSignal configureChannelAndCreateMeasurementSignal(Core core, MMSignal signal, Map<SignalId, SignalLiveDisplayConfiguration> configurationMap, Configuration configuration) {
        SignalLiveDisplayConfiguration signalConfig = null;
        MeasurementSignal measurementSignal = null;
        
        int key = signal.getNodeAddress();
        // Lookup key built from the signal's own node address; a match needs an equal SignalId key
        // in the map.
        SignalId id = new SignalId(key, signal.getName(), signal.getSignalId(), signal.getLsb(), signal.getMsb());
        
        if (configurationMap != null) {
            signalConfig = configurationMap.get(id);
            // Only the generic probe address gets a second lookup, e.g. channel 2 gives the key
            // 0x9902.
            if (signalConfig == null && key == VCMM_PROBE_NODE_ADDRESS) {
                // Fall back to the channel-specific probe node address
                key = makeProbeNodeAddress(signal.getChannelNumber());
                signalConfig = configurationMap.get(new SignalId(key, signal.getName(), signal.getSignalId(), signal.getLsb(), signal.getMsb()));
            }
        }
            
        // A missing map entry and an entry without instrumentation settings both take this default
        // branch, where the channel is not pre-connected and no IOCTL pairs or block size are set.
        if (signalConfig == null || signalConfig.getInstrumentationConfiguration() == null) {
            LOGGER.warn("Instumentation configuration not found for the signal {} !. Using the default configuration.", signal.getSignalId());
           
            ChannelConfiguration channelConfig = core.createChannelConfiguration(signal.getMeasurementType(),
                NumberQuantity.of(getDefaultFPGASamplePeriod(), TimeUnits.Time_ps), 
                getChannelID(signal));
            measurementSignal = core.createMeasurementSignal(signal.getName(), channelConfig);
            // One second is 10^12 ps, so the default 2000 samples per second gives a live period
            // of 500,000,000 ps.
            measurementSignal.getChannelConfig().setLiveSamplePeriod(NumberQuantity.of(1000000000000L / getLiveSamplesPerSecondsFromIni(), TimeUnits.Time_ps));
        } else {            
            InstrumentationSettingsConfiguration instrumentationConfig = signalConfig.getInstrumentationConfiguration();

            MMChannelConfigAdapter configAdapter = new MMChannelConfigAdapter(instrumentationConfig, signal);

            ChannelConfiguration channelConfig = core.createChannelConfiguration(signal.getMeasurementType(),
                NumberQuantity.of(configAdapter.getSamplePeriod(), TimeUnits.Time_ps), configAdapter.getChannelID());
            measurementSignal = core.createMeasurementSignal(signal.getName(), channelConfig);

            // The block size is written to configuration-wide settings, so with several configured
            // signals the last one processed sets it.
            VCMMSettings vcmmSettings = configuration.getVCMMSettings();
            vcmmSettings.setVcmmBlockSize(instrumentationConfig.getVcmmBlockSize());
            configureAdditonalChannelSettings(measurementSignal, channelConfig, configAdapter);

            LOGGER.info("Blocksize : {} ", vcmmSettings.getVcmmBlockSize());
        }
        
        // Added in both branches, so the session list holds every signal created here.
        measurementSignalsInSession.add(measurementSignal);

        return measurementSignal;
    }

    /**
     * The display-timing flag is true only when the property parses as "true"; all IOCTL pairs are
     * attached before the channel is pre-connected and logged.
     */
    private void configureAdditonalChannelSettings(MeasurementSignal measurementSignal, ChannelConfiguration channelConfig,
                                                   MMChannelConfigAdapter configAdapter) {
        channelConfig.setLiveSamplePeriod(configAdapter.getLiveSamplePeriod());
        channelConfig.setDisplayTimingEnabled(Boolean.parseBoolean(
            SystemProperties.getProperty(SystemPropertyType.VCMM_DL_ENABLE_TIMING)));
        channelConfig.setMinMaxType(configAdapter.getMinMaxType());

        // The cast drops any fractional part of the adapter's range.
        long hwScaleRange = (long) configAdapter.getHwScaleRangeInVcmmUnit(measurementSignal.getJavaUnit());
        if (configAdapter.getChannelID() != JMmApiConstants.MM_API_CH_ID.MM_CH_DLC &&
                measurementSignal.getId() != JMmApiConstants.MM_API_PRB_ID.PRB_PVT.getID()) {
            // The hardware range IOCTL is skipped for the DLC channel and the PVT probe
            channelConfig.addIoCtlPair(configAdapter.getHwRangeIoctlPair(hwScaleRange));
        }
        // The adapter's remaining pairs go in after the hardware range pair.
        channelConfig.addIoCtlPairs(configAdapter.getAllIoCtlPairs());

        preConnectChannel(channelConfig);

        logChannelSettings(channelConfig, configAdapter, hwScaleRange);
    }

    /**
     * Skips channels already marked pre-connected; on MeasurementException the handle is left
     * unset and only an error is logged.
     */
    private void preConnectChannel(ChannelConfiguration channelConfig) {
        JMmApiConstants.MM_API_CH_ID channelID = channelConfig.getChannelID();
        if (channelConfig.isPreconnected() == false) {
            try {
                Integer channelHandle = getMeasurementConnection().JMMConnectChannel(channelID);
                channelConfig.setChannelHandle(channelHandle);
                LOGGER.info("Channel {} is pre-connected, handler ={}", channelID, channelHandle);
            } catch (MeasurementException e) {
                LOGGER.error("Failed to pre-connect the channel {}", channelID);
            }
        }
    }

    private void logChannelSettings(ChannelConfiguration channelConfig, MMChannelConfigAdapter configAdapter, long hwScaleRange) {
        LOGGER.info("*** Channel setting for the channel : {} ****", channelConfig.getChannelID().name());
        LOGGER.info("MeasurementType : {} ", channelConfig.getMeasurementType());
        LOGGER.info("HwScaleRange : {} ", hwScaleRange);
        LOGGER.info("SamplePeriod in picoseconds : {} ({} smpls/sec) ",
            channelConfig.getSamplePeriod(), convertToSampleRate(channelConfig.getSamplePeriod()));
        LOGGER.info("LiveSamplePeriod in picoseconds: {} ({} smpls/sec)",
            channelConfig.getLiveSamplePeriod(), convertToSampleRate(channelConfig.getLiveSamplePeriod()));
        LOGGER.info("MinMaxType : {} ", channelConfig.getMinMaxType());

        if (configAdapter != null) {
            LOGGER.info("ChannelCoupling : {} ", configAdapter.getCoupling().name());
            LOGGER.info("Acquire Mode : {} ", configAdapter.getAcquireMode().name());
            LOGGER.info("Calibrate Mode : {} ", configAdapter.getCalibrateMode().name());
            LOGGER.info("Filter - LPF : {} ", configAdapter.getFilter().name());
            LOGGER.info("Offset : {} ", configAdapter.getOffset());
        }

        for (IoCtlPair ioctlPair: channelConfig.getIoCtlPairs()) {
            // getIoctlValue runs even when debug logging is off.
            LOGGER.debug("Ioctrl param : {} ,  Value: {}", ioctlPair.getId(), ioctlPair.getValue().getIoctlValue());
        }
    }

    /**
     * E.g. a period of 500,000,000 ps gives 2000; a zero or negative period returns 0 instead of
     * dividing.
     */
    private long convertToSampleRate(Quantity samplePeriod) {
        // sample rate = one second (converted to picoseconds) / sample period (in picoseconds)
        long samplePeriodInPicoseconds = samplePeriod.to(TimeUnits.Time_ps).getValue().longValue();
        return samplePeriodInPicoseconds > 0 ? (long)(1E12 / samplePeriodInPicoseconds) : 0; 
    }

    /**
     * Clamps the configured FPGA rate before converting, e.g. 1,000,000 gives 1,000,000 ps, and
     * any rate above 8,000,000 gives 125,000 ps.
     */
    public static long getDefaultFPGASamplePeriod() {
        long minFPGASampleRate = 500L;
        long maxFPGASampleRate = 8000000L;
        long min = Math.min(maxFPGASampleRate, Math.max(minFPGASampleRate, DEFAULT_FPGA_SAMPLE_RATE)); // Sample rates between 500 and 8,000,000
        return 1000000000000L / min; // converted to picoseconds
    }

    public static long getLiveSamplesPerSecondsFromIni() {
        return DEFAULT_LIVE_SAMPLE_RATE;
    }

    public static int getDefaultVcmmBlockSize() {
        return vcmmBlockSizeFromIni;
    }

    /**
     * Maps 0 to the null channel, 1 to 4 to the numbered channels and 5 to the DLC channel; any
     * other number returns null and is only logged at debug level.
     */
    public static JMmApiConstants.MM_API_CH_ID getChannelID(int channelNumber) {
        JMmApiConstants.MM_API_CH_ID channelID = null;
        switch (channelNumber) {
            case 0:
                channelID = JMmApiConstants.MM_API_CH_ID.MM_CH_NULL;
                break;
            case 1:
                channelID = JMmApiConstants.MM_API_CH_ID.MM_CH_1;
                break;
            case 2:
                channelID = JMmApiConstants.MM_API_CH_ID.MM_CH_2;
                break;
            case 3:
                channelID = JMmApiConstants.MM_API_CH_ID.MM_CH_3;
                break;
            case 4:
                channelID = JMmApiConstants.MM_API_CH_ID.MM_CH_4;
                break;
            case 5:
                channelID = JMmApiConstants.MM_API_CH_ID.MM_CH_DLC;
                break;
            default:
                LOGGER.debug("channel id not recognizable: " + channelNumber);
        }

        return channelID;
    }

    public static JMmApiConstants.MM_API_CH_ID getChannelID(MMSignal signal) {
        return getChannelID(signal.getChannelNumber());
    }
    
    /**
     * Deinitialises only when a connection was cached here; clearing the cache makes the next
     * getMeasurementConnection fetch a new one.
     */
    public void deinitMeasurementDevice() {
        if (jmm != null) {
            SharedLibrary.deinitMeasurement();
            jmm = null;
        }
    }

    /**
     * Requests a provider tracked under the current baton owner's application; any exception,
     * including one from a null owner, yields null.
     */
    public DeviceConnectionProvider getDeviceConnectionProvider() {
        DeviceConnectionProvider deviceConnectionProvider = null;
        try {
            BatonOwner batonOwner = this.commandInvoker.invoke(new GetBatonOwner());
            TrackedRequester trackedRequester = new TrackedRequester(ObtainDeviceConnectionProvider.class, batonOwner.getApplication());
            deviceConnectionProvider = this.commandInvoker.invoke(new ObtainDeviceConnectionProvider(trackedRequester));
        } catch (Exception ex) {
            LOGGER.error("Command failed to get DeviceConnectionProvider", ex);
        }
        return deviceConnectionProvider;
    }

    public static boolean isProbeNode(int nodeAddress) {
        // Compares only the top byte, so every address from 0x9900 to 0x99FF counts, the generic
        // 0x9999 included.
        return (nodeAddress & TOP_BYTE) == VCMM_PROBE_NODE_MASK;
    }

    public static int getProbeNodeAddress() {
        return VCMM_PROBE_NODE_ADDRESS;
    }

    /**
     * Returns the bottom byte, e.g. 0x9903 gives 3; meaningful only for addresses that pass
     * isProbeNode.
     */
    public static int getChannelFromProbeNodeAddress(int nodeAddress) {
        return nodeAddress & BOTTOM_BYTE;
    }

    /**
     * The channel number is cut to its bottom byte, e.g. 4 gives 0x9904.
     */
    public static int makeProbeNodeAddress(int channelNumber) {
        return VCMM_PROBE_NODE_MASK | (channelNumber & BOTTOM_BYTE);
    }

    /**
     * E.g. 0x9999 and 0x9902 match, but 0x9901 and 0x9902 do not, since neither is the generic
     * address.
     */
    public static boolean sameNodeAddress(int address1, int address2) {
        // (probeNode is an ambiguous case with channel number, so if one is probeNode, we'll consider them equal)
        return (address1 == address2) ||
                (address1 == VCMM_PROBE_NODE_ADDRESS && isProbeNode(address2)) ||
                (address2 == VCMM_PROBE_NODE_ADDRESS && isProbeNode(address1));
    }

    /**
     * Returns the shared list itself, not a copy, so callers see and can change session state.
     */
    public static List<MeasurementSignal> getMeasurementSignalsInSession() {
        return measurementSignalsInSession;
    }

    /**
     * Empties the list for every instance; nothing else in this class removes entries.
     */
    public static void clearMeasurementSignalsInSession() {
        measurementSignalsInSession.clear();
    }
}
