/*
 * Answers complex tool requests from two sources. Module lookups filter the modules of the vehicle
 * data that VehicleService returns, and everything else goes through one BackendClient. A
 * diagnostic batch gets a random UUID as its id, is posted with that id, and its statuses are read
 * back by the same id. The status monitor repeats that read on a daemon thread and reports to a
 * listener. Master list signals, converters and DIDs are read whole from the back end on every
 * call and filtered here, so this class keeps nothing between calls.
 */
package com.melbevan.otx.api.complextool.dflt;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.melbevan.fdrs.comms.rnd.model.mdl2.api.Converter;
import com.melbevan.fdrs.masterlists.EnumParameter;
import com.melbevan.fdrs.masterlists.Signal;
import com.melbevan.otx.api.complextool.ComplexToolService;
import com.melbevan.otx.api.complextool.DiagCommand;
import com.melbevan.otx.api.complextool.DiagCommandStatus;
import com.melbevan.otx.api.complextool.DiagCommandStatusType;
import com.melbevan.otx.api.complextool.DiagCommandsStatusListener;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.api.complextool.exceptions.DiagCommandsException;
import com.melbevan.otx.api.complextool.rest.DiagCommandsRequest;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.masterlists.mdl.MdlHelper;
import com.melbevan.otx.services.masterlists.mdl.MdlServiceException;
import com.melbevan.otx.services.soap.client.BackendClient;
import com.melbevan.otx.services.soap.client.exception.ClientException;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.model.MdlDid;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Parameter;
import com.melbevan.service.vehicle.topology.node.NetworkType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The modules of the selected vehicle as complex tools see them, and the remote diagnostics
 * service of the dealer back end (FORD_FDSP_LOCATION): a batch of commands is posted to
 * "/rd/commands" and its statuses read from "/rd/commands/BATCH_ID"; and the master lists (MDL2) of
 * the back end: signals, converters and DIDs under "/mdl".
 */
