/*
 * Implements the diagnostic services by building UDS and OBD request bytes, sending them through
 * the private send helper and parsing the replies into DTCs, PID data and status. Callers read
 * these results back through the getters. send is the path for every physical request: before
 * returning or rethrowing, it updates respondedModules, the VirtualNetwork entry, the last NRC and
 * the per-module and per-type negative maps. DTCs are kept per type string in dtcs, and each list
 * is guarded by locking on the list itself. The requests to 0x7DF go straight to
 * communication.send and skip that bookkeeping.
 */
package com.melbevan.dsp.domain.application.services;

import com.melbevan.dsp.domain.vehicle.data.module.did.EnumeratedDidParameterDecoder;
import com.melbevan.dsp.domain.selftest.service.RetrieveDTCService;
import com.melbevan.dsp.domain.vehicle.VirtualNetwork;
import com.melbevan.dsp.domain.vehicle.comms.VehicleCommunication;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.NegativeResponseException;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.comms.uds.NegativeResponseCode;
import com.melbevan.dsp.domain.vehicle.module.data.DSPReadPIDData;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleMessage;
import com.melbevan.dsp.domain.vehicle.module.data.DSPSnapShotDIDInfo;
import com.melbevan.dsp.domain.vehicle.module.data.DSPSnapShotData;
import com.melbevan.dsp.domain.vehicle.module.data.DiagnosticTroubleCode;
import com.melbevan.dsp.domain.vehicle.module.data.DiagnosticTroubleCodeFormatIdentifier;
import com.melbevan.dsp.domain.vehicle.module.did.DataIdentifier;
import com.melbevan.dsp.domain.vehicle.module.did.Subfield;
import com.melbevan.dsp.domain.vehicle.services.DTCSnapShotInput;
import com.melbevan.dsp.domain.vehicle.services.EXTDtcInput;
import com.melbevan.dsp.domain.vehicle.services.FuncRetrieveDTCInput;
import com.melbevan.dsp.domain.vehicle.services.Mode2DTCInput;
import com.melbevan.dsp.domain.vehicle.services.OnDemandDTCInput;
import com.melbevan.dsp.domain.vehicle.services.DiagSessionInput;
import com.melbevan.dsp.domain.vehicle.services.GenericNegResponse;
import com.melbevan.dsp.domain.vehicle.services.GenericRoutineInput;
import com.melbevan.dsp.domain.vehicle.services.ReadMultiplePIDsInput;
import com.melbevan.dsp.domain.vehicle.services.ReadMultiplePIDsInput.PIDRequest;
import com.melbevan.dsp.domain.vehicle.services.RetrieveDTCInput;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.dsp.domain.vehicle.services.WriteMultiplePIDsInput;
import com.melbevan.etis.vehicle.beans.evis.DTCType;
import com.melbevan.dsp.domain.vehicle.virtualnetwork.VirtualNetworkHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.deviceconnection.command.CloseVehicleConnection;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the diagnostic services as UDS/OBD requests through {@link VehicleCommunication} and
 * decodes the answers. Reads record, per module, whether it answered and any negative response,
 * so that tools can tell a refusing module from a silent one.
 */
public class ServiceProcessorImpl implements RetrieveDTCService {

    private static final Logger LOG = LoggerFactory.getLogger(ServiceProcessorImpl.class);

    private static final int READ_DATA_BY_IDENTIFIER = 0x22;

    private static final int OBD_CURRENT_DATA = 0x01;

    private static final int WRITE_DATA_BY_IDENTIFIER = 0x2E;

    private static final int READ_DTC_INFORMATION = 0x19;

    private static final int REPORT_DTC_BY_STATUS_MASK = 0x02;

    private static final int CLEAR_DIAGNOSTIC_INFORMATION = 0x14;

    private static final int ROUTINE_CONTROL = 0x31;

    private static final int START_ROUTINE = 0x01;

    private static final int DIAGNOSTIC_SESSION_CONTROL = 0x10;

    private static final int SECURITY_ACCESS = 0x27;

    /**
     * Status masks: FF asks for every status bit, 08 for the confirmed bit only.
     */
    private static final int ALL_DTC_STATUS = 0xFF;

    private static final int CONFIRMED_DTC = 0x08;

    private final VehicleCommunication communication;

    private final CommandInvoker commandInvoker;

    private final ServiceProcessorHelper serviceProcessorHelper = new ServiceProcessorHelper();

    private final List<DSPReadPIDData> readPIDData = new ArrayList<>();

    private final List<Integer> errorPIDData = new ArrayList<>();

    /**
     * Holds the codes for each type string; each list is a plain ArrayList, so every access here
     * locks on that list.
     */
    private final Map<String, List<DiagnosticTroubleCode>> dtcs = new ConcurrentHashMap<>();

    /**
     * Holds the addresses whose last send got any answer, positive or negative; another comms
     * error removes the address. The set is keyed by address only, across networks.
     */
    private final Set<Integer> respondedModules = ConcurrentHashMap.newKeySet();

    /**
     * The key is type + ":" + decimal address, so address 0x720 under type t gives t + ":1824".
     */
    private final Map<String, NegativeResponseCode> negativeByType = new ConcurrentHashMap<>();

    /**
     * Holds the last NRC per address; a later positive answer does not remove it, only
     * stopAllProcess does. The getter returns this live map.
     */
    private final Map<Integer, NegativeResponseCode> moduleNegResponseCode = new ConcurrentHashMap<>();

    /**
     * Holds the module and network pairs that refused the last clearDiagnosticTroubleCodes; it is
     * a HashSet, so all access locks on it.
     */
    private final Set<Map.Entry<Integer, VehicleNetwork>> clearDTCnegResponse = new HashSet<>();

    private final List<GenericNegResponse> genericNegResponses = new ArrayList<>();

    private volatile String autoPopulateVin;

    /**
     * Every constructor sets this, so the most recently built instance is the one returned.
     */
    private static volatile ServiceProcessorImpl singleton;

    public ServiceProcessorImpl(CommandInvoker commandInvoker) {
        this.commandInvoker = commandInvoker;
        this.communication = new VehicleCommunication(commandInvoker);
        // Setting the singleton here is what makes the instance registered by Activator the one
        // that getSingleton returns.
        singleton = this;
    }

    /**
     * The service registered at start (the last one created); one is created with the invoker when
     * there is none yet.
     */
    public static synchronized ServiceProcessorImpl getSingleton(CommandInvoker commandInvoker) {
        // The new instance assigns itself to singleton in its constructor, which is why the
        // expression's value is not kept.
        if (singleton == null) {
            new ServiceProcessorImpl(commandInvoker);
        }
        return singleton;
    }

