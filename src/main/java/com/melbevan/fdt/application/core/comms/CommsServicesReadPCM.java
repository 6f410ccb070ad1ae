package com.melbevan.fdt.application.core.comms;

import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleMessage;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.Resolution;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.NoSuchDataException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.KeyState;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;
import com.melbevan.fdt.comms.exceptions.NoResponseException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.tools.ksm.KeyStateManager;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.vehicle.model.Module;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tool base that reads the powertrain control module: engine speed, ignition and power pack
 * state, the active diagnostic session.
 */
public class CommsServicesReadPCM extends CommsServices {

    private static final Logger LOG = LoggerFactory.getLogger(CommsServicesReadPCM.class);

    /** The converters of the signals the tool reads, in their order, shared with its live display. */
    private ListWrapper<Converter<?>> convertersListWrapper;

    public ListWrapper<Converter<?>> getConvertersListWrapper() {
        return convertersListWrapper;
    }

    public void setConvertersListWrapper(final ListWrapper<Converter<?>> convertersListWrapper) {
        this.convertersListWrapper = convertersListWrapper;
    }

    /** Physical request address of the PCM. */
    public static final int PCM_NODE_ADDRESS = 0x7E0;
    /** Functional request address that every emission module answers. */
    public static final int FUNCTIONAL_NODE_ADDRESS = 0x7DF;
    /** Engine speed, in quarter revolutions a minute. */
    public static final int RPM_DID = 0xF40C;
    /** Ignition switch position. */
    public static final int IGNITION_DID = 0xA45F;
    /** Hybrid power pack state. */
    public static final int POWER_PACK_DID = 0x0599;
    /** Active diagnostic session, as most modules report it. */
    public static final int DIAG_SESSION_DID = 0xD100;
    /** Active diagnostic session, as the standard names it. */
    public static final int DIAG_SESSION_DID_STANDARD = 0xF186;

    /** Engine speed results that are no speed. */
    public static final int RPM_NO_RESPONSE = -1;
    public static final int RPM_NEGATIVE_RESPONSE = -2;
    public static final int RPM_NO_CONNECTION = -400;

    private static volatile boolean vw;
    private static volatile boolean jmc;

    protected ModuleController moduleController;
    protected Module pcmModule;
    private boolean otaNegResponse;

    public static boolean isVw() {
        return vw;
    }

    public static void setVw(final boolean isVw) {
        vw = isVw;
    }

    public static void setJmc(final boolean isJmc) {
        jmc = isJmc;
    }

    public static boolean isJmc() {
        return jmc;
    }

    /** @return the DID that reports the active diagnostic session on the current vehicle */
    public static int getDiagSessionAddr() {
        return vw ? DIAG_SESSION_DID_STANDARD : DIAG_SESSION_DID;
    }

    public int getPcmNodeAddr() {
        return PCM_NODE_ADDRESS;
    }

    /** Finds the PCM among the selected modules or the modules of the current vehicle. */
    public void loadPCMModule() {
        pcmModule = getModuleBasedOnAddr(PCM_NODE_ADDRESS);
        final List<Module> modules = new ArrayList<>(getModulesAndSystems().getModules());
        if (HmiComplexToolApplication.getModuleList() != null) {
            modules.addAll(HmiComplexToolApplication.getModuleList());
        }
        if (pcmModule == null) {
            for (final Module module : modules) {
                if (module.getNodeAddress() == PCM_NODE_ADDRESS) {
                    pcmModule = module;
                }
            }
        }
    }

    public Module getPCMModule() {
        if (pcmModule == null) {
            loadPCMModule();
        }
        return pcmModule;
    }

    /**
     * @return the PCM's MML value naming the key-state screen for that reference, or "" when the
     *         PCM or the value is missing
     */
    public String getKeyStateScreenName(final String mmlReference) {
        final String value = CommonParamUtils.getModuleParameter(getPCMModule(), mmlReference);
        return value == null ? "" : value;
    }

    /**
     * Reads one DID from a module and scales it as the module's MDX defines the DID (engine speed
     * by the standard quarter rpm when there is no MDX).
     *
     * @return the value in the DID's units
     * @throws FdtCommsException when there is no controller, no answer, a negative answer or no
     *             value of the DID in the answer
     */
    public int readDid(final int nodeAddress, final int did) throws FdtCommsException {
        final ByteCollection raw = readDidValue(nodeAddress, did);
        if (raw == null || raw.getSize() == 0) {
            throw new FdtCommsException("No value of DID " + Integer.toHexString(did));
        }
        long value = 0;
        for (final byte b : raw.toArray()) {
            value = (value << 8) | (b & 0xFF);
        }
        final MdxHelper mdx = Common.getMDXHelper(nodeAddress, getApplication());
        Resolution resolution = null;
        try {
            resolution = mdx == null ? null : mdx.getResolution(did);
        } catch (MdxResolutionException e) {
            LOG.debug("No resolution of DID {}", Integer.toHexString(did), e);
        }
        if (resolution != null) {
            return (int) (value * resolution.getNumerator().doubleValue() / resolution.getDenominator().doubleValue());
        }
        return did == RPM_DID ? (int) (value / 4) : (int) value;
    }

