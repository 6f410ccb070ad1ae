package com.melbevan.fdt.application.network.configure;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.network.NetworkExitCommandReceiver;
import com.melbevan.fdt.application.network.NetworkImpl;
import com.melbevan.fdt.application.network.NetworkParameterCommandReceiver;
import com.melbevan.fdt.application.network.NetworkRetestCommandReceiver;
import com.melbevan.fdt.application.network.NetworkStopCommandReceiver;
import com.melbevan.fdt.application.network.TestMode;
import com.melbevan.fdt.comms.Comms;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.moduletoolbox.ModuleInfoData;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxDataSet;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxUtils;
import com.melbevan.fdt.hmi.network.commands.ExitCommandReceiver;
import com.melbevan.fdt.hmi.network.commands.ParameterCommandReceiver;
import com.melbevan.fdt.hmi.network.commands.RetestCommandReceiver;
import com.melbevan.fdt.hmi.network.commands.StopCommandReceiver;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.service.vehicle.topology.node.GatewayType;
import com.melbevan.service.vehicle.topology.node.NetworkType;
import com.melbevan.service.vehicle.topology.node.Node;
import com.melbevan.service.vehicle.topology.node.NodeImpl;
import com.melbevan.service.vehicle.topology.node.NodeResponse;
import com.melbevan.service.vehicle.topology.node.NodeResponseImpl;
import com.melbevan.service.vehicle.topology.node.SpecificationCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the modules from the module toolbox and polls each one through the comms service, passing the results to the
 * result screen. The polling is controlled through {@link TestMode} commands.
 */
@Deprecated
public class ConfigureNetwork {
    private static final transient Logger LOG = LoggerFactory.getLogger(ConfigureNetwork.class); // NOPMD

    /**
     * These are shared by all instances and written by command receivers. The polling loops read
     * mode between nodes and between passes.
     */
    private static volatile TestMode mode = TestMode.START_ORDER; // NOPMD
    /**
     * Holds the mode to return to once a one-shot enable or disable parameter command has been
     * applied.
     */
    private static TestMode savemode = TestMode.REST; // NOPMD
    /**
     * Holds either an ECU address in upper-case hex or a physical network name, depending on the
     * parameter mode.
     */
    private static String passStringParam;
    private static Integer passIntegerParam;

    private NetworkRetestCommandReceiver retestCommandReceiver;
    private NetworkStopCommandReceiver stopCommandReceiver;
    private NetworkExitCommandReceiver exitCommandReceiver;
    private NetworkParameterCommandReceiver parameterCommandReceiver;

    private List<Integer> infoTypeSupported = new ArrayList<Integer>();
    private GetInfoTypeData passData = new GetInfoTypeData(); // local version of data

    protected NetworkImpl network;
    private List<NodeResponse> etisCDL = new ArrayList<NodeResponse>();

    private boolean[] ecuActivated = null; // one entry per node in etisCDL
    private boolean[] ntActivated = null; // one entry per node in etisCDL
    private Comms commsNetwork = null;
    private boolean alreadyShowedInternetPopup = false;

    /**
     * Constructor.
     *
     * @param network
     *            NetworkImpl
     *
     */

    public ConfigureNetwork(NetworkImpl network) {
        this.network = network;
        // Resets the shared mode so a new run starts polling even if an earlier run left
        // EXIT_ORDER or PAUSE_ORDER.
        ConfigureNetwork.setMode(TestMode.START_ORDER);
    }

    public List<Integer> getInfoTypeSupported() {
        return infoTypeSupported;
    }

    public static void setMode(TestMode modeSet) {
        mode = modeSet;
        LOG.debug("setMode - set to " + mode.toString());
    }

