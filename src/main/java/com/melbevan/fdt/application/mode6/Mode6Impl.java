/*
 * Runs a Mode 6 diagnostic session against the module at node address 0x07e0, and results reach a
 * result screen through passResultstoHMI. startApp registers for tool-change notices and may show
 * a hookup screen. It then picks one of three paths: canned mock data when the fake-connection
 * system property is true, the ConfigureMode6 path when the m6.nondspdomain JVM property is true,
 * and otherwise the DSP-domain path, which first takes the application baton. Each path registers
 * a retest command receiver, and a retest re-enters startApp with the hookup screen hidden.
 * stopApp undoes the registrations and closes the comms session unless the connection is fake.
 */
package com.melbevan.fdt.application.mode6;

import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.mode6.configure.ConfigureMode6;
import com.melbevan.fdt.application.mode6.configure.ConfigureMode6DSP;
import com.melbevan.fdt.application.mode6.configure.ProcessData;
import com.melbevan.fdt.application.mode6.hookup.Mode6HookupPopupHelper;
import com.melbevan.fdt.application.mode6.screens.ResultScreen;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.DeregisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.RegisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.mode6.CombinedMode6TestData;
import com.melbevan.fdt.hmi.mode6.Mode6HmiWebApplication;
import com.melbevan.fdt.hmi.mode6.Mode6OBDMID;
import com.melbevan.fdt.hmi.mode6.commands.RetestCommandReceiver;
import com.melbevan.fdt.hmi.tools.ksm.KeyStateManager;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ObjectFactory;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Supplies the base comms class with the module address and listens for tool changes, so another
 * tool's activity can make this application take the baton or disconnect its DSP link.
 */
public class Mode6Impl extends CommsServicesReadPCM implements ToolChangeListener {

    private final static transient Logger LOG = LoggerFactory.getLogger(Mode6Impl.class);
    /**
     * Created once per instance; getToolsFactoryInstance hands out this same factory on every
     * call.
     */
    private final ObjectFactory idsToolsFactory = new ObjectFactory();
    /**
     * Package-private so other classes in this package can read it; 0x07e0 is 2016 in decimal and
     * is returned by getModuleAddress.
     */
    static final int PCM_NODE_ADDRESS = 0x07e0;
    /**
     * Created lazily by getHookupHelper; use the getter rather than reading this field directly.
     */
    private Mode6HookupPopupHelper hookupHelper;
    /**
     * When true, startApp skips the hookup screen and treats hookup as confirmed; passResultstoHMI
     * sets it before a retest.
     */
    private boolean hideScreen = false;
    /**
     * Stays null until passResultstoHMI runs, then is replaced by a new screen on each run.
     */
    private ResultScreen resultScreen = null;
    /**
     * Cleared at the start of every startApp and read only after the result screen's thread has
     * finished.
     */
    private boolean retest = false;
    /**
     * Only read and written through setTest and isTest in this class.
     */
    private boolean test = false;

    /**
     * Assigned only by performDSPDomainMode6, so it stays null on the mock and non-DSP paths.
     */
    private ToolApplicationBatonListener applicationBatonListener = null;

    /**
     * Checked once in performDSPDomainMode6, after the baton is taken and before the codes-cleared
     * read.
     */
    private boolean stopAppFlag = false;

    public void setHideScreen(final boolean hideScreen) {
        this.hideScreen = hideScreen;
    }

    public boolean getHideScreen() {
        return this.hideScreen;
    }

    /**
     * Built on the first call with this instance as its owner and reused on later calls.
     */
    public Mode6HookupPopupHelper getHookupHelper() {
        if (hookupHelper == null) {
            hookupHelper = new Mode6HookupPopupHelper(this);
        }
        return hookupHelper;
    }

