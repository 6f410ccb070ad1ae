/*
 * Runs a parameter-programming tool: it reads a configuration file name from the PCM module's
 * parameters, filters that file's XML, and then drives a chain of blocking screens (instructions,
 * options, module selection, parameter display). When the user writes changed parameters,
 * writePidData merges each change into per-DID byte values, requests security access per module,
 * writes the values, and sorts the outcomes into success and error lists. It then logs all changes
 * as a session event. The instance fields carry state between screens: modifiedDidList gathers
 * successful writes until stopApp pushes them into the vehicle model and submits the vehicle.
 * securityChecked is reset and set once for each module.
 */
package com.melbevan.fdt.application.programparam;

import com.melbevan.dsp.domain.application.services.DspTesterPresent;
import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.VirtualNetwork;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.module.BaseModule;
import com.melbevan.dsp.domain.vehicle.module.GgdsModule;
import com.melbevan.dsp.domain.vehicle.services.DiagSessionInput;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.dsp.domain.vehicle.services.WriteMultiplePIDsInput;
import com.melbevan.dsp.domain.vehicle.services.WritePIDInput;
import com.melbevan.etis.jaxb.beans.JAXBSerialisable;
import com.melbevan.etis.runtime.apps.otx.utils.types.common.ByteFieldLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.common.ByteFieldVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.BooleanLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.IntegerLiteral;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.hookup.HookupPopupHelper;
import com.melbevan.fdt.application.core.iocontrol.DSPServiceUtils;
import com.melbevan.fdt.application.core.iocontrol.SecurityRequest;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.complextools.program.param.GetModuleParameters;
import com.melbevan.fdt.hmi.complextools.program.param.GetModuleParametersImpl;
import com.melbevan.fdt.hmi.complextools.program.param.LaunchParamOptionTabCommandReceiver;
import com.melbevan.fdt.hmi.complextools.program.param.ProgramParamApplicationView;
import com.melbevan.fdt.hmi.complextools.program.param.WritePidDataCommandReceiver;
import com.melbevan.fdt.hmi.complextools.program.param.parser.ECUDetailsDisplay;
import com.melbevan.fdt.hmi.complextools.program.param.parser.ShowVSCS;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.DeregisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.RegisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.security.exception.SecurityServiceException;
import com.melbevan.otx.services.session.SessionException;
import com.melbevan.otx.services.session.command.StoreEvent;
import com.melbevan.otx.services.session.feedback.model.event.EventBuilder;
import com.melbevan.otx.services.session.feedback.model.event.EventUtils;
import com.melbevan.otx.services.session.feedback.model_.fdrs.Event;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.IDSTools;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ModifiedPidDataType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ObjectFactory;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ProgrammableParamType;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.SubmitVehicle;
import com.melbevan.otx.services.vehicle.exception.VehicleSubmitException;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.ApplicationStatus;
import com.melbevan.service.application.model.Severity;
import com.melbevan.service.vehicle.topology.did.DidResponse;
import com.melbevan.service.vehicle.topology.did.DidType;
import com.melbevan.service.vehicle.topology.exceptions.TopologyDataException;
import com.melbevan.service.vehicle.topology.node.NodeResponse;
import com.melbevan.service.vehicle.topology.node.SpecificationCategory;
import com.melbevan.service.vehicle.utils.VehicleTopologyUtilities;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.bind.JAXBElement;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Complex tool application for the Program parameters tool. It shows the
 * parameter screens and writes the modified parameters to the modules.
 */