public class DefaultComplexToolService implements ComplexToolService {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultComplexToolService.class);

    private final VehicleService vehicleService;

    /**
     * One client serves every back end call of this service instance.
     */
    private final BackendClient backEnd = new BackendClient();

    public DefaultComplexToolService(VehicleService vehicleService) {
        this.vehicleService = vehicleService;
    }

    /** The selected vehicle's module at the address; the network is not needed to tell them apart. */
    @Override
    public Module getModuleForComplexTool(int nodeAddress, NetworkType networkType, Application application)
            throws ComplexToolException {
        VehicleData data;
        try {
            // Any failure of the vehicle service, checked or not, is wrapped; a null result is
            // handled below as a vehicle with no modules.
            data = vehicleService.getVehicleData();
        } catch (Exception e) {
            throw new ComplexToolException("No vehicle data", e);
        }
        if (data != null) {
            for (Module module : data.getModules()) {
                // The first module with the address wins; the network and application arguments
                // take no part in the match.
                if (module.getNodeAddress() == nodeAddress) {
                    return module;
                }
            }
        }
        // The address is shown in hex without a prefix, e.g. 1830 (0x726) appears as 726.
        throw new ComplexToolException("The selected vehicle has no module " + Integer.toHexString(nodeAddress));
    }

    /** The selected vehicle's modules whose applications include the given one. */
    @Override
    public List<Module> getModulesForComplexTool(Application application) throws ComplexToolException {
        VehicleData data;
        try {
            data = vehicleService.getVehicleData();
        } catch (Exception e) {
            throw new ComplexToolException("No vehicle data", e);
        }
        List<Module> modules = new ArrayList<>();
        if (data != null) {
            for (Module module : data.getModules()) {
                // Modules with no application list are skipped; contains compares by the
                // Application's equals.
                if (module.getOTXs() != null && module.getOTXs().contains(application)) {
                    modules.add(module);
                }
            }
        }
        // Empty, never null, when there is no vehicle data or no module offers the application.
        return modules;
    }

    @Override
    public String sendDiagCommands(List<DiagCommand> diagCommands, String vin) throws DiagCommandsException {
        // The id is made here and sent inside the request, so it is known before the post and
        // returned only when the post succeeds.
        String batchId = UUID.randomUUID().toString();
        try {
            backEnd.post("/rd/commands", new DiagCommandsRequest(batchId, vin, diagCommands));
        } catch (ClientException e) {
            throw new DiagCommandsException("Commands for " + vin + " not sent", e);
        }
        return batchId;
    }

    @Override
    public List<DiagCommandStatus> getDiagCommandsStatus(String batchId) throws DiagCommandsException {
        try {
            // The anonymous TypeReference keeps the list's element type at run time, so Jackson
            // reads the JSON array as DiagCommandStatus objects.
            return backEnd.get("/rd/commands/" + batchId, new TypeReference<List<DiagCommandStatus>>() {
            });
        } catch (ClientException e) {
            throw new DiagCommandsException("Status of batch " + batchId + " not read", e);
        }
    }

    /** Polls on its own thread; each command is reported once, when it finishes. */
    @Override
    public void startCommandsStatusMonitor(final String batchId, final int duration, final int interval,
            final DiagCommandsStatusListener listener) {
        // The caller returns at once, and every listener method is called from this thread, not
        // the caller's.
        Thread monitor = new Thread(() -> {
            // The deadline counts from when the thread starts. With a duration of 10000 and an
            // interval of 1000, a batch that never finishes gets at most about ten reads.
            long end = System.currentTimeMillis() + duration;
            // Holds the ids already passed to onCommandFinished, so a command that stays FINISHED
            // over many reads is reported once.
            Set<String> reported = new HashSet<>();
            boolean allFinished = false;
            while (!allFinished && System.currentTimeMillis() < end) {
                try {
                    List<DiagCommandStatus> statuses = getDiagCommandsStatus(batchId);
                    // Assumed true until a status other than FINISHED, ERROR included, is seen. An
                    // empty status list therefore ends the monitor after one read with
                    // onFinished(false).
                    allFinished = true;
                    for (DiagCommandStatus status : statuses) {
                        if (status.getStatus() == DiagCommandStatusType.FINISHED) {
                            if (reported.add(status.getCommandId())) {
                                listener.onCommandFinished(status.getCommandId(), status.getResponse());
                            }
                        } else {
                            allFinished = false;
                        }
                    }
                } catch (DiagCommandsException e) {
                    LOG.warn("Batch {} status not read", batchId, e);
                    // A failed read leaves allFinished false, so the loop sleeps and reads again
                    // until the deadline. onCommandError here receives the batch id and the
                    // exception message.
                    listener.onCommandError(batchId, e.getMessage());
                }
                // There is no sleep after the read that saw every command finished, so onFinished
                // follows at once.
                if (!allFinished) {
                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and stops polling; onFinished then reports
                        // true, as it does on a timeout.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
            // The argument is true when the loop stopped with some command not FINISHED, whether
            // by the deadline or by an interrupt.
            listener.onFinished(!allFinished);
        }, "RD_STATUS_MONITOR");
        // A daemon thread does not keep the JVM alive, so at exit a running monitor stops without
        // calling onFinished.
        monitor.setDaemon(true);
        monitor.start();
    }

    /** The signals of the master lists at "/mdl/signals" of the back end. */
    @Override
    public MdlHelper getMdlHelper(String spec) throws ComplexToolException {
        try {
            // The whole signal list is read on every call; getModuleSignals and each converterOf
            // lookup of GetSignalConverters call this again.
            return new MdlHelper(spec, backEnd.get("/mdl/signals", new TypeReference<List<Signal>>() {
            }));
        } catch (ClientException e) {
            throw new ComplexToolException("Master list signals not available", e);
        }
    }

    /** The converter of the master lists at "/mdl/converters" with the id and specification. */
    @Override
    public Converter getSignalConverter(String converterId, String spec) throws ComplexToolException {
        try {
            for (JsonNode node : backEnd.get("/mdl/converters", new TypeReference<List<JsonNode>>() {
            })) {
                // Entries match on an exact converter id. A null spec accepts any entry, and
                // asText(spec) makes an entry without a spec value match the given spec; specs are
                // compared ignoring case.
                if (converterId.equals(node.path("converterId").asText())
                        && (spec == null || spec.equalsIgnoreCase(node.path("spec").asText(spec)))) {
                    List<EnumParameter> values = new ArrayList<>();
                    for (JsonNode value : node.path("enumParameter")) {
                        EnumParameter parameter = new EnumParameter();
                        parameter.setValue(value.path("value").asText());
                        parameter.setDescriptionTranslationKey(value.path("descriptionTranslationKey").asText());
                        values.add(parameter);
                    }
                    // The first matching entry wins, and the converter returned is a lambda
                    // handing back the enum values built above.
                    return () -> values;
                }
            }
        } catch (ClientException e) {
            throw new ComplexToolException("Master list converters not available", e);
        }
        // Reached when no entry matched, an empty list included.
        throw new ComplexToolException("No converter " + converterId);
    }

    /** The DID of the master lists at "/mdl/dids" (node address and DID in hex, size in bytes). */
    @Override
    public MdlDid getMdlDid(int nodeAddress, int didId) throws ComplexToolException {
        try {
            for (JsonNode node : backEnd.get("/mdl/dids", new TypeReference<List<JsonNode>>() {
            })) {
                // The back end holds both numbers as hex text: an entry with nodeAddress "7E0" and
                // did "F190" matches 2016 and 61840.
                if (Integer.parseInt(node.path("nodeAddress").asText(), 16) == nodeAddress
                        && Integer.parseInt(node.path("did").asText(), 16) == didId) {
                    // Jackson's asInt gives 0 when the size field is absent.
                    return new MdlDid(didId, node.path("size").asInt());
                }
            }
        } catch (ClientException e) {
            throw new ComplexToolException("Master list DIDs not available", e);
        }
        throw new ComplexToolException("No DID " + Integer.toHexString(didId) + " of " + Integer.toHexString(nodeAddress));
    }

    /**
     * The signals of the master lists that belong to the module's node address, each tied to the
     * module, read with its DID, with its parameters and titled by its DID name.
     */
    @Override
    public List<com.melbevan.otx.services.vehicle.model.Signal> getModuleSignals(Module module, Application application)
            throws ComplexToolException {
        List<com.melbevan.otx.services.vehicle.model.Signal> moduleSignals = new ArrayList<>();
        try {
            for (Signal signal : getMdlHelper(module.getSpec()).getSignalsForModule(module.getNodeAddress(),
                    module.getSpec(), application == null ? null : application.getProcUid())) {
                // Stays null when the master list signal has no parameter list, and becomes an
                // empty list when it has an empty one.
                List<Parameter> parameters = null;
                if (signal.getParameters() != null) {
                    parameters = new ArrayList<>();
                    for (com.melbevan.fdrs.masterlists.Parameter parameter : signal.getParameters()) {
                        // Every parameter is typed "String", whatever its value holds.
                        parameters.add(new Parameter(parameter.getId(), "String", parameter.getValue()));
                    }
                }
                // The hex DID name becomes the signal's numeric name, e.g. "F190" gives 61840.
                // That number is what GetSignal and converterOf match on.
                moduleSignals.add(new com.melbevan.otx.services.vehicle.model.Signal(0,
                        Integer.parseInt(signal.getDidName(), 16), signal.getSignalId(), signal.getLsb(),
                        signal.getMsb(), "MDL", module, parameters, signal.getDidName(), null));
            }
        } catch (MdlServiceException e) {
            // The module address in this message is decimal, unlike the hex used in the lookup
            // messages above.
            throw new ComplexToolException("Master list signals of module " + module.getNodeAddress()
                    + " not available", e);
        }
        return moduleSignals;
    }

    /** Module data is read from the back end on each request, so there is nothing kept to drop. */
    @Override
    public void resetComplexToolCache() {
        // Only logs at debug level; no state changes.
        LOG.debug("Complex tool cache reset");
    }
}
