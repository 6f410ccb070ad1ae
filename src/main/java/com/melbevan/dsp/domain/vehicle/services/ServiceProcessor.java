package com.melbevan.dsp.domain.vehicle.services;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.data.module.did.EnumeratedDidParameterDecoder;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.comms.uds.NegativeResponseCode;
import com.melbevan.dsp.domain.vehicle.module.data.DSPReadPIDData;
import com.melbevan.dsp.domain.vehicle.module.data.DiagnosticTroubleCode;
import com.melbevan.dsp.domain.vehicle.module.data.DiagnosticTroubleCodeFormatIdentifier;
import com.melbevan.dsp.domain.vehicle.module.did.Subfield;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;

/**
 * The diagnostic services the tools run on vehicle modules. Reads keep their results until the
 * next read of the same kind; the getters return them.
 */
public interface ServiceProcessor extends SelftestService {

    /** DTCs read from a module's continuous memory (all stored codes). */
    String DSP_CONTDTC = "DSP_CONTDTC";

    /** DTCs read as confirmed (historical). */
    String DSP_HISTORICAL = "DSP_HISTORICAL";

    void readPIDByIdentifier(ReadMultiplePIDsInput input) throws VehicleCommsException;

    List<DSPReadPIDData> getReadPIDData();

    /** The decoder of the descriptions of enumerated DID members. */
    EnumeratedDidParameterDecoder getEnumDecoder();

    void writePidByIdentifier(WriteMultiplePIDsInput input) throws VehicleCommsException;

    /** Identifiers whose last write was refused. */
    List<Integer> getErrorPIDData();

    void readDiagnosticTroubleCodes(List<RetrieveDTCInput> inputs) throws VehicleCommsException;

    List<DiagnosticTroubleCode> getDiagnosticTroubleCodes(String type);

    List<DiagnosticTroubleCode> getDiagnosticTroubleCodes(String type, int moduleAddr, VehicleNetwork network);

    /** The DTCs of the type that the module reported, on any network. */
    List<DiagnosticTroubleCode> getDiagnosticTroubleCodes(String type, int moduleAddr);

    void clearDiagnosticTroubleCodes(List<RetrieveDTCInput> inputs) throws VehicleCommsException;

    /** Modules (address and network) that refused the last clear. */
    Set<Map.Entry<Integer, VehicleNetwork>> getClearDTCnegResponse();

    boolean isModuleResponded(int moduleAddr, VehicleNetwork network, boolean anyService);

    boolean isModuleRespondNegative(int moduleAddr, VehicleNetwork network, String type);

    /** The last negative response code per module address. */
    Map<Integer, NegativeResponseCode> getModuleNegResponseCode();

    /** Starts each routine and answers, per request, whether the module accepted it. */
    HashMap<GenericRoutineInput, Boolean> readGenericRoutine(List<GenericRoutineInput> inputs)
            throws VehicleCommsException;

    List<GenericNegResponse> readGenericNegResponse();

    void sessionChange(DiagSessionInput input) throws VehicleCommsException;

    /** Reads one DID of the module and gives its data as text (part numbers such as F188). */
    String readPIDvalue(int moduleAddr, VehicleNetwork network, int did) throws VehicleCommsException;

    /**
     * Unlocks the security level (odd sub-function) of a module: asks for its seed and sends the
     * key the calculator makes from it. A seed of zeros means the level is already unlocked.
     */
    void requestSecurityAccess(int moduleAddr, VehicleNetwork network, int level, UnaryOperator<byte[]> keyCalculator)
            throws VehicleCommsException;

    /** The VIN to fill in when identifying the vehicle; null when there is none. */
    String getAutoPopulateVin();

    void setAutoPopulateVin(String vin);

    /** Forgets every stored result. */
    void stopAllProcess();

    /** Closes the vehicle connection used by the services. */
    void disconnectComms() throws VehicleCommsException;

    /** DTCs with their snapshot records (UDS 0x19 0x04). */
    String DSP_SNAPSHOT = "DSP_SNAPSHOT";

    /** DTCs with their freeze frames (OBD mode 02 or the UDS snapshot holding the frame). */
    String DSP_FREEZEFRAME = "DSP_FREEZEFRAME";

    /** DTCs the on-demand self test routine reported. */
    String DSP_ONDEMAND = "DSP_ONDEMAND";

    /** Permanent DTCs (OBD mode 0A or UDS 0x19 0x55). */
    String DSP_PERMANENT = "DSP_PERMANENT";

    /** DTCs with extended data records (UDS 0x19 0x06). */
    String DSP_EXTENDED = "DSP_EXTENDED";

    /** DTC that stored the OBD freeze frame (mode 02 PID 02). */
    String DSP_MODE2 = "DSP_MODE2";

    /** Reads the snapshot records of each DTC (UDS 0x19 0x04, all records) as DSP_SNAPSHOT. */
    void readDTCSnapShotsData(List<DTCSnapShotInput> inputs) throws VehicleCommsException;

    /** Same as {@link #readDTCSnapShotsData(List)} for JMC modules. */
    void readJMCDTCSnapShotsData(List<DTCSnapShotInput> inputs) throws VehicleCommsException;

    /** Same as {@link #readDTCSnapShotsData(List)} for JV modules. */
    void readJVDTCSnapShotsData(List<DTCSnapShotInput> inputs) throws VehicleCommsException;