    public ServiceProcessorHelper getServiceProcessorHelper() {
        return serviceProcessorHelper;
    }

    @Override
    public synchronized void readPIDByIdentifier(ReadMultiplePIDsInput input) throws VehicleCommsException {
        // Each call replaces the previous results, and the method is synchronized so that
        // getReadPIDData never copies a half-filled list.
        readPIDData.clear();
        // OBD mode 01 takes a one-byte PID, ReadDataByIdentifier a two-byte DID: DID 0xF190 gives
        // 22 F1 90, and PID 0x0C in OBD gives 01 0C.
        int service = input.isObd() ? OBD_CURRENT_DATA : READ_DATA_BY_IDENTIFIER;
        int idLength = input.isObd() ? 1 : 2;
        for (PIDRequest request : input.getRequests()) {
            byte[] payload = concat(new byte[] { (byte) service }, identifier(request.getPIDAddress(), idLength));
            try {
                byte[] response = send(request.getNetwork(), request.getModuleAddr(), payload, null);
                // The reply echoes the service and the identifier, so the data starts after 1 +
                // idLength bytes: index 3 for 62 F1 90 and index 2 for 41 0C.
                readPIDData.add(new DSPReadPIDData(request.getModuleAddr(), request.getPIDAddress(),
                        Arrays.copyOfRange(response, 1 + idLength, response.length), null));
            } catch (NegativeResponseException e) {
                // A refused identifier is stored with null data and its NRC, and the loop goes on;
                // any other comms error ends the whole call.
                readPIDData.add(new DSPReadPIDData(request.getModuleAddr(), request.getPIDAddress(), null,
                        e.getNegativeResponseCode()));
            }
        }
    }

    /** The vehicle data holds enumerated members' descriptions as their texts: each id is its text. */
    @Override
    public EnumeratedDidParameterDecoder getEnumDecoder() {
        return descriptionId -> descriptionId;
    }

    @Override
    public synchronized List<DSPReadPIDData> getReadPIDData() {
        return new ArrayList<>(readPIDData);
    }

    @Override
    public synchronized void writePidByIdentifier(WriteMultiplePIDsInput input) throws VehicleCommsException {
        // Only refused identifiers are collected; another comms error propagates and leaves the
        // later requests unsent.
        errorPIDData.clear();
        for (PIDRequest request : input.getRequests()) {
            // The request is 2E, the two identifier bytes, then the data as given.
            byte[] payload = concat(new byte[] { (byte) WRITE_DATA_BY_IDENTIFIER },
                    identifier(request.getPIDAddress(), 2), request.getData());
            try {
                send(request.getNetwork(), request.getModuleAddr(), payload, null);
            } catch (NegativeResponseException e) {
                errorPIDData.add(request.getPIDAddress());
            }
        }
    }

    @Override
    public synchronized List<Integer> getErrorPIDData() {
        return new ArrayList<>(errorPIDData);
    }

    /**
     * Reads each module's DTCs with service 0x19 0x02: all stored codes (status mask 0xFF) as
     * DSP_CONTDTC, or confirmed codes (mask 0x08) as DSP_HISTORICAL. A module that does not answer
     * is recorded as not responding and the next module is read.
     */
    @Override
    public void readDiagnosticTroubleCodes(List<RetrieveDTCInput> inputs) throws VehicleCommsException {
        for (RetrieveDTCInput input : inputs) {
            // One flag picks three things together: the storage key, the status mask sent and the
            // DTC type.
            String type = input.isHistorical() ? DSP_HISTORICAL : DSP_CONTDTC;
            int mask = input.isHistorical() ? CONFIRMED_DTC : ALL_DTC_STATUS;
            DTCType dtcType = input.isHistorical() ? DTCType.HISTORICAL : DTCType.CMDTC;
            // The list is created on first use, so the lock below always has an object.
            List<DiagnosticTroubleCode> codes = dtcs.computeIfAbsent(type, key -> new ArrayList<>());
            synchronized (codes) {
                // The module's old codes go first, so a failed read leaves it with none rather
                // than with earlier ones.
                codes.removeIf(dtc -> dtc.getModuleAddress() == input.getModuleAddr());
            }
            byte[] response;
            try {
                response = send(input.getNetwork(), input.getModuleAddr(),
                        new byte[] { READ_DTC_INFORMATION, REPORT_DTC_BY_STATUS_MASK, (byte) mask }, type);
            } catch (NegativeResponseException e) {
                // send has already recorded the refusal under this type; the module simply gets no
                // codes.
                continue;
            } catch (VehicleCommsException e) {
                LOG.warn("No DTCs from module {}", Integer.toHexString(input.getModuleAddr()), e);
                continue;
            }
            // Set only after a module answered, so getLastUpdateTimeStamp shows the last
            // successful read.
            lastUpdate = new Date();
            // 59 02 <availability mask> then 4 bytes a DTC: three code bytes and the status byte.
            synchronized (codes) {
                // An 11-byte reply, 59 02 FF and then 8 bytes, holds two DTCs at indexes 3 and 7;
                // a trailing group shorter than 4 bytes is skipped.
                for (int i = 3; i + 4 <= response.length; i += 4) {
                    DiagnosticTroubleCode dtc = new DiagnosticTroubleCode(true, input.getModuleAddr(),
                            Arrays.copyOfRange(response, i, i + 3), dtcType, input.getNetwork());
                    // The & 0xFF mask turns the signed byte into 0..255, so byte -1 gives status
                    // 0xFF.
                    dtc.setStatusCode(response[i + 3] & 0xFF);
                    codes.add(dtc);
                }
            }
        }
    }

    @Override
    public List<DiagnosticTroubleCode> getDiagnosticTroubleCodes(String type, int moduleAddr) {
        // With no network filter, codes from any network match the address.
        return getDiagnosticTroubleCodes(type, moduleAddr, null);
    }

    /** Forgets the DTCs stored under the type, for example DSP_SNAPSHOT. */
    public void clear(String type) {
        // The next getDiagnosticTroubleCodes(type) call creates an empty list again.
        dtcs.remove(type);
    }

    @Override
    public List<DiagnosticTroubleCode> getDiagnosticTroubleCodes(String type) {
        // Returns the stored list itself, not a copy; code that iterates it must lock on it, as
        // this class does.
        return dtcs.computeIfAbsent(type, key -> new ArrayList<>());
    }

