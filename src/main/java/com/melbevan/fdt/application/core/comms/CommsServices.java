package com.melbevan.fdt.application.core.comms;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleMessage;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.comms.uds.NegativeResponseCode;
import com.melbevan.etis.jaxb.beans.JAXBSerialisable;
import com.melbevan.etis.runtime.mdx.DidType;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.Signal.ApplicationSignal;
import com.melbevan.fdt.application.core.dtc.NRCodeOrError;
import com.melbevan.fdt.application.core.iocontrol.SuperDidController;
import com.melbevan.fdt.application.core.iocontrol.SuperModuleController;
import com.melbevan.fdt.application.core.iocontrol.SuperSignal;
import com.melbevan.fdt.application.core.tools.framework.ModulesAndSystems;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.DSPDomainComms;
import com.melbevan.fdt.comms.Comms;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.services.TesterPresentService;
import com.melbevan.fdt.comms.types.SessionName;
import com.melbevan.fdt.hmi.core.FeedbackPackets;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.runtime.dataAcquisition.core.Session;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsConverter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.manager.ServiceManagerFactory;
import com.melbevan.otx.services.session.SessionException;
import com.melbevan.otx.services.session.command.StoreEvent;
import com.melbevan.otx.services.session.feedback.model_.fdrs.Event;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.ModuleGroup;
import com.melbevan.otx.services.vehicle.model.Packet;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.mdx.TransmissionModeSupported;
import com.melbevan.service.vehicle.topology.node.NetworkType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBElement;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of every tool implementation: holds the complex tool application that runs the tool, the
 * comms service, one module controller a module and the tool's comms session.
 */
public class CommsServices {

    private static final Logger LOG = LoggerFactory.getLogger(CommsServices.class);

    private HmiComplexToolApplication<?> complexToolApplication;
    private Comms commsService;
    private final Map<Integer, ModuleController> moduleControllers = new HashMap<>();
    private final Map<NetworkType, Map<Integer, ModuleController>> networkModuleControllers = new HashMap<>();
    private DeviceHandlingResponse deviceHandlingResponse;
    private ArrayList<Module> selectedModules = new ArrayList<>();
    private Module currentModuleUnderTest;
    protected Session session;
    private final Map<Integer, SuperModuleController> superModuleControllers = new HashMap<>();
    private NRCodeOrError nrcOrError;
    private final FeedbackPackets oFeedback = new FeedbackPackets();

    public void setComplexToolApplication(final HmiComplexToolApplication<?> complexToolApplication) {
        this.complexToolApplication = complexToolApplication;
    }

    public HmiComplexToolApplication<?> getComplexToolApplication() {
        return complexToolApplication;
    }

    /** @return true while the complex tool application is set and has not been stopped */
    public boolean checkComplexToolApplication() {
        return complexToolApplication != null && !complexToolApplication.getCancelStatus();
    }

    /** @return the application record of the running tool, or null when no tool holds the baton */
    public Application getApplication() {
        if (complexToolApplication != null) {
            try {
                return complexToolApplication.getApplication();
            } catch (ComplexToolException e) {
                LOG.debug("No running application", e);
            }
        }
        return null;
    }

    /** Starts the tool; tools override it, some with the checked failures of their procedure. */
    public void startApp() throws Exception {
        LOG.debug("startApp");
    }

    /** Stops the tool; tools override it. */
    protected void stopApp() {
        stopCommsSession();
    }

    /** Prepares the tool before it runs; tools override it. */
    protected void initialize() {
        LOG.debug("initialize");
    }

    /** @return the node address of the module the tool works on; tools override it */
    public int getModuleAddress() {
        return CommsServicesReadPCM.PCM_NODE_ADDRESS;
    }

    /**
     * @return the comms service, looked up once through the service manager; null while it is not
     *         there
     */
    public Comms getCommsService() {
        if (commsService == null) {
            try {
                commsService = ServiceManagerFactory.getInstance().getServiceManager().getService(Comms.class);
            } catch (Exception e) {
                LOG.error("Comms service not available", e);
            }
        }
        return commsService;
    }

    public void setCommsService(final Comms commsService) {
        this.commsService = commsService;
    }

    /**
     * @return the controller of the module at that node address, created on first use; null when
     *         there is no comms service
     * @throws FdtCommsException when the comms service cannot create it
     */
    public ModuleController getModuleController(final int nodeAddress) throws FdtCommsException {
        synchronized (moduleControllers) {
            ModuleController controller = moduleControllers.get(nodeAddress);
            if (controller == null && getCommsService() != null) {
                controller = getCommsService().createModuleController(nodeAddress);
                moduleControllers.put(nodeAddress, controller);
            }
            return controller;
        }
    }