    /** Reads the OBD freeze frame (mode 02) of each DTC as DSP_FREEZEFRAME. */
    void requestOBDFreezeFrameData(List<DTCSnapShotInput> inputs) throws VehicleCommsException;

    /** Chooses whether freeze frames are read with OBD mode 02 (true) or UDS snapshots (false). */
    void requestFreezeFrameData(boolean obdFreezeFrame);

    /** Reads which DTC stored each module's OBD freeze frame (mode 02 PID 02) as DSP_MODE2. */
    void readMode2DiagnosticTroubleCodes(List<Mode2DTCInput> inputs) throws VehicleCommsException;

    /** True once a mode 02 request has been sent. */
    boolean getMode2Started();

    /** Reads the permanent DTCs of the modules with OBD mode 0A as DSP_PERMANENT. */
    void readPermanentDiagnosticTroubleCodesFunctional(FuncRetrieveDTCInput input) throws VehicleCommsException;

    /** Reads the permanent DTCs of the modules with UDS 0x19 0x55 as DSP_PERMANENT. */
    void readUDSPermanentDiagnosticTroubleCodes(FuncRetrieveDTCInput input) throws VehicleCommsException;

    /** Clears the DTCs of every module of the request with UDS 0x14 FF FF FF. */
    void clearAllDiagnosticTroubleCodesFunctional(FuncRetrieveDTCInput input) throws VehicleCommsException;

    /** Clears the OBD DTCs with mode 04 sent functionally; the answering modules are kept. */
    void readMode4ClearDTCFunctional(FuncRetrieveDTCInput input) throws VehicleCommsException;

    /** Sends mode 04 once more to the modules of the request that did not answer. */
    void readMode4AdditionalCall(FuncRetrieveDTCInput input) throws VehicleCommsException;

    /** Sends mode 04 to each module; the answering modules are kept. */
    void readMode4ClearDiagnosticTroubleCodes(List<RetrieveDTCInput> inputs) throws VehicleCommsException;

    /** The modules (address and network) that answered the last mode 04 clear positively. */
    Set<Map.Entry<Integer, VehicleNetwork>> getMode4Response();

    /** Starts the on-demand self test routine of each module and reads its DTCs as DSP_ONDEMAND. */
    void readOnDemandDiagnosticTroubleCodes(List<OnDemandDTCInput> inputs) throws VehicleCommsException;

    /** Starts the routines again, then asks for their results. */
    void retryRoutineStartAndRequestRoutine(List<OnDemandDTCInput> inputs) throws VehicleCommsException;

    /** The status byte of the last routine result; -1 when there is none. */
    int getRoutineStatus();

    /** How often the last routine was started. */
    int getStartRoutineCount();

    /** Stops the routine started last. */
    void stopRoutine() throws VehicleCommsException;

    /** Reads the extended data records of one DTC as DSP_EXTENDED. */
    void readEXTDiagnosticTroubleCodes(EXTDtcInput input) throws VehicleCommsException;

    /** Reads the extended data records of each DTC; see {@link #getExtendedDataRespones()}. */
    void readExtendedDataDTCforVW(List<EXTDtcInput> inputs) throws VehicleCommsException;

    /** The extended data record bytes of each DTC of the last read. */
    Map<DiagnosticTroubleCode, byte[]> getExtendedDataRespones();

    /** Reads the DTC format identifier (UDS 0x19 0x01) of each module. */
    void readDTCFormatIdentifier(List<RetrieveDTCInput> inputs) throws VehicleCommsException;

    /** The format identifiers of the last read by module address. */
    Map<Integer, DiagnosticTroubleCodeFormatIdentifier> getDtcFormatIdentifierResponse();

    /** Reads DIDs like {@link #readPIDByIdentifier(ReadMultiplePIDsInput)}, kept apart for real-time data. */
    void readRealTimeCurrent(ReadMultiplePIDsInput input) throws VehicleCommsException;

    List<DSPReadPIDData> getRealTimeCurrentData();

    void clearRealTimeCurrentData();

    /** Resets every module with a functional ECU reset (0x11 0x01). */
    void ecuResetFunctional() throws VehicleCommsException;

    /** Sends a functional session change to the default session, or the extended one when asked. */
    void sessionChangeFunctional(boolean extended) throws VehicleCommsException;

    /** Starts a new virtual network: forgets the modules talked to. */
    void createVirtualNetworkInstance();

    /** Whether the key state check of the network test passed. */
    boolean isNTKeyStatePassed();

    void setNTKeyStatePassedFlag(boolean passed);

    /** Resets one module (0x11 0x01). */
    void ecuResetPhysical(VehicleNetwork network, int moduleAddr) throws VehicleCommsException;

    /** The subfield of the module's DID definition that the signal is; null when none is defined. */
    Subfield getSignalSubfield(SignalId signalId, int moduleAddr, String spec);

    /**
     * The subfield of the module's DID definition that the signal is, for the specification the DID
     * provider was set to; null when none is defined.
     */
    default Subfield getSignalSubfield(SignalId signalId) {
        return getSignalSubfield(signalId, signalId.getNodeAddress(), null);
    }

    /** The subfield of the DID definition of the signal's module that the signal is; null when none is defined. */
    default Subfield getSignalSubfield(Signal signal, Application application) {
        return getSignalSubfield(new SignalId(signal.getNodeAddress(), signal.getName(), signal.getSignalId(),
                signal.getLsb(), signal.getMsb()), signal.getNodeAddress(), signal.getSpec());
    }
}