    @Override
    public List<DiagnosticTroubleCode> getDiagnosticTroubleCodes(String type, int moduleAddr, VehicleNetwork network) {
        List<DiagnosticTroubleCode> result = new ArrayList<>();
        List<DiagnosticTroubleCode> codes = getDiagnosticTroubleCodes(type);
        synchronized (codes) {
            for (DiagnosticTroubleCode dtc : codes) {
                // A null network matches every network; otherwise the networks are compared with
                // ==.
                if (dtc.getModuleAddress() == moduleAddr && (network == null || dtc.getNetwork() == network)) {
                    result.add(dtc);
                }
            }
        }
        return result;
    }

    /** Clears every module's DTCs with service 0x14 for all groups (FF FF FF); a module that does not answer is passed over. */
    @Override
    public void clearDiagnosticTroubleCodes(List<RetrieveDTCInput> inputs) throws VehicleCommsException {
        synchronized (clearDTCnegResponse) {
            // The set describes only the most recent clear.
            clearDTCnegResponse.clear();
        }
        for (RetrieveDTCInput input : inputs) {
            try {
                send(input.getNetwork(), input.getModuleAddr(),
                        new byte[] { CLEAR_DIAGNOSTIC_INFORMATION, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF }, null);
            } catch (NegativeResponseException e) {
                synchronized (clearDTCnegResponse) {
                    // Only refusals are kept; a module that fails with another comms error is
                    // logged and does not enter the set.
                    clearDTCnegResponse.add(new AbstractMap.SimpleImmutableEntry<>(input.getModuleAddr(),
                            input.getNetwork()));
                }
            } catch (VehicleCommsException e) {
                LOG.warn("DTCs of module {} not cleared", Integer.toHexString(input.getModuleAddr()), e);
            }
        }
    }

    @Override
    public Set<Map.Entry<Integer, VehicleNetwork>> getClearDTCnegResponse() {
        synchronized (clearDTCnegResponse) {
            // Returns a copy, so callers can iterate it while a new clear runs.
            return new HashSet<>(clearDTCnegResponse);
        }
    }

    @Override
    public boolean isModuleResponded(int moduleAddr, VehicleNetwork network, boolean anyService) {
        // Only the address is checked; network and anyService do not change the answer.
        return respondedModules.contains(moduleAddr);
    }

    @Override
    public boolean isModuleRespondNegative(int moduleAddr, VehicleNetwork network, String type) {
        // True while the last send of this type to this module was refused; each new send of the
        // type removes the entry first.
        return negativeByType.containsKey(type + ":" + moduleAddr);
    }

    @Override
    public Map<Integer, NegativeResponseCode> getModuleNegResponseCode() {
        // Returns the live map.
        return moduleNegResponseCode;
    }

    /**
     * Starts each routine (31 01 id, then the routine data bytes). The module's answer decides the
     * entry: true for a positive response, false for a negative one, which is also kept for
     * {@link #readGenericNegResponse()}.
     */
    @Override
    public HashMap<GenericRoutineInput, Boolean> readGenericRoutine(List<GenericRoutineInput> inputs)
            throws VehicleCommsException {
        HashMap<GenericRoutineInput, Boolean> results = new HashMap<>();
        // The kept refusals are those of this call only.
        synchronized (genericNegResponses) {
            genericNegResponses.clear();
        }
        for (GenericRoutineInput input : inputs) {
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            payload.write(ROUTINE_CONTROL);
            payload.write(START_ROUTINE);
            // The routine id goes out as two bytes, high byte first. write(int) keeps the low
            // eight bits of each value, so routine data values above 255 are cut to their low
            // byte.
            payload.write(input.getRoutineId() >> 8);
            payload.write(input.getRoutineId());
            for (Integer value : input.getRoutineData()) {
                payload.write(value);
            }
            try {
                send(input.getNetwork(), input.getModuleAddr(), payload.toByteArray(), null);
                // Any comms error other than a refusal leaves the method, and no map is returned.
                results.put(input, Boolean.TRUE);
            } catch (NegativeResponseException e) {
                results.put(input, Boolean.FALSE);
                synchronized (genericNegResponses) {
                    // The refusal is recorded with the routine data, not the routine id.
                    genericNegResponses.add(new GenericNegResponse(input.getModuleAddr(), input.getRoutineData(),
                            e.getNegativeResponseCode()));
                }
            }
        }
        return results;
    }

    @Override
    public List<GenericNegResponse> readGenericNegResponse() {
        synchronized (genericNegResponses) {
            return new ArrayList<>(genericNegResponses);
        }
    }

    @Override
    public void sessionChange(DiagSessionInput input) throws VehicleCommsException {
        send(input.getNetwork(), input.getModuleAddr(),
                new byte[] { DIAGNOSTIC_SESSION_CONTROL, (byte) input.getSession().getSubFunction() }, null);
    }

    @Override
    public void requestSecurityAccess(int moduleAddr, VehicleNetwork network, int level,
            UnaryOperator<byte[]> keyCalculator) throws VehicleCommsException {
        byte[] response = send(network, moduleAddr, new byte[] { SECURITY_ACCESS, (byte) level }, null);
        // The reply is 67, the level, then the seed, so the seed is everything after the two echo
        // bytes.
        byte[] seed = Arrays.copyOfRange(response, 2, response.length);
        // An all-zero seed counts as already unlocked, and no key is sent; an empty seed also
        // counts as unlocked.
        boolean unlocked = true;
        for (byte b : seed) {
            unlocked &= b == 0;
        }
        if (!unlocked) {
            byte[] key = keyCalculator.apply(seed);
            // The key goes back with the next sub-function: level 1 sends the key with 27 02.
            send(network, moduleAddr, concat(new byte[] { SECURITY_ACCESS, (byte) (level + 1) }, key), null);
        }
    }

    /**
     * Reads one DID of the module and gives its value by the DID's definition in the module's MDX;
     * without a definition, its data as text, as part numbers (F188, F111 ...) are sent.
     */
    public String readPIDvalue(int moduleAddr, VehicleNetwork network, int did) throws VehicleCommsException {
        byte[] response = send(network, moduleAddr,
                new byte[] { READ_DATA_BY_IDENTIFIER, (byte) (did >> 8), (byte) did }, null);
        // Whether the DID has a definition decides the decoding; both branches skip the reply's
        // first three bytes, 62 and the DID.
        if (VirtualNetworkHelper.getDidProviderObject().getDidByAddress(did, null, moduleAddr) != null) {
            return new DSPReadPIDData(moduleAddr, did, Arrays.copyOfRange(response, 3, response.length), null)
                    .getConvertedValue();
        }
        // Without a definition, the bytes are read as US-ASCII and trimmed of surrounding spaces
        // and control characters.
        return new String(response, 3, response.length - 3, StandardCharsets.US_ASCII).trim();
    }