    /**
     * @return the controller of the module at that node address on that network (the comms
     *         service's default network when null), created on first use
     * @throws FdtCommsException when the comms service cannot create it
     */
    public ModuleController getModuleController(final int nodeAddress, final NetworkType networkType)
            throws FdtCommsException {
        if (networkType == null) {
            return getModuleController(nodeAddress);
        }
        synchronized (moduleControllers) {
            final Map<Integer, ModuleController> controllers = networkModuleControllers.computeIfAbsent(networkType,
                    k -> new HashMap<>());
            ModuleController controller = controllers.get(nodeAddress);
            if (controller == null && getCommsService() != null) {
                controller = getCommsService().createModuleController(nodeAddress, networkType);
                controllers.put(nodeAddress, controller);
            }
            return controller;
        }
    }

    /** Returns the modules at those node addresses, read one request at a time, to the default session. */
    public void exitDiagnosticSessionSingleRate(final Set<Integer> nodeAddresses) throws FdtCommsException {
        for (final Integer nodeAddress : nodeAddresses) {
            final ModuleController controller = getModuleController(nodeAddress);
            if (controller != null) {
                controller.enterDiagnosticSession(SessionName.DEFAULT, false);
            }
        }
    }

    public Map<Integer, ModuleController> getModuleControllerMap() {
        return moduleControllers;
    }

    public void clearModuleControllerList() {
        synchronized (moduleControllers) {
            moduleControllers.clear();
            networkModuleControllers.clear();
        }
    }

    public Session getSession() {
        return session;
    }

    /**
     * Creates the tool's comms session over its single-rate signals and rapid-rate packets,
     * replacing the one it had.
     *
     * @throws FdtCommsException when the comms service cannot create it
     */
    public void createCommsSession() throws FdtCommsException {
        if (getCommsService() == null) {
            throw new FdtCommsException("No comms service to create the session");
        }
        session = getCommsService().createSession(getSingleRateSignals(), getRapidRatePackets(), null,
                new HashMap<Module, TransmissionModeSupported>());
    }

    /**
     * Starts the tool's comms session, if one was created.
     *
     * @return true when the session started
     */
    public boolean startCommsSession() {
        if (session != null) {
            try {
                session.startSession();
                return true;
            } catch (Exception e) {
                LOG.error("Could not start comms session", e);
            }
        }
        return false;
    }

    /**
     * Creates the tool's comms session over its single-rate signals and the rapid-rate packets it
     * specified, which the selected modules send at the fast rate.
     *
     * @throws FdtCommsException when the comms service cannot create it
     */
    public void createCommsSessionSpecifyPacket() throws FdtCommsException {
        if (getCommsService() == null) {
            throw new FdtCommsException("No comms service to create the session");
        }
        final Map<Module, TransmissionModeSupported> modes = new HashMap<>();
        for (final Module module : getSelectedModules()) {
            modes.put(module, TransmissionModeSupported.SEND_AT_FAST_RATE);
        }
        session = getCommsService().createSession(getSingleRateSignals(), getRapidRatePackets(), null, modes);
    }

    /** Stops the comms session's acquisition and keeps the session, so that it can start again. */
    public void pauseCommsSession() {
        if (session != null) {
            try {
                session.stopSession();
            } catch (IOException e) {
                LOG.error("Could not pause the comms session", e);
            }
        }
    }

    /** Closes the tool's comms session and forgets its module controllers. */
    public void stopCommsSession() {
        if (session != null && getCommsService() != null) {
            pauseCommsSession();
            getCommsService().closeSession();
        }
        session = null;
        clearModuleControllerList();
    }

    /** Stops the session and forgets what the tool read; tools call it when they end. */
    public void cleanUp() {
        stopCommsSession();
        currentModuleUnderTest = null;
    }

    /** Drops the session and module controllers so the next request builds them anew. */
    public void resetConnection() {
        stopCommsSession();
        setCommsService(null);
    }

    public void resetCommsConnection() {
        resetConnection();
    }

    /**
     * @return true when the vehicle interface answers, after the user had the chance to reconnect it
     */
    public boolean checkVehicleCableConnection() {
        if (complexToolApplication == null) {
            return false;
        }
        deviceHandlingResponse = complexToolApplication.getDeviceConnection();
        return deviceHandlingResponse == DeviceHandlingResponse.OK_RETRY;
    }

    /** Asks the user how to go on after the vehicle interface was lost. */
    public DeviceHandlingResponse handleDeviceLossDL(final Exception e) {
        LOG.error("Device lost", e);
        if (complexToolApplication != null) {
            complexToolApplication.saveLastException(e);
            deviceHandlingResponse = complexToolApplication.getDeviceConnection();
        }
        return deviceHandlingResponse;
    }