    /**
     * Reads one DID from a module.
     *
     * @return the encoded value, or null when the module's answer holds no such DID
     * @throws FdtCommsException when there is no controller, no answer or a negative answer
     */
    protected ByteCollection readDidValue(final int nodeAddress, final int did) throws FdtCommsException {
        final ModuleController controller = getModuleController(nodeAddress);
        if (controller == null) {
            throw new FdtCommsException("No module controller for " + Integer.toHexString(nodeAddress));
        }
        final List<KeyedDataResponse<Did, DidValue>> responses = controller.readDidByIdentifier(did);
        if (responses != null) {
            for (final KeyedDataResponse<Did, DidValue> response : responses) {
                if (response == null || response.getDataKeys() == null) {
                    continue;
                }
                for (final Did key : response.getDataKeys()) {
                    if (key != null && key.getNumber() == did) {
                        try {
                            return response.getData(key).getEncodedValue();
                        } catch (NoSuchDataException e) {
                            LOG.error("DID {} missing in the answer", Integer.toHexString(did), e);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Checks the PCM's engine speed against the key state a tool needs.
     *
     * @param engineRunning true when the engine must run, false when it must be off
     * @return whether the engine speed matches; false when the PCM gave none, a refusal also
     *         setting the OTA negative response flag
     */
    public boolean readRPMvalue(final boolean engineRunning) {
        final int rpm = getRPMKSM();
        if (rpm == RPM_NEGATIVE_RESPONSE) {
            otaNegResponse = true;
        }
        return rpm >= 0 && engineRunning == (rpm > 0);
    }

    /**
     * @return the engine speed in rpm; RPM_NO_RESPONSE, RPM_NEGATIVE_RESPONSE or RPM_NO_CONNECTION
     *         when the PCM gave none
     */
    public int getRPMKSM() {
        try {
            final ByteCollection value = readDidValue(PCM_NODE_ADDRESS, RPM_DID);
            if (value == null || value.getSize() < 2) {
                return RPM_NO_RESPONSE;
            }
            return (((value.getByte(0) & 0xFF) << 8) | (value.getByte(1) & 0xFF)) / 4;
        } catch (NegativeResponsesException e) {
            LOG.info("PCM refused the engine speed read", e);
            return RPM_NEGATIVE_RESPONSE;
        } catch (NoResponseException e) {
            LOG.info("PCM did not answer the engine speed read", e);
            return RPM_NO_RESPONSE;
        } catch (FdtCommsException e) {
            LOG.error("Engine speed read failed", e);
            return RPM_NO_CONNECTION;
        }
    }

    /**
     * Reads the ignition switch.
     *
     * @param did the DID to read; 0 reads the ignition switch DID
     */
    public IgnitionState readIgnitionPid(final int did) {
        try {
            final ByteCollection value = readDidValue(PCM_NODE_ADDRESS, did == 0 ? IGNITION_DID : did);
            if (value == null || value.getSize() == 0) {
                return IgnitionState.NO_RESPONSE;
            }
            return value.getByte(0) == 0 ? IgnitionState.OFF : IgnitionState.ON;
        } catch (NegativeResponsesException e) {
            LOG.info("PCM refused the ignition read", e);
            otaNegResponse = true;
            KeyState.setOTANegResponse(true);
            return IgnitionState.OTA_NEGATIVE_RESPONSE;
        } catch (FdtCommsException e) {
            LOG.info("Ignition read failed", e);
            return IgnitionState.NO_RESPONSE;
        }
    }

    /**
     * @return the hybrid power pack state (its first byte, signed), or -1 when the PCM gave none
     */
    public int readPowerPackDID() {
        try {
            final ByteCollection value = readDidValue(PCM_NODE_ADDRESS, POWER_PACK_DID);
            return value == null || value.getSize() == 0 ? -1 : value.getByte(0);
        } catch (FdtCommsException e) {
            LOG.info("Power pack read failed", e);
            return -1;
        }
    }

    public int getPWRPACKDIDValue() {
        return readPowerPackDID();
    }

    /** @return true when the PCM reports a power pack state, as only hybrids do */
    public boolean determineHybrid() {
        return readPowerPackDID() >= 0;
    }

    /**
     * Reads the diagnostic session DID functionally.
     *
     * @return 1 when a module answered, 0 otherwise
     */
    public int readDiagSessionFunctional() {
        try {
            return readDidValue(FUNCTIONAL_NODE_ADDRESS, getDiagSessionAddr()) != null ? 1 : 0;
        } catch (FdtCommsException e) {
            LOG.info("Functional session read failed", e);
            return 0;
        }
    }

    /** @return the session the PCM reports (first byte), or -1 when it gave none */
    public int getDiagSessionValue() {
        try {
            final ByteCollection value = readDidValue(PCM_NODE_ADDRESS, getDiagSessionAddr());
            return value == null || value.getSize() == 0 ? -1 : value.getByte(0) & 0xFF;
        } catch (FdtCommsException e) {
            LOG.info("Session read failed", e);
            return -1;
        }
    }

    /** Reports a problem the tool met into the author log of the running application. */
    public void sendErrorReport(final Exception exception, final String message) throws ComplexToolException {
        LOG.error(message, exception);
        AuthorLogUtil.createAuthorErrorLogSnapshot(getComplexToolApplication().getApplication(), message, exception);
    }

    /**
     * @return true when the PCM holds a confirmed camshaft position sensor DTC (SAE J2012 P0340 to
     *         P0349), which makes the crankshaft speed per cylinder unreliable
     */
    public boolean checkForDTCsPCM() throws FdtCommsException {
        for (final int dtc : readConfirmedDTCsPCM()) {
            if (dtc >= 0x034000 && dtc <= 0x0349FF) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true when the PCM holds a confirmed starter relay DTC (SAE J2012 P0615 to P0617),
     *         which keeps the engine from cranking
     */
    public boolean checkForStarterDTCsPCM() throws FdtCommsException {
        for (final int dtc : readConfirmedDTCsPCM()) {
            if (dtc >= 0x061500 && dtc <= 0x0617FF) {
                return true;
            }
        }
        return false;
    }

    /** Reads the PCM's confirmed DTCs (19 02 08), three bytes each. */
    private List<Integer> readConfirmedDTCsPCM() throws FdtCommsException {
        final ByteBuffer message = ByteBuffer.allocate(7);
        message.putInt(PCM_NODE_ADDRESS).put((byte) 0x19).put((byte) 0x02).put((byte) 0x08);
        final List<Integer> dtcs = new ArrayList<>();
        try {
            for (final VehicleMessage answer : sendDSPDomainCommsRequest(
                    Collections.singletonList(new VehicleMessage(VehicleNetwork.HS, message.array())), 1, false, 250)) {
                final byte[] payload = answer.getPayload();
                for (int i = 3; payload[0] == 0x59 && i + 3 < payload.length; i += 4) {
                    if ((payload[i + 3] & 0x08) != 0) {
                        dtcs.add(((payload[i] & 0xFF) << 16) | ((payload[i + 1] & 0xFF) << 8) | (payload[i + 2] & 0xFF));
                    }
                }
            }
        } catch (VehicleCommsException e) {
            throw new FdtCommsException("Could not read the DTCs of the PCM", e);
        }
        return dtcs;
    }

    /**
     * Asks for key on, engine off through the key state manager, as the data-neutral tools do, and
     * leaves an OTA negative response in {@link KeyState} for the caller.
     *
     * @return true when the vehicle is connected and in that key state
     */
    public boolean useDataNeutralKeyState() {
        final KeyStateManager keyStateManager = new KeyStateManager(this);
        final boolean keyStateOk = checkVehicleCableConnection() && keyStateManager.ignitionStateRequest("KOEO");
        KeyState.setOTANegResponse(keyStateManager.isOtaNegResponse());
        return keyStateOk;
    }

    /**
     * Ends the vehicle domain's comms of the tool. That closes the vehicle connection, so the
     * module controllers on it are dropped too: the next request builds them on a new one.
     */
    public void disconnectDSP() throws VehicleCommsException {
        ServiceHelper.getService(ServiceProcessor.class).disconnectComms();
        clearModuleControllerList();
    }

    /** @return every module the user selected */
    public List<Module> getAllSelectedModules() {
        return getSelectedModules();
    }

    public boolean isOtaNegResponse() {
        return otaNegResponse;
    }

    public void setOtaNegResponse(final boolean otaNegResponse) {
        this.otaNegResponse = otaNegResponse;
    }

    /** Events the comms stream holds when the settings name no size. */
    private static final int DEFAULT_STREAM_BUFFER_SIZE = 1000;

    /**
     * @return the number of events the comms stream holds, from the STREAM_BUFFER_SIZE setting
     */
    public int getSteamBufferSizeFromIniFile() {
        final String size = com.melbevan.otx.services.system.SystemProperties.getProperty(
                com.melbevan.otx.services.system.SystemPropertyType.STREAM_BUFFER_SIZE);
        try {
            return size == null ? DEFAULT_STREAM_BUFFER_SIZE : Integer.parseInt(size.trim());
        } catch (NumberFormatException e) {
            LOG.error("STREAM_BUFFER_SIZE {} is no number", size, e);
            return DEFAULT_STREAM_BUFFER_SIZE;
        }
    }
}