    @Override
    public String getAutoPopulateVin() {
        return autoPopulateVin;
    }

    @Override
    public void setAutoPopulateVin(String vin) {
        this.autoPopulateVin = vin;
    }

    @Override
    public synchronized void stopAllProcess() {
        // Empties the read results and the response bookkeeping. It leaves the clear refusals,
        // mode 04 answers, extended data, format identifiers, real-time data, fuel trim values and
        // flags as they are.
        readPIDData.clear();
        errorPIDData.clear();
        dtcs.clear();
        respondedModules.clear();
        negativeByType.clear();
        moduleNegResponseCode.clear();
        genericNegResponses.clear();
    }

    @Override
    public void disconnectComms() {
        // Closes the vehicle connection by invoking CloseVehicleConnection; the stored results
        // stay.
        commandInvoker.invoke(new CloseVehicleConnection());
    }

    // ---- Self test services: snapshots, freeze frames, OBD modes, routines, extended data ----

    private static final int OBD_FREEZE_FRAME = 0x02;

    private static final int OBD_CLEAR_DTCS = 0x04;

    private static final int OBD_PERMANENT_DTCS = 0x0A;

    private static final int ECU_RESET = 0x11;

    private static final int REPORT_NUMBER_OF_DTC = 0x01;

    private static final int REPORT_SNAPSHOT_RECORD = 0x04;

    private static final int REPORT_EXTENDED_DATA_RECORD = 0x06;

    private static final int REPORT_PERMANENT_DTCS = 0x55;

    private static final int REQUEST_ROUTINE_RESULTS = 0x03;

    private static final int STOP_ROUTINE = 0x02;

    private static final int ALL_RECORDS = 0xFF;

    /**
     * Filled by mode4Clear and by the functional mode 04. It is cleared at the start of each mode
     * 04 entry except readMode4AdditionalCall, which adds to it.
     */
    private final Set<Map.Entry<Integer, VehicleNetwork>> mode4Response = ConcurrentHashMap.newKeySet();

    /**
     * Keeps insertion order, so the copy from getExtendedDataRespones keeps the read order; every
     * access locks on the map.
     */
    private final Map<DiagnosticTroubleCode, byte[]> extendedDataResponses = new LinkedHashMap<>();

    private final Map<Integer, DiagnosticTroubleCodeFormatIdentifier> dtcFormatIdentifiers = new ConcurrentHashMap<>();

    /**
     * Accumulates across readRealTimeCurrent calls until clearRealTimeCurrentData.
     */
    private final List<DSPReadPIDData> realTimeData = new ArrayList<>();

    /**
     * PID_00 and PID_1D hold the raw bytes as an unsigned number, and PID_1D_NumofECUsRES counts
     * the freeze frames in which PID 1D was read. The getter returns this live map.
     */
    private final Map<String, Integer> fuelTrimDatabyteBpidData = new ConcurrentHashMap<>();

    private volatile boolean obdFreezeFrame;

    private volatile boolean mode2Started;

    private volatile boolean ntKeyStatePassed;

    /**
     * Stays -1 until a routine's results are read, and is reset to -1 at the start of each run.
     */
    private volatile int routineStatus = -1;

    private volatile int startRoutineCount;

    /**
     * Holds the input that stopRoutine acts on: the last one runRoutines began, even if it then
     * failed.
     */
    private volatile OnDemandDTCInput lastRoutine;

    private volatile Date lastUpdate;

    @Override
    public void readDTCSnapShotsData(List<DTCSnapShotInput> inputs) throws VehicleCommsException {
        // All three snapshot entry points share readSnapshots and the DSP_SNAPSHOT list.
        readSnapshots(inputs, DSP_SNAPSHOT);
    }

    @Override
    public void readJMCDTCSnapShotsData(List<DTCSnapShotInput> inputs) throws VehicleCommsException {
        readSnapshots(inputs, DSP_SNAPSHOT);
    }

    @Override
    public void readJVDTCSnapShotsData(List<DTCSnapShotInput> inputs) throws VehicleCommsException {
        readSnapshots(inputs, DSP_SNAPSHOT);
    }

    /**
     * 19 04 DTC FF per input. The answer is 59 04, the DTC, its status, then records: record
     * number, number of DIDs, and per DID its two identifier bytes and data. Each record becomes a
     * snapshot of the code, its raw data the record's DIDs; record 00 or 01 holds the first event.
     * A DID's data takes the size the module's DID definition gives it; a DID without a defined
     * size runs to the next DID, sharing what is left equally when several remain.
     */
    private void readSnapshots(List<DTCSnapShotInput> inputs, String type) throws VehicleCommsException {
        List<DiagnosticTroubleCode> codes = getDiagnosticTroubleCodes(type);
        for (DTCSnapShotInput input : inputs) {
            byte[] response;
            try {
                // The request is 19 04, the two code bytes, the failure type byte and record FF.
                response = send(input.getNetwork(), input.getModuleAddr(), new byte[] { READ_DTC_INFORMATION,
                    REPORT_SNAPSHOT_RECORD, (byte) input.getDtcNumber1(), (byte) input.getDtcNumber2(),
                    (byte) input.getFailureType(), (byte) ALL_RECORDS }, type);
            } catch (NegativeResponseException e) {
                // A refused input adds nothing; any other comms error ends the whole loop.
                continue;
            }
            // Fewer than 6 bytes leaves no code and status to read.
            if (response.length < 6) {
                continue;
            }
            // The DTC takes the four bytes after 59 04: two code bytes, the failure type and the
            // status.
            DiagnosticTroubleCode dtc = new DiagnosticTroubleCode(true, input.getModuleAddr(),
                    Arrays.copyOfRange(response, 2, 6), DTCType.CMDTC, input.getNetwork());
            String code = String.format("%02X%02X", response[2] & 0xFF, response[3] & 0xFF);
            String failureType = String.format("%02X", response[4] & 0xFF);
            String status = String.format("%02X", response[5] & 0xFF);
            int pos = 6;
            // Each pass reads one record header, its number and DID count; a single trailing byte
            // ends the parsing.
            while (pos + 2 <= response.length) {
                int record = response[pos] & 0xFF;
                int count = response[pos + 1] & 0xFF;
                pos += 2;
                // Record 0 or 1 is flagged as the first event.
                DSPSnapShotData data = new DSPSnapShotData(code, failureType, status, record <= 1);
                int start = pos;
                for (int i = 0; i < count && pos + 2 <= response.length; i++) {
                    int did = ((response[pos] & 0xFF) << 8) | (response[pos + 1] & 0xFF);
                    pos += 2;
                    DataIdentifier definition = VirtualNetworkHelper.getDidProviderObject().getDidByAddress(did, null,
                            input.getModuleAddr());
                    // A defined size is cut to what is left. An undefined DID divides the
                    // remaining bytes by the DIDs still to read, so 8 bytes left with 2 DIDs to go
                    // gives this one 4 bytes.
                    int size = definition != null && definition.hasMDLData()
                            ? Math.min(definition.getSize(), response.length - pos)
                            : (response.length - pos) / (count - i);
                    byte[] value = Arrays.copyOfRange(response, pos, pos + size);
                    pos += size;
                    data.addSnapShotDID(snapshotDid(input.getModuleAddr(), did, value, String.format("%04X", did)));
                }
                // The raw data is the record's bytes after its header, DID ids and values
                // together.
                data.setRawData(Arrays.copyOfRange(response, start, pos));
                dtc.addSnapShotData(data);
            }
            synchronized (codes) {
                // Snapshots are appended, so earlier ones of the same module stay until
                // clear(type).
                codes.add(dtc);
            }
        }
    }