    /** Asks the user how to go on after the vehicle interface was lost. */
    public DeviceHandlingResponse handleDeviceLoss(final Exception e) {
        return handleDeviceLossDL(e);
    }

    public DeviceHandlingResponse getDeviceHandlingResponse() {
        return deviceHandlingResponse;
    }

    public void setDeviceHandlingResponse(final DeviceHandlingResponse deviceHandlingResponse) {
        this.deviceHandlingResponse = deviceHandlingResponse;
    }

    public ArrayList<Module> getSelectedModules() {
        return selectedModules;
    }

    public void setSelectedModules(final List<Module> selectedModules) {
        this.selectedModules = selectedModules instanceof ArrayList ? (ArrayList<Module>) selectedModules
                : new ArrayList<>(selectedModules);
    }

    public Module getCurrentModuleUnderTest() {
        return currentModuleUnderTest;
    }

    public void setCurrentModuleUnderTest(final Module module) {
        this.currentModuleUnderTest = module;
    }

    /** @return the module of the selected ones at that node address, or null */
    public Module getModuleBasedOnAddr(final int nodeAddress) {
        for (final Module module : selectedModules) {
            if (module.getNodeAddress() == nodeAddress) {
                return module;
            }
        }
        return null;
    }

    /** @return the signals read one request at a time, for the session */
    public List<Signal> getSingleRateSignals() {
        return singleRateSignals;
    }

    /**
     * Gives the application signal the converter the comms service makes for its signal, with the
     * comms signal that converter reads; a signal that gets none keeps showing no value.
     */
    public void setConverterForAppSignal(final ApplicationSignal appSignal) {
        if (appSignal.getDiagnosticSignal() == null || getCommsService() == null) {
            return;
        }
        try {
            final CommsConverter<?> converter = getCommsService().createConverter(appSignal.getDiagnosticSignal());
            final CommsSignal commsSignal = converter.getSignal() instanceof CommsSignal
                    ? (CommsSignal) converter.getSignal() : null;
            appSignal.setConverter(commsSignal, converter, null);
        } catch (FdtCommsException e) {
            LOG.error("No converter for {}", appSignal.getSignalID(), e);
        }
    }

    /**
     * Sets the signals the session reads one request at a time, and so the modules read that way.
     */
    public void setSingleRateSignals(final List<Signal> signals) {
        singleRateSignals.clear();
        singleRateSignals.addAll(signals);
        singleRateNodeAdds.clear();
        for (final Signal signal : signals) {
            singleRateNodeAdds.add(signal.getNodeAddress());
        }
    }

    /** Adds the signal to those read one request at a time, and its module to their modules. */
    public void addSingleRateSignals(final Signal signal) {
        getSingleRateSignals().add(signal);
        getSingleRateNodeAdds().add(signal.getNodeAddress());
    }

    /** @return the rapid-rate packets of the session */
    public List<Packet> getRapidRatePackets() {
        return rapidRatePackets;
    }

    /** @return the node addresses of the modules read at rapid rate */
    public Set<Integer> getRapidRateNodeAdds() {
        return rapidRateNodeAdds;
    }

    /** @return the node addresses of the modules read one request at a time */
    public Set<Integer> getSingleRateNodeAdds() {
        return singleRateNodeAdds;
    }

    /** @return the node addresses read at rapid rate before the current session was set up */
    public Set<Integer> getPreRapidRateNodeAdds() {
        return preRapidRateNodeAdds;
    }

    /** Keeps a copy of the node addresses read at rapid rate, as they stand now. */
    public void setPreRapidRateNodeAdds(final Set<Integer> nodeAdds) {
        preRapidRateNodeAdds = new HashSet<>(nodeAdds);
    }

    public List<ModuleGroup> getSelectedModuleGroups() {
        return selectedModuleGroups;
    }

    /** Keeps the module groups among the given selection. */
    public void setSelectedModuleGroups(final List<Object> selectedModuleGroups) {
        this.selectedModuleGroups = new ArrayList<>();
        for (final Object moduleGroup : selectedModuleGroups) {
            if (moduleGroup instanceof ModuleGroup) {
                this.selectedModuleGroups.add((ModuleGroup) moduleGroup);
            }
        }
    }

    /** Keeps the vehicle's modules awake with functional tester-present messages. */
    public void startTesterPresent() throws FdtCommsException {
        final TesterPresentService service = TesterPresentService.getInstance();
        if (service != null) {
            service.startTesterPresent();
        }
    }

