/*
 * Runs a CFR setup session and turns the user's choices into a plain-text configuration written to
 * disc. startCFR shows busy and hookup screens, takes the application baton, retries until the
 * device is ready, checks the VCI, then blocks while the system, parameter and setup screens run;
 * startCFRFakeMode runs the same screens without the baton or device checks. The two helpers built
 * in the constructor hold a reference back to this object and do the device, file and upload work,
 * while this class keeps the shared selection state: selected signals, trigger settings, trigger
 * list and LUA modules. Once setup has started, createConfigData writes STARTCONFIG, VIN, CALID,
 * capture settings, per-network module, signal and TRIGGER lines, and ENDCONFIG. Each TRIGGER line
 * is built alongside a matching LUA trigger string that is kept in triggerList.
 */
package com.melbevan.fdt.application.cfr;

import com.melbevan.etis.runtime.mdx.DataType;
import com.melbevan.etis.runtime.mdx.DidType;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.runtime.services.common.exceptions.DataEncodingException;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.etis.runtime.utils.io.codec.Codec;
import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.fdt.application.cfr.hookup.CFRHookupHelperRd;
import com.melbevan.fdt.application.cfr.lua.ModuleInfo;
import com.melbevan.fdt.application.cfr.parameterselect.CfrRdSetup;
import com.melbevan.fdt.application.cfr.parameterselect.ParameterSelectRD;
import com.melbevan.fdt.application.cfr.parameterselect.SystemSelectRD;
import com.melbevan.fdt.application.cfr.tools.comms.DeviceComms;
import com.melbevan.fdt.application.core.tools.framework.ModuleSelectionReceiver;
import com.melbevan.fdt.application.core.Signal.ApplicationSignal;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.datalogger.SendDataToCfrSingleton;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsConverter;
import com.melbevan.fdt.services.deviceselection.vcmii.VcmiiDeviceConnectionResult;
import com.melbevan.fdt.services.vcmii.device.Device;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.model.Group;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.service.vehicle.topology.VehicleTopology;
import com.melbevan.service.vehicle.topology.exceptions.TopologyDataException;
import com.melbevan.service.vehicle.topology.node.NodeResponse;
import com.melbevan.service.vehicle.topology.node.TesterAccessInterface;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CFRRdImpl extends CommsServicesReadPCM implements ModuleSelectionReceiver {
    private static final Logger LOG = LoggerFactory.getLogger(CFRImpl.class);

    // Member variable
    private BusyScreen busyScreen = null;
    /**
     * True while showBusyScreen has put a busy screen up. showBusyScreen acts only when the
     * requested state differs from this flag, but showBusyScreenAndSetDeviceObj and
     * getHookupScreenName open and close busyScreen directly and leave the flag unchanged.
     */
    private boolean bBusyScreenShowFlag = false;
    /**
     * Trigger settings keyed by SignalId. For each selected signal, writeDataForTriggerSignal
     * scans every entry here and emits a TRIGGER line only for an entry whose trigger type is not
     * NONE and whose node address and id match that signal. setSignalConfigMap replaces the whole
     * map.
     */
    private Map<SignalId, SignalLiveDisplayConfiguration> signalConfigMap = new HashMap<SignalId, SignalLiveDisplayConfiguration>();
    /**
     * Signals chosen on the parameter screens. Modules are linked to signals only by equal node
     * address when module, signal and trigger lines are written.
     */
    private List<Signal> selectedSignals = new ArrayList<Signal>();

    // Threads
    private SystemSelectRD systemModuleSelect;
    /**
     * Dropped by startParameterSelect when its thread is absent or no longer alive, so the next
     * call builds and shows a fresh screen; while the thread is alive the existing screen is kept.
     */
    private ParameterSelectRD parameterSelect;
    private CFRHookupHelperRd hookupHelper;
    /**
     * Created lazily by startParameterSelect or doSetup. The screen flows wait on its thread only
     * when cfrSetupStarting is set.
     */
    private CfrRdSetup cfrSetup;

    private boolean isTest = false;
    /**
     * Reset to false at the start of each run. When it is true after the storage check or before
     * the setup screens, the run deregisters the command receiver and ends early;
     * processFurtherScreens sets it when the user chose to continue with existing config files.
     */
    private boolean appStop = false;
    /**
     * Set once by startCfrSetup and not cleared in this class; it tells both run methods to wait
     * for the setup thread before they return.
     */
    private boolean cfrSetupStarting = false;
    /**
     * Keyed by node address; setRapidRateNode keeps the first rate registered for a node and
     * ignores any later one.
     */
    private final Map <Integer, RapidRate> possibleRapidRateMap = new HashMap<Integer, RapidRate>();
    /**
     * Read by the retry loop in showHookupScreen. When the device is not ready, true shows the
     * hookup screen again and false ends the run. Set from outside through setshowHookUp and
     * cleared when startCFR finishes or when the loop finds the device ready.
     */
    private boolean showHookUp = false;


    /**
     * One LUA trigger string per TRIGGER line, in the same order the lines are written; this class
     * only ever appends to it.
     */
    private List<String> triggerList = new ArrayList<String>();
    /**
     * Rebuilt for each trigger entry in writeDataForTriggerSignal. appendStringBuilders writes
     * into it as well, so it must be assigned before any appendStringBuilders call.
     */
    private StringBuilder strTrigLUA;

    private List<ModuleInfo> luaModules = new ArrayList<ModuleInfo>();
    /** The systems picked on the system select screen. */
    private ArrayList<Group> selectedSystemGroups = new ArrayList<>();

    /**
     * Both helpers get this instance in the constructor, so their calls can read and change this
     * object's state from the first method onward.
     */
    private CFRRdImplHelper cfrRdImplHelper= null;
    private  CFRRdImplHelper2 cfrRdImplHelper2= null;

    public CFRRdImpl(){

        cfrRdImplHelper = new CFRRdImplHelper(this);
        cfrRdImplHelper2 = new CFRRdImplHelper2(this);
    }

    public CFRRdImplHelper getCfrRdImplHelper() {
        return cfrRdImplHelper;
    }


    public CFRRdImplHelper2 getCfrRdImplHelper2() {
        return cfrRdImplHelper2;
    }

    protected void setappStop (boolean appStop){
        this.appStop=appStop;
    }

    protected void setshowHookUp (boolean showHookUp){
        this.showHookUp=showHookUp;
    }

    public boolean getTestFlag() {
        return isTest;
    }



    public List<Signal> getSelectedSignals() {
        return selectedSignals;
    }

    /**
     * Stores the caller's list itself. Later config writes and trigger lookups use whatever list
     * was set last.
     */
    public void setSelectedSignals(List<Signal> selectedSignals) {
        this.selectedSignals = selectedSignals;
    }

    /**
     * Creates the system select screen at most once per instance; a second call only logs. Any
     * busy screen opened through showBusyScreen is closed first so the screen is shown on its own.
     */
    private void startSystemSelect() {
       if(systemModuleSelect == null ) {
             showBusyScreen (false);
            systemModuleSelect = new SystemSelectRD(this);
            systemModuleSelect.showScreen();
        } else {
            LOG.info("Device not ready");
        }
    }



    /**
     * The parameter screen is reused only while its thread is still running; a finished or
     * never-started one is replaced. cfrSetup is created here before the parameter screen so it
     * exists before setup can be requested.
     */
    public void startParameterSelect() {
        if(parameterSelect != null) {
            Thread thread = parameterSelect.getThread();
            if (thread != null) { // can be null if never started
                if (!parameterSelect.getThread().isAlive()) {
                    parameterSelect = null;
                }
            } else {
                parameterSelect = null;
            }
        }

        if(cfrSetup == null) {
            cfrSetup = new CfrRdSetup(this);
        }

        if(parameterSelect == null) {
            parameterSelect = new ParameterSelectRD(this);
            parameterSelect.showScreen();
        }
    }

    protected BusyScreen getBusyScreen() {
        return busyScreen;
    }


    protected void setBusyScreen(BusyScreen busyScreen) {
        this.busyScreen=busyScreen;
    }


    /**
     * Because nothing happens when bShow equals the current flag, a false request with no earlier
     * true request never calls closeBusyScreen on a null busyScreen.
     */
    protected void showBusyScreen(boolean bShow){
        if(bShow!=bBusyScreenShowFlag) {
            if(bShow){
                busyScreen  = new BusyScreen(getComplexToolApplication());
                busyScreen.showBusyScreen(Translator.getMessage("cfr.title"),Translator.getMessage("fastdownloader.waiting"));}
            else {
                busyScreen.closeBusyScreen();
                busyScreen = null;
            }
            bBusyScreenShowFlag=bShow;
        }
    }


    /**
     * Order matters: the listener is registered, the device object is prepared, and then the whole
     * hookup-and-screens flow runs and blocks until the user finishes. Only after that is
     * showHookUp cleared and the listener deregistered.
     */
    public void startCFR() {

        appStop=false;
        cfrRdImplHelper.registerToolChangeListener();

        showBusyScreenAndSetDeviceObj();
        showHookupScreen();
        showHookUp = false;
        cfrRdImplHelper.deregisterToolChangeListener();
        LOG.info("CFR application has ended.");
    }

    /**
     * Tries up to three times to reach a ready device. A not-ready device with showHookUp true
     * resets the connection result and shows the hookup screen again, while showHookUp false ends
     * the run. For example, if the device is not ready on all three passes and showHookUp stays
     * true, three hookup screens are shown and no further screens follow. The baton listener is
     * marked not lock-free around device work and lock-free again before any user screen or
     * return.
     */
    private void showHookupScreen() {

        ToolApplicationBatonListener applicationBatonListener = null;
        // Invocation from the datalogger skips the first baton grab, the connection reset and the
        // first hookup screen, and goes straight to the shared baton and readiness checks.
        if(!SendDataToCfrSingleton.getInstance().isInvokeFromDL()) {//If from datalogger don't start hookup screen
            applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
            // Without the baton the listener is marked lock-free and the run ends before any
            // device work.
            if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
                applicationBatonListener.setLockFreeStatus(true);
                return;
            }
            applicationBatonListener.setLockFreeStatus(false);
            cfrRdImplHelper.getdeviceObject().resetConnection();
            applicationBatonListener.setLockFreeStatus(true);

            //show general hookup screens
            getHookupHelper().showGeneralHookupScreen(getHookupScreenName(true));
            if (getHookupHelper().isHookupExit()) {
                LOG.info("CFR application has ended.");
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "CFR Setup Application has ended");
                return;
            }
        }
        // The baton is taken again here on both paths, so the datalogger path also holds it before
        // the readiness loop.
        applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
        if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
            applicationBatonListener.setLockFreeStatus(true);
            return;
        }
        applicationBatonListener.setLockFreeStatus(false);

        int retryCount = 0;
        do {
            if (cfrRdImplHelper.isDeviceReadyToProceed()) {
                applicationBatonListener.setLockFreeStatus(true);
                showHookUp = false;
                break;
            } else {
                if (showHookUp) {
                    cfrRdImplHelper.getdeviceObject().resetConnectionResult();
                    applicationBatonListener.setLockFreeStatus(true);
                    getHookupHelper().showGeneralHookupScreen(getHookupScreenName(true));
                    if (getHookupHelper().isHookupExit()) {
                        LOG.info("CFR application has ended.");
                        return;
                    }
                } else {
                    applicationBatonListener.setLockFreeStatus(true);
                    return;
                }
            }

            retryCount++;
        } while (retryCount < 3);
        //Checking device is ready to proceed
        if (!showHookUp && cfrRdImplHelper.isDeviceReadyToProceed()) {
            validateAndprocessFurtherScreens(applicationBatonListener);
        }
    }

    /**
     * Nothing beyond the pendant check happens unless the application is installed on the VCI.
     * After the storage file check, the normal path shows the selection screens and the datalogger
     * path shows only parameter selection. The command receiver is deregistered on both paths,
     * including the early appStop return.
     */
    private void validateAndprocessFurtherScreens(ToolApplicationBatonListener applicationBatonListener) {
        showBusyScreen(true);
        cfrRdImplHelper.verifyPendentDeviceConnection();
        showBusyScreen(false);
        if(cfrRdImplHelper.verifyAppInstalledonVCI()) { //check the application installed or not.
            showBusyScreen(true);
            cfrRdImplHelper.registerCommandReceiver();
            cfrRdImplHelper.registerToolChangeListener();

            if(!SendDataToCfrSingleton.getInstance().isInvokeFromDL()) {
                applicationBatonListener.setLockFreeStatus(false);
                cfrRdImplHelper.vciStorageFileCheck();
                applicationBatonListener.setLockFreeStatus(true);
                showBusyScreen(false);
                if(appStop) {
                    cfrRdImplHelper.deregisterCommandReceiver();
                    return;
                }
                processFurtherScreens ();
            } else {
                applicationBatonListener.setLockFreeStatus(false);
                cfrRdImplHelper.vciStorageFileCheck();
                applicationBatonListener.setLockFreeStatus(true);
                showBusyScreen(false);
                showCFRParamSelectInvokedFromDL();
            }

            cfrRdImplHelper.deregisterCommandReceiver();
        }
    }

    private void processFurtherScreens () {

        // getstrUserSelection must be non-null here because equals is called on it. Any value
        // other than this one shows the system screen and then waits for the screen threads.
        if(!cfrRdImplHelper.getstrUserSelection().equals("continueWithConfigFiles")) {
            startSystemSelect();
            startModuleSelectandParameterSelectThreads();
        }
        else {
            appStop = true;
        }
        // When CFR setup is running, wait for the CFR setup thread to finish.
        if(cfrSetupStarting) {
            // Even when appStop was just set, a setup thread that is already running is still
            // waited on before returning.
            if(cfrSetup != null) { // ensure not null with cfrSetupStarting
                cfrSetup.waitForThread();
            }
        }
    }



    /**
     * Reuses an existing busy screen object and creates the DeviceComms only when the helper has
     * none, so repeated runs keep the same device object. The CFR temp directory is cleared on
     * every run.
     */
    private void showBusyScreenAndSetDeviceObj(){

        // Show Busy Screen
        if (busyScreen == null) {
            busyScreen = new BusyScreen(getComplexToolApplication());
        }

        busyScreen.showBusyScreen(Translator.getMessage("cfr.title"), Translator.getMessage("application.please.wait"));

        if(cfrRdImplHelper.getdeviceObject() == null){
            DeviceComms deviceObject = new DeviceComms();
            cfrRdImplHelper.setdeviceObject(deviceObject);
        }
        cfrRdImplHelper.deleteCFRTempDirectory();

        busyScreen.closeBusyScreen();
    }


    /**
     * Same screen flow as startCFR but without the baton, the device readiness loop or the VCI
     * checks. Remote mode also skips the hookup screen, in the same way as a datalogger
     * invocation, and the helper is told the mode before anything else runs.
     */
    protected void startCFRFakeMode(boolean remoteMode) {

        cfrRdImplHelper2.setRemoteMode(remoteMode);

        appStop=false;

        // Show HookupScreen and initialize device
        if(!SendDataToCfrSingleton.getInstance().isInvokeFromDL() && !remoteMode) {//If from datalogger don't start hookup screen

            getHookupHelper().showGeneralHookupScreen(getHookupScreenName(true));
            if (getHookupHelper().isHookupExit()) {
                LOG.info("CFR application has ended.");
                return;
            }
        }

        // Show BusyScreen and clear CFR temp directory
        showBusyScreen(true);
        cfrRdImplHelper.deleteCFRTempDirectory();
        showBusyScreen(false);

        // Register for communications
        cfrRdImplHelper.registerCommandReceiver();


        // Show setup screen
        if(!SendDataToCfrSingleton.getInstance().isInvokeFromDL()) {
            if(appStop) {
                cfrRdImplHelper.deregisterCommandReceiver();
                return;
            }

            startSystemSelect();
            startModuleSelectandParameterSelectThreads();
            if(cfrSetupStarting) {
                if(cfrSetup != null) { // ensure not null with cfrSetupStarting
                    cfrSetup.waitForThread();
                }
            }
        } else {
            showCFRParamSelectInvokedFromDL();
        }

        cfrRdImplHelper.deregisterCommandReceiver();

        LOG.info("CFR application has ended in fake mode.");
    }



    /**
     * Waits in sequence, first for the system screens and then for the parameter screens. The
     * parameterSelect null check is made after the first wait, so a parameter screen started
     * during system selection is also waited on.
     */
    private void startModuleSelectandParameterSelectThreads () {
        if(systemModuleSelect!=null) {
            systemModuleSelect.waitForThread(); // wait for the user to move through module select screens
        }

        if(parameterSelect != null) {
            parameterSelect.waitForThread(); // wait for the user to move through parameter select screens
        }
    }

    /**
     *Launch the CFR param select window by respective modules from signals send from datalogger
     */
    private void showCFRParamSelectInvokedFromDL() {
       // Only counted for the log line below; the signals themselves stay in the singleton.
       List<MDLItem> selectedSignalsDL = new ArrayList<MDLItem>();
        ArrayList<Module> selectedModulesDL= new ArrayList<Module>();
        for(HmiSignal hmiSignal : SendDataToCfrSingleton.getInstance().getSelectedSignals()) {
            // Modules are deduplicated with contains, keeping the order in which they first appear
            // among the datalogger signals.
            if(!selectedModulesDL.contains(hmiSignal.getHmiModule().getRuntimeModule())) {
                selectedModulesDL.add(hmiSignal.getHmiModule().getRuntimeModule());
            }
            selectedSignalsDL.add(hmiSignal.getMDLItem());
        }
        setSelectedModules(selectedModulesDL);
        LOG.info("Signals send from datalogger : {}", selectedSignalsDL.size());
            startParameterSelect();
        if(parameterSelect != null) {
            parameterSelect.waitForThread(); // Only need to wait for the last screen to exit before exiting app
        }
        // Clearing the flag and the list afterwards makes the next launch take the normal,
        // non-datalogger flow.
        SendDataToCfrSingleton.getInstance().setInvokeFromDL(false);
        SendDataToCfrSingleton.getInstance().clearSelectedSignalList();
    }

    /**
     * Starts from the default screen name. With a device object, the connection is prepared and,
     * if a connection result exists, the helper picks the name from the VCI device. With no device
     * object or no result, an initial connection uses the fallback name and a later one keeps the
     * default. Example: device object present, connection result null, bInit true gives
     * "G1953653"; with bInit false it gives "CFR_VCI_PENDANT_TO_COMPUTER".
     */
    private String getHookupScreenName(boolean bInit) { //bInit - initial connection
        if (busyScreen  != null) {
            busyScreen.showBusyScreen(Translator.getMessage("cfr.title"),
                    Translator.getMessage("application.please.wait"));
        }
        String hookupscreen = "CFR_VCI_PENDANT_TO_COMPUTER";
        if (cfrRdImplHelper.getdeviceObject() != null ) {
            cfrRdImplHelper.getdeviceObject().prepareDeviceConnection();
            VcmiiDeviceConnectionResult connection = cfrRdImplHelper.getdeviceObject().getConnectionResult();
            Device vcmmCheck = cfrRdImplHelper.getdeviceObject().getVciDevice();

            if (connection != null) {
                hookupscreen = cfrRdImplHelper.getHookupScreenNamewithDeviceConnected(vcmmCheck,bInit);
            } else if(bInit) {
                hookupscreen = "G1953653";
            }
        } else if(bInit) {
            hookupscreen = "G1953653";
        }
        if (busyScreen  != null) {
            busyScreen.closeBusyScreen();
        }
        LOG.info("Hookupscreen: "+hookupscreen);
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "CFR Setup: Get HookUp Screen:"+hookupscreen);
        return hookupscreen;
    }

    /**
     * Created on first use and then reused, so hookup exit state is read from the same helper that
     * showed the screen.
     */
    private CFRHookupHelperRd getHookupHelper() {

        if (hookupHelper == null) {
            hookupHelper = new CFRHookupHelperRd(this);
        }
        return hookupHelper;
    }

    /**
     * The flag is set before the config is written so the screen flow waits for the setup thread.
     */
    protected void startCfrSetup() {
        cfrSetupStarting = true;
        createConfigData();
    }




    /**
     * True as soon as any selected signal has the module's node address; an empty selection gives
     * false.
     */
    private boolean isAtleastOneSignalFound(Module module) {

        for (Signal signal : selectedSignals) {
            if(signal.getNodeAddress() == module.getNodeAddress()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param pins network pin numbers, joined with commas.
     */
    private static String makeNetworkPinsString(Set<Integer> pins)
    {
        // Joins the pins in the set's iteration order with no trailing comma; a null or empty set
        // gives "". Example: pins 6 and 14 give "6,14" when iterated in that order.
        StringBuilder sb = new StringBuilder("");
        if(null != pins)
        {
            for(Iterator<Integer> i = pins.iterator(); i.hasNext();)
            {
                sb.append(i.next().intValue());
                if(i.hasNext())
                {
                    sb.append(',');
                }
            }
        }
        return sb.toString();
    }

    /**
     * Writes only for the first module of a list and only when nodeRes is non-null. The first node
     * response whose address equals moduleAddr supplies the PROTOCOL line, and a "\n" entry is
     * added even when no node matched. With null nodeRes nothing at all is written.
     */
    private void writeProtocolData(int moduleAddr, Set<NodeResponse> nodeRes, List<String> configString, boolean bFirstEntry) {

        if(bFirstEntry) {
            if(nodeRes != null) {
                for (NodeResponse n : nodeRes) {
                    if (n.getNode().getAddress() == moduleAddr) {
                        List<TesterAccessInterface> testerInterfaces = n.getTesterAccessInterface();
                        getProtocolData(configString, testerInterfaces);
                        break;
                    }

                }
                configString.add("\n");
            }


        }
    }

    /**
     * Writes a line only for the first non-null tester interface, in the form
     * PROTOCOL,rate,pins,type. Example: a rate of 500 with pins 6 and 14 gives
     * "PROTOCOL,500000,6,14," followed by the network type. No newline is added here; the caller
     * adds it as a separate entry.
     */
    private void getProtocolData(List<String> configString, List<TesterAccessInterface> testerInterfaces) {

        for (TesterAccessInterface testerInterface : testerInterfaces) {
            if(testerInterface == null) {
                continue;
            }

            StringBuilder strOut = new StringBuilder();
            strOut.append("PROTOCOL,");
            strOut.append(testerInterface.getNetworkDataRate().intValue()*1000); // convert to bits per second
            strOut.append(",");

            strOut.append(makeNetworkPinsString((testerInterface.getPins()))); // pins
            strOut.append(",");

            strOut.append((testerInterface.getNetworkType().toString()));

            configString.add(strOut.toString());

            break;
        }
    }


    /**
     * For each module that has selected signals, writes the PROTOCOL line for the first such
     * module only, then the module line and its signal lines. Because bFirstEntry changes only
     * after a module with signals, a list gives at most one PROTOCOL line. A true typeOfModule
     * skips the protocol line entirely.
     */
    private void writeModulesData(ArrayList<Module> lstModules,Set<NodeResponse> dids,List<String> configString, boolean typeOfModule){
        boolean bFirstEntry = true;
        for (Module module : lstModules) {
            if(isAtleastOneSignalFound(module)) { // don't want duplicate entries
                if(!typeOfModule) {
                    writeProtocolData(module.getNodeAddress(), dids, configString, bFirstEntry );
                }
                    bFirstEntry = false;
                configString.add(cfrRdImplHelper.writeDataForModule(module));
                addSignalDatainConfigString(configString, module);

            }
            // Runs for every module, but a module without matching signals adds nothing, so
            // trigger lines follow that module's signal lines.
            for (Signal signal : selectedSignals) {
                if (signal.getNodeAddress() == module.getNodeAddress()) {
                    writeDataForTriggerSignal(signal, configString);
                }

            }
        }
    }



    /**
     * Signal lines follow the order of selectedSignals, not any order within the module.
     */
    private void addSignalDatainConfigString(List<String> configString, Module module){

        for (Signal signal : selectedSignals) {
            if(signal.getNodeAddress() == module.getNodeAddress()) {
                    configString.add(cfrRdImplHelper.writeDataForSignal(signal));
            }
        }
    }



    /**
     * Called only when pcmModule is still null, so the CALID lookup below has a module to read
     * from.
     */
    private void setUpMMLParmater() {
        loadPCMModule();
    }
    /**
     * Entries are added in this order: STARTCONFIG, VIN, CALID, capture settings, HS1 section or
     * the PCM fallback, HS2, HSCAN, MSCAN, ENDCONFIG. The whole list is then handed to the helper
     * for writing. A current vehicle must be present, because getVehicle is called on it without a
     * check.
     */
    private void createConfigData() {
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "CFR Setup: Started Writing Information to File");
        List<String> configString = new ArrayList<String>();
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        Vin vin=vehicleData.getVehicle().getVin();

        configString.add("STARTCONFIG" + "\n");

        //Vin
        configString.add("VIN: " + vin.getVin() + "\n");
        if(pcmModule == null) {
            setUpMMLParmater();
        }
        String calid = CommonParamUtils.getModuleParameter(pcmModule, "CFR_SLEEP_MODE_CALID");
        LOG.info("CALID from MML: " + calid);
        configString.add("CALID," + calid + "\n");

        // Write Capture Settings to config String
        cfrRdImplHelper2 .writeCaptureSettings(configString);


        ArrayList<Module> lstHS1Modules = new ArrayList<Module>();
        ArrayList<Module> lstHS2Modules = new ArrayList<Module>();
        ArrayList<Module> lstHSCANModules = new ArrayList<Module>();
        ArrayList<Module> lstMSCANModules = new ArrayList<Module>();
        Set<NodeResponse> dids=null;
        try {
            VehicleTopology topology = vehicleData.getVehicle().getTopology();
            dids = topology.getCurrentDidList();
            // A module is placed into a network list only through its topology entry. If the
            // topology lookup throws, all four lists stay empty and dids stays null, so no module
            // sections are written.
            for (Module module : getAllSelectedModules()) {
            setModulesBasedonNetwork(dids,lstHS1Modules,lstHS2Modules,lstHSCANModules,lstMSCANModules,module);
            }
        } catch (TopologyDataException e1) {
            LOG.error("exception"+e1);
        }

        // HS1 is handled first so its protocol or PCM data comes directly after the capture
        // settings.
        checkHS1ModulesEmpty(lstHS1Modules, dids, configString);
        writeModulesData(lstHS2Modules, dids, configString, false);
        writeModulesData(lstHSCANModules, dids, configString, false);
        writeModulesData(lstMSCANModules, dids, configString, false);

        // write footer
        configString.add("ENDCONFIG");
        configString.add("\n");
        cfrRdImplHelper.writeDataIntoDisc(configString);
    }



    /**
     * Only the first node response with the module's address is used. A module with no such entry
     * goes into no list and is left out of the config.
     */
    private void setModulesBasedonNetwork(Set<NodeResponse> dids, ArrayList<Module> lstHS1Modules, ArrayList<Module> lstHS2Modules, ArrayList<Module> lstHSCANModules, ArrayList<Module> lstMSCANModules, Module module) {

            for(NodeResponse nr : dids ) {
                if (nr.getNode().getAddress() == module.getNodeAddress()) {// get the module networks
                    cfrRdImplHelper.groupModulesBasedonNetwork (nr, lstHS1Modules, lstHS2Modules, lstHSCANModules,lstMSCANModules, module);
                    break;
                }
            }
    }

    /**
     * The else-if condition is always true when reached. An empty HS1 list writes the protocol
     * line for node address 2016 and the PCM data instead of module sections.
     */
    private void checkHS1ModulesEmpty(ArrayList<Module> lstHS1Modules, Set<NodeResponse> dids,  List<String> configString){

        if(lstHS1Modules.isEmpty()) { //HS1 still empty? Need to write protocol and PCM node data to reference data
            writeProtocolData(2016, dids, configString, true);
            cfrRdImplHelper.writePCMData(dids, configString);
        }
        else if(!lstHS1Modules.isEmpty()) {
            checkPCMModuleInHS1(lstHS1Modules, dids, configString);
        }
    }

    /**
     * Writes the HS1 list the same way as the other networks; no separate PCM check happens here.
     */
    private void checkPCMModuleInHS1(ArrayList<Module> lstHS1Modules, Set<NodeResponse> dids, List<String> configString){
            writeModulesData(lstHS1Modules, dids, configString, false);

    }

    /**
     * Trigger lines come in three forms, chosen by formatTrigger. With 0, numeric signals get
     * limit values; with 1, an equal-state trigger gets the state and 0; with 2, a not-equal
     * trigger gets the state twice. The DID and data types are looked up again for every map
     * entry, and strTrigLUA is rebuilt for each entry with a trigger type, but only an entry
     * matching this signal adds a line.
     */
    private void writeDataForTriggerSignal(Signal signal, List<String> configString) {
        for (Map.Entry<SignalId, SignalLiveDisplayConfiguration> entry : signalConfigMap.entrySet()) {
        SignalId sig = entry.getKey();
        SignalLiveDisplayConfiguration sigConf = entry.getValue();
        boolean isBitmapped = false;
        boolean enumeratedSameLsbMsb = false;
        boolean enumeratedDiffLsbMsb = false;
        boolean packetedToEncode = false;
        //Check if bitmapped DID type
        DidType didType = Common.getSignalMdxDidType(signal, getApplication());
        if(didType == DidType.BITMAPPED) {
            isBitmapped = true;
        }
        //check if enumerated DID type or for packeted signal
        MdxHelper mdxHelper = Common.getMDXHelper(signal.getNodeAddress(),getApplication());
        try {
            //For distinguishing between LSB and MSB values for enumerated DIDs
            DataType dataType = mdxHelper.getDidDataType(signal.getName(), signal.getLsb(), signal.getMsb());
            if(dataType == DataType.ENUMERATED) {
                if(signal.getLsb() == signal.getMsb()) {
                    enumeratedSameLsbMsb = true;
                }
                else
                    enumeratedDiffLsbMsb = true;
            }
            else if (didType == DidType.PACKETED){
                packetedToEncode = true;
                LOG.info("Did is a Packeted unsigned/signed type");
            }
        } catch (MdxResolutionException e) {
            LOG.info("MdxResolutionException Error", e);
        }
            if (sigConf.getTriggerType() != RangeLimitsType.NONE) {
                StringBuilder strOut = new StringBuilder();
                strTrigLUA=new StringBuilder();
                // Both node address and id must match; other entries are skipped even though
                // strTrigLUA was already reset for them.
                if ( (sig.getNodeAddress() == signal.getNodeAddress()) && (sig.getId().equals(signal.getSignalId()))) {
                     writeDatatoStringBuilders(strOut, sig, signal);

                    // The UNITS_GROUP value decides between state-style triggers (the four names
                    // tested below) and numeric range triggers; the parameter must exist or
                    // getValue fails.
                    String mdlSignalValue = signal.getParameter("UNITS_GROUP").getValue();
                    int  formatTrigger = 0;
                    LOG.info("Trigger: "+ "Transition");
                    LOG.info("State PID");
                    LOG.info("Equal or Not Equal: " + sigConf.isStateNotEqualTo());
                    LOG.info("Selected State: " + sigConf.getSelectedState());
                    if (sigConf.isTransition()) {
                        LOG.info("PY signal is TRANSITION ");
                        // Status, data bytes, text and fault signals use state triggers
                        if((mdlSignalValue.equals("Status")) || (mdlSignalValue.equals("Data bytes")) || (mdlSignalValue.equals("Text")) || (mdlSignalValue.equals("Fault")))
                        {
                            String strOutVal = "0x00";
                            formatTrigger = processFormatTrigger(sigConf, strOut, strOutVal);
                        }
                        else{
                            setDataforTransitionsignalConfig(sigConf, strOut, strTrigLUA);
                        }

                    } else if (!sigConf.isTransition()) {
                        // Status, data bytes, text and fault signals use state triggers
                        if((mdlSignalValue.equals("Status")) || (mdlSignalValue.equals("Data bytes")) || (mdlSignalValue.equals("Text")) || (mdlSignalValue.equals("Fault")))
                        {
                            String strOutVal = "0x0C";
                            formatTrigger = processFormatTrigger(sigConf, strOut, strOutVal);
                        }
                        else{
                        setDataforNonTransitionsignalConfig(sigConf, strOut, strTrigLUA);
                        }
                    }
                    // formatTrigger is still 0 only for numeric signals, since
                    // processFormatTrigger always returns 1 or 2.
                    if (formatTrigger == 0) {
                        writeDataforTriggerRanges (sigConf, strOut, packetedToEncode, signal) ;

                    }
                    else if (formatTrigger == 1 ){
                        writeDataforTriggerRange1 (strOut, signal, sigConf, isBitmapped, enumeratedSameLsbMsb, enumeratedDiffLsbMsb);
                    } else {
                        formatString2(strOut, signal, sigConf, isBitmapped, enumeratedSameLsbMsb, enumeratedDiffLsbMsb);
                    }
                    // Every line ends with ",0". Worked example for a non-transition UPPER trigger
                    // on DID 0x123: "TRIGGER,id,0x0123,0x8,upper,0,0" in the config and
                    // "0xNODE,id,0x0123,GREATER,upper,0,0" in the LUA string. The newline goes
                    // only to the config line.
                    appendStringBuilders(strOut,",");
                    appendStringBuilders(strOut,"0");
                    strOut.append("\n");
                    configString.add(strOut.toString());
                    triggerList.add(strTrigLUA.toString());
            }
        }
    }
}

    /**
     * The LUA string gets the node address as uppercase hex, for example 1824 gives "0x720". The
     * DID name is padded only when it has exactly three hex digits: 0x123 gives "0x0123", while
     * 0x1A stays "0x1A".
     */
    private void writeDatatoStringBuilders(StringBuilder strOut, SignalId sig, Signal signal) {
        strOut.append ("TRIGGER," + sig.getId() + ",");
        strTrigLUA.append("0x" + Integer.toHexString(sig.getNodeAddress()).toUpperCase(Locale.US) + ",");
        strTrigLUA.append(sig.getId() + ",");
        if(Integer.toHexString(signal.getName()).length() == 3) {
            appendStringBuilders(strOut, "0x0" + Integer.toHexString(signal.getName()).toUpperCase(Locale.US));
        }
        else {
            appendStringBuilders(strOut, "0x" + Integer.toHexString(signal.getName()).toUpperCase(Locale.US));
        }
        appendStringBuilders(strOut,",");
    }

    /**
     * Returns 1 and writes strOutVal with EQUAL for an equal-state trigger, or returns 2 and
     * writes 0x5 with NOT_EQUAL otherwise; the initial value is overwritten on both paths.
     */
    private int processFormatTrigger(SignalLiveDisplayConfiguration sigConf, StringBuilder strOut, String strOutVal) {
        int formatTrigger = 1;
        if (!sigConf.isStateNotEqualTo()) {
            formatTrigger = 1;
            strOut.append(strOutVal);
            strTrigLUA.append("EQUAL");
        } else {
            formatTrigger = 2;
            strOut.append("0x5");
            strTrigLUA.append("NOT_EQUAL");
        }

        return formatTrigger;
    }

    /**
     * Operator codes for non-transition numeric triggers, paired with the LUA operator word. Any
     * other trigger type writes 0xXX and adds no LUA word.
     */
    private void setDataforNonTransitionsignalConfig(SignalLiveDisplayConfiguration sigConf, StringBuilder strOut,StringBuilder strTrigLUA) {
        LOG.info("Numerical PID:" + sigConf.getTriggerType());

        switch ((sigConf.getTriggerType())) {
            case UPPER:
                strOut.append("0x8");
                strTrigLUA.append("GREATER");
                break;
            case LOWER:
                strOut.append("0x9");
                strTrigLUA.append("LESS");
                break;
            case INSIDE:
                strOut.append("0x0B");
                strTrigLUA.append("BETWEEN");
                break;
            case OUTSIDE:
                strOut.append("0x0A");
                strTrigLUA.append("OUTSIDE");
                break;
            default:
                strOut.append("0xXX");
                break;
        }
    }

    /**
     * Same mapping as the non-transition case but with the transition code set: UPPER 0x3, LOWER
     * 0x4, INSIDE 0x6, OUTSIDE 0x5.
     */
    private void setDataforTransitionsignalConfig(SignalLiveDisplayConfiguration sigConf, StringBuilder strOut,StringBuilder strTrigLUA) {

        LOG.info("Numerical PID:" + sigConf.getTriggerType());
        switch ((sigConf.getTriggerType())) {
            case UPPER:
                strOut.append("0x3");
                strTrigLUA.append("GREATER");
                break;
            case LOWER:
                strOut.append("0x4");
                strTrigLUA.append("LESS");
                break;
            case INSIDE:
                strOut.append("0x6");
                strTrigLUA.append("BETWEEN");
                break;
            case OUTSIDE:
                strOut.append("0x5");
                strTrigLUA.append("OUTSIDE");
                break;
            default:
                strOut.append("0xXX");
        }
    }


    /**
     * UPPER writes ",upper,0", LOWER writes ",lower,0", and every other type writes
     * ",lower,upper", so each numeric line has two value fields. Packeted signals are scaled
     * through parseMDL2Data and all others through the comms codec.
     */
    private void writeDataforTriggerRanges(SignalLiveDisplayConfiguration sigConf, StringBuilder strOut, boolean packetedToEncode, Signal signal) {
        // If Trigger type is Upper /Lower/Inside /Outside /Packeted unsigned/signed
        if (sigConf.getTriggerType() == RangeLimitsType.UPPER) {
            appendStringBuilders(strOut,",");
            //Parse packet signals values through a different routine
           if (packetedToEncode) {
               appendStringBuilders(strOut,parseMDL2Data(sigConf.getUpperLimit(), signal));
            } else
                appendStringBuilders(strOut,getEncodedValue(sigConf.getUpperLimit(), signal));
            appendStringBuilders(strOut,",");
            appendStringBuilders(strOut,"0");
        } else if (sigConf.getTriggerType() == RangeLimitsType.LOWER) {
            appendStringBuilders(strOut,",");
           if (packetedToEncode) {
               appendStringBuilders(strOut,parseMDL2Data(sigConf.getLowerLimit(), signal));
            } else
                appendStringBuilders(strOut,getEncodedValue(sigConf.getLowerLimit(), signal));
            appendStringBuilders(strOut,",");
            appendStringBuilders(strOut,"0");

        } else {
            writeDataforInsideOutsideTrigger( strOut, packetedToEncode, sigConf, signal );
        }

    }


    /**
     * Writes the equal-state value followed by ",0". Bitmapped or single-bit enumerated signals
     * use 0x00 for state 0; for any other state they use a one-bit mask of bit msb mod 8, whatever
     * the exact state value. Multi-bit enumerated signals write the state as lowercase two-digit
     * hex, and all other signals write it in decimal.
     */
    private void writeDataforTriggerRange1(StringBuilder strOut, Signal signal, SignalLiveDisplayConfiguration sigConf, boolean isBitmapped, boolean enumeratedSameLsbMsb, boolean enumeratedDiffLsbMsb) {
        if ((isBitmapped || enumeratedSameLsbMsb)){
            appendStringBuilders(strOut,",");
            if(sigConf.getSelectedState()==0) {
                appendStringBuilders(strOut,"0x00");
                appendStringBuilders(strOut,",");
                appendStringBuilders(strOut,"0");
            }
            else
            {
                int msb = signal.getMsb();
                // Example: msb 13 gives n 5 and mask 32, written "0x20"; msb 2 gives n 2 and mask
                // 4, written "0x04" through the padded branch.
                int n = (msb % 8);
                int bitNumber = 0;
                int newBin = bitNumber ^ (1 << n);
                if(n>3) {
                    appendStringBuilders(strOut,"0x" + Integer.toHexString(newBin));
                    appendStringBuilders(strOut,",");
                    appendStringBuilders(strOut,"0");
                }
                else {
                    appendStringBuilders(strOut,"0x0" + Integer.toHexString(newBin));
                    appendStringBuilders(strOut,",");
                    appendStringBuilders(strOut,"0");
                }}
        }
        else if (enumeratedDiffLsbMsb){
            appendStringBuilders(strOut,",");
            String selectedState = Integer.toHexString(sigConf.getSelectedState());
            String toPrint="";
            // State 10 becomes "0x0a" and state 171 becomes "0xab"; a state of 256 or more has
            // three digits, leaves toPrint empty, and writes an empty field.
            if (selectedState.length()==1) {
                toPrint= "0x0"+selectedState;
            }
            else if (selectedState.length()==2){
                toPrint= "0x"+selectedState;
            }
            appendStringBuilders(strOut,toPrint);
            appendStringBuilders(strOut,",");
            appendStringBuilders(strOut,"0");
        } else {
            appendStringBuilders(strOut,",");
            appendStringBuilders(strOut, Integer.toString(sigConf.getSelectedState()));
            appendStringBuilders(strOut,",");
            appendStringBuilders(strOut,"0");
        }
    }



    /**
     * Both limits are written, lower first, each encoded by the same method chosen for the signal.
     */
    private void writeDataforInsideOutsideTrigger(StringBuilder strOut, boolean packetedToEncode, SignalLiveDisplayConfiguration sigConf, Signal signal) {
        appendStringBuilders(strOut,",");

        if (packetedToEncode) {
            appendStringBuilders(strOut,parseMDL2Data(sigConf.getLowerLimit(), signal));
        } else appendStringBuilders(strOut,getEncodedValue(sigConf.getLowerLimit(), signal));
        appendStringBuilders(strOut,",");
        if (packetedToEncode) {
            appendStringBuilders(strOut,parseMDL2Data(sigConf.getUpperLimit(), signal));
        } else appendStringBuilders(strOut,getEncodedValue(sigConf.getUpperLimit(), signal));
    }


    /**
     * Not-equal counterpart of writeDataforTriggerRange1: the same value is written twice instead
     * of being followed by 0. Example: a bitmapped signal with msb 7 and a nonzero state gives
     * ",0x80,0x80".
     */
    private void formatString2(StringBuilder strOut, Signal signal, SignalLiveDisplayConfiguration sigConf, boolean isBitmapped, boolean enumeratedSameLsbMsb, boolean enumeratedDiffLsbMsb){

        if ((isBitmapped || enumeratedSameLsbMsb))
            {
            appendStringBuilders(strOut,",");
            if (sigConf.getSelectedState() != 0) {
                int msb = signal.getMsb();
                int n = (msb % 8);
                int bitNumber = 0;
                int newBin = bitNumber ^ (1 << n);
                if (n>3) {
                    appendStringBuilders(strOut,"0x" + Integer.toHexString(newBin));
                    appendStringBuilders(strOut,",");
                    appendStringBuilders(strOut,"0x" + Integer.toHexString(newBin));
                }
                else {
                    appendStringBuilders(strOut,"0x0" + Integer.toHexString(newBin));
                    appendStringBuilders(strOut,",");
                    appendStringBuilders(strOut,"0x0" + Integer.toHexString(newBin));
                }
            }
            else {
                appendStringBuilders(strOut,"0x00");
                appendStringBuilders(strOut,",");
                appendStringBuilders(strOut,"0x00");
            }
            }
        else if (enumeratedDiffLsbMsb)
        {
            appendStringBuilders(strOut,",");
            String selectedState = Integer.toHexString(sigConf.getSelectedState());
            String toPrint="";
            if (selectedState.length()==1) {
                toPrint= "0x0"+selectedState;
            }
            else if (selectedState.length()==2){
                toPrint= "0x"+selectedState;
            }
            appendStringBuilders(strOut,toPrint);
            appendStringBuilders(strOut,",");
            appendStringBuilders(strOut,toPrint);
        }
        else
        {  appendStringBuilders(strOut,",");
            appendStringBuilders(strOut,Integer.toString(sigConf.getSelectedState()));
            appendStringBuilders(strOut,",");
            appendStringBuilders(strOut,Integer.toString(sigConf.getSelectedState()));
        }
    }

    @SuppressFBWarnings
    private String parseMDL2Data(double rawValueDef, Signal signal){
        int denominator=1;
        int numerator=1;
        double offset=0;
        BufferedReader reader = null;
        try {

            int lsb=signal.getLsb();
            int msb=signal.getMsb();
            int didId=signal.getName();
            String did= Integer.toHexString(didId).toUpperCase();
            // Matches the four-digit form used in the did-name attribute, for example 0x123
            // becomes "0123".
            if (did.length()==3){did="0"+did;}
            //Setting up values lsb,msb, name for finding later
            //converter id
            String didString="did-name=\"0x"+did+"\"";
            String lsbString="lsb=\""+lsb+"\"";
            String msbString="msb=\""+msb+"\"";
            String folderName = "master_did_list2";
            String dirLocation=Installation.getDataDirectory().toString()+"\\"+folderName+"\\MASTER_DID_LIST2.xml";

            File file = new File(dirLocation);
            //Open reader and find row
            reader = new BufferedReader(new FileReader(file));
            String s = reader.readLine();
            //look for row with the lsb,msb,name match
            while(true && s!=null) {
              // The first line containing all three attribute strings is taken; the lsb and msb
              // strings are plain substring tests on the whole line.
              if (s.contains(didString)&&s.contains(lsbString)&&s.contains(msbString)){break;}
               s = reader.readLine();

            }
            // The greedy prefix makes this capture the last converter-id attribute on the matched
            // line.
            Pattern p=Pattern.compile(".*converter-id=\"(.*?)\"");
            Matcher m=p.matcher(s);
            m.find();
            String converterId = m.group(1);
            reader.close();
            // The file is read a second time from the start, because the converter definition may
            // come before the DID row.
            reader = new BufferedReader(new FileReader(file));
            s = reader.readLine();
            //Find converter with matching converterId and read denominator, numerator and offset from the lines after it
            while(true && s!=null) {
                // The file layout is relied on: one line after this one is skipped, and the next
                // three lines must hold denominator, numerator and offset, one element each, in
                // that order.
                if (s.contains("<mdl2:converter id=\""+converterId+"\"")){
                    s = reader.readLine();
                    s = reader.readLine();
                    // Captures the text between an opening tag and its closing tag on a
                    // single-element line, for example "4" from a line holding <x>4</x>.
                    p=Pattern.compile(".*>(.*?)<");
                    m=p.matcher(s);
                    m.find();
                    denominator = Integer.parseInt(m.group(1));
                    s = reader.readLine();
                    p=Pattern.compile(".*>(.*?)<");
                    m=p.matcher(s);
                    m.find();
                    numerator = Integer.parseInt(m.group(1));
                    s = reader.readLine();
                    p=Pattern.compile(".*>(.*?)<");
                    m=p.matcher(s);
                    m.find();
                    offset=Double.parseDouble(m.group(1));
                    s = reader.readLine();
                    break;
                }
                s = reader.readLine();

            }
        } catch (Exception e) {
            LOG.error("",e);
            LOG.info("The MDL2 parser in CFR didnt work:{}",e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioe) {
                    LOG.info("Closing the MDL2 reader failed", ioe);
                }
            }
        }
        double newVal=rawValueDef-offset;
        newVal=newVal*denominator;
        newVal=newVal/numerator;
        // Rounding goes to the nearest integer. A negative result becomes an eight-digit
        // two's-complement hex string, for example -1 gives "0xFFFFFFFF".
        int newValInt= (int)Math.round(newVal);
        String hexNewVal=Integer.toHexString(newValInt);
        hexNewVal=hexNewVal.toUpperCase();
        hexNewVal="0x"+hexNewVal;
        return hexNewVal;
    }
    /**
     * Encodes a limit with the comms converter for the signal and returns it as 0x-prefixed text.
     * The fake-connection property, a null converter, or an encoding or comms error all give
     * "0x0000". The converter is still created before the fake-connection check.
     */
    private String getEncodedValue(double rawValueDef, Signal signal) {

        try {

            ApplicationSignal appSignal = new ApplicationSignal(signal);
            CommsConverter<?> conveterSig = getCommsService().createConverter(appSignal.getDiagnosticSignal());

            if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                return "0x0000";
            } else {
              if (conveterSig == null) {
                  LOG.info("Converter is null");
                  return "0x0000";

              } else {
                  String className = conveterSig.getTargetType().getName();
                  // A Double target type encodes the value as is; every other target type is
                  // treated as an Integer codec.
                  if (className.equals("java.lang.Double")) {
                      @SuppressWarnings ("unchecked")
                      Codec<Double> codec = (Codec<Double>) conveterSig.getCodec();
                      ByteCollection rawValueTwo = codec.encode(rawValueDef);
                      LOG.info("1st Hello: " + rawValueTwo.toString());
                      StringBuilder sb = new StringBuilder();
                      String temp = rawValueTwo.toString();
                      // Keeps only letters and digits from the byte collection's text. For
                      // instance, text like "[01, F4]" would become "0x01F4".
                      for (char x : temp.toCharArray()) {
                          if (Character.isLetterOrDigit(x)) {
                              sb.append(x);
                          }
                      }
                      String result = sb.toString();
                      LOG.info(result);
                      return "0x" + result;
                  } else {
                      @SuppressWarnings ("unchecked")
                      Codec<Integer> codec = (Codec<Integer>) conveterSig.getCodec();
                      // The cast truncates toward zero, so a limit of 12.9 is encoded as 12.
                      ByteCollection rawValueTwo = codec.encode((int) rawValueDef);
                      LOG.info("2nd Hello: " + rawValueTwo.toString());
                      StringBuilder sb = new StringBuilder();
                      String temp = rawValueTwo.toString();
                      for (char x : temp.toCharArray()) {
                          if (Character.isLetterOrDigit(x)) {
                              sb.append(x);
                          }
                      }
                      String result = sb.toString();
                      LOG.info(result);
                      return "0x" + result;
                  }
              }
            }
        } catch (DataEncodingException | FdtCommsException e) {
            LOG.info("Error getting Converter", e);
        }
        return "0x0000";
    }
    public void setRapidRateNode(int nodeAddr, RapidRate rapidRate) {
        // The first rate registered for a node is kept; later calls for the same address are
        // ignored.
        if(!possibleRapidRateMap.containsKey(nodeAddr)) {
            possibleRapidRateMap.put(nodeAddr, rapidRate);
        }
    }

    /**
     * Reuses the setup object created by startParameterSelect when there is one, so both refer to
     * the same setup state.
     */
    public void doSetup() {
        if(cfrSetup == null) {
            cfrSetup = new CfrRdSetup(this);
        }
        cfrSetup.showScreen(); // Show setup control screen
    }

    public void setSignalConfigMap(Map<SignalId, SignalLiveDisplayConfiguration> signalConfigMap) {
        this.signalConfigMap = signalConfigMap;
    }

    public Map<SignalId, SignalLiveDisplayConfiguration> getSignalConfigMap() {
        return signalConfigMap;
    }

    /**
     * Queued to run asynchronously on the display thread, so this method returns before the upload
     * application runs.
     */
    protected void startCFRUpload() {

        // Does not need to be related to a particular set of modules etc.
        // JUST run to do a CFR upload
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                cfrRdImplHelper2.runToolboxCFRUploadApplication();
            }
        });
    }

    public List<String> getTriggerList() {
        return triggerList;
    }

    /**
     * Every value written through here appears in both the config line and the LUA string, which
     * keeps their value fields in step.
     */
    private void appendStringBuilders(StringBuilder st, String text){

        st.append(text);
        strTrigLUA.append(text);

    }


    public List<ModuleInfo> getLuaModules() {
        return luaModules;
    }
    /**
     * Appends without checking for duplicates, so adding the same module twice lists it twice.
     */
    protected void addtoLuaModules(ModuleInfo luaModule){
        luaModules.add(luaModule);
    }

    public ArrayList<Group> getSelectedSystemGroups() {
        return selectedSystemGroups;
    }

    @Override
    public void setSelectedSystemGroups(ArrayList<Group> selectedSystemGroups) {
        this.selectedSystemGroups = selectedSystemGroups;
    }
}