    /**
     * Mode 02 PID 02 of frame 00 per input: the DTC that stored the frame, kept as a DSP_FREEZEFRAME
     * code with the frame's PIDs (each read with mode 02 PID n frame 00) as its freeze frame.
     */
    @Override
    public void requestOBDFreezeFrameData(List<DTCSnapShotInput> inputs) throws VehicleCommsException {
        // Appends, so earlier freeze frames stay in the list.
        List<DiagnosticTroubleCode> codes = getDiagnosticTroubleCodes(DSP_FREEZEFRAME);
        for (DTCSnapShotInput input : inputs) {
            DiagnosticTroubleCode dtc = readFreezeFrame(input.getModuleAddr(), input.getNetwork(), DSP_FREEZEFRAME);
            if (dtc != null) {
                synchronized (codes) {
                    codes.add(dtc);
                }
            }
        }
    }

    @Override
    public void requestFreezeFrameData(boolean obdFreezeFrame) {
        this.obdFreezeFrame = obdFreezeFrame;
    }

    @Override
    public void readMode2DiagnosticTroubleCodes(List<Mode2DTCInput> inputs) throws VehicleCommsException {
        // Set on the first call; nothing here resets it.
        mode2Started = true;
        List<DiagnosticTroubleCode> codes = getDiagnosticTroubleCodes(DSP_MODE2);
        for (Mode2DTCInput input : inputs) {
            synchronized (codes) {
                codes.removeIf(dtc -> dtc.getModuleAddress() == input.getModuleAddr());
            }
            DiagnosticTroubleCode dtc = readFreezeFrame(input.getModuleAddr(), input.getNetwork(), DSP_MODE2);
            if (dtc != null) {
                synchronized (codes) {
                    codes.add(dtc);
                }
            }
        }
    }

    private DiagnosticTroubleCode readFreezeFrame(int moduleAddr, VehicleNetwork network, String type)
            throws VehicleCommsException {
        byte[] stored;
        try {
            stored = send(network, moduleAddr, new byte[] { OBD_FREEZE_FRAME, 0x02, 0x00 }, type);
        } catch (NegativeResponseException e) {
            return null;
        }
        // A zero code, or a reply too short to hold one, means no stored frame, and no DTC is
        // made.
        if (stored.length < 5 || (stored[3] == 0 && stored[4] == 0)) {
            return null;
        }
        DiagnosticTroubleCode dtc = new DiagnosticTroubleCode(false, moduleAddr,
                Arrays.copyOfRange(stored, 3, 5), DTCType.MODE2, network);
        DSPSnapShotData frame = new DSPSnapShotData(dtc.getDtcId(), null, null, true);
        boolean pid1DRead = false;
        // Tries PIDs 00 through 20 hex, 33 requests in all. An unsupported PID is refused and
        // skipped, while any other comms error ends the read.
        for (int pid = 0; pid <= 0x20; pid++) {
            try {
                byte[] value = send(network, moduleAddr, new byte[] { OBD_FREEZE_FRAME, (byte) pid, 0x00 }, null);
                // The reply is 42, the PID and the frame number, so the data starts at index 3.
                byte[] data = Arrays.copyOfRange(value, 3, value.length);
                // Frame PIDs are looked up as DIDs F400 + pid, so PID 0C is looked up as F40C.
                frame.addSnapShotDID(snapshotDid(moduleAddr, 0xF400 | pid, data, String.format("PID %02X", pid)));
                if (pid == 0x00 || pid == 0x1D) {
                    // BigInteger with signum 1 reads the bytes as an unsigned big-endian number,
                    // and intValue keeps the low 32 bits: 01 02 gives 258.
                    fuelTrimDatabyteBpidData.put(String.format("PID_%02X", pid), new java.math.BigInteger(1, data)
                            .intValue());
                    pid1DRead |= pid == 0x1D;
                }
            } catch (NegativeResponseException e) {
                LOG.trace("Freeze frame PID {} not supported by {}", pid, Integer.toHexString(moduleAddr));
            }
        }
        if (pid1DRead) {
            // Adds 1 for each frame in which PID 1D was read, across calls; nothing in this class
            // resets the count.
            fuelTrimDatabyteBpidData.merge("PID_1D_NumofECUsRES", 1, Integer::sum);
        }
        // The same frame object is attached twice, as the freeze frame and as a snapshot.
        dtc.addFreezeFrameData(frame);
        dtc.addSnapShotData(frame);
        return dtc;
    }