    public void stopTesterPresent() throws FdtCommsException {
        final TesterPresentService service = TesterPresentService.getInstance();
        if (service != null) {
            service.stopTesterPresent();
        }
    }

    /**
     * Keeps a selected module with a 29-bit node address awake: the tester-present messages go to
     * that module, which the functional 11-bit address does not reach.
     */
    public void startTesterPresent29Bit() throws FdtCommsException {
        for (final Module module : getSelectedModules()) {
            if (String.valueOf(module.getNodeAddress()).length() > 4) {
                TesterPresentService.useFunctionalHandling(true, module);
                break;
            }
        }
        startTesterPresent();
    }

    /** Stops the tester present of {@link #startTesterPresent29Bit()}. */
    public void stopTesterPresent29Bit() throws FdtCommsException {
        stopTesterPresent();
        TesterPresentService.useFunctionalHandling(false, null);
    }

    private final List<Signal> singleRateSignals = new ArrayList<>();
    private final List<Packet> rapidRatePackets = new ArrayList<>();
    private final Set<Integer> rapidRateNodeAdds = new HashSet<>();
    private final Set<Integer> singleRateNodeAdds = new HashSet<>();
    private Set<Integer> preRapidRateNodeAdds = new HashSet<>();
    private List<ModuleGroup> selectedModuleGroups = new ArrayList<>();

    /** Sets whether the tool reads the vehicle through the data-neutral (MDX described) services. */
    public void useDataNeutralSupport(final boolean dataNeutralSupport) {
        this.dataNeutralSupport = dataNeutralSupport;
    }

    /** @return the selected vehicle's modules and systems, as the running tool sees them */
    public ModulesAndSystems getModulesAndSystems() {
        return new ModulesAndSystems(getApplication());
    }

    /** Opens raw diagnostic comms (DSP domain) on the default network for the requests that follow. */
    public void setupDSP() throws VehicleCommsException {
        dspDomainComms = new DSPDomainComms();
        dspDomainComms.connect();
    }

    /** Opens raw diagnostic comms (DSP domain) on the network for the requests that follow. */
    public void setupDSP(final VehicleNetwork network) throws VehicleCommsException {
        dspDomainComms = new DSPDomainComms();
        dspDomainComms.connect(network);
    }

    /**
     * Sends raw diagnostic requests through the DSP domain comms and returns the modules' answers.
     */
    public List<VehicleMessage> sendDSPDomainCommsRequest(final List<VehicleMessage> messages, final int repeat,
            final boolean waitForResponse, final int timeoutMs) throws VehicleCommsException {
        if (dspDomainComms == null) {
            dspDomainComms = new DSPDomainComms();
            dspDomainComms.connect();
        }
        return dspDomainComms.sendDSPRequest(messages, repeat, waitForResponse, timeoutMs, false);
    }

    /**
     * Like {@link #sendDSPDomainCommsRequest}, leaving out the "response pending" answers (negative
     * response code 0x78) a module sends before its final answer.
     */
    public List<VehicleMessage> sendDSPDomainCommsFilterPend(final List<VehicleMessage> messages, final int repeat,
            final boolean waitForResponse, final int timeoutMs) throws VehicleCommsException {
        final List<VehicleMessage> answers = new ArrayList<>();
        for (final VehicleMessage answer : sendDSPDomainCommsRequest(messages, repeat, waitForResponse, timeoutMs)) {
            if (answer.getNegativeResponseCode() != NegativeResponseCode.requestCorrectlyReceivedResponsePending) {
                answers.add(answer);
            }
        }
        return answers;
    }

    /**
     * Stores the tool's results with the vehicle's session history, one event a result.
     */
    public void storeResultData(final List<JAXBElement<? extends JAXBSerialisable>> results) {
        final CommandInvoker invoker = CommandHelper.getCommandInvoker();
        final Application application = getApplication();
        for (final JAXBElement<? extends JAXBSerialisable> result : results) {
            try {
                final Event event = new Event();
                event.setVin(Common.getVinNumber());
                event.setUser(System.getProperty("user.name"));
                event.setType("TOOL");
                event.setApplicationId(application == null ? null : application.getProcUid());
                event.setSessionDate(new Date());
                event.setTimestamp(DatatypeFactory.newInstance().newXMLGregorianCalendar(new GregorianCalendar()));
                event.setContent(new ObjectMapper().writeValueAsString(
                        Collections.singletonMap(result.getName().getLocalPart(), result.getValue())));
                invoker.invoke(new StoreEvent(event));
            } catch (SessionException | DatatypeConfigurationException | JsonProcessingException
                    | RuntimeException e) {
                LOG.error("Result {} not stored", result.getName(), e);
            }
        }
    }

