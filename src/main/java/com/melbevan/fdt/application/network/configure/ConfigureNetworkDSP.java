/*
 * Runs a network check that polls vehicle modules one at a time and sends each result to a results
 * screen. It can poll over real diagnostic comms or use random mock responses.
 * processNetworkModule builds the node list from toolbox data, sets up the virtual network and
 * communication link, then loops on the shared static mode. setParameters and setMode change that
 * mode from outside to start, pause, restart or exit, or to enable and disable modules and
 * networks. Each pass walks etisCDL by index, skips entries whose flag in ecuActivated or
 * ntActivated is false, and hands rows to GetInfoTypeData. Per-address success and failure counts
 * build up in totalResults, and modules that throw during a pass are gathered into one popup at
 * its end.
 */
package com.melbevan.fdt.application.network.configure;

import com.melbevan.dsp.domain.vehicle.VirtualNetwork;
import com.melbevan.dsp.domain.vehicle.comms.VehicleComms;
import com.melbevan.dsp.domain.vehicle.comms.VehicleCommunication;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleMessage;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.comms.uds.NegativeResponseCode;
import com.melbevan.dsp.domain.vehicle.module.BaseModule;
import com.melbevan.dsp.domain.vehicle.virtualnetwork.VirtualNetworkHelper;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.network.NetworkExitCommandReceiver;
import com.melbevan.fdt.application.network.NetworkImpl;
import com.melbevan.fdt.application.network.NetworkParameterCommandReceiver;
import com.melbevan.fdt.application.network.NetworkRetestCommandReceiver;
import com.melbevan.fdt.application.network.NetworkStopCommandReceiver;
import com.melbevan.fdt.application.network.TestMode;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.moduletoolbox.ModuleInfoData;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxDataSet;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxUtils;
import com.melbevan.fdt.hmi.network.commands.CancelCommand;
import com.melbevan.fdt.hmi.network.commands.ExitCommandReceiver;
import com.melbevan.fdt.hmi.network.commands.ParameterCommandReceiver;
import com.melbevan.fdt.hmi.network.commands.RetestCommandReceiver;
import com.melbevan.fdt.hmi.network.commands.StopCommandReceiver;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.log.utils.Formatters;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetVehicleData;
import com.melbevan.service.vehicle.topology.exceptions.TopologyDataException;
import com.melbevan.service.vehicle.topology.node.GatewayType;
import com.melbevan.service.vehicle.topology.node.Node;
import com.melbevan.service.vehicle.topology.node.NodeImpl;
import com.melbevan.service.vehicle.topology.node.NodeResponse;
import com.melbevan.service.vehicle.topology.node.NodeResponseImpl;
import com.melbevan.service.vehicle.topology.node.SpecificationCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Per-run polling state lives on the instance, while mode, saved mode, parameters and the
 * activation flags are static so static methods can change them without an instance.
 */
public class ConfigureNetworkDSP extends CommsServicesReadPCM {

    private static final transient Logger LOG = LoggerFactory.getLogger(ConfigureNetwork.class);

    /**
     * Set by checkDeviceResponse when the user cancels. processNetworkModuleLoop returns early on
     * it, and the main loop in processNetworkModule clears it, pauses and sends a CancelCommand.
     */
    private boolean cancel = false;

    /**
     * Response status of a polled module
     */
    enum Status {
        /**
         * dspComms returns NO_RESPONSE unless the module reports it is responding after one or two
         * reads of incoming messages.
         */
        NO_RESPONSE, RESPONSE_RECEIVED
    };

    /**
     * Shared by all instances and threads; volatile makes a change from setMode visible to the
     * polling loop, which reads it on every iteration and after each module.
     */
    private static volatile TestMode mode = TestMode.START_ORDER;
    /**
     * Mode in force before a parameter command. The activation methods and resetCheckBox restore
     * it once the change is applied, so a toggle during REST returns to REST and one during
     * RESTART_ORDER goes back to restarting.
     */
    private static volatile TestMode savemode = TestMode.REST;

    /**
     * For the activation modes this holds the hex address or physical network name that
     * executeActivationECUMode or executeActivationProtocolMode matches against.
     */
    private static String passStringParam;
    private static Integer passIntegerParam;

    private NetworkRetestCommandReceiver retestCommandReceiver;
    private NetworkStopCommandReceiver stopCommandReceiver;
    private NetworkExitCommandReceiver exitCommandReceiver;
    private NetworkParameterCommandReceiver parameterCommandReceiver;
    private List<Integer> infoTypeSupported = new ArrayList<>();