public class ProgramParamImpl extends CommsServicesReadPCM implements ToolChangeListener,
        LaunchParamOptionTabCommandReceiver, WritePidDataCommandReceiver {

    private static final Logger LOG = LoggerFactory.getLogger(ProgramParamImpl.class);
    private HookupPopupHelper hookupHelper;
    private static final String PROGRAMPARAM_INSTRUCTIONS = "PROGRAMPARAM_Information_screen";
    private static final String HOOKUP_MML_REF = "G1884868";
    private final ApplicationStatus applicationStatus = new ApplicationStatus(null);
    private ParameterOptionsScreen programParamSelectionScreen = null;
    private ServiceProcessor serviceInstance = null;
    private ProgramParamApplicationView appView = null; 
    /**
     * Keys are the uppercase hex DID, an underscore and the module's address string; values are
     * the written bytes as uppercase hex. For example, DID 0xDE00 on module "7E0" gives key
     * "DE00_7E0". submitVehicle splits the key on "_" to get the DID and the node address back.
     */
    private Map<String, String> modifiedDidList = new HashMap<>();
    private ObjectFactory idsToolsFactory = new ObjectFactory();
    /**
     * Shared between writePidData, setSecurity and groupSuccessAndErrorDidList. It is reset to
     * false before each module, so a failed security request for one module is not hidden by an
     * earlier success.
     */
    private boolean securityChecked = false;
    /**
     * Result of filtering the configuration XML at startup. While it is false, the option tab
     * shows a warning and the entry-condition tab skips loading the XML.
     */
    private boolean isXMLFormatted = false;
    private BusyScreen busyScreen = null;
    private ParameterInstructionScreen programParamInstructionScreen = null;
    private String vscsFile;

    /**
     * Starts the program param tool: parses the VSCS data, registers the
     * receivers and listeners and shows the instruction screen.
     */
    public void startProgramParamApp() {

        // The order matters. The file name must be known before filtering, and the view singleton
        // must exist before the command receivers are registered, because the receivers read and
        // write appView. waitForThread keeps this call blocked until the instruction screen's
        // thread ends.
        LOG.info("Program param Toolbox has started");
       
        vscsFile=getVSCSFile();//fetching Module MML value for VSCS Parsing
        isXMLFormatted =ProgramParamXMLParser.filterXML("ECUDetail", "CustomerPreference", this, vscsFile);
        appView = ProgramParamApplicationView.createSingleton(null, null);
        registerCommandReceiver();
        registerToolChangeListener();
        instructionScreen();
        programParamInstructionScreen.waitForThread();

    }

    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void selectProgramOption() {

        // The screen is created and shown only once per instance. Later calls do nothing, and
        // callers then wait on the existing screen's thread.
        if (programParamSelectionScreen == null) {
            programParamSelectionScreen = new ParameterOptionsScreen(this);
            programParamSelectionScreen.showScreen();
        }
    }

    private void instructionScreen() {

        if (programParamInstructionScreen == null) {
            programParamInstructionScreen = new ParameterInstructionScreen(this);
            programParamInstructionScreen.showInstructionScreen();
        }
    }

    @Override
    public void toolChangeNotification(String strTool) {
        // Acts only when the named tool matches the fixed identifier; any other tool only reaches
        // the debug log. It returns early when the baton owner's application already has that
        // identifier. If acquiring the baton fails, the listener is marked lock-free and the
        // method stops there.
        if (strTool.compareToIgnoreCase("G2291077") == 0) {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());
            if (batonOwner != null && batonOwner.getApplication() != null
                    && batonOwner.getApplication().getProcUid().equalsIgnoreCase("G2291077")) {
                return;
            }
            ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
                    .getInstance(getApplication().getProcUid());
            if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
                applicationBatonListener.setLockFreeStatus(true);
                return;
            }
            // With a fake connection configured, the method returns once the baton is acquired, so
            // the debug log line is skipped.
            if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                return;
            }
        } 
        LOG.debug("Tool change notification received.");
    }

    /**
     * Stops the tester present and disconnects the comms when this tool has
     * to release its resources.
     *
     * @param strTool
     */
    @Override
    public void toolReleaseResourceNotification(String strTool) {

        // Cleanup happens only for the matching tool identifier. With a fake connection there are
        // no comms to stop, so only the log lines run. Otherwise the baton must be re-acquired
        // first; if it cannot be, nothing is stopped.
        if (strTool.compareToIgnoreCase("G2291077") == 0) {
           
            LOG.info("Calling global clean up for :" + strTool);
            ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
                    .getInstance(getApplication().getProcUid());
            if (!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                if (!applicationBatonListener.acquireApplicationBaton()) {
                    return;
                }
                DspTesterPresent.getInstance(null).stopAllTesterPresent();
                disconnectDSPComms();
            }
            LOG.info("Successfully cleaned resources for the tool " + strTool);
        }
    }

    private void disconnectDSPComms() {

        // Only the instance cached by getRetrieveService is disconnected. If that getter was never
        // called, there is nothing to disconnect.
        if (serviceInstance != null) {
            try {
                serviceInstance.disconnectComms();
            } catch (VehicleCommsException e) {
                LOG.error("disconnect Comms ", e);
            }
        }
    }

    public void stopApp() {
        // Pushes written DIDs into the vehicle model and submits the vehicle, but only when at
        // least one write succeeded. The view's parsed XML and parameter list are then cleared,
        // because the view is a singleton that would otherwise keep them into the next run.
        if (!modifiedDidList.isEmpty()) {
            submitVehicle();
        }
        deregisterCommandReceiver();
        deregisterToolChangeListener();
        appView.setParsedXmlObject(null);
        appView.setParameterList(null);
        getComplexToolApplication().stopAll();
    }

    /**
     * This method converts a byte array into a String (each byte is represented
     * as a hex with 2 characters)
     *
     * @param byteArray byte array to convert to string representing hex value
     * @return resultant String
     */
    public static String byteArrayToHexString(byte[] byteArray) {
        // Each byte is formatted as two uppercase hex digits, with sign ignored by %02X. For
        // example, {0x0A, (byte) 0xFF} gives "0AFF", and an empty array gives "".
        StringBuilder dataStr = new StringBuilder("");
        for (byte b : byteArray) {
            dataStr.append(String.format("%02X", b));
        }
        return dataStr.toString();
    }

    /**
     * Updates the DID value in the vehicle model.
     * @param didValue
     * @param didID
     * @param nodeAddress
     */
    public void updateDIDvalueinVM(String didValue, String didID, String nodeAddress) {
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        long didLength = 0;
        DidType didType = null;
        try {
            // nodeAddress is parsed as hex, so "7E0" matches node address 2016. The search stops
            // at the first matching node, whether or not the DID is found inside it.
            for (NodeResponse nodeResponse : vehicleData.getJournaledVehicle().getTopology().getCurrentDidList()) {
                if (nodeResponse.getNode().getAddress() == Integer.parseInt(nodeAddress, 16)) {
                    for (DidResponse didResponseValue : nodeResponse.getDidResponses()) {
                        if (didResponseValue.getDid().getIdentifier().equalsIgnoreCase(didID)) {
                            if (didResponseValue.getResponse() != null) {
                                didType = didResponseValue.getDid().getDidType();
                                // The stored response is a hex string with two characters per
                                // byte. A 6-character response therefore gives a length of 3
                                // bytes.
                                didLength = didResponseValue.getResponse().getResponseAsString().length() / 2;
                                break;
                            }
                        }
                    }
                    break;
                }
            }
            // This runs even when no matching DID response was found. In that case the length
            // stays 0 and the type stays null.
            VehicleTopologyUtilities.setVehicleDidValueInVM(vehicleData.getJournaledVehicle().getTopology(),
                    nodeAddress, didID, didLength, didValue, didType);
        } catch (TopologyDataException e) {
            LOG.info("exception is :{}", e);
        }
    }

    /**
     * Activation of the Tab
     *
     * @param optionTab
     */
    @Override
    public void launchParamOptionTab(String optionTab) {

        // Without a successfully filtered XML, no screen can be built, so only a warning popup is
        // shown.
        if (!isXMLFormatted) {
            String[] messages = {"program.param.data.issue"};
            SimplePopupRunnable.showPopup("fdt.warn", messages, "fdt.ok");
            return;
        }
        // Launch the Program parameters tool page  
        if (optionTab.equals("true")) {
            // The string "true" selects the module-selection screen; any other value opens the
            // parameter display screen. The busy screen covers the time appView spends updating
            // module names. waitForThread then blocks until the user leaves the selection screen.
            ModulesSelectionScreen modulesSelectionScreen = new ModulesSelectionScreen(this);
            modulesSelectionScreen.showScreen();
            showBusyScreen(true);

            // Update the module names
            appView.updateModuleNames();
            
            // show selection of modules to the user
            showBusyScreen(false);            
            modulesSelectionScreen.waitForThread();
        } else {
            ParameterDisplayScreen paramDisplayScreen = new ParameterDisplayScreen(this);
            paramDisplayScreen.showScreen();
            paramDisplayScreen.waitForThread();
        }
    }

    /**
     * Activation of the entry condition tab
     *
     * @throws FordEtisRuntimeException
     */
    @Override
    public void launchParamEntryConditionTab() throws FordEtisRuntimeException {
        LOG.info("Calling launch param entry condition");
        // The parsed configuration XML is placed into the view before the options screen is shown,
        // so the screens can read it.
        if(isXMLFormatted){
        appView.setParsedXmlObject(ShowVSCS.loadVscsXml(vscsFile));
        }
        selectProgramOption();
        programParamSelectionScreen.waitForThread();
    }

    /**
     * These are the methods for registering and deregistering the command
     * receivers.
     */
    private void registerCommandReceiver() {

        // Registers this instance as the handler for both command receiver interfaces, so commands
        // raised from the view reach launchParamOptionTab, launchParamEntryConditionTab and
        // writePidData. deregisterCommandReceiver in stopApp undoes both.
        CommandUtil.registerReceiver(LaunchParamOptionTabCommandReceiver.class, this);
        CommandUtil.registerReceiver(WritePidDataCommandReceiver.class, this);
    }

    private void deregisterCommandReceiver() {

        CommandUtil.deregisterReceiver(LaunchParamOptionTabCommandReceiver.class);
        CommandUtil.deregisterReceiver(WritePidDataCommandReceiver.class);
    }

    /**
     * This is used to execute the error and success operation of the writes
     *
     * @param modifiedParamList
     */
    @Override
    public void writePidData(List<ECUDetailsDisplay> modifiedParamList) {

        // Every modified parameter is first folded into one combined request. Several parameters
        // in the same module and DID then share a single byte value. The modules involved are
        // collected once each, in order of first appearance.
        ServiceProcessor selfTestServ = ServiceHelper.getService(ServiceProcessor.class);
        WriteMultiplePIDsInput writeMultiplePIDsInput = new WriteMultiplePIDsInput();
        List<BaseModule> modsList = new ArrayList<>();
        // collect the write requests of all modified parameters
        for (ECUDetailsDisplay modifiedParam : modifiedParamList) {
            addAllWritePidData(writeMultiplePIDsInput, modsList, modifiedParam);
        }
        for (BaseModule baseModule : modsList) {
            AuthorLogUtil.createAuthorLogInfo(this.getApplication(),
                    "Updating the config parameters for module:" + baseModule.getName());
            securityChecked = false;
            // A fresh per-module request is filled from the combined one, so each module gets its
            // own write call and its own error list.
            WriteMultiplePIDsInput moduleWriteInput = new WriteMultiplePIDsInput();

            // Send the security request to ECU 
            securityChecked = setSecurity(modifiedParamList, baseModule);
            // When security fails, nothing is written for the module. Its parameters were already
            // added to the error list by sendSessionRequest, and the module is still returned to
            // the default session below.
            if (securityChecked) {

                // Enhanced writing ECU Param to ECU 
                writePidServiceFunc(selfTestServ, writeMultiplePIDsInput, baseModule, moduleWriteInput);

                // Group success and error DIDS after writting the data to ECU
                groupSuccessAndErrorDidList(modifiedParamList, selfTestServ, securityChecked, moduleWriteInput);
            }
            // modifiedDidList and the view's error list grow across modules. These counts are
            // therefore running totals up to this module, not per-module counts.
            AuthorLogUtil.createAuthorLogInfo(this.getApplication(),
                    "Total parameters updated for module " + baseModule.getName() + ":" + modifiedDidList.size());
            AuthorLogUtil.createAuthorLogInfo(this.getApplication(),
                    "No of parameters failed to update :" + appView.getErrorDidList().size());

            changeDiagnosticSession(baseModule.getAddress(), DiagSessionInput.Session.DEFAULT_SESSION);

        }
        // The tester present is stopped only after every module has been handled. The session
        // event then records every modified parameter, whether or not its write succeeded.
        featureWriteSuccess();
        DspTesterPresent.getInstance(null).stopAllTesterPresent();

        // Write all parameters into the session event
        writeResultsIntoSessionEvent(modifiedParamList);
    }

    private void featureWriteSuccess() {

        // The view flag is set only if something was written or failed, and only when the feature
        // option is 0, 1 or 2.
        if (!modifiedDidList.isEmpty() || !appView.getErrorDidList().isEmpty()) {
            if (GetModuleParametersImpl.getFeatureOption() == 0 || GetModuleParametersImpl.getFeatureOption() == 1 || GetModuleParametersImpl.getFeatureOption() == 2) {
                appView.setFeatureWriteSuccess(true);
            }
            LOG.info("Configuration Updated Successfully. Setting GIVIS data for modules. Revised values sent back to GIVIS. Procedure completed successfully.");
        }
    }

    private void groupSuccessAndErrorDidList(List<ECUDetailsDisplay> modifiedParamList, ServiceProcessor selfTestServ, boolean securityChecked, WriteMultiplePIDsInput moduleWriteInput) {

        for (WritePIDInput writePidInput : moduleWriteInput.getAllModuleData()) {
            // A write counts as successful when the service's error list is non-null and does not
            // contain that DID. If the service returns a null error list, no DID is recorded as a
            // success.
            if (securityChecked && selfTestServ.getErrorPIDData() != null && !selfTestServ.getErrorPIDData().contains(writePidInput.getPIDAddress())) {
                BaseModule module = VirtualNetwork.getInstance().getModule(
                        writePidInput.getModuleAddr());
                // This key matches the format that addAllWritePidData uses to read current values:
                // decimal module address, "_0x", then uppercase hex DID. For example, module 2016
                // with DID 0xDE00 gives "2016_0xDE00". Storing the written bytes here means a
                // later write starts from the new value.
                String rawValueKey = writePidInput.getModuleAddr() + "_0x"
                        + Integer.toHexString(writePidInput.getPIDAddress()).toUpperCase(Locale.ENGLISH);
                appView.getCurrentValueMap()
                        .put(rawValueKey, writePidInput.getPidValue().toArray());
                modifiedDidList.put(
                        Integer.toHexString(writePidInput.getPIDAddress())
                                .toUpperCase(Locale.ENGLISH) + "_" + module.getAddressAsString(),
                        byteArrayToHexString(writePidInput.getPidValue().toArray()));
            }

        }
        // Narrows the modified parameters to those of the module just written, because
        // setErrorDidList matches by DID number alone. Each parameter is added at most once,
        // because of the break.
        List<ECUDetailsDisplay> moduleParamList = new ArrayList<>();
        for (ECUDetailsDisplay modifiedParam : modifiedParamList) {
            for (WritePIDInput writePidInput : moduleWriteInput.getAllModuleData()) {
                if (Integer.decode(modifiedParam.getModuleAddress()).intValue() == writePidInput.getModuleAddr()) {
                    moduleParamList.add(modifiedParam);
                    break;
                }
            }
        }
        setErrorDidList(moduleParamList, selfTestServ.getErrorPIDData());
    }

    private void writePidServiceFunc(ServiceProcessor selfTestServ, WriteMultiplePIDsInput allWriteInput, BaseModule baseModule, WriteMultiplePIDsInput moduleWriteInput) {
        // Copies only the entries whose module address string equals that of baseModule. The
        // specification category is chosen again from the module's actual type.
        for (WritePIDInput writePidInput : allWriteInput.getAllModuleData()) {
            BaseModule module = VirtualNetwork.getInstance().getModule(
                    writePidInput.getModuleAddr());
            if (module.getAddressAsString().equalsIgnoreCase(
                    baseModule.getAddressAsString())) {
                SpecificationCategory spec = module instanceof GgdsModule ? SpecificationCategory.GGDS
                        : SpecificationCategory.GDS;
                moduleWriteInput.addWritePIDInputData(writePidInput.getVehicleNetworkProtocol(),
                        spec, writePidInput.getModuleAddr(),
                        writePidInput.getPIDAddress(),
                        writePidInput.getPidValue());
            }

        }
        // Any exception from the write is logged and recorded in the author log, but not rethrown.
        // The caller then groups results using whatever error data the service holds.
        try {
            selfTestServ.writePidByIdentifier(moduleWriteInput);
        } catch (Exception e) {
            LOG.error("exception thrown:{}", e);
            AuthorLogUtil.createAuthorLogInfo(this.getApplication(),
                    "The service returned an Exception. Cause of exception is: " + e.getCause());
        }
    }

    private boolean setSecurity(List<ECUDetailsDisplay> modifiedParamList, BaseModule baseModule) {
        // Sets the shared field to true only if the session and security requests complete. On an
        // exception it returns the field's current value, which writePidData has just reset to
        // false.
        try {
            sendSessionRequest(baseModule, modifiedParamList);
            securityChecked = true;
        } catch (Exception e) {
            LOG.error("exception thrown:{}", e);
        }
        return securityChecked;
    }

    @SuppressWarnings("deprecation")
    private void addAllWritePidData(WriteMultiplePIDsInput writeMultiplePIDsInput, List<BaseModule> modsList,
            ECUDetailsDisplay modifiedParam) {
        // Module addresses go through Integer.decode, so both "0x7E0" and "2016" are accepted. The
        // DID is read as hex with any "0x" removed.
        BaseModule module = VirtualNetwork.getInstance().getModule(Integer.decode(modifiedParam.getModuleAddress()));
        WritePIDInput writePidData = checkBeforeWrite(writeMultiplePIDsInput, Integer.decode(modifiedParam.getModuleAddress()),
                Integer.parseInt(modifiedParam.getDataBlock().replace("0x", ""), 16));
        ByteFieldVariable byteFieldvar = new ByteFieldVariable();
        // Picks the starting bytes for this parameter. If an earlier parameter in this request
        // already targets the same module and DID, its pending value is used, so the changes
        // combine. Otherwise the bytes come from the current value map.
        byte[] rawData = appView.getCurrentValueMap().get(Integer.decode(modifiedParam.getModuleAddress()) + "_" + modifiedParam.getDataBlock());
        String hexData = Hex.encodeHexString(rawData);
        setbyteFieldvar(writePidData, hexData, byteFieldvar);
        String changedBinaryValue = modifiedParam.getModuleValue();
        // Three layouts are handled. A non-empty actual-bits column holds absolute bit numbers. A
        // module byte column containing "-" means the module bit column is used as absolute bit
        // numbers. Otherwise the byte is a 1-based index from the start and the bits are positions
        // within it.
        if (modifiedParam.getActualBits() != null && !modifiedParam.getActualBits().equals("")) {
            LOG.info("write opertaion is performed using actual bits column");
            useActualBits(modifiedParam.getActualBits(), byteFieldvar, changedBinaryValue);
        } else {
            if (modifiedParam.getModuleByte().contains("-")) {
                LOG.info("write opertaion is performed using module bits column");
                useActualBits(modifiedParam.getModuleBit(), byteFieldvar, changedBinaryValue);
            } else {
                LOG.info("write opertaion is performed using module byte & bits column");
                useModuleBitsAndBytes(modifiedParam, changedBinaryValue, byteFieldvar);
            }
        }
        LOG.info("call selftest service to write pid hex value:{}", hexData);
        ByteCollection newData = byteFieldvar.getValue();
        addWritePIDInputData(writePidData, newData, writeMultiplePIDsInput, module, modifiedParam);
        // List.contains keeps each module listed once, however many of its parameters were
        // modified.
        if (!modsList.contains(module)) {
            modsList.add(module);
        }
    }

    @SuppressWarnings("deprecation")
    public void useActualBits(String actualBits, ByteFieldVariable byteFieldvar, String changedBinaryValue) {
        int endbits;
        int initialbits;
        int bitPosition;
        int index;
        int byteIndex;
        LOG.info("Data from module is as follows:{}", byteFieldvar.getValue().toString());
        // A range is written high-to-low, such as "11-8", so the first part is the last bit and
        // the second part is the first bit. The value's characters are consumed from the rightmost
        // one.
        if (actualBits.contains("-")) {
            int changedBinaryIndex = changedBinaryValue.length() - 1;
            endbits = Integer.parseInt(actualBits.split("-")[0]);
            initialbits = Integer.parseInt(actualBits.split("-")[1]);
            determineBitValue(initialbits, endbits, byteFieldvar, changedBinaryIndex, changedBinaryValue);
        } else {
            // An absolute bit number n maps to byte size - n/8 - 1, at position n % 8. For
            // example, bit 12 in a 2-byte value gives index 1, position 4, byte 0.
            // changedBinaryValue must then be a single digit, because it is parsed as an integer
            // and only 1 sets the bit.
            index = Integer.parseInt(actualBits) / 8;
            bitPosition = Integer.parseInt(actualBits) % 8;
            byteIndex = ((int) ((long) byteFieldvar.getSize().getValue())) - index - 1;
            setBitVariable(byteIndex, bitPosition, byteFieldvar, Integer.parseInt(changedBinaryValue));
        }
        LOG.info("New data for module is as follows::{}", byteFieldvar.getValue().toString());
    }

    public void useModuleBitsAndBytes(ECUDetailsDisplay modifiedParam, String changedBinaryValue,
            ByteFieldVariable byteFieldvar) {
        int endbits;
        int initialBits;
        int index;
        int byteIndex;
        LOG.info("Data from module is as follows:{}", byteFieldvar.getValue().toString());
        // In this layout the byte index is the 1-based module byte minus one, counted from the
        // first byte. Bits run from the range's low end upwards, taking the value's characters
        // from right to left. For example, byte "3", bits "5-2" and value "11" set bits 2 and 3 of
        // byte index 2 to 1, and bits 4 and 5 to 0.
        if (modifiedParam.getModuleBit().contains("-")) {
            index = changedBinaryValue.length() - 1;
            endbits = Integer.parseInt(modifiedParam.getModuleBit().split("-")[0]);
            initialBits = Integer.parseInt(modifiedParam.getModuleBit().split("-")[1]);
            for (; initialBits <= endbits; initialBits++) {
                byteIndex = Integer.parseInt(modifiedParam.getModuleByte()) - 1;
                // When the value has fewer characters than the range has bits, the remaining
                // higher bits are cleared.
                if (index == -1) {
                    setBitVariable(byteIndex, initialBits, byteFieldvar, 0);
                } else {
                    setBitVariable(byteIndex, initialBits, byteFieldvar,
                            changedBinaryValue.equals("0") ? 0
                                    : Character.getNumericValue(changedBinaryValue.charAt(index)));
                    index--;
                }
            }
        } else {
            // A single module bit with no range writes one bit. changedBinaryValue is parsed as an
            // integer, and any value other than 1 clears the bit.
            setBitVariable((Integer.parseInt(modifiedParam.getModuleByte())) - 1,
                    Integer.parseInt(modifiedParam.getModuleBit()), byteFieldvar,
                    Integer.parseInt(changedBinaryValue));
        }
        LOG.info("New data for module is as follows::{}", byteFieldvar.getValue().toString());
    }

    private void setbyteFieldvar(WritePIDInput writePidData, String hexData, ByteFieldVariable byteFieldvar) {
        // A pending value from the same request takes precedence over the bytes read from the
        // module. This is what lets several parameters in one DID combine.
        byteFieldvar.setValue(writePidData != null ? writePidData.getPidValue() : new ByteFieldLiteral(hexData));
    }

    @SuppressWarnings("deprecation")
    private void determineBitValue(int startBit, int endbits, ByteFieldVariable byteFieldvar, int changedBinaryIndex,
            String changedBinaryValue) {
        int indexPos;
        int bitPosition;
        int byteIndex;
        int index = changedBinaryIndex;
        // Walks absolute bit numbers from startBit up to endbits, mapping each one to a byte and
        // position as a single bit is mapped. For example, a 2-byte value with bits 8 to 11 and
        // value "101" sets positions 0 and 2 of byte 0 to 1, and positions 1 and 3 to 0.
        for (int initialBits = startBit; initialBits <= endbits; initialBits++) {
            indexPos = initialBits / 8;
            bitPosition = initialBits % 8;
            byteIndex = ((int) ((long) byteFieldvar.getSize().getValue())) - indexPos - 1;
            if (index == -1) {
                setBitVariable(byteIndex, bitPosition, byteFieldvar, 0);
            } else {
                setBitVariable(byteIndex, bitPosition, byteFieldvar,
                        changedBinaryValue.equals("0") ? 0 : Character.getNumericValue(changedBinaryValue.charAt(index)));
                index--;
            }
        }
    }

    private void addWritePIDInputData(WritePIDInput writePidData, ByteCollection newData, WriteMultiplePIDsInput writeMultiplePIDsInput,
            BaseModule module, ECUDetailsDisplay modifiedParam) {
        // If the DID already has an entry, only its value is replaced. Otherwise a new entry is
        // added, with the protocol taken from the module's network type and the category from its
        // module type.
        if (writePidData != null) {
            writePidData.setPidValue(newData);
        } else {
            SpecificationCategory spec = (module instanceof GgdsModule) ? SpecificationCategory.GGDS
                    : SpecificationCategory.GDS;
            VehicleNetwork networkType = DSPServiceUtils.getVehicleNetworkValue(
                    Common.getModuleNetworkType(Integer.decode(modifiedParam.getModuleAddress())));                

            writeMultiplePIDsInput.addWritePIDInputData(networkType, spec, Integer.decode(modifiedParam.getModuleAddress()),
                    Integer.parseInt(modifiedParam.getDataBlock().replace("0x", ""), 16), newData);
        }
    }

    private WritePIDInput checkBeforeWrite(WriteMultiplePIDsInput writeMultiplePIDsInput, int nodeAddress, int didAddress) {

        // A linear search for an entry with both the same node address and the same DID. It
        // returns null when none exists, which tells the callers to start from the stored current
        // value and to add a new entry.
        for (WritePIDInput writePidData : writeMultiplePIDsInput.getAllModuleData()) {
            if (writePidData.getModuleAddr() == nodeAddress && writePidData.getPIDAddress() == didAddress) {
                return writePidData;
            }
        }
        return null;
    }

    @SuppressWarnings("deprecation")	
    public void setBitVariable(int byteIndex, int bitPosition, ByteFieldVariable byteFieldvar, int changedValue) {
        // Only a value of exactly 1 sets the bit; any other value clears it.
        byteFieldvar.setBit(new IntegerLiteral(byteIndex), new IntegerLiteral(bitPosition),
                new BooleanLiteral(changedValue == 1));
    }

    /**
     * A security request is sent to the ECU.
     *
     * @throws SecurityServiceException,VehicleCommsException
     */
    private void sendSessionRequest(BaseModule module, List<ECUDetailsDisplay> modifiedParamList) throws SecurityServiceException, VehicleCommsException {

        try {
            // When security fails, every modified parameter belonging to this module goes to the
            // view's error list before the exception is rethrown. A parameter matches either by
            // the string "0x" plus the module address, ignoring case, or by numeric equality when
            // its address contains "0x".
            sendSecurityRequest(module.getAddress());
        } catch (Exception e) {
            LOG.error("error while requesting security");
            AuthorLogUtil.storeApplicationError(this.getApplication(), e, ApplicationState.DATA_ERROR,
                    Severity.HIGH, ApplicationStateSubtype.SECURITY);
            AuthorLogUtil.createAuthorErrorLogSnapshot(this.getApplication(),
                    "Error while sending Security Request - " + e.getMessage(), e);
            for (ECUDetailsDisplay modifiedParam : modifiedParamList) {
                if (modifiedParam.getModuleAddress().equalsIgnoreCase("0x" + module.getAddressAsString())
                        || (modifiedParam.getModuleAddress().toLowerCase(Locale.ENGLISH).contains("0x")
                        && Integer.decode("0x" + module.getAddressAsString())
                                .equals(Integer.decode(modifiedParam.getModuleAddress())))) {
                    appView.getErrorDidList().add(modifiedParam.getConfigItem() + "_" + modifiedParam.getModuleAddress());
                }
            }
             throw e;
        }
    }

    /**
     * Sends the security access request to the module in the extended session.
     *
     * @param nodeAddress .
     * @throws SecurityServiceException .
     * @throws VehicleCommsException .
     */
    private void sendSecurityRequest(int nodeAddress) throws SecurityServiceException, VehicleCommsException {
        SecurityRequest securityRequest = new SecurityRequest();
        VehicleNetwork networkType = DSPServiceUtils.getVehicleNetworkValue(
                Common.getModuleNetworkType(nodeAddress));
        try {
            // The part number is looked up by the node address in lowercase hex without a prefix.
            // Access is requested in the extended session, which writePidData later returns to the
            // default session through changeDiagnosticSession.
            securityRequest.setPartNumber(GetModuleParameters.getPartNumber(Integer.toHexString(nodeAddress)));
            securityRequest.requestSecurityAccess(nodeAddress, true,
                    networkType, DiagSessionInput.Session.EXTENTED_SESSION, false);
        } catch (SecurityServiceException | VehicleCommsException e) {
            LOG.error("Failed to request security access", e);
            throw e;
        }
    }

    /**
     * Changes the diagnostic session of the module.
     */
    private void changeDiagnosticSession(int nodeAddress, DiagSessionInput.Session session) {
        SecurityRequest securityRequest = new SecurityRequest();
        securityRequest.changeDiagnosticSession(nodeAddress, session);
    }

    /**
     * Gets our singleton retrieve service.
     *
     * @return retrieve service
     */
    public ServiceProcessor getRetrieveService() {
        // Creates the service on first use and caches it. The same instance is the one
        // disconnectDSPComms later closes.
        if (serviceInstance == null) {
            serviceInstance = ServiceHelper.getService(ServiceProcessor.class);
        }
        return serviceInstance;
    }

    private void registerToolChangeListener() {
        try {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            // A missing invoker is skipped silently; only an invoker failure is logged.
            if (cmdInvoker != null) {
                cmdInvoker.invoke(new RegisterToolChangeListener(this));
            }
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call RegisterToolChangeListener!", e);
        }

    }

    private void submitVehicle() {
        // Each DID value is written into the journaled vehicle model before the vehicle is
        // submitted, so the submission carries the new values.
        for (Map.Entry<String, String> did : modifiedDidList.entrySet()) {
            updateDIDvalueinVM(did.getValue(), did.getKey().split("_")[0], did.getKey().split("_")[1]);
        }
        try {
            VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();

            if (cmdInvoker != null) {
                cmdInvoker.invoke(new SubmitVehicle(vehicleData.getJournaledVehicle(), getApplication(), true));
            }
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call submit vehicle!", e);
        } catch (VehicleSubmitException e) {
            LOG.error("submit vehicle error:{}", e);
        }
    }

    private void deregisterToolChangeListener() {

        try {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                cmdInvoker.invoke(new DeregisterToolChangeListener(this));
            }
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call DeregisterToolChangeListener!", e);
        }

    }

    private void setErrorDidList(List<ECUDetailsDisplay> modifiedParamList, List<Integer> errorPid) {

        if (errorPid != null) {
            // The loop runs over every error DID against every parameter. A parameter whose DID
            // fails is added once per time that DID appears in the error list.
            for (Integer didId : errorPid) {
                for (ECUDetailsDisplay modifiedParam : modifiedParamList) {
                    // Matching uses the DID number alone. The caller passes only the modified
                    // parameters of the module just written, so other modules are not listed.
                    if (Integer.parseInt(modifiedParam.getDataBlock().replace("0x", ""),16) == didId) {
                        appView.getErrorDidList().add(modifiedParam.getConfigItem() + "_" + modifiedParam.getModuleAddress());
                    }
                }
            }
            LOG.info("error pid size:{}", errorPid.size());
        }
    }

    public void writeResultsIntoSessionEvent(List<ECUDetailsDisplay> modifiedParamList) { 
        List<JAXBElement<? extends JAXBSerialisable>> programParamResultsData = new ArrayList<>();
        for (ECUDetailsDisplay param : modifiedParamList) { // Update the session logs with the modified parameters
            ProgrammableParamType paramType = new ProgrammableParamType();
            // The DID is packed as a 4-byte big-endian integer, and the last two bytes form the
            // PID address. For example, 0xDE00 becomes {00, 00, DE, 00}, stored as {DE, 00}.
            byte[] didAddress = ByteBuffer.allocate(4).putInt(Integer.decode(param.getDataBlock())).array();
            ModifiedPidDataType modifiedPidDataType = idsToolsFactory.createModifiedPidDataType();
            modifiedPidDataType.setGVMSValue(param.getModuleGVMSValue().trim());
            // The modified value is logged only when the view reports an update for this parameter
            // and module. Otherwise the vehicle value is logged as the modified value too.
            if ((appView.checkForUpdates(param.getConfigItem(), param.getModuleAddress()).equals("true"))) {
                modifiedPidDataType.setModifiedValue(param.getModifiedValueAsString().trim());
            }
            else{
                modifiedPidDataType.setModifiedValue(param.getVehicleValueAsString().trim());
            }
            modifiedPidDataType.setModuleConfigureItem(param.getConfigItem());
            modifiedPidDataType.setModuleName(param.getModuleName());
            modifiedPidDataType.setPidAddress(new byte[]{didAddress[2],didAddress[3]});
            modifiedPidDataType.setVehicleValue(param.getVehicleValueAsString().trim());
            modifiedPidDataType.setTimestamp(EventUtils.toXMLGregorianCalendar(new Date())); 
            paramType.setModifiedPidData(modifiedPidDataType);
            programParamResultsData.add(idsToolsFactory.createProgrammableParam(paramType));   
        }
        storeProgrammableParameters(programParamResultsData);
    }

    private void storeProgrammableParameters(List<JAXBElement<? extends JAXBSerialisable>> paramType) {
        try {
            // All parameter elements go into one content object, so a single event carries the
            // whole write. A session failure is logged and not rethrown.
            IDSTools idsTools = new IDSTools();
            for (JAXBElement<? extends JAXBSerialisable> parameters : paramType) {
                idsTools.getContents().add(parameters);
            }
            Application application = getApplication();            
            Event event = new EventBuilder()
                    .setContent(idsTools).setApplicationId(application.getProcUid()).createEvent();
          
            LOG.debug("application for each session event:{}", application);  
            Date date = new Date();
            event.setTimestamp(EventUtils.toXMLGregorianCalendar(date)); 
            CommandUtil.invokeCommand(new StoreEvent(event));
              
            LOG.info("Programmbale parameters written into session logs. [Total elements : {}] ", paramType.size()); 
        } catch (SessionException e) {
            LOG.error(e.getMessage(), e);
      }  
      
    }

    private void showBusyScreen( boolean bShow) {
        // A call with false closes the screen stored by the last call with true. Calls must
        // therefore come in show/close pairs.
        if( bShow) {
            busyScreen = new BusyScreen(getComplexToolApplication());
            busyScreen.showBusyScreen(Translator.getMessage("program.param.tab"), Translator.getMessage("processing.pleasewait") );
        } else {
            busyScreen.closeBusyScreen();
            busyScreen = null;
        }
    }
    /**
     * Fetches the VSCS file name from the PCM module parameters.
     */
    private String getVSCSFile() {
        // Called for its side effect of filling the inherited pcmModule field. If no PCM module
        // exists, the parameter lookup receives a null module.
        getModule();
         String mmlParam = "PROG_PARAM_VSCS";
         String mmlParamValue=CommonParamUtils.getModuleParameter(pcmModule, mmlParam);
        return mmlParamValue;
    }
	/**
	 * Fetches the PCM module and caches it.
	 * @return the PCM module, or null if there is none
	 */
    private Module getModule() {
        // The lookup runs only while no module is cached, and only the first module returned for
        // the PCM address is kept.
        if (pcmModule == null) {
            List<Integer> addressList = new ArrayList<>();
            addressList.add(getPcmNodeAddr());
            List<Module> modules = getModulesAndSystems().getModules(addressList);
            if (!modules.isEmpty()) {
                pcmModule = modules.get(0);
            }
            if (pcmModule == null) {
                LOG.info("There is no PCM module");
            }
        }
        return pcmModule;
    }

}