    /**
     * Records an error report of the tool (its title, tool id, the exception and the data that
     * explains it) in the application's error log.
     */
    public void configErrorReport(final String title, final String toolId, final Exception exception,
            final String data) {
        LOG.error("{} ({}): {}", title, toolId, data, exception);
        AuthorLogUtil.createAuthorErrorLogSnapshot(getApplication(), title + " (" + toolId + ") " + data, exception);
    }

    private boolean dataNeutralSupport;
    private DSPDomainComms dspDomainComms;

    /**
     * Takes control of the signal's output (service 2F): the module is put in the extended session
     * with security access the first time, then the signal's value is commanded with the other
     * controlled signals of its DID.
     *
     * @return true when the module took the value; otherwise getNrcOrError tells why
     */
    public boolean enterIOControl(final SuperSignal superSignal) {
        final Signal signal = superSignal.getSignal();
        final SuperModuleController superModule = getSuperModuleController(signal.getNodeAddress());
        if (superModule == null) {
            return false;
        }
        if (!superModule.isSessionExtended()
                && (!superModule.enterDiagnosticSession() || !superModule.sendSecurityAccess())) {
            nrcOrError = superModule.getNrcOrError();
            return false;
        }
        final SuperDidController superDid = superModule.getDidController(signal);
        if (superDid == null) {
            nrcOrError = superModule.getNrcOrError();
            return false;
        }
        if (superSignal.getMask() == null) {
            // The mask of the signal's bits; a DID that is one value takes none.
            final DidType didType = Common.getSignalMdxDidType(signal, getApplication());
            try {
                superSignal.setMask(didType == DidType.BITMAPPED || didType == DidType.PACKETED
                        ? getCommsService().computeMask(signal) : new ByteCollection(0));
            } catch (FdtCommsException e) {
                LOG.info("No mask for {}", signal.getSignalId(), e);
            }
        }
        final boolean taken = superDid.shortTermAdjustment(superSignal);
        if (taken) {
            superSignal.setControlEnabled(true);
        } else {
            nrcOrError = superDid.getNrcOrError();
        }
        return taken;
    }

    /**
     * Hands the signal's output back to the module. With exitSession, the module leaves the
     * extended session once none of its signals is controlled any more.
     *
     * @return true when the module accepted, or the signal was not controlled
     */
    public boolean exitIOControl(final Signal signal, final boolean exitSession) {
        final SuperModuleController superModule;
        synchronized (superModuleControllers) {
            superModule = superModuleControllers.get(signal.getNodeAddress());
        }
        if (superModule == null) {
            return true;
        }
        final SuperDidController superDid = superModule.getDidController(signal);
        final SuperSignal superSignal = superDid == null ? null : superDid.getSignalMap().get(signal.getSignalId());
        boolean released = true;
        if (superSignal != null) {
            released = superDid.returnControlToECU(superSignal);
            if (!released) {
                nrcOrError = superDid.getNrcOrError();
            }
        }
        boolean controlled = false;
        for (final SuperDidController did : superModule.getDidControllerMap().values()) {
            controlled |= !did.getSignalMap().isEmpty();
        }
        if (released && exitSession && !controlled) {
            superModule.exitDiagnosticSession();
            synchronized (superModuleControllers) {
                superModuleControllers.remove(signal.getNodeAddress());
            }
        }
        return released;
    }

    /** @return why the last IO control request failed */
    public NRCodeOrError getNrcOrError() {
        return nrcOrError;
    }

    /** Forgets the IO control state of every module, for example after a new vehicle is connected. */
    public void clearSuperModuleControllerMap() {
        synchronized (superModuleControllers) {
            superModuleControllers.clear();
        }
    }

    public SuperModuleController getSuperModuleController(final int nodeAddress) {
        synchronized (superModuleControllers) {
            SuperModuleController superModule = superModuleControllers.get(nodeAddress);
            if (superModule == null) {
                final ModuleController controller;
                try {
                    controller = getModuleController(nodeAddress);
                } catch (FdtCommsException e) {
                    LOG.error("Could not create module controller for {}", nodeAddress, e);
                    return null;
                }
                if (controller == null) {
                    return null;
                }
                superModule = new SuperModuleController(nodeAddress, controller,
                        getSingleRateNodeAdds().contains(nodeAddress));
                superModuleControllers.put(nodeAddress, superModule);
            }
            return superModule;
        }
    }

    /** @return the tool's session feedback, which records its test results */
    public FeedbackPackets getFeedbackInstance() {
        return oFeedback;
    }
}