    /**
     * Collects rows for the results screen: loopingNetwork adds a row, finishSortNetwork orders
     * the rows and passtoResultScreen pushes them to network.
     */
    private GetInfoTypeData passData = new GetInfoTypeData();
    protected NetworkImpl network;
    /**
     * Nodes to poll, sorted once. Its indices are also the indices into ecuActivated and
     * ntActivated, so the pairing holds only while the list keeps its order after the flags are
     * changed per node.
     */
    private List<NodeResponse> etisCDL = new ArrayList<>();
    /**
     * A node at index i is polled only when both ecuActivated[i] and ntActivated[i] are true; the
     * first is changed per address, the second per physical network.
     */
    private static boolean [] ecuActivated = null; //must be allocated and set to true
    private static boolean [] ntActivated = null; //must be allocated and set to true
    /**
     * Both stay null until processNetworkModule builds them; dspComms reports NO_RESPONSE while
     * either is null.
     */
    private VehicleCommunication vehicleCommunication = null;
    private VirtualNetwork vehicleNetwork = null;
    /**
     * Success and failure counts per node address, rebuilt on each processNetworkModule call. It
     * also holds entries for nodes left out of etisCDL because of their two-digit address.
     */
    private Map<Integer, Results> totalResults = new HashMap<>();
    /**
     * Counts the long-response error reports dspComms has sent over the life of this instance.
     */
    private int errorReportCount = 0;

    /**
     * Constructor.
     *
     * @param networkImpl the Network impl to handle SW UI screen.
     */
    public ConfigureNetworkDSP(final NetworkImpl networkImpl) {
        this.network = networkImpl;
        // Needed because mode is static and the polling loop returns on EXIT_ORDER without
        // changing it, so a new run would otherwise exit at once.
        setMode(TestMode.START_ORDER); //This should be initialized.
    }

    public List<Integer> getInfoTypeSupported() {
        return this.infoTypeSupported;
    }

    /**
     * Set the mode from the calling method
     *
     * @param modeSet
     */
    public static void setMode(final TestMode modeSet) {
        mode = modeSet;
        LOG.debug("setMode - set to " + mode.toString());
    }

    /**
     * Set the parameters from the calling method
     *
     * @param passStringParamSet
     * @param passIntegerParamSet
     */
    public static void setParameters(final String passStringParamSet, final Integer passIntegerParamSet) {
        // passIntegerParam picks the command: 2 pause, 3 restart, 4 exit, 5 to 8 disable or enable
        // an ECU or a protocol, 9 re-enable everything, any other value REST. For 5 to 9 the
        // current mode is saved first, so the change can be applied and the earlier mode resumed.
        passStringParam = passStringParamSet; // the ecu addr or protocol string
        passIntegerParam = passIntegerParamSet; // the mode index
        switch (passIntegerParam) {
        case 2:
            setMode(TestMode.PAUSE_ORDER);
            break;
        case 3:
            setMode(TestMode.RESTART_ORDER);
            break;
        case 4:
            setMode(TestMode.EXIT_ORDER);
            break;
        case 5:
            savemode = mode;
            setMode(TestMode.PARAMETER_DISABLE_ECU);
            break;
        case 6:
            savemode = mode;
            setMode(TestMode.PARAMETER_ENABLE_ECU);
            break;
        case 7:
            savemode = mode;
            setMode(TestMode.PARAMETER_DISABLE_PROTOCOL);
            break;
        case 8:
            savemode = mode;
            setMode(TestMode.PARAMETER_ENABLE_PROTOCOL);
            break;
        case 9:
            savemode = mode;
            setMode(TestMode.ENABLE_ALL_ECU_PROTOCOL);
            // Case 9 is applied here instead of in the polling loop, and resetCheckBox restores
            // savemode right away. The activation arrays must already be allocated, because
            // resetCheckBox indexes them.
            resetCheckBox();
            break;
        default:
            setMode(TestMode.REST);
            break;
        }
        LOG.debug("setParameters - Mode set to " + mode.toString());
    }

    /**
     * Method to reset all ECU and lines if ordered.
     */
    public static void resetCheckBox() {
        // Both arrays have the length of etisCDL, so one index covers both.
        for (int ii = 0; ii < ecuActivated.length; ii++) {
            ecuActivated[ii] = true;
            ntActivated[ii] = true;
        }
        setMode(savemode);
    }

    public void executeActivationECUMode(final String ecuName, final TestMode testMode) {

        // The name is compared to the upper-case hex address without "0x" or leading zeros:
        // address 0x7E0 matches "7E0", and "07E0" or "7e0" do not. Only the first matching node
        // changes. The saved mode is restored whether or not a node matches.
        for (int ii = 0; ii < etisCDL.size(); ii++) {
            if (ecuName.equals(Integer.toHexString(etisCDL.get(ii).getNode().getAddress()).toUpperCase(Locale.ENGLISH))) {
                if (testMode == TestMode.PARAMETER_DISABLE_ECU) {
                    ecuActivated[ii] = false;
                    setMode(savemode);
                } else if (testMode == TestMode.PARAMETER_ENABLE_ECU) {
                    ecuActivated[ii] = true;
                    setMode(savemode);
                }
                break;
            }
        }
        setMode(savemode);

    }