    public static void setParameters(String passStringParamSet, Integer passIntegerParamSet) {
        passStringParam = passStringParamSet;
        passIntegerParam = passIntegerParamSet;

        // Switching on the Integer unboxes it, so a null code throws NullPointerException. Codes 2
        // to 4 give pause, restart and exit. Codes 5 to 8 first save the current mode so it can be
        // restored after the change. Any other code gives REST.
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
            default:
                setMode(TestMode.REST);
                break;
        }
        LOG.debug("setParameters - Mode set to " + mode.toString());
    }

    /**
     * Read ecuName for matching Address and then activate/deactive ECU section.
     *
     * @param ecuName
     *            String on Receiver
     * @param testMode
     *            TestMode is enable or disable
     */
    public void executeActivationECUMode(String ecuName, TestMode testMode) {
        // Only the first node with a matching address is changed. The match is exact: address
        // 0x7E0 gives "7E0", so "07E0" or "7e0" never match. The saved mode is restored whether or
        // not a node matches. ecuName must not be null.
        for (int index = 0; index < etisCDL.size(); index++) { // find corresponding ecu name and disable or enable
            String nodeAddress = (Integer.toHexString(etisCDL.get(index).getNode().getAddress())).toUpperCase(Locale.ENGLISH);
            if (ecuName.equals(nodeAddress)) {
                if (testMode == TestMode.PARAMETER_DISABLE_ECU) {
                    ecuActivated[index] = false;
                    // Restoring savemode ends the one-shot command, so the loops stop reapplying
                    // it.
                    setMode(savemode);
                } else if (testMode == TestMode.PARAMETER_ENABLE_ECU) {
                    ecuActivated[index] = true;
                    setMode(savemode);
                }
                break;
            }
        }
        setMode(savemode);
    }

    /**
     * Read this protocol where networkName equals the protocol and then activate/deactive protocol section.
     *
     * @param protocol
     *            String on Receiver
     * @param testMode
     *            TestMode is enable or disable
     */
    public void executeActivationProtocolMode(String protocol, TestMode testMode) { // which network name to accept
        String networkName = null;
        // Every node on the named physical network is changed, not just the first, and the mode is
        // restored on each match.
        for (int index = 0; index < etisCDL.size(); index++) { // find nodes on this network and disable or enable
            networkName = etisCDL.get(index).getNode().getPhysicalNetworkName();
            if (protocol.equals(networkName)) {
                if (testMode == TestMode.PARAMETER_DISABLE_PROTOCOL) {
                    ntActivated[index] = false;
                    setMode(savemode);
                } else if (testMode == TestMode.PARAMETER_ENABLE_PROTOCOL) {
                    ntActivated[index] = true;
                    setMode(savemode);
                }
            }
        }
        setMode(savemode);
    }

    /**
     *
     * @param milliseconds
     *            to wait between loops
     */
    private void waitMs(Integer milliseconds) {
        try {
            // An interrupt ends the wait early and is not thrown. The flag is set again, so any
            // later sleep here returns at once.
            Thread.sleep(milliseconds);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Read all the modules from the module toolbox and keep polling them until an exit is requested.
     *
     * @param realData
     *            true to poll the vehicle, false to use mock data
     */
    public void processNetworkModule(boolean realData) {
        // determine if NetworkModule is done
        boolean firstEcuModulesDone = false;

        // Receivers are registered before polling starts so that stop, retest, exit and parameter
        // commands can change the mode while the loop runs.
        registerNetworkStopCommandReceiver();
        registerNetworkRetestCommandReceiver();
        registerNetworkExitCommandReceiver();
        registerNetworkParameterCommandReceiver();

        // get these from the module toolbox
        for ( ToolboxDataSet nodeInfo : ToolboxUtils.getToolBoxData() ) {
            for ( ModuleInfoData node : nodeInfo.getModules() ) {
                // Gateway modules are skipped. Every other module becomes a node carrying its
                // toolbox name and address and the network types of its data set.
                if ( !node.isGatewayNode() ) { // means not gateway node
                    NodeImpl moduleNode = new NodeImpl(SpecificationCategory.GGDS, node.getName(), node.getAddress(),
                            GatewayType.TRUE, nodeInfo.getPhysicalNetworkName(),
                            new HashSet<NetworkType>(Arrays.asList(nodeInfo.getNetworkTypes())), null, null, 0);
                    NodeResponseImpl nodeResponse = new NodeResponseImpl(moduleNode);
                    etisCDL.add(nodeResponse);
                }
            }
        }
        // Both flag arrays share etisCDL's indexes, so they are built after the list is complete.
        // Every flag starts true, so sorting afterwards cannot misalign them.
        ecuActivated = new boolean[etisCDL.size()];
        ntActivated = new boolean[etisCDL.size()];
        for (int index = 0; index < ecuActivated.length; index++) {
            ecuActivated[index] = true; // set all to true
            ntActivated[index] = true; // set all to true
        }

        commsNetwork = network.getCommsService();
        // PCM nodes come first, then the rest by name.
        Collections.sort(etisCDL, new AcronymComparator());

        // This is sent before the empty check, so the column headings appear even when no module
        // is found.
        passData.passtoResultScreen(network, true, false); // pass initial null map to give name of columns
        waitMs(2500); // wait so user can read what the column names are
        // With no nodes the method returns before the command loop and never calls
        // removeNetworkServiceFactory.
        if (etisCDL.size() == 0) {
            return;
        }

        // do processing (either real or mock data)
        do {
            // The loop ends only on EXIT_ORDER. RESTART_ORDER is never reset here, so passes
            // repeat until another command changes the mode.
            if (mode == TestMode.START_ORDER) {
                if (realData) {
                    processNetworkModuleLoop(firstEcuModulesDone);
                } else {
                    networkMockNetwork(firstEcuModulesDone);
                }
                // if multiple executions, set TRUE - means these have been initialized and do not need to be done again.
                if (!firstEcuModulesDone) {
                    LOG.debug("Calling RemoveNetworkServiceFactory");
                    commsNetwork.removeNetworkServiceFactory(); // only call during first run
                    firstEcuModulesDone = true;
                }
                // An EXIT_ORDER set during the pass is kept so the next iteration takes the exit
                // branch. Any other mode, including a parameter command not yet applied, is
                // replaced by REST.
                if (mode != TestMode.EXIT_ORDER) {
                    setMode(TestMode.REST);
                }
            } else if ((mode == TestMode.REST) || (mode == TestMode.PAUSE_ORDER)) {
                waitMs(100);
            } else if (mode == TestMode.RESTART_ORDER) {
                LOG.debug("Executing Restart");
                // Loop back and run again instead of just NetworkModulesDone
                if (realData) {
                    processNetworkModuleLoop(firstEcuModulesDone);
                } else {
                    networkMockNetwork(firstEcuModulesDone);
                }
            } else if (mode == TestMode.EXIT_ORDER) {
                LOG.debug("processNetworkModule ending");
                // unregister only at end of apps life
                LOG.debug("Calling removeNetworkServiceFactory");
                commsNetwork.removeNetworkServiceFactory();

                return;
            } else if ((mode == TestMode.PARAMETER_DISABLE_ECU) || (mode == TestMode.PARAMETER_ENABLE_ECU)) {
                // Parameter modes are also applied between passes.
                executeActivationECUMode(passStringParam, mode);
            } else if ((mode == TestMode.PARAMETER_DISABLE_PROTOCOL) || (mode == TestMode.PARAMETER_ENABLE_PROTOCOL)) {
                executeActivationProtocolMode(passStringParam, mode);
            }
        } while (true);
    }

    /**
     * Poll each active node and pass the result to the result screen.
     *
     * @param firstEcuModulesDone
     *            true after the first pass; only the first pass sends the 'complete' entry
     *
     */
    public void processNetworkModuleLoop(boolean firstEcuModulesDone) {
        // Polls each active node in list order. On the first pass the acronym description is
        // appended to each name, and at the last index one extra "complete" entry is sent using
        // the last node that responded.
        int nodeAddr = 0;
        int nodeAddrSave = 0; // last node address that responded
        boolean ret = true;
        Node readNode = null;
        Node readNodeSave = null;

        for (int index = 0; index < etisCDL.size(); index++) {
            if (ecuActivated[index] && ntActivated[index]) { // only if true
                readNode = etisCDL.get(index).getNode();
                nodeAddr = readNode.getAddress();

                // notifies the comms layer just which ECU we're asking for now.
                network.changeAddress(nodeAddr);
                String protocol = readNode.getSpecificationCat().toString();

                // On later passes the row is first sent with code 25 and no request, then the node
                // is polled.
                if (firstEcuModulesDone) {
                    ret = determineNetworkInfoTypeSupported(commsNetwork, nodeAddr, readNode.getName(),
                            readNode.getNetworks().toString(), readNode.getPhysicalNetworkName(), true);

                    // sort for all network elements
                    passData.finishSortNetwork();
                    passData.passtoResultScreen(network, false, firstEcuModulesDone);
                }

                if (!firstEcuModulesDone) {
                    ret = determineNetworkInfoTypeSupported(commsNetwork, nodeAddr,
                            (readNode.getName() + "-" + Translator.getAcronymDescription(readNode.getName(), protocol)),
                            readNode.getNetworks().toString(), readNode.getPhysicalNetworkName(), false);
                } else {
                    ret = determineNetworkInfoTypeSupported(commsNetwork, nodeAddr, readNode.getName(),
                            readNode.getNetworks().toString(), readNode.getPhysicalNetworkName(), false);
                }

                if (ret) {
                    passData.finishSortNetwork();
                    passData.passtoResultScreen(network, false, firstEcuModulesDone);
                    // store the last node that responded
                    readNodeSave = readNode;
                    nodeAddrSave = nodeAddr;
                }
            } // end detection for activation/deactivation

            // complete status
            if (((firstEcuModulesDone == false) && ((index + 1) == etisCDL.size()))) {
                waitMs(30); // short pause before sending the final entry
                ret = determineNetworkInfoTypeSupported(commsNetwork, nodeAddrSave, "complete",
                        (readNodeSave == null) ? null : readNodeSave.getNetworks().toString(),
                        (readNodeSave == null) ? null : readNodeSave.getPhysicalNetworkName(), false);
                if (ret) {
                    passData.finishSortNetwork();
                    passData.passtoResultScreen(network, false, firstEcuModulesDone);
                }
            }
            // Pause and exit take effect after the current node. Parameter commands are applied
            // mid-pass, and their flag changes affect only nodes not yet reached.
            if (mode == TestMode.PAUSE_ORDER) {
                break;
            } else if (mode == TestMode.EXIT_ORDER) {
                LOG.debug("processNetworkModule ending - mode = " + mode.toString());
                break;
            } else if (mode == TestMode.PARAMETER_DISABLE_ECU) {
                executeActivationECUMode(passStringParam, mode); // next time around ignore it
            } else if (mode == TestMode.PARAMETER_ENABLE_ECU) {
                executeActivationECUMode(passStringParam, mode); // next time around use it
            } else if (mode == TestMode.PARAMETER_DISABLE_PROTOCOL) {
                executeActivationProtocolMode(passStringParam, mode); // ignore on the 2nd time around
            } else if (mode == TestMode.PARAMETER_ENABLE_PROTOCOL) {
                executeActivationProtocolMode(passStringParam, mode); // use on the 2nd time around
            }
        }
    }

    /**
     * Used to make up fake test data.
     *
     * @param firstEcuModulesDone
     *            true after the first pass; only the first pass sends the 'complete' entry
     */
    public void networkMockNetwork(boolean firstEcuModulesDone) {
        int nodeAddr = 0;
        Node readNode = null;

        // list of each thing that is being test before we finish
        String[] networks = new String[1];
        Integer[] response = new Integer[1];

        for (int index = 0; index < etisCDL.size(); index++) {
            if (ecuActivated[index] && ntActivated[index]) { // only if true
                readNode = etisCDL.get(index).getNode();
                nodeAddr = readNode.getAddress();
                networks[0] = readNode.getNetworks().toString();
                // This strips the brackets from the list text: "[CAN]" becomes "CAN".
                networks[0] = networks[0].substring(1, networks[0].length() - 1);

                // Even indexes give 0 and odd indexes give 1, so mock rows alternate.
                response[0] = index % 2; // alternate the mock responses

                String protocol = readNode.getSpecificationCat().toString();

                // notifies the comms layer just which ECU we're asking for now.
                network.changeAddress(nodeAddr);
                if (!firstEcuModulesDone) {
                    try {
                        passData.loopingNetwork(networks, response, nodeAddr,
                                (readNode.getName() + "-" + Translator.getAcronymDescription(readNode.getName(), protocol)));
                    } catch (NullPointerException e) {
                        LOG.info("Nullpointer");
                    }
                } else {
                    passData.loopingNetwork(networks, response, nodeAddr, readNode.getName());
                }

                passData.finishSortNetwork();
                passData.passtoResultScreen(network, false, firstEcuModulesDone);
            }
            // complete status
            if (((firstEcuModulesDone == false) && ((index + 1) == etisCDL.size()))) {
                waitMs(30); // short pause before sending the final entry
                // The complete entry reuses the last active node's networks and address. With no
                // active node, the address is 0 and networks holds null.
                passData.loopingNetwork(networks, response, nodeAddr, "complete");
                passData.finishSortNetwork();
                passData.passtoResultScreen(network, false, firstEcuModulesDone);
            }
            if (mode == TestMode.PAUSE_ORDER) {
                break;
            } else if (mode == TestMode.EXIT_ORDER) {
                break;
            } else if (mode == TestMode.PARAMETER_DISABLE_ECU) {
                executeActivationECUMode(passStringParam, mode); // next time around ignore it
            } else if (mode == TestMode.PARAMETER_ENABLE_ECU) {
                executeActivationECUMode(passStringParam, mode); // next time around use it
            } else if (mode == TestMode.PARAMETER_DISABLE_PROTOCOL) {
                executeActivationProtocolMode(passStringParam, mode); // ignore on the 2nd time around
            } else if (mode == TestMode.PARAMETER_ENABLE_PROTOCOL) {
                executeActivationProtocolMode(passStringParam, mode); // use on the 2nd time around
            }
        }
    }

    /**
     * Determine which ECUs are responsive and which ones are not.
     *
     * @param commsNetwork
     *            The comms service
     * @param nodeAddress
     *            The module address
     * @param ecuName
     *            The name shown on the result screen
     * @param moduleNetworks
     *            The module networks, as a bracketed list
     * @param physicalNetwork
     *            The physical network name
     * @param updateOnlyTitle
     *            only pass the name to the result screen, without polling
     */
    boolean determineNetworkInfoTypeSupported(Comms commsNetwork, Integer nodeAddress, String ecuName,
            String moduleNetworks, String physicalNetwork, boolean updateOnlyTitle) {
        Integer[] modulePresent = new Integer[1];
        String[] networks = new String[1];
        String[] physicalNetworks = new String[1];

        boolean ret = true;
        modulePresent[0] = 0;
        physicalNetworks[0] = physicalNetwork;

        // only refresh the displayed name
        if (updateOnlyTitle) {
            // Code 25 with a null network only refreshes the row name. No request is sent and the
            // result is always true.
            modulePresent[0] = 25;
            passData.loopingNetwork(networks, modulePresent, nodeAddress, ecuName);
            return ret;
        }
        try {
            // run the test
            if (moduleNetworks == null) { // no protocol exist, one or the other
                LOG.debug("Wrong protocol - null");
                ret = false;
            } else if (moduleNetworks.length() < 4) { // no protocol exist, one or the other
                LOG.debug("Wrong protocol - 2 characters only!");
                ret = false;
            } else {
                networks[0] = moduleNetworks.substring(1, moduleNetworks.length() - 1);

                if (ecuName.equals("UNKNOWN")) {
                    LOG.debug("Wrong ECU name - UNKNOWN");
                }
                List<KeyedDataResponse<Did, DidValue>> requestSupportResults = commsNetwork.requestSupport(networks[0],
                        nodeAddress);

                // An empty result list throws here from get(0), and the FdtCommsException handler
                // does not catch that.
                LOG.debug("Modules Responded: " + requestSupportResults.size() + " address: " + requestSupportResults.get(0).getRawData());
                modulePresent[0] = 1; // No exception was thrown so must have been found

            } // finished with negative/positive response test

            if (ret) {
                // The row shows the physical network name, not the module networks.
                passData.loopingNetwork(physicalNetworks, modulePresent, nodeAddress, ecuName);
            }
        } catch (FdtCommsException e) {

            // A negative response still means the module answered, so it counts as present (1). A
            // cause message containing "Error 8" gives 8, and any other failure leaves 0. The
            // exception message must not be null.
            if (e.getMessage().equals("Service returned negative responses,")) {
                modulePresent[0] = 1;
            } else if (e.getCause() != null) {
                try {
                    // A cause without a message lands in the handler below. There the popup is
                    // shown only once, the app is stopped, and true is returned without sending
                    // the row.
                    if (e.getCause().getMessage().contains("Error 8")) {
                        modulePresent[0] = 8;
                    }
                } catch (NullPointerException nullP) { // NOPMD
                    LOG.info("Null Pointer Exception");
                    if (alreadyShowedInternetPopup == false) {
                        showInternetErrorMessage();
                        alreadyShowedInternetPopup = true;
                        network.stopApp();
                        return ret;
                    } else { // only show once and then shutdown.
                        network.stopApp();
                        return ret;
                    }
                }
            }
            // After any other comms failure the row is still sent with code 0, 1 or 8, and the
            // method returns true.
            LOG.error((e + "Failed to read from " + nodeAddress.toString()), e);
            passData.loopingNetwork(physicalNetworks, modulePresent, nodeAddress, ecuName);
        } // end try catch

        return ret;
    }

    /**
     * Show popup error message.
     */
    void showInternetErrorMessage() {
        String title = "network.title";
        String[] messages = { "vid.offlinemessage" };
        SimplePopupRunnable.showPopup("network.title", messages, "fdt.close");
    }

    /**
     * RetestCommand.
     */

    public void registerNetworkRetestCommandReceiver() {
        LOG.debug("Register NetworkRetestReceiver...");

        // Each call creates a new receiver. It is registered only when a command invoker exists.
        retestCommandReceiver = new NetworkRetestCommandReceiver(network);
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        if (commandInvoker != null) {
            commandInvoker.registerReceiver(RetestCommandReceiver.class, retestCommandReceiver);
        }
    }

    /**
     * StopCommand.
     */

    public void registerNetworkStopCommandReceiver() {
        LOG.debug("Register NetworkStopReceiver...");

        stopCommandReceiver = new NetworkStopCommandReceiver(network);
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        if (commandInvoker != null) {
            commandInvoker.registerReceiver(StopCommandReceiver.class, stopCommandReceiver);
        }
    }

    /**
     * ExitCommand.
     */

    public void registerNetworkExitCommandReceiver() {
        LOG.debug("Register NetworkExitReceiver...");

        exitCommandReceiver = new NetworkExitCommandReceiver(network);
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        if (commandInvoker != null) {
            commandInvoker.registerReceiver(ExitCommandReceiver.class, exitCommandReceiver);
        }
    }

    /**
     * ParameterCommand.
     */

    public void registerNetworkParameterCommandReceiver() {
        LOG.debug("Register NetworkParameterReceiver...");

        parameterCommandReceiver = new NetworkParameterCommandReceiver();
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        if (commandInvoker != null) {
            commandInvoker.registerReceiver(ParameterCommandReceiver.class, parameterCommandReceiver);
        }
    }

    /**
     * Deregister Command Invocker.
     */
    public void deregisterCommandReceiver() {
        LOG.debug("UnRegister Configure Network CommandReceiver...");

        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        if (commandInvoker != null) {
            // All four receiver types are removed, matching the four registered before polling.
            commandInvoker.deregisterReceiver(StopCommandReceiver.class);
            commandInvoker.deregisterReceiver(ExitCommandReceiver.class);
            commandInvoker.deregisterReceiver(ParameterCommandReceiver.class);
            commandInvoker.deregisterReceiver(RetestCommandReceiver.class);
        }
    }
}