    /**
     * One DID of a snapshot or freeze frame, valued by its definition in the module's MDX; a defined
     * DID is named by its (last) subfield, which is the signal it carries.
     */
    private static DSPSnapShotDIDInfo snapshotDid(int moduleAddr, int did, byte[] data, String name) {
        DSPReadPIDData read = new DSPReadPIDData(moduleAddr, did, data, null);
        DataIdentifier definition = VirtualNetworkHelper.getDidProviderObject().getDidByAddress(did, null, moduleAddr);
        List<Subfield> fields = definition == null ? java.util.Collections.emptyList() : definition.getSubfields();
        // The last subfield names the DID; a DID without subfields keeps the name passed in.
        Subfield field = fields.isEmpty() ? null : fields.get(fields.size() - 1);
        DSPSnapShotDIDInfo info = new DSPSnapShotDIDInfo(did, data, read.getConvertedValue(), read.getUnitValue(),
                field == null ? name : field.getName());
        if (field != null) {
            // The SignalId carries the subfield's bit range, which is what getSignalSubfield
            // matches on.
            info.setSignalId(new SignalId(moduleAddr, did, field.getName(), field.getLsb(), field.getMsb()));
        }
        return info;
    }

    @Override
    public boolean getMode2Started() {
        return mode2Started;
    }

    @Override
    public void readPermanentDiagnosticTroubleCodesFunctional(FuncRetrieveDTCInput input)
            throws VehicleCommsException {
        readPermanent(input, new byte[] { OBD_PERMANENT_DTCS }, false);
    }

    @Override
    public void readUDSPermanentDiagnosticTroubleCodes(FuncRetrieveDTCInput input) throws VehicleCommsException {
        readPermanent(input, new byte[] { READ_DTC_INFORMATION, (byte) REPORT_PERMANENT_DTCS }, true);
    }

    /** OBD: 4A count then two bytes a code. UDS: 59 55 mask then four bytes a code. */
    private void readPermanent(FuncRetrieveDTCInput input, byte[] request, boolean uds) throws VehicleCommsException {
        List<DiagnosticTroubleCode> codes = getDiagnosticTroubleCodes(DSP_PERMANENT);
        for (FuncRetrieveDTCInput.Target target : input.getTargets()) {
            synchronized (codes) {
                codes.removeIf(dtc -> dtc.getModuleAddress() == target.getModuleAddr());
            }
            byte[] response;
            try {
                response = send(target.getNetwork(), target.getModuleAddr(), request, DSP_PERMANENT);
            } catch (NegativeResponseException e) {
                continue;
            }
            int size = uds ? 4 : 2;
            synchronized (codes) {
                // The start index skips the echo and the count or mask: OBD codes start at index
                // 2, UDS codes at 3. A 6-byte OBD reply holds two codes, at 2 and 4.
                for (int i = uds ? 3 : 2; i + size <= response.length; i += size) {
                    // The first argument is true only for the UDS form.
                    DiagnosticTroubleCode dtc = new DiagnosticTroubleCode(uds, target.getModuleAddr(),
                            Arrays.copyOfRange(response, i, i + size), DTCType.PERM, target.getNetwork());
                    codes.add(dtc);
                }
            }
        }
    }

    @Override
    public void clearAllDiagnosticTroubleCodesFunctional(FuncRetrieveDTCInput input) throws VehicleCommsException {
        List<RetrieveDTCInput> inputs = new ArrayList<>();
        for (FuncRetrieveDTCInput.Target target : input.getTargets()) {
            // Each target becomes a physical clear request, so this clear is sent module by
            // module.
            inputs.add(new RetrieveDTCInput(target.getModuleAddr(), target.getNetwork(), true, false));
        }
        clearDiagnosticTroubleCodes(inputs);
    }

    /** Mode 04 sent to the functional address; each module that answers 44 is kept. */
    @Override
    public void readMode4ClearDTCFunctional(FuncRetrieveDTCInput input) throws VehicleCommsException {
        mode4Response.clear();
        // The first target's network carries the request, or HS when there are no targets.
        VehicleNetwork network = input.getTargets().isEmpty() ? VehicleNetwork.HS
                : input.getTargets().get(0).getNetwork();
        // One request to 0x7DF; every reply in the returned list is examined.
        for (VehicleMessage answer : communication.send(new VehicleMessage(network, 0x7DF,
                new byte[] { OBD_CLEAR_DTCS }))) {
            byte[] payload = answer.getPayload();
            // A positive reply's first byte is the service plus 0x40, here 0x44.
            if (payload.length > 0 && (payload[0] & 0xFF) == OBD_CLEAR_DTCS + 0x40) {
                // The module address is the reply's CAN id minus 8, so 0x7E8 gives 0x7E0.
                mode4Response.add(new AbstractMap.SimpleImmutableEntry<>(answer.getCanId() - 8, network));
            }
        }
        for (String type : dtcs.keySet()) {
            List<DiagnosticTroubleCode> codes = dtcs.get(type);
            synchronized (codes) {
                // Codes of every type are dropped for the modules that confirmed the clear.
                codes.removeIf(dtc -> mode4Response.stream().anyMatch(m -> m.getKey() == dtc.getModuleAddress()));
            }
        }
    }

    @Override
    public void readMode4AdditionalCall(FuncRetrieveDTCInput input) throws VehicleCommsException {
        for (FuncRetrieveDTCInput.Target target : input.getTargets()) {
            // Adds to mode4Response without clearing it first.
            mode4Clear(target.getModuleAddr(), target.getNetwork());
        }
    }

    @Override
    public void readMode4ClearDiagnosticTroubleCodes(List<RetrieveDTCInput> inputs) throws VehicleCommsException {
        mode4Response.clear();
        for (RetrieveDTCInput input : inputs) {
            mode4Clear(input.getModuleAddr(), input.getNetwork());
        }
    }

    private void mode4Clear(int moduleAddr, VehicleNetwork network) throws VehicleCommsException {
        try {
            send(network, moduleAddr, new byte[] { OBD_CLEAR_DTCS }, null);
            // Only a positive answer is recorded; a refusal is logged, and other errors propagate.
            mode4Response.add(new AbstractMap.SimpleImmutableEntry<>(moduleAddr, network));
        } catch (NegativeResponseException e) {
            LOG.info("Module {} refused mode 04", Integer.toHexString(moduleAddr));
        }
    }

    @Override
    public Set<Map.Entry<Integer, VehicleNetwork>> getMode4Response() {
        return new HashSet<>(mode4Response);
    }

    /**
     * Per input: starts the routine (31 01 id), waits the delay, then asks for its results
     * (31 03 id) until the module stops answering "pending" or the retry time runs out. The
     * answer 71 03 id, status, then two bytes a DTC, gives the DSP_ONDEMAND codes.
     */
    @Override
    public void readOnDemandDiagnosticTroubleCodes(List<OnDemandDTCInput> inputs) throws VehicleCommsException {
        // Only this entry resets the counter; the retry entry keeps counting from where it was.
        startRoutineCount = 0;
        runRoutines(inputs);
    }