    /**
     * Sets ntActivated for every node whose physical network name equals protocol,
     * case-sensitively, then restores savemode. Unlike the ECU case there is no break, so three
     * nodes on one named network all get cleared by a single disable. Other modes change no flags.
     */
    public void executeActivationProtocolMode(final String protocol, final TestMode testMode) {
        String networkName = null;

        for (int ii = 0; ii < etisCDL.size(); ii++) {
            networkName = etisCDL.get(ii).getNode().getPhysicalNetworkName();
            if (protocol.equals(networkName)) {
                if (testMode == TestMode.PARAMETER_DISABLE_PROTOCOL) {
                    ntActivated[ii] = false;
                    setMode(savemode);
                } else if (testMode == TestMode.PARAMETER_ENABLE_PROTOCOL) {
                    ntActivated[ii] = true;
                    setMode(savemode);
                }
            }
        }
        setMode(savemode);
    }

    /**
     * Give the time to process the algorithm
     *
     * @param milliseconds
     */

    private void waitMs(final Integer milliseconds) {
        try {
            // An interrupt ends the wait early and sets the flag again so callers higher up can
            // still see it.
            Thread.sleep(milliseconds);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Both arrays start with every entry false; processNetworkModule then sets each to true before
     * any pass.
     */
    public static void allocateActivatedArray(final int size) {
        ecuActivated = new boolean[size];
        ntActivated = new boolean[size];
    }


    /**
     * Check the Network status of modules
     *
     * @param realData true to poll the real network, false to use the mock network
     */
    //Builds the initial node list, then runs either the mock or the real network check.
    public void processNetworkModule(final boolean realData) {

        // False until the first START_ORDER pass ends. While it is false, rows carry the name plus
        // the acronym description and a final "complete" row is added.
        boolean firstEcuModulesDone = false;

        // Receivers are registered before the node list is built and stay registered if the method
        // returns early below; deregisterCommandReceiver removes them.
        registerNetworkStopCommandReceiver();
        registerNetworkRetestCommandReceiver();
        registerNetworkExitCommandReceiver();
        registerNetworkParameterCommandReceiver();


        totalResults = new HashMap<>();
        List<ToolboxDataSet> toolboxData = ToolboxUtils.getToolBoxData();
        for (ToolboxDataSet tboxData : toolboxData) {
            for (ModuleInfoData module : tboxData.getModules()) {
                // Gateway modules are skipped. Every other module becomes a GGDS-category node on
                // its toolbox set's physical network and network types.
                if (module.isGatewayNode() != true) {
                    NodeImpl node = new NodeImpl(SpecificationCategory.GGDS, module.getName(),
                                                    module.getAddress(), GatewayType.TRUE, tboxData.getPhysicalNetworkName(),
                                                    new HashSet<>(Arrays.asList(tboxData.getNetworkTypes())), null, null, 0);
                    NodeResponseImpl nodeResponse = new NodeResponseImpl(node);
                    // Addresses with exactly two hex digits are not polled but still get a Results
                    // entry: 0x10 gives "10" and is left out, while 0x7E0 gives "7E0" and is
                    // added.
                    if (!checkTwoCharNode(nodeResponse.getNode().getAddress())) {
                        etisCDL.add(nodeResponse); //make the list
                    }
                    final Results nodeResults = new Results(node.getName());
                    totalResults.put(node.getAddress(), nodeResults);
                }
            }
        }
        // Sized after filtering so each flag index matches an etisCDL index. Every entry is true
        // before the sort below, so sorting cannot mismatch a flag with its node.
        allocateActivatedArray(etisCDL.size());
        for (int ii = 0; ii < ecuActivated.length; ii++) {
            ecuActivated[ii] = true;
            ntActivated[ii] = true;
        }
        Collections.sort(etisCDL, new AcronymComparator());
        passData.passtoResultScreen(network, true, false); //Set up the headers of the results table
        // The 2.5 s pause comes after the header setup and before any polling, including the
        // empty-list return below.
        waitMs(2500);

        // With no nodes the method returns before building comms or entering the loop, and mode is
        // left as it was.
        if (etisCDL.size() == 0) {
            return;
        }

        // Comms are set up once per instance: an existing VirtualNetwork instance is reused,
        // otherwise one is built from vehicle data and the standard and DoIP comms.
        if (this.vehicleNetwork == null && this.vehicleCommunication == null) {
            this.vehicleNetwork = VirtualNetwork.getInstance();
            if (this.vehicleNetwork == null) {
                CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
                VehicleComms vehicleComms = VirtualNetwork.getVehicleComms();
                VehicleComms doipComms = VirtualNetwork.getVehicleDoipComms();
                try {
                    VehicleData vehicleData = commandInvoker.invoke(new GetVehicleData());

                    vehicleComms.setVehicleManufacturer(vehicleData.getVehicleManufacturer());
                    LOG.info("Vehicle Manufacturer is {}", vehicleData.getVehicleManufacturer().toString());
                    this.vehicleNetwork = VirtualNetworkHelper.buildVirtualNetwork(vehicleData, vehicleComms, doipComms, commandInvoker, true);
                } catch (TopologyDataException e) {
                    // On failure vehicleNetwork stays null and the loop still runs, with dspComms
                    // reporting NO_RESPONSE for every node.
                    LOG.error("Unable to build Virtual Network", e);
                }
            }


            if (this.vehicleNetwork != null) {
                this.vehicleCommunication = vehicleNetwork.getVehicleCommunication();

            }
        }

        // The loop ends only through EXIT_ORDER. REST and PAUSE_ORDER re-check mode every 100 ms,
        // so a command from setParameters takes effect within about that time.
        while (true) {

            switch (mode) {
            case START_ORDER:
                // realData chooses between polling through dspComms and random mock responses;
                // both follow the same pass structure.
                if (realData) {
                    processNetworkModuleLoop(firstEcuModulesDone);
                } else {
                    networkMockNetwork(firstEcuModulesDone);
                }
                // After the first pass, later passes use plain names and skip the "complete" row.
                if (!firstEcuModulesDone) {
                    LOG.debug("Calling RemoveNetworkServiceFactory");
                    firstEcuModulesDone = true;
                }
                // If an exit arrived during the pass, mode stays EXIT_ORDER so the next iteration
                // disconnects and returns. Otherwise the baton lock is released and the loop
                // rests.
                if (mode != TestMode.EXIT_ORDER) {
                    ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(network.getApplication().getProcUid());
                    applicationBatonListener.setLockFreeStatus(true);
                    setMode(TestMode.REST);
                }
                break;
            case REST:
            case PAUSE_ORDER:
                waitMs(100);
                break;
            // mode is not changed here, so passes repeat back to back until pause, exit or another
            // command changes it.
            case RESTART_ORDER:
                LOG.debug("Executing Restart");
                if (realData) {
                    processNetworkModuleLoop(firstEcuModulesDone);
                } else {
                    networkMockNetwork(firstEcuModulesDone);
                }
                break;
            case EXIT_ORDER:
                LOG.debug("processNetworkModule ending");
                try {
                    if (vehicleCommunication != null) {
                        vehicleCommunication.disconnect();
                    }
                } catch (VehicleCommsException e) {
                    LOG.info("Unavle to disconnect from DSP comms");
                }
                LOG.debug("Calling removeNetworkServiceFactory");
                return;
            // These modes land here when a parameter command arrives between passes; the
            // activation method applies it and restores savemode.
            case PARAMETER_DISABLE_ECU:
            case PARAMETER_ENABLE_ECU:
                executeActivationECUMode(passStringParam, mode); //send the parameter
                break;
            case PARAMETER_DISABLE_PROTOCOL:
            case PARAMETER_ENABLE_PROTOCOL:
                executeActivationProtocolMode(passStringParam, mode); //send the parameter
                break;
            }
            // The loop pauses before sending the CancelCommand, so polling does not resume until
            // another command sets a new mode.
            if (cancel) {
                try {
                    setMode(TestMode.PAUSE_ORDER);
                    cancel = false;
                    CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
                    if (commandInvoker != null) {
                        commandInvoker.invoke(new CancelCommand());
                    }
                } catch (Exception e) {
                    LOG.error("Unable to command the Cancel command receiver ", e);
                }

            }
        }
    }


    /**
     * Returns true only when the upper-case hex form has exactly two digits, as for 0x3A. Both 0x5
     * ("5") and 0x7E0 ("7E0") return false.
     */
    private boolean checkTwoCharNode(final int nodeAddress) {
        try {
            String nodeAddressHex = Integer.toHexString(nodeAddress).toUpperCase(Locale.ENGLISH);
            if (nodeAddressHex.length() != 2) { //Ignore two character modules
                return false;
            }
            return true;
        } catch (IllegalArgumentException e) {
            LOG.error("Error converting node address to hex: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Method to disconnect from the vehicle communication.
     */
    public void disconnectVehileComms() {
        // Same disconnect as the EXIT_ORDER branch, but callable from outside the loop; a failure
        // is only logged.
        try {
            if (vehicleCommunication != null) {
                vehicleCommunication.disconnect();
            }
        } catch (VehicleCommsException e) {
            LOG.info("Unable to disconnect from DSP comms", e);
        }
    }

    /**
     * Polls each enabled node in etisCDL once over real comms and sends each accepted row to the
     * screen. It returns early on cancel without the error popup, and a pause or exit ends the
     * pass at the current index.
     */
    public void processNetworkModuleLoop(final boolean firstEcuModulesDoneParam) {
        boolean firstEcuModulesDone = firstEcuModulesDoneParam;

        int nodeAddr = 0;
        int nodeAddrSave = 0;
        boolean ret = true;
        List<Map<Integer, String>> errorModuleList = new ArrayList<>();

        Node readNode = null;
        Node readNodeSave = null;

        for (int ii = 0; ii < etisCDL.size(); ii++) {
            try {
                if (ecuActivated[ii] && ntActivated[ii]) {
                    readNode = etisCDL.get(ii).getNode();
                    nodeAddr = readNode.getAddress();
                    //We know there is at least one module
                    VehicleNetwork networkType = VirtualNetworkHelper.getNetworkProtocol(etisCDL.get(ii));
                    network.changeAddress(nodeAddr);
                    String protocol = readNode.getSpecificationCat().toString();

                    // The first pass labels the row with the name, a dash and the acronym
                    // description looked up for that name and its specification category.
                    if (!firstEcuModulesDone) {
                        ret = determineNetworkInfoTypeSupported(nodeAddr,
                                                                readNode.getName() + "-" + Translator.getAcronymDescription(readNode.getName(), protocol),
                                                                readNode.getNetworks().toString(), readNode.getPhysicalNetworkName(), networkType);
                    } else {
                        ret = determineNetworkInfoTypeSupported(nodeAddr, readNode.getName(),
                                                                readNode.getNetworks().toString(), readNode.getPhysicalNetworkName(), networkType);
                    }
                    // Only rows accepted by determineNetworkInfoTypeSupported are sorted and
                    // shown; readNodeSave keeps the last shown node for the "complete" row.
                    if (ret) {
                        passData.finishSortNetwork();
                        passData.passtoResultScreen(network, false, firstEcuModulesDone);
                        readNodeSave = readNode; //to allow for stop during run before completion.
                        nodeAddrSave = nodeAddr;
                    }
                    if (this.cancel) {
                        return;
                    }
                }
                // On the first pass, after the last index, a "complete" row is added using the
                // last shown node. If no node was shown because all were disabled or rejected, the
                // last node in the list is used.
                if (!firstEcuModulesDone) {
                    if ((ii + 1) == etisCDL.size()) {
                        waitMs(30);
                        if (readNodeSave == null) {
                            readNodeSave = etisCDL.get(ii).getNode();
                            nodeAddrSave = readNodeSave.getAddress();
                        }
                        VehicleNetwork networkType = VirtualNetworkHelper.getNetworkProtocol(etisCDL.get(ii));
                        ret = determineNetworkInfoTypeSupported(nodeAddrSave, "complete", readNodeSave.getNetworks().toString(), readNodeSave.getPhysicalNetworkName(), networkType);
                        firstEcuModulesDone = false;
                        if (ret) {
                            passData.finishSortNetwork();
                            passData.passtoResultScreen(network, false, firstEcuModulesDone);
                        }
                    }
                }

                // Checked after each node, so a pause or exit stops the pass after the current
                // module instead of at its end.
                if (mode == TestMode.PAUSE_ORDER) {
                    break; //exit the for loop to reopen if applicable.
                } else if (mode == TestMode.EXIT_ORDER) {
                    LOG.debug("processNetworkModule ending - mode = " + mode.toString());
                    break;
                }
                // Parameter commands are applied mid-pass, so disabling a node later in the list
                // takes effect in this same pass.
                switch (mode) { //extra parameters
                case PARAMETER_DISABLE_ECU:
                case PARAMETER_ENABLE_ECU:
                    executeActivationECUMode(passStringParam, mode); //send the parameter
                    break;
                case PARAMETER_DISABLE_PROTOCOL:
                case PARAMETER_ENABLE_PROTOCOL:
                    executeActivationProtocolMode(passStringParam, mode); //send the parameter
                    break;
                }
            } catch (Exception e) {
                // A failure on one node is logged and recorded, and the pass goes on with the next
                // index.
                Map<Integer, String> errorDetail = new HashMap<>();
                errorDetail.put(nodeAddr, readNode.getName());
                errorModuleList.add(errorDetail);

                LOG.error("Excpetion occured while processing Network module loop for Node Address :" + nodeAddr, e);
            }
        }
        // The popup shows only while mode is START_ORDER, so failures during a restart pass are
        // only logged.
        showErrorPopup(errorModuleList);
    }

    //Simulates the network check with random module responses
    public void networkMockNetwork(final boolean firstEcuModulesDone) {

        // Follows the same walk as processNetworkModuleLoop but without comms. Each enabled node
        // waits 75 ms and is shown as present (1) or absent (0) with even odds, and totalResults
        // is not updated.
        int nodeAddr = 0;
        Node readNode = null;
        String[] networks = new String[1];
        Integer[] response = new Integer[1];

        List<Map<Integer, String>> errorModuleList = new ArrayList<>();

        for (int ii = 0; ii < etisCDL.size(); ii++) {
            try {
                // Flags are read at each index, so a toggle applied earlier in the pass is
                // honoured for later nodes.
                if (ecuActivated[ii] && ntActivated[ii]) {
                    readNode = etisCDL.get(ii).getNode();
                    nodeAddr = readNode.getAddress();

                    networks[0] = readNode.getPhysicalNetworkName();
                    waitMs(75);
                    if (Math.random() < 0.5) {
                        response[0] = 0;
                    } else {
                        response[0] = 1;
                    }
                    network.changeAddress(nodeAddr);
                    String protocol = readNode.getSpecificationCat().toString();
                    if (!firstEcuModulesDone) {
                        try {
                            passData.loopingNetwork(networks, response, nodeAddr,
                                                    readNode.getName() + "-" + Translator.getAcronymDescription(readNode.getName(), protocol));
                        } catch (NullPointerException e) {
                            LOG.info("Nullpointer");
                        }
                    } else {
                        passData.loopingNetwork(networks, response, nodeAddr, readNode.getName());
                    }
                    passData.finishSortNetwork();
                    passData.passtoResultScreen(network, false, firstEcuModulesDone);
                }
                if (!firstEcuModulesDone) {
                    if ((ii + 1) == etisCDL.size()) {
                        waitMs(30);
                        // The "complete" row reuses the network name and random response of the
                        // last enabled node, because both arrays keep their last values.
                        passData.loopingNetwork(networks, response, nodeAddr, "complete");
                        passData.finishSortNetwork();
                        passData.passtoResultScreen(network, false, firstEcuModulesDone);
                    }
                }
                if (mode == TestMode.PAUSE_ORDER) {
                    break; //exit the for loop to reopen if applicable.
                } else if (mode == TestMode.EXIT_ORDER) {
                    break;
                }
                switch (mode) { //extra parameters
                case PARAMETER_DISABLE_ECU:
                case PARAMETER_ENABLE_ECU:
                    executeActivationECUMode(passStringParam, mode); //send the parameter
                    break;
                case PARAMETER_DISABLE_PROTOCOL:
                case PARAMETER_ENABLE_PROTOCOL:
                    executeActivationProtocolMode(passStringParam, mode); //send the parameter
                    break;
                }
            } catch (Exception e) {
                Map<Integer, String> errorDetail = new HashMap<>();
                errorDetail.put(nodeAddr, readNode.getName());
                errorModuleList.add(errorDetail);

                LOG.error("Excpetion occured while processing Network module loop for Node Address :" + nodeAddr, e);
            }
        }
        showErrorPopup(errorModuleList);
    }


    /**
     * Check information of InfoType
     *
     * @param nodeAddress       address of the ECU's
     * @param ecuName           ecu name
     * @param moduleNetworks    network
     * @param physicalNetwork   physical network name
     * @param networkType       network protocol of the module
     * @return true if the result was passed on for display
     */

    boolean determineNetworkInfoTypeSupported(Integer nodeAddress, String ecuName, String moduleNetworks,
                                              String physicalNetwork, VehicleNetwork networkType) {

        // One-element arrays because loopingNetwork takes arrays. modulePresent starts at 0, so
        // any path that gets no response shows the module as absent.
        Integer[] modulePresent = new Integer[1];
        String[] physicalNetworks = new String[1];
        boolean ret = true;
        modulePresent[0] = 0;
        physicalNetworks[0] = physicalNetwork;
        // moduleNetworks is a set's toString, so a node with no network types gives "[]", length
        // 2, and is rejected. A single two-letter type such as "[AB]" has length 4 and passes.
        if (moduleNetworks == null) {
            LOG.debug("Wrong protocol - null");
            ret = false;
        } else if (moduleNetworks.length() < 4) {
            LOG.debug("Wrong protocol - 2 characters only!");
            ret = false;
        } else {
            // An UNKNOWN name is only logged; the module is still polled.
            if (ecuName.equals("UNKNOWN")) {
                LOG.debug("Wrong ECU name - UNKNOWN");
            }

            try {
                Status result = dspComms(nodeAddress, networkType);
                // A response counts as present and adds a success; NO_RESPONSE, including the case
                // with no comms, adds a failure.
                if (result != Status.NO_RESPONSE) {
                    modulePresent[0] = 1;
                }
                updateResults(nodeAddress, modulePresent[0]);
            } catch (VehicleCommsException e) {
                LOG.info("Lost communication with device");

                boolean isStop = false; //set when the application is stopped from the popup
                // The reconnect popup appears only in START_ORDER mode. A true return means the
                // user chose to exit: the app is stopped and the device check below is skipped.
                if (mode == TestMode.START_ORDER) {
                    LOG.info("VehicleCommsException in START_ORDER mode");
                    String[] messages = {Translator.getMessage("disconnect.and.reconnect.vci.device")};
                    //user manually exit from pop up, then do the procedure to exit.
                    if (SimplePopupRunnable.showPopup(Translator.getMessage("disconnect.and.reconnect.vci.device.title"), messages, "fdt.exit", true)) {
                        LOG.info("Closing the Network Monitor application");
                        network.stopApp();
                        isStop = true;
                    }
                }
                // The row is dropped once the tool is released, although an OK_RETRY below can
                // still set ret back to true.
                if (network.getToolReleasedFlag()) {
                    ret = false;
                }
                if (!isStop) {
                    DeviceHandlingResponse deviceHandlingResponse = network.getComplexToolApplication().getDeviceConnection();
                    LOG.info("Device Connection Status: " + deviceHandlingResponse.toString());
                    ret = checkDeviceResponse(e, deviceHandlingResponse);
                }
            }
        }
        // A row is added only for accepted results; the callers then sort and show it.
        if (ret) {
            passData.loopingNetwork(physicalNetworks, modulePresent, nodeAddress, ecuName);
        }
        return ret;
    }


    /**
     * Adds one to the node's success count when result is 1, and to its failure count for any
     * other value. The address must have an entry, which processNetworkModule creates for every
     * non-gateway toolbox module.
     */
    public void updateResults(Integer nodeAddress, Integer result) {
        Results nodeResults = totalResults.get(nodeAddress);
        if (result == 1) {
            nodeResults.setSuccess(nodeResults.getSuccess() + 1);
        } else {
            nodeResults.setFailure(nodeResults.getFailure() + 1);
        }
        totalResults.put(nodeAddress, nodeResults);
    }

    /**
     * Method to register the Network retest command receiver.
     */
    public void registerNetworkRetestCommandReceiver() {
        LOG.debug("Register NetworkRetestReceiver...");
        // Each call makes a new receiver and registers it under the interface class; nothing is
        // registered when there is no invoker.
        this.retestCommandReceiver = new NetworkRetestCommandReceiver(network);
        // register network retest command receiver if exists
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.registerReceiver(RetestCommandReceiver.class, this.retestCommandReceiver);
        }
    }

    /**
     * Method to register the Network stop command receiver.
     */
    public void registerNetworkStopCommandReceiver() {
        LOG.debug("Register NetworkStopReceiver...");
        this.stopCommandReceiver = new NetworkStopCommandReceiver(network);
        // register network stop command receiver if exists
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.registerReceiver(StopCommandReceiver.class, this.stopCommandReceiver);
        }
    }

    /**
     * Method to register the Network Exit command receiver.
     */
    public void registerNetworkExitCommandReceiver() {
        LOG.debug("Register NetworkExitReceiver...");
        this.exitCommandReceiver = new NetworkExitCommandReceiver(network);
        // register network exit command receiver if exists
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.registerReceiver(ExitCommandReceiver.class, this.exitCommandReceiver);
        }
    }

    /**
     * Method to register the Network Parameter command receiver.
     */
    public void registerNetworkParameterCommandReceiver() {
        LOG.debug("Register NetworkParameterReceiver...");
        // Unlike the other three receivers, this one is built without the network.
        this.parameterCommandReceiver = new NetworkParameterCommandReceiver();
        // register Network Parameter command receiver if exists
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.registerReceiver(ParameterCommandReceiver.class, this.parameterCommandReceiver);
        }
    }

    /**
     * Method to De-ReigsterCommand Receiver
     */
    public void deregisterCommandReceiver() {
        LOG.debug("UnRegister ConfigueNetworkDSP CommandReceiver...");
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {

            // Removes the four receiver types registered by processNetworkModule; without an
            // invoker nothing is removed.
            commandInvoker.deregisterReceiver(StopCommandReceiver.class);
            commandInvoker.deregisterReceiver(ExitCommandReceiver.class);
            commandInvoker.deregisterReceiver(ParameterCommandReceiver.class);
            commandInvoker.deregisterReceiver(RetestCommandReceiver.class);
        }

    }


    /**
     * Sends one read-data-by-identifier request and reads back the queued messages. If the module
     * is not yet responding, it waits 50 ms and reads again. The module's own state after these
     * messages decides the result.
     */
    public Status dspComms(int nodeAddress, VehicleNetwork networkType) throws VehicleCommsException {
        Status responseStatus = Status.NO_RESPONSE;

        if (this.vehicleNetwork != null && this.vehicleCommunication != null) {
            BaseModule module = this.vehicleNetwork.getModule(nodeAddress, networkType);
            module.reset();

            // Start time for the late-response measure below, taken before the request so the send
            // time is included.
            long startTimeMS = System.currentTimeMillis();
            vehicleCommunication.requestDataByIdentifier(module.getNetworkProtocol(), module.getAddress(), 53504);

            List<VehicleMessage> responses = vehicleCommunication.flushIncomingMessages(module.getNetworkProtocol());

            if (responses != null) {
                //log any negative responses and pass each message to the module until it accepts one
                for (VehicleMessage message : responses) {
                    // Negative responses are logged and written to the author log; codes 0xF0,
                    // 0xF1 and 0xF2 also set the network's OTA negative-response flag.
                    if (message.getNegativeResponseCode() != NegativeResponseCode.success) {
                        if (message.getNegativeResponseCode().getCode() == 0xF0 ||
                            message.getNegativeResponseCode().getCode() == 0xF1 ||
                            message.getNegativeResponseCode().getCode() == 0xF2) {
                            network.setOTANegResponse(true);
                        }
                        LOG.info("Module {} responded with NRC {}", Formatters.hex4uc(message.getMessageId()), message.getNegativeResponseCode());
                        AuthorLogUtil.createAuthorLogInfo(network.getApplication(),
                                                          "Module " + module.getName() + " responded with NRC - " + message.getNegativeResponseCode());
                    }
                    // Stops at the first message the module accepts; the rest of the flushed batch
                    // is not passed on.
                    if (module.notifyMessageReceived(message)) {
                        break;
                    }
                }
            }


            boolean isResponding = module.isResponding();
            LOG.info("responseStatus value for module " + module.getName() + " is: " + isResponding);
            AuthorLogUtil.createAuthorLogInfo(network.getApplication(),
                                              "responseStatus value for module " + module.getName() + " is: " + isResponding);

            if (!isResponding) {
                LOG.info("Response not recieved. Checking a second time");
                AuthorLogUtil.createAuthorLogInfo(network.getApplication(),
                                                  "Response not recieved. Checking a second time");
                waitMs(50);
                List<VehicleMessage> newResponses = vehicleCommunication.flushIncomingMessages(module.getNetworkProtocol());
                long currentMs = System.currentTimeMillis();
                // Elapsed time from before the request to after the second read.
                int timeMs = (int)(currentMs - startTimeMS);

                //responses that arrived late are passed to the module to analyse
                if (newResponses != null) {
                    for (VehicleMessage message : newResponses) {
                        if (message.getNegativeResponseCode() != NegativeResponseCode.success) {
                            if (message.getNegativeResponseCode().getCode() == 0xF0 ||
                                message.getNegativeResponseCode().getCode() == 0xF1 ||
                                message.getNegativeResponseCode().getCode() == 0xF2) {
                                network.setOTANegResponse(true);
                            }
                            LOG.info("Module {} responded with NRC {}", Formatters.hex4uc(message.getMessageId()), message.getNegativeResponseCode());
                        }
                        if (module.notifyMessageReceived(message)) {
                            break;
                        }
                    }
                }
                isResponding = module.isResponding();

                // Only a late success is reported: a response seen at 300 ms sends a report, one
                // at 200 ms does not, and no response sends none.
                if (isResponding && timeMs > 250) {
                    LOG.info("Sending error report");
                    Exception exception = new Exception();
                    String errorReportString = "Module " + module.getName() + " took " + timeMs + "ms to respond";
                    // The check comes before the increment, so counts 0 through 3 pass and at most
                    // four reports go out per instance.
                    if (errorReportCount <= 3)//limit the number of reports
                    {
                        errorReportCount++;
                        network.configErrorReport("Network Monitor - Long Response", "G1908287", exception, errorReportString);
                    }
                }
                LOG.info("Second Time: responseStatus value for module " + module.getName() + " is: " + isResponding + " in " + timeMs + "ms");
                AuthorLogUtil.createAuthorLogInfo(network.getApplication(),
                                                  "Second Time: responseStatus value for module " + module.getName() + " is: " + isResponding + " in " + timeMs +
                                                  "ms");
            }

            // A response on either read makes the module count as responding.
            if (isResponding) {
                responseStatus = Status.RESPONSE_RECEIVED;
            }
        } else {
            LOG.info("vehicleNetwork or vehicleCommunication was null ");
        }

        return responseStatus;
    }


    /**
     * Method to get current test mode
     *
     * @return current test mode
     */
    public static TestMode getMode() {
        return mode;
    }


    /**
     * Maps the device dialog answer. CANCEL sets the cancel flag and returns false. OK_RETRY
     * clears the app status and returns true, so the row is still shown as absent. Any other
     * answer returns false.
     */
    private boolean checkDeviceResponse(VehicleCommsException e, DeviceHandlingResponse deviceHandlingResponse) {

        boolean status = false;
        if (deviceHandlingResponse == DeviceHandlingResponse.CANCEL) {
            LOG.info("User clicked Cancel");
            AuthorLogUtil.createAuthorLogInfo(network.getApplication(), "User clicked Cancel");
            cancel = true;

        } else if (deviceHandlingResponse == DeviceHandlingResponse.OK_RETRY) {
            AuthorLogUtil.appClearCurrentStatus(network.getApplication());
            status = true;
        }

        return status;

    }


    private void showErrorPopup(List<Map<Integer, String>> errorModuleList) {
        // Shown only when some modules failed and mode is START_ORDER.
        if (!errorModuleList.isEmpty() && mode.equals(TestMode.START_ORDER)) {

            StringBuffer errorMessage = new StringBuffer();
            // i counts entries across all maps, and each map holds one entry, so a comma follows
            // every module but the last. For example, two failures give "A ( node address 0x7e0 ),
            // B ( node address 0x7e8 )".
            int i = 0;
            for (Map<Integer, String> modules : errorModuleList) {
                for (Map.Entry<Integer, String> entry : modules.entrySet()) {
                    String moduleName = entry.getValue();
                    String nodeAddress = "0x" + Integer.toHexString(entry.getKey());
                    errorMessage.append(moduleName + " ( node address " + nodeAddress + " )");
                    if (i < errorModuleList.size() - 1) {
                        errorMessage.append(", ");
                    }
                    ++i;
                }
            }
            String msg = Translator.getMessage("fdt.dataIssue.message3", errorMessage);
            // Removes the last bracketed span of the translated message, from its last "(" through
            // its last ")", before showing it.
            int startIndex = msg.lastIndexOf("(");
            int endIndex = msg.lastIndexOf(")") + 1;
            String result = msg.substring(0, startIndex) + msg.substring(endIndex);
            SimplePopupRunnable.showPopup(Translator.getMessage("fdt.dataIssue"), new String[] {result}, "fdt.ok", true);
        }
    }

}