    /**
     * Only logs each key/value pair at info level; the map reaches the HMI through
     * Mode6HmiWebApplication.setDSPMode6Results in performDSPDomainMode6. A null map throws
     * NullPointerException here.
     */
    public void sendCodesClearedListToHmi(Map<String, String> codesClearedList) {
        final Iterator it = codesClearedList.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry did = (Map.Entry) it.next();
            LOG.info("DID: {} Value: {}", did.getKey(), did.getValue());
        }
    }

    public void setStopApp(boolean stopApp) {
        stopAppFlag = stopApp;
    }

    public boolean getStopApp() {
        return stopAppFlag;
    }

    /**
     * The listener is registered before any screen or vehicle work so that tool changes during
     * hookup are handled. Retest is reset so that each result screen has to request a new rerun.
     */
    public void startApp() {
        registerToolChangeListener();
        setRetest(false);
        boolean status;

        LOG.info("AuthorLogUtil : appClearCurrentStatus called");
        AuthorLogUtil.appClearCurrentStatus(getApplication());
        LOG.info("Mode 6 application has started here.");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Mode 6 application has started here.");

        // If the hookup screen returns false, none of the three paths runs and the method simply
        // returns.
        if (!hideScreen) {
            status = getHookupHelper().showGeneralHookupScreen("G1884868");
        } else {
            status = true;
        }

        if (status) {
            // Boolean.parseBoolean gives false for null or any text other than "true" in any case,
            // so a missing property selects real mode.
            if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                LOG.info("Mode 6 application has entered Fake Mode.");
                mode6Mock();
            } else {
                LOG.info("Mode 6 application has entered Real Mode.");
                // This is a JVM system property with a default of "false", so the DSP-domain path
                // runs unless the property is set to true.
                if (Boolean.parseBoolean(System.getProperty("m6.nondspdomain", "false"))) {
                    performMode6();
                } else {
                    AuthorLogUtil.createAuthorLogInfo(getApplication(), "DSP Domain Mode 6 started.");
                    performDSPDomainMode6();
                }
            }
        }
    }

    //mock data start here
    private void setObdMidData(Mode6OBDMID obdMid, String string, int testid, Double valueMin, Double valueMax, Double value, String units) {
        // Fills one test record. The test id is stored as upper-case hex with no padding or
        // prefix: for example 0x87 becomes "87" and 0x0B becomes "B".
        obdMid.setDescription(string);
        obdMid.setTestID(Integer.toHexString(testid).toUpperCase(Locale.ENGLISH));
        obdMid.setMin(valueMin);
        obdMid.setMax(valueMax);
        obdMid.setValue(value);
        obdMid.setUnits(units);
    }

    /**
     * Feeds 23 hard-coded OBDMID groups to one ProcessData instance, with indexes 0 to 22, and
     * then calls organizeData. The retest receiver is registered first so that a retest also works
     * in fake mode.
     */
    public void mode6Mock() {
        LOG.info("Mode 6 mock data.");
        ProcessData data = new ProcessData(this);
        registerMode6RetestCommandReceiver();
        Mode6OBDMID[] obdMid;

        obdMid = new Mode6OBDMID[2];
        obdMid[0] = new Mode6OBDMID();
        setObdMidData(obdMid[0], "O2S11 Rich to Lean Response Time", 0x87, 0.0, 0.0, 0.0, "ms");
        obdMid[1] = new Mode6OBDMID();
        setObdMidData(obdMid[1], "O2S11 Lean to Rich Response Time", 0x88, 0.0, 0.0, 0.0, "ms");
        // Each call passes the OBDMID id as hex text without "0x", the group's records, a display
        // label, and a running index that grows by one per group.
        data.processOBDMID("1", obdMid, "HEGO11 Monitor OBDMID:0x01", 0);
        obdMid = new Mode6OBDMID[2];
        obdMid[0] = new Mode6OBDMID();
        setObdMidData(obdMid[0], "HEGO12 Fuel Shut-off Rich to Lean Response Rate", 0x85, 0.0, 0.0, 0.0, "mV/s");
        obdMid[1] = new Mode6OBDMID();
        setObdMidData(obdMid[1], "HEGO12 Fuel Shut-off Rich to Lean Response Time Delay", 0x86, 0.0, 0.0, 0.0, "ms");
        data.processOBDMID("2", obdMid, "HEGO12 Monitor OBDMID:0x02", 1);
        obdMid = new Mode6OBDMID[2];
        obdMid[0] = new Mode6OBDMID();
        setObdMidData(obdMid[0], "O2S21 Rich to Lean Response Time", 0x87, 0.0, 0.0, 0.0, "ms");
        obdMid[1] = new Mode6OBDMID();
        setObdMidData(obdMid[1], "O2S21 Lean to Rich Response Time", 0x88, 0.0, 0.0, 0.0, "ms");
        data.processOBDMID("5", obdMid, "HEGO21 Monitor OBDMID:0x05", 2);
        obdMid = new Mode6OBDMID[2];
        obdMid[0] = new Mode6OBDMID();
        setObdMidData(obdMid[0], "HEGO22 Fuel Shut-off Rich to Lean Response Rate", 0x85, 0.0, 0.0, 0.0, "mV/s");
        obdMid[1] = new Mode6OBDMID();
        setObdMidData(obdMid[1], "HEGO22 Fuel Shut-off Rich to Lean Response Time Delay", 0x86, 0.0, 0.0, 0.0, "ms");
        data.processOBDMID("6", obdMid, "HEGO22 Monitor OBDMID:0x06", 3);
        obdMid = new Mode6OBDMID[1];
        obdMid[0] = new Mode6OBDMID();
        setObdMidData(obdMid[0], "Oxygen Storage Capacity", 0x81, 0.0, 0.0, 0.0, "Ratio");
        data.processOBDMID("21", obdMid, "Catalyst Monitor Bank 1 OBDMID:0x21", 4);
        obdMid = new Mode6OBDMID[1];
        obdMid[0] = new Mode6OBDMID();
        setObdMidData(obdMid[0], "Oxygen Storage Capacity", 0x81, 0.0, 0.0, 0.0, "Ratio");
        data.processOBDMID("22", obdMid, "Catalyst Monitor Bank 2: OBDMID:0x22", 5);
        obdMid = new Mode6OBDMID[4];
        obdMid[0] = new Mode6OBDMID();
        // Unlike most groups above, these records carry non-zero limits and readings, for example
        // 0.1 degrees against a 0.0 to 20.0 range.
        setObdMidData(obdMid[0], "Intake Camshaft Advanced Position Error", 0x82, 0.0, 20.0, 0.1, "Deg");
        obdMid[1] = new Mode6OBDMID();
        setObdMidData(obdMid[1], "Intake Camshaft Retarded Position Error", 0x83, 0.0, 9.0, 0.0, "Deg");
        obdMid[2] = new Mode6OBDMID();
        setObdMidData(obdMid[2], "Exhaust Camshaft Advanced Position Error", 0x84, 0.0, 12.24, 0.0, "Deg");
        obdMid[2].setDescription("Exhaust Camshaft Advanced Position Error");
        obdMid[3] = new Mode6OBDMID();
        setObdMidData(obdMid[3], "Exhaust Camshaft Retarded Position Error", 0x85, 0.0, 9.0, 0.14, "Deg");
        data.processOBDMID("35", obdMid, "Variable Valve Timing (Bank 1) OBDMID:0x35", 6);
        obdMid = new Mode6OBDMID[4];
        obdMid[0] = new Mode6OBDMID();
        // This reading of 22.0 lies above its 20.0 maximum, unlike the matching record in the bank
        // 1 group.
        setObdMidData(obdMid[0], "Intake Camshaft Advanced Position Error", 0x82, 0.0, 20.0, 22.0, "Deg");
        obdMid[1] = new Mode6OBDMID();
        setObdMidData(obdMid[1], "Intake Camshaft Retarded Position Error", 0x83, 0.0, 9.0, 0.0, "Deg");
        obdMid[2] = new Mode6OBDMID();
        setObdMidData(obdMid[2], "Exhaust Camshaft Advanced Position Error", 0x84, 0.0, 12.24, 0.0, "Deg");
        obdMid[3] = new Mode6OBDMID();
        setObdMidData(obdMid[3], "Exhaust Camshaft Retarded Position Error", 0x85, 0.0, 9.0, 0.14, "Deg");
        data.processOBDMID("36", obdMid, "*Variable Valve Timing (Bank 2) OBDMID:0x36", 7);
        obdMid = new Mode6OBDMID[2];
        obdMid[0] = new Mode6OBDMID();
        setObdMidData(obdMid[0], "Phase 2 0.040 leak check vacuum bleedup and maximum 0.040 leak threshold", 0x80, 0.0, 0.0, 0.0, "Pa");
        obdMid[1] = new Mode6OBDMID();
        setObdMidData(obdMid[1], "Phase 0 Gross Leak Limit", 0x82, 0.0, 0.0, 0.0, "Pa");
        data.processOBDMID("3A", obdMid, "EVAP Monitor (Large Leak) EVAP Monitor (0.090) OBDMID:0x3A", 8);
        obdMid = new Mode6OBDMID[1];
        obdMid[0] = new Mode6OBDMID();
        setObdMidData(obdMid[0], "Phase 2 0.020 leak check vacuum bleedup and maximum leak threshold", 0x80, 0.0, 0.0, 0.0, "Pa");
        data.processOBDMID("3B", obdMid, "EVAP Monitor (0.040) OBDMID:0x3B", 9);
        obdMid = new Mode6OBDMID[3];
        obdMid[0] = new Mode6OBDMID();
        setObdMidData(obdMid[0], "Natural Vacuum 0.02 leak test positive pressure build limit - EONV", 0x81, 0.0, 0.0, -1.0, "Pa");
        obdMid[1] = new Mode6OBDMID();
        setObdMidData(obdMid[1], "Natural Vacuum 0.02 leak test negative pressure build limit - EONV", 0x82, 0.0, 0.0, 0.0, "Pa");
        obdMid[2] = new Mode6OBDMID();
        setObdMidData(obdMid[2], "Natural Vacuum 0.02 leak test fault filter limit - EONV", 0x83, 0.0, 0.0, 0.0, "Pa");
        data.processOBDMID("3C", obdMid, "*EVAP Monitor (0.020) OBDMID:0x3C", 10);
        obdMid = new Mode6OBDMID[2];
        obdMid[0] = new Mode6OBDMID();
        setObdMidData(obdMid[0], "Blocked Evap System Line - Screening test", 0x80, 0.0, 0.0, 0.0, "Pa/s");
        obdMid[1] = new Mode6OBDMID();
        setObdMidData(obdMid[1], "Blocked Evap System Line - Fault confirmation test", 0x81, 0.0, 0.0, 0.0, "Pa");
        data.processOBDMID("3D", obdMid, "Purge Flow Monitor OBDMID:0x3D", 11);
        obdMid = new Mode6OBDMID[1];
        obdMid[0] = new Mode6OBDMID();
        setObdMidData(obdMid[0], "Relative Cylinder Air/Fuel Ratio Imbalance", 0x80, 0.0, 0.0, 0.0, "Ratio");
        data.processOBDMID("81", obdMid, "Fuel System Monitor (Bank 1) OBDMID:0x81", 12);
        obdMid = new Mode6OBDMID[1];
        obdMid[0] = new Mode6OBDMID();
        setObdMidData(obdMid[0], "Relative Cylinder Air/Fuel Ratio Imbalance", 0x80, 0.0, 0.0, 0.0, "Ratio");
        data.processOBDMID("82", obdMid, "Fuel System Monitor (Bank 2) OBDMID:0x82", 13);
        obdMid = new Mode6OBDMID[3];
        obdMid[0] = new Mode6OBDMID();
        setObdMidData(obdMid[0], "Type A Misfire Rate", 0x80, 0.0, 22.02, 0.0, "%");
        obdMid[1] = new Mode6OBDMID();
        setObdMidData(obdMid[1], "Type B Misfire Rate", 0x81, 0.0, 0.94, 0.0, "%");
        obdMid[2] = new Mode6OBDMID();
        // The only record here with a negative minimum: the range runs from -40.0 to 511.1, with a
        // reading of 483.0.
        setObdMidData(obdMid[2], "Inferred Catalyst Mid-Bed Temperature", 0x84, -40.0, 511.1, 483.0, "Deg C");
        data.processOBDMID("A1", obdMid, "Misfire Monitor General Data:0xA1", 14);
        obdMid = new Mode6OBDMID[4];
        obdMid[0] = new Mode6OBDMID();
        // The misfire count records in each cylinder group use the range 0 to 65535, and the
        // rolling-average value rises by one per cylinder, from 1.0 to 7.0.
        setObdMidData(obdMid[0], "10-trip Rolling Average Misfire Counts", 0x0B, 0.0, 65535.0, 1.0, "Count");
        obdMid[1] = new Mode6OBDMID();
        setObdMidData(obdMid[1], "Current OBD Trip Misfire Counts", 0x0C, 0.0, 65535.0, 1.0, "Count");
        obdMid[2] = new Mode6OBDMID();
        setObdMidData(obdMid[2], "Type A Misfire Rate", 0x80, 0.0, 22.02, 0.0, "%");
        obdMid[3] = new Mode6OBDMID();
        setObdMidData(obdMid[3], "Type B Misfire Rate", 0x81, 0.0, 0.94, 0.14, "%");
        data.processOBDMID("A2", obdMid, "Misfire Cylinder 1 Data OBDMID:0xA2", 15);
        obdMid = new Mode6OBDMID[4];
        obdMid[0] = new Mode6OBDMID();
        setObdMidData(obdMid[0], "10-trip Rolling Average Misfire Counts", 0x0B, 0.0, 65535.0, 2.0, "Count");
        obdMid[1] = new Mode6OBDMID();
        setObdMidData(obdMid[1], "Current OBD Trip Misfire Counts", 0x0C, 0.0, 65535.0, 1.0, "Count");
        obdMid[2] = new Mode6OBDMID();
        setObdMidData(obdMid[2], "Type A Misfire Rate", 0x80, 0.0, 22.02, 0.0, "%");
        obdMid[3] = new Mode6OBDMID();
        setObdMidData(obdMid[3], "Type B Misfire Rate", 0x81, 0.0, 0.94, 0.14, "%");
        data.processOBDMID("A3", obdMid, "Misfire Cylinder 2 Data OBDMID:0xA3", 16);
        obdMid = new Mode6OBDMID[4];
        obdMid[0] = new Mode6OBDMID();
        setObdMidData(obdMid[0], "10-trip Rolling Average Misfire Counts", 0x0B, 0.0, 65535.0, 3.0, "Count");
        obdMid[1] = new Mode6OBDMID();
        setObdMidData(obdMid[1], "Current OBD Trip Misfire Counts", 0x0C, 0.0, 65535.0, 1.0, "Count");
        obdMid[2] = new Mode6OBDMID();
        setObdMidData(obdMid[2], "Type A Misfire Rate", 0x80, 0.0, 22.02, 0.0, "%");
        obdMid[3] = new Mode6OBDMID();
        setObdMidData(obdMid[3], "Type B Misfire Rate", 0x81, 0.0, 0.94, 0.14, "%");
        data.processOBDMID("A4", obdMid, "Misfire Cylinder 3 Data OBDMID:0xA4", 17);
        obdMid = new Mode6OBDMID[4];
        obdMid[0] = new Mode6OBDMID();
        setObdMidData(obdMid[0], "10-trip Rolling Average Misfire Counts", 0x0B, 0.0, 65535.0, 4.0, "Count");
        obdMid[1] = new Mode6OBDMID();
        setObdMidData(obdMid[1], "Current OBD Trip Misfire Counts", 0x0C, 0.0, 65535.0, 1.0, "Count");
        obdMid[2] = new Mode6OBDMID();
        setObdMidData(obdMid[2], "Type A Misfire Rate", 0x80, 0.0, 22.02, 0.0, "%");
        obdMid[3] = new Mode6OBDMID();
        setObdMidData(obdMid[3], "Type B Misfire Rate", 0x81, 0.0, 0.94, 0.14, "%");
        data.processOBDMID("A5", obdMid, "Misfire Cylinder 4 Data OBDMID:0xA5", 18);
        obdMid = new Mode6OBDMID[4];
        obdMid[0] = new Mode6OBDMID();
        setObdMidData(obdMid[0], "10-trip Rolling Average Misfire Counts", 0x0B, 0.0, 65535.0, 5.0, "Count");
        obdMid[1] = new Mode6OBDMID();
        setObdMidData(obdMid[1], "Current OBD Trip Misfire Counts", 0x0C, 0.0, 65535.0, 1.0, "Count");
        obdMid[2] = new Mode6OBDMID();
        setObdMidData(obdMid[2], "Type A Misfire Rate", 0x80, 0.0, 22.02, 0.0, "%");
        obdMid[3] = new Mode6OBDMID();
        setObdMidData(obdMid[3], "Type B Misfire Rate", 0x81, 0.0, 0.94, 0.14, "%");
        data.processOBDMID("A6", obdMid, "Misfire Cylinder 5 Data OBDMID:0xA6", 19);
        obdMid = new Mode6OBDMID[4];
        obdMid[0] = new Mode6OBDMID();
        setObdMidData(obdMid[0], "10-trip Rolling Average Misfire Counts", 0x0B, 0.0, 65535.0, 6.0, "Count");
        obdMid[1] = new Mode6OBDMID();
        setObdMidData(obdMid[1], "Current OBD Trip Misfire Counts", 0x0C, 0.0, 65535.0, 1.0, "Count");
        obdMid[2] = new Mode6OBDMID();
        setObdMidData(obdMid[2], "Type A Misfire Rate", 0x80, 0.0, 22.02, 0.0, "%");
        obdMid[3] = new Mode6OBDMID();
        setObdMidData(obdMid[3], "Type B Misfire Rate", 0x81, 0.0, 0.94, 0.14, "%");
        data.processOBDMID("A7", obdMid, "Misfire Cylinder 6 Data OBDMID:0xA7", 20);
        obdMid = new Mode6OBDMID[4];
        obdMid[0] = new Mode6OBDMID();
        setObdMidData(obdMid[0], "10-trip Rolling Average Misfire Counts", 0x0B, 0.0, 65535.0, 7.0, "Count");
        obdMid[1] = new Mode6OBDMID();
        setObdMidData(obdMid[1], "Current OBD Trip Misfire Counts", 0x0C, 0.0, 65535.0, 1.0, "Count");
        obdMid[2] = new Mode6OBDMID();
        setObdMidData(obdMid[2], "Type A Misfire Rate", 0x80, 0.0, 22.02, 0.0, "%");
        obdMid[3] = new Mode6OBDMID();
        setObdMidData(obdMid[3], "Type B Misfire Rate", 0x81, 0.0, 0.94, 0.14, "%");
        data.processOBDMID("A8", obdMid, "Misfire Cylinder 7 Data OBDMID:0xA8", 21);
        obdMid = new Mode6OBDMID[4];
        obdMid[0] = new Mode6OBDMID();
        // The value 65536.0 is one above the 65535.0 maximum, so this last group carries an
        // out-of-range count.
        setObdMidData(obdMid[0], "10-trip Rolling Average Misfire Counts", 0x0B, 0.0, 65535.0, 65536.0, "Count");
        obdMid[1] = new Mode6OBDMID();
        setObdMidData(obdMid[1], "Current OBD Trip Misfire Counts", 0x0C, 0.0, 65535.0, 1.0, "Count");
        obdMid[2] = new Mode6OBDMID();
        setObdMidData(obdMid[2], "Type A Misfire Rate", 0x80, 0.0, 22.02, 0.0, "%");
        obdMid[3] = new Mode6OBDMID();
        setObdMidData(obdMid[3], "Type B Misfire Rate", 0x81, 0.0, 0.94, 0.14, "%");
        data.processOBDMID("A9", obdMid, "*Misfire Cylinder 8 Data OBDMID:0xA9", 22);

        // Called only after all 23 groups have been passed to processOBDMID.
        data.organizeData();
    }
    //mock data end here

    public void performDSPDomainMode6() {
        // There is one listener instance per process id, shared with the tool-change handlers
        // below.
        applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
        // If the baton cannot be acquired, the listener is marked lock-free and the method returns
        // without touching the vehicle or registering the retest receiver.
        if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
            applicationBatonListener.setLockFreeStatus(true);
            return;
        }
        // Lock-free is set to false while this application holds the baton for the session.
        applicationBatonListener.setLockFreeStatus(false);

        // Registered only after the baton is held, so a failed baton attempt leaves no retest
        // receiver in place.
        registerMode6RetestCommandReceiver();

        final ConfigureMode6DSP dspM6 = new ConfigureMode6DSP(this);
        try {
            // Returning here skips both the codes-cleared read and processModule.
            if (stopAppFlag) {
                return;
            }
            final Map<String, String> codesClearedList = dspM6.getCodesClearedList();
            sendCodesClearedListToHmi(codesClearedList);
            Mode6HmiWebApplication.setDSPMode6Results(codesClearedList);
        } catch (VehicleCommsException e) {
            applicationBatonListener.setLockFreeStatus(true);
            LOG.error("Error getting list of codes cleared {}", e);
        }

        // Runs after both a successful and a failed codes-cleared read; only the stop flag
        // prevents it.
        dspM6.processModule();
    }

    /**
     * Takes no baton on this path. A VehicleServiceException from processModule is logged and
     * swallowed, so startApp returns normally.
     */
    public void performMode6() {
        LOG.info("Calling performMode6 method!");
        registerMode6RetestCommandReceiver();
        final ConfigureMode6 config = new ConfigureMode6(this);
        try {
            config.processModule();
        } catch (VehicleServiceException e) {
            LOG.error("processModule failed", e);
        }
    }

    @Override
    public int getModuleAddress() {
        return PCM_NODE_ADDRESS;
    }

    /**
     * Creates a new receiver on each call, including each retest, and registers it under the
     * RetestCommandReceiver class key. If the command invoker is null, registration is skipped
     * without any error.
     */
    public void registerMode6RetestCommandReceiver() {
        LOG.debug("Register Mode6RetestReceiver...");
        final Mode6RetestCommandReceiver retestCommandReceiver = new Mode6RetestCommandReceiver(this);
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.registerReceiver(RetestCommandReceiver.class, retestCommandReceiver);
        }
    }

    /**
     * Order of teardown: the retest receiver first, then the tool-change listener, then the comms
     * session. The comms session is stopped only when Common.checkFakeConnection reports a real
     * connection.
     */
    public void stopApp() {
        LOG.info("Mode6 Tool has stopped.");
        CommandUtil.deregisterReceiver(RetestCommandReceiver.class);
        deregisterToolChangeListener();
        if (!Common.checkFakeConnection()) {
            stopCommsSession();
        }
    }

    /**
     * Created lazily by getKsmService and bound to this instance.
     */
    private KeyStateManager keyStateManager;

    public KeyStateManager getKsmService() {
        if (keyStateManager == null) {
            keyStateManager = new KeyStateManager(this);
        }

        return keyStateManager;
    }


    /**
     * Returns false without contacting the vehicle when no cable connection is detected. Otherwise
     * the result is the outcome of the "KOEO" ignition request, forced to false by the RPM check
     * below.
     */
    public boolean checkKSM() {
        boolean bRPMValid = false;
        final boolean dlcConnection = checkVehicleCableConnection();
        if (dlcConnection) {
            bRPMValid = getKsmService().ignitionStateRequest("KOEO");
            // -400 marks an invalid RPM reading
            if (-400 == getKsmService().getRpm()) {
                bRPMValid = false;
            }
        }

        return bRPMValid;
    }

    public ResultScreen getResultScreen() {
        return resultScreen;
    }

    /**
     * Blocks the caller until the result screen's thread ends. A requested retest calls startApp
     * from inside this method, so each retest nests another startApp call on the current stack.
     */
    public void passResultstoHMI(CombinedMode6TestData combinedAll) {

        resultScreen = new ResultScreen(this, combinedAll);
        resultScreen.showScreen();
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Mode 6 Results Screen started");
        resultScreen.waitForThread();
        // The flag is read only after waitForThread returns, so whatever sets it while the screen
        // is open decides whether a rerun follows.
        if (getRetest()) {
            setHideScreen(true);
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "Mode 6 Retest started");
            startApp();
        }
    }

    public void setRetest(boolean retest) {
        this.retest = retest;
    }

    public boolean getRetest() {
        return retest;
    }

    /**
     * Returns the index of the first entry whose hex text equals testID, or null when none
     * matches. For example, with ["0B", "80"] and testID 0x80, "0x80" decodes to 128 and the
     * result is 1. Entries must be bare hex digits, otherwise Integer.decode throws
     * NumberFormatException.
     */
    public Integer sortCorrectOrder(List<String> testIds, short testID) {
        Integer point = null;

        for (int index = 0; index < testIds.size(); index++) {
            if (Integer.decode("0x" + testIds.get(index)).intValue() == testID) {
                point = index;
                return point;
            }
        }
        return point;
    }

    public ObjectFactory getToolsFactoryInstance() {
        return idsToolsFactory;
    }

    public void setTest(boolean test) {
        this.test = test;
    }

    public boolean isTest() {
        return test;
    }

    /**
     * A failed registration is only logged, and startApp carries on without tool-change notices.
     */
    private void registerToolChangeListener() {
        try {
            final CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                cmdInvoker.invoke(new RegisterToolChangeListener(this));
            }
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call RegisterToolChangeListener!", e);
        }
    }

    /**
     * Called from stopApp; a failure is only logged, so teardown continues with the comms session.
     */
    private void deregisterToolChangeListener() {
        try {
            final CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                cmdInvoker.invoke(new DeregisterToolChangeListener(this));
            }
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call DeregisterToolChangeListener!", e);
        }
    }

    @Override
    public void toolChangeNotification(String strTool) {
        if (0 == strTool.compareToIgnoreCase("G1886073")) {
            final CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            // Uses the command invoker without the null check that the other callers in this class
            // apply.
            final BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());
            if ((batonOwner != null) && (batonOwner.getApplication() != null)
                    && (batonOwner.getApplication().getProcUid().equalsIgnoreCase("G1886073"))) {
                return;
            }
            final ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
            if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
                applicationBatonListener.setLockFreeStatus(true);
                return;
            }
            if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                return;
            }
        }
        // Reached for any other tool id, or after the baton has been acquired on a real
        // connection.
        LOG.debug("Tool change notification received.");
    }

    @Override
    public void toolReleaseResourceNotification(String strTool) {
        if (0 == strTool.compareToIgnoreCase("G1886073")) {
            LOG.info("Calling global clean up for :" + strTool);
            final ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
            if (!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {

                // Without the baton the method returns early, so the success message below is not
                // logged.
                if (!applicationBatonListener.acquireApplicationBaton()) {
                    return;
                }
                try {
                    disconnectDSP();
                } catch (VehicleCommsException e) {
                    // The exception is not logged here, and the listener is still marked lock-free
                    // afterwards.
                    LOG.error("Failed clearing comms");
                }
                // Frees the lock whether or not the disconnect succeeded.
                applicationBatonListener.setLockFreeStatus(true);
            }
            LOG.info("Successfully cleaned resources for the tool " + strTool);
        }
    }
}