    @Override
    public void retryRoutineStartAndRequestRoutine(List<OnDemandDTCInput> inputs) throws VehicleCommsException {
        runRoutines(inputs);
    }

    private void runRoutines(List<OnDemandDTCInput> inputs) throws VehicleCommsException {
        List<DiagnosticTroubleCode> codes = getDiagnosticTroubleCodes(DSP_ONDEMAND);
        routineStatus = -1;
        for (OnDemandDTCInput input : inputs) {
            lastRoutine = input;
            synchronized (codes) {
                // The module's old on-demand codes are removed even if the routine then fails.
                codes.removeIf(dtc -> dtc.getModuleAddress() == input.getModuleAddr());
            }
            byte[] id = { (byte) (input.getRoutineId() >> 8), (byte) input.getRoutineId() };
            // Counted before the send, so a failed start still counts.
            startRoutineCount++;
            send(input.getNetwork(), input.getModuleAddr(),
                    concat(new byte[] { ROUTINE_CONTROL, START_ROUTINE }, id), DSP_ONDEMAND);
            // A single fixed wait before one results request.
            sleep(input.getDelayBeforeRequestResultsMs());
            byte[] results = send(input.getNetwork(), input.getModuleAddr(),
                    concat(new byte[] { ROUTINE_CONTROL, REQUEST_ROUTINE_RESULTS }, id), DSP_ONDEMAND);
            // In the reply 71 03 id-high id-low status, byte 4 is the status; a reply of 4 bytes
            // or fewer gives 0.
            routineStatus = results.length > 4 ? results[4] & 0xFF : 0;
            synchronized (codes) {
                // Codes are two bytes each from index 5, so a 9-byte reply holds codes at 5 and 7.
                for (int i = 5; i + 2 <= results.length; i += 2) {
                    codes.add(new DiagnosticTroubleCode(false, input.getModuleAddr(),
                            Arrays.copyOfRange(results, i, i + 2), DTCType.ON_DEMAND, input.getNetwork()));
                }
            }
        }
    }

    private static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it; the routine then goes on
            // without the full wait.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public int getRoutineStatus() {
        return routineStatus;
    }

    @Override
    public int getStartRoutineCount() {
        return startRoutineCount;
    }

    @Override
    public void stopRoutine() throws VehicleCommsException {
        // Read once into a local because another thread may replace lastRoutine.
        OnDemandDTCInput routine = lastRoutine;
        if (routine != null) {
            send(routine.getNetwork(), routine.getModuleAddr(), new byte[] { ROUTINE_CONTROL, STOP_ROUTINE,
                (byte) (routine.getRoutineId() >> 8), (byte) routine.getRoutineId() }, null);
        }
    }

    @Override
    public void readEXTDiagnosticTroubleCodes(EXTDtcInput input) throws VehicleCommsException {
        List<DiagnosticTroubleCode> codes = getDiagnosticTroubleCodes(DSP_EXTENDED);
        synchronized (codes) {
            codes.removeIf(dtc -> dtc.getModuleAddress() == input.getModuleAddr());
        }
        // readExtendedData also records the record bytes in extendedDataResponses.
        DiagnosticTroubleCode dtc = readExtendedData(input);
        if (dtc != null) {
            synchronized (codes) {
                codes.add(dtc);
            }
        }
    }

    @Override
    public void readExtendedDataDTCforVW(List<EXTDtcInput> inputs) throws VehicleCommsException {
        synchronized (extendedDataResponses) {
            // Keeps only this call's responses, and stores no codes in dtcs.
            extendedDataResponses.clear();
        }
        for (EXTDtcInput input : inputs) {
            readExtendedData(input);
        }
    }

    /**
     * 19 06 DTC FF: the answer is 59 06, the DTC, its status, then records of a record number and
     * its one-byte counter. The record bytes are kept per code and the counters by record number.
     */
    private DiagnosticTroubleCode readExtendedData(EXTDtcInput input) throws VehicleCommsException {
        byte[] response;
        try {
            response = send(input.getNetwork(), input.getModuleAddr(), new byte[] { READ_DTC_INFORMATION,
                REPORT_EXTENDED_DATA_RECORD, (byte) input.getDtcNumber1(), (byte) input.getDtcNumber2(),
                (byte) input.getDtcNumber3(), (byte) ALL_RECORDS }, DSP_EXTENDED);
        } catch (NegativeResponseException e) {
            return null;
        }
        if (response.length < 6) {
            return null;
        }
        DiagnosticTroubleCode dtc = new DiagnosticTroubleCode(true, input.getModuleAddr(),
                Arrays.copyOfRange(response, 2, 6), DTCType.CMDTC, input.getNetwork());
        // The records are number and counter pairs from index 6, so 01 05 02 00 gives {1=5, 2=0};
        // an odd trailing byte is skipped.
        for (int i = 6; i + 1 < response.length; i += 2) {
            dtc.getCounterValueMap().put(response[i] & 0xFF, response[i + 1] & 0xFF);
        }
        synchronized (extendedDataResponses) {
            // The stored bytes are the records, without the 59 06 header, the code and the status.
            extendedDataResponses.put(dtc, Arrays.copyOfRange(response, 6, response.length));
        }
        return dtc;
    }

    @Override
    public Map<DiagnosticTroubleCode, byte[]> getExtendedDataRespones() {
        synchronized (extendedDataResponses) {
            return new LinkedHashMap<>(extendedDataResponses);
        }
    }

    /** 19 01 FF: the answer is 59 01, the availability mask, the format identifier and the count. */
    @Override
    public void readDTCFormatIdentifier(List<RetrieveDTCInput> inputs) throws VehicleCommsException {
        dtcFormatIdentifiers.clear();
        for (RetrieveDTCInput input : inputs) {
            try {
                byte[] response = send(input.getNetwork(), input.getModuleAddr(), new byte[] { READ_DTC_INFORMATION,
                    REPORT_NUMBER_OF_DTC, (byte) ALL_DTC_STATUS }, null);
                // Byte 3, after 59 01 and the availability mask, is the format identifier; a
                // shorter reply stores nothing.
                if (response.length > 3) {
                    dtcFormatIdentifiers.put(input.getModuleAddr(), new DiagnosticTroubleCodeFormatIdentifier(
                            input.getModuleAddr(), new byte[] { response[3] }));
                }
            } catch (NegativeResponseException e) {
                LOG.info("Module {} refused 19 01", Integer.toHexString(input.getModuleAddr()));
            }
        }
    }

    @Override
    public Map<Integer, DiagnosticTroubleCodeFormatIdentifier> getDtcFormatIdentifierResponse() {
        return new HashMap<>(dtcFormatIdentifiers);
    }

    @Override
    public void readRealTimeCurrent(ReadMultiplePIDsInput input) throws VehicleCommsException {
        List<DSPReadPIDData> read;
        // Both calls run under this lock, so no other PID read can replace readPIDData between
        // them.
        synchronized (this) {
            readPIDByIdentifier(input);
            read = getReadPIDData();
        }
        // The results are appended to the running history.
        synchronized (realTimeData) {
            realTimeData.addAll(read);
        }
    }

    @Override
    public List<DSPReadPIDData> getRealTimeCurrentData() {
        synchronized (realTimeData) {
            return new ArrayList<>(realTimeData);
        }
    }

    @Override
    public void clearRealTimeCurrentData() {
        synchronized (realTimeData) {
            realTimeData.clear();
        }
    }

    @Override
    public void ecuResetFunctional() throws VehicleCommsException {
        // Sends 11 01 to 0x7DF on HS only; the replies are ignored, and no bookkeeping is updated.
        communication.send(new VehicleMessage(VehicleNetwork.HS, 0x7DF, new byte[] { ECU_RESET, 0x01 }));
    }

    @Override
    public void sessionChangeFunctional(boolean extended) throws VehicleCommsException {
        // Sends 10 03 when extended, else 10 01, on HS only.
        communication.send(new VehicleMessage(VehicleNetwork.HS, 0x7DF,
                new byte[] { DIAGNOSTIC_SESSION_CONTROL, (byte) (extended ? 0x03 : 0x01) }));
    }

    @Override
    public void createVirtualNetworkInstance() {
        // Forgets which modules responded, together with the virtual network's data.
        respondedModules.clear();
        VirtualNetwork.getInstance().resetData();
    }

    @Override
    public boolean isNTKeyStatePassed() {
        return ntKeyStatePassed;
    }

    @Override
    public void setNTKeyStatePassedFlag(boolean passed) {
        ntKeyStatePassed = passed;
    }

    @Override
    public Map<String, Integer> getFuelTrimDatabyteBpidData() {
        return fuelTrimDatabyteBpidData;
    }

    /** Starts the engine pull routine on the module; true when the module accepted it. */
    public boolean verifyEnginePull(int moduleAddr, int routineId, boolean ggds, VehicleNetwork network)
            throws VehicleCommsException {
        // Takes the only result: a refusal gives false, and a silent module throws. The call also
        // replaces genericNegResponses.
        return readGenericRoutine(java.util.Collections.singletonList(new GenericRoutineInput(moduleAddr, network,
                ggds, routineId, 0, 0, new ArrayList<>()))).values().iterator().next();
    }

    @Override
    public void ecuResetPhysical(VehicleNetwork network, int moduleAddr) throws VehicleCommsException {
        send(network, moduleAddr, new byte[] { ECU_RESET, 0x01 }, null);
    }

    @Override
    public Subfield getSignalSubfield(SignalId signalId, int moduleAddr, String spec) {
        if (signalId == null) {
            return null;
        }
        // The subfield is matched by bit range alone, not by name, and the first match wins.
        DataIdentifier did = VirtualNetworkHelper.getDidProviderObject().getDidByAddress(signalId.getDidId(), spec,
                moduleAddr);
        if (did != null) {
            for (Subfield subfield : did.getSubfields()) {
                if (subfield.getLsb() == signalId.getLsb() && subfield.getMsb() == signalId.getMsb()) {
                    return subfield;
                }
            }
        }
        return null;
    }

    /** When the DTCs were last read, in the form "December 17 - 04:10 AM"; empty before any read. */
    public String getLastUpdateTimeStamp() {
        Date date = lastUpdate;
        // A new SimpleDateFormat is built on each call, so no formatter is shared between threads.
        // The long MMMM pattern gives the full month name, hh the 12-hour clock and aaa the AM/PM
        // marker, all in the default locale.
        return date == null ? "" : new SimpleDateFormat("MMMMMMMMMM d - hh:mm aaa", Locale.getDefault()).format(date);
    }

    /**
     * Sends one request and records how the module answered: a negative answer is kept as the
     * last code, per module and, when a type is given, per type, then rethrown.
     */
    private byte[] send(VehicleNetwork network, int moduleAddr, byte[] payload, String type)
            throws VehicleCommsException {
        if (type != null) {
            // Removed before sending, so the type entry reflects only this request's outcome.
            negativeByType.remove(type + ":" + moduleAddr);
        }
        try {
            byte[] response = communication.request(network, moduleAddr, payload);
            // Any answer, even a refusal, marks the module present; a positive one also clears its
            // stored NRC.
            respondedModules.add(moduleAddr);
            VirtualNetwork.getInstance().updateModule(moduleAddr, network, true);
            VirtualNetwork.getInstance().getModule(moduleAddr, network).setNegativeResponseCode(null);
            return response;
        } catch (NegativeResponseException e) {
            respondedModules.add(moduleAddr);
            VirtualNetwork.getInstance().updateModule(moduleAddr, network, true);
            // On a negative answer, the NRC is stored on the module, as the last NRC, per module
            // and per type.
            VirtualNetwork.getInstance().getModule(moduleAddr, network).setNegativeResponseCode(e.getNegativeResponseCode());
            serviceProcessorHelper.setLastNRC(e.getNegativeResponseCode());
            moduleNegResponseCode.put(moduleAddr, e.getNegativeResponseCode());
            if (type != null) {
                negativeByType.put(type + ":" + moduleAddr, e.getNegativeResponseCode());
            }
            // Rethrown so each caller decides whether a refusal ends its loop.
            throw e;
        } catch (VehicleCommsException e) {
            // The refusal catch comes first, so this branch handles only other comms failures, and
            // it marks the module absent.
            respondedModules.remove(moduleAddr);
            VirtualNetwork.getInstance().updateModule(moduleAddr, network, false);
            throw e;
        }
    }

    private static byte[] identifier(int id, int length) {
        // The identifier is big-endian; any length other than 1 gives two bytes.
        return length == 1 ? new byte[] { (byte) id } : new byte[] { (byte) (id >> 8), (byte) id };
    }

    private static byte[] concat(byte[]... parts) {
        // The byte-array write of ByteArrayOutputStream declares no IOException, so the parts are
        // joined without a try block.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
