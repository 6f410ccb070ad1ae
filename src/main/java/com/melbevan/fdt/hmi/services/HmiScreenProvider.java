/*
 * Routes requests to open and close HMI screens to the view or manager that handles each one,
 * chosen only by the screen's name. openScreen and closeScreen each run their own if-else chain:
 * exact names first, then name prefixes that end in '@', and finally the OtxHmiManager singleton
 * for anything left unmatched. Highlighting and variable updates skip the name test and always go
 * to that manager. The class has no instance fields, so any screen state lives in the static views
 * and singletons it calls. Opening and closing are matched separately, so a name can have a
 * dedicated open handler while its close does nothing.
 */
package com.melbevan.fdt.hmi.services;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.allclutch.anomaly.detection.test.AllClutchAnomalyDetectionTestApplicationView;
import com.melbevan.fdt.hmi.cclutch.CClutchDiagCheckApplicationView;
import com.melbevan.fdt.hmi.complextools.catl.healthbatt.CatlBattHealthApplicationView;
import com.melbevan.fdt.hmi.complextools.evap.EvapApplicationView;
import com.melbevan.fdt.hmi.complextools.healthbatt.HealthApplicationView;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.HighvoltageBattHealthProgrammingApplicationView;
import com.melbevan.fdt.hmi.complextools.hv.battery.shunt.programming.HVShuntProgrammingApplicationView;
import com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.JVBevBattHealthApplicationView;
import com.melbevan.fdt.hmi.complextools.jv.v837.bev.batthealth.JVV837BevBattHealthApplicationView;
import com.melbevan.fdt.hmi.complextools.program.param.ProgramParamApplicationView;
import com.melbevan.fdt.hmi.complextools.reset.ResetApplicationView;
import com.melbevan.fdt.hmi.complextools.vct.shudder.VCTShudderApplicationView;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.DataLoggerRdApplicationView;
import com.melbevan.fdt.hmi.dieselhpft.HpftDieselApplicationView;
import com.melbevan.fdt.hmi.fuelsystemtest.FuelSystemTestApplicationView;
import com.melbevan.fdt.hmi.highpressurefueltest.HPFuelTestApplicationView;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.fdt.hmi.host.measurementemulator.MeasurementEmulator;
import com.melbevan.fdt.hmi.lowpressurefueltest.LPFuelTestApplicationView;
import com.melbevan.fdt.hmi.misfiremonitor.MisfireMonitorApplicationView;
import com.melbevan.fdt.hmi.mode6.Mode6ApplicationView;
import com.melbevan.fdt.hmi.mode9.Mode9ApplicationView;
import com.melbevan.fdt.hmi.network.NetworkApplicationView;
import com.melbevan.fdt.hmi.otx.OtxHmiManager;
import com.melbevan.fdt.hmi.powerbalance.PowerBalanceApplicationView;
import com.melbevan.fdt.hmi.relativecompression.RelativeCompressionApplicationView;
import com.melbevan.fdt.hmi.selftest.SelfTestApplicationView;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;
import com.melbevan.fdt.hmi.transmissionclutch.leaktest.TransmissionclutchCircuitleakTestApplicationView;
import com.melbevan.fdt.hmi.transmissionclutch.leaktest10r60.TransmissionClutch10r60ApplicationView;
import com.melbevan.fdt.hmi.turboelectronic.wastegate.TurboElectronicWasteGateApplicationView;
import com.melbevan.fdt.hmi.turbovane.charger.TurboVaneChargerMeasurementApplicationView;
import com.melbevan.fdt.hmi.ultrasonic.cracktest.UltrasonicApplicationView;
import com.melbevan.otx.services.ui.ScreenProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a facade to provide entry points to interact with different HMI components.
 */
public class HmiScreenProvider implements ScreenProvider {

    private static final Logger LOG = LoggerFactory.getLogger(SelfTestApplicationView.class);

    /**
     * Picks exactly one handler per call by testing the name against each branch in order; the
     * first match wins and no later branch runs. The args array is passed through unchanged to
     * every handler. Example: "HPFuelTestCountdown" fails every earlier test and then calls
     * HPFuelTestApplicationView.displayCountdownScreen(screen, args).
     */
    @Override
    public void openScreen(Screen screen, Argument... args) {
        // The name is read once and is the only routing key; nothing else in the Screen affects
        // which handler runs. A null Screen throws NullPointerException here. The literal-first
        // equals calls accept a null name, but such a name fails every exact test and then throws
        // NullPointerException at the first startsWith check, so it never reaches the fallback.
        String screenName = screen.getName();
        // System-select names from both the DataLogger and Cfr families share one entry point.
        // DataLoggerApplicationView.displayScreen receives only the Screen and args, so any
        // difference between the two names has to be read from the Screen itself. The same call
        // appears again in later branches for parameter select, live display, playback and DTC
        // display.
        if ("DataLoggerSystemSelect".equals(screenName) || "CfrSystemSelect".equals(screenName)) {
            DataLoggerApplicationView.displayScreen(screen, args);
        } else if ("DataLoggerRDSystemSelect".equals(screenName) || "CfrRDSystemSelect".equals(screenName) ||
                "DataLoggerRDParameterSelect".equals(screenName) ||
                "CfrRDParameterSelect".equals(screenName) ||
                "DataLoggerRDLiveDisplay".equals(screenName) || "DataLoggerRDPlayback".equals(screenName) ||
                "CfrRDPlayback".equals(screenName) || "CfrRDDtcDisplay".equals(screenName)) {
            // The RD variants go to a separate view. Because every test is an exact match, a name
            // such as "DataLoggerRDLiveDisplay" never reaches the non-RD "DataLoggerLiveDisplay"
            // branch further down.
            DataLoggerRdApplicationView.displayScreen(screen, args);
        } else if ("VCTStartEngine".equals(screenName)) {
            // Each VCT, turbo, clutch and transmission screen maps to its own static method on its
            // view, so adding a step to one of these flows means adding both a branch here and a
            // method there.
            VCTShudderApplicationView.displayStartEngineScreen(screen, args);
        } else if ("VCTShudderPrecondition".equals(screenName)) {
            VCTShudderApplicationView.displayPreconditionScreen(screen, args);
        } else if ("TurboChargerVariableTestInstructions".equals(screenName)) {
            TurboVaneChargerMeasurementApplicationView.displayScreen(screen, args);
        } else if ("CClutchTestInstructionScreen".equals(screenName)) {
            CClutchDiagCheckApplicationView.displayScreen(screen, args);
        } else if ("CClutchTestResultScreen".equals(screenName)) {
            CClutchDiagCheckApplicationView.displayTestResultScreen(screen, args);
        } else if ("AllClutchAnomalyDetectionTestInstructionScreen".equals(screenName)) {
            AllClutchAnomalyDetectionTestApplicationView.displayScreen(screen, args);
        } else if ("AllClutchTestSelectionScreen".equals(screenName)) {
            AllClutchAnomalyDetectionTestApplicationView.displaySelectionScreen(screen, args);
        } else if ("AllClutchAnomalyDetectionTestResultScreen".equals(screenName)) {
            AllClutchAnomalyDetectionTestApplicationView.displayTestResultScreen(screen, args);
        } else if ("TransmissionclutchCircuitleakTestInstructions".equals(screenName)) {
            TransmissionclutchCircuitleakTestApplicationView.displayScreen(screen, args);
        } else if ("TransmissionclutchCircuitleakTest10R60Instructions".equals(screenName)) {
            // The 10R60 suffix selects TransmissionClutch10r60ApplicationView instead of the
            // circuit-leak view for the same step. For example, "TransmissionResultData10R60"
            // calls the 10R60 view's displayResultScreen, while "TransmissionResultData" calls the
            // circuit-leak view's method of the same name.
            TransmissionClutch10r60ApplicationView.displayScreen(screen, args);
        } else if ("TransmissionPreconditionSelection".equals(screenName)) {
            TransmissionclutchCircuitleakTestApplicationView.displaySelectionScreen(screen, args);
        } else if ("TransmissionPreconditionSelection10R60".equals(screenName)) {
            TransmissionClutch10r60ApplicationView.displaySelectionScreen(screen, args);
        } else if ("VehicleInParkPreConditionScreen".equals(screenName)) {
            TransmissionclutchCircuitleakTestApplicationView.displayVehicleInParkPreConditionScreen(screen, args);
        } else if ("VehicleInParkPreConditionScreen10R60".equals(screenName)) {
            TransmissionClutch10r60ApplicationView.displayVehicleInParkPreConditionScreen(screen, args);
        } else if ("TransmissionResultData".equals(screenName)) {
            TransmissionclutchCircuitleakTestApplicationView.displayResultScreen(screen, args);
        } else if ("TransmissionResultData10R60".equals(screenName)) {
            TransmissionClutch10r60ApplicationView.displayResultScreen(screen, args);
        } else if ("TransmissionClutchTestSelection".equals(screenName)) {
            TransmissionclutchCircuitleakTestApplicationView.displayTestSelectionScreen(screen, args);
        } else if ("TransmissionClutchTestTypeOption".equals(screenName)) {
            TransmissionclutchCircuitleakTestApplicationView.displayTestTypeOptionScreen(screen, args);
        } else if ("TransmissionClutchTestTypeOption10R60".equals(screenName)) {
            TransmissionClutch10r60ApplicationView.displayTestTypeOptionScreen(screen, args);
        } else if ("ParamOptionScreen".equals(screenName)) {
            // Each of the four Param screens has its own method on ProgramParamApplicationView;
            // the option screen is shown through displaySystemSelectScreen.
            ProgramParamApplicationView.displaySystemSelectScreen(screen, args);
        } else if ("ParamInstructionScreen".equals(screenName)) {
            ProgramParamApplicationView.displayInstructionScreen(screen, args);
        } else if ("ParamModulesScreen".equals(screenName)) {
            ProgramParamApplicationView.displayModulesScreen(screen, args);
        } else if ("ParamDisplayScreen".equals(screenName)) {
            ProgramParamApplicationView.displayParameterScreen(screen, args);
        } else if ("DataLoggerParameterSelect".equals(screenName) || "CfrParameterSelect".equals(screenName)) {
            // This branch and the next three send more DataLogger and Cfr names to the same
            // displayScreen call used for the system-select screens. They could be merged into one
            // condition without changing behaviour, since each passes the same arguments.
            DataLoggerApplicationView.displayScreen(screen, args);
        } else if ("DataLoggerLiveDisplay".equals(screenName)) {
            DataLoggerApplicationView.displayScreen(screen, args);
        } else if ("TurboChargerVariableTestLiveDisplay".equals(screenName)) {
            // The turbo-vane instructions and live display both use
            // TurboVaneChargerMeasurementApplicationView.displayScreen, while the wastegate live
            // display has a view of its own.
            TurboVaneChargerMeasurementApplicationView.displayScreen(screen, args);
        } else if ("TurboWastegateTrackingLiveDisplay".equals(screenName)) {
            TurboElectronicWasteGateApplicationView.displayScreen(screen, args);
        } else if ("DataLoggerPlayback".equals(screenName) || "CfrPlayback".equals(screenName)) {
            DataLoggerApplicationView.displayScreen(screen, args);
        } else if ("CfrDtcDisplay".equals(screenName)) {
            DataLoggerApplicationView.displayScreen(screen, args);
        } else if ("SelfTestSystemSelect".equals(screenName)) {
            SelfTestApplicationView.displaySystemSelectScreen(screen, args);
        } else if ("SelfTestInProgress".equals(screenName)) {
            SelfTestApplicationView.displayInProgressScreen(screen, args);
        } else if ("SelfTestResults".equals(screenName)) {
            SelfTestApplicationView.displayResultsScreen(screen, args);
        } else if ("RelativeCompressionCountdown".equals(screenName)) {
            RelativeCompressionApplicationView.displayCountdownScreen(screen, args);
        } else if ("RelativeCompressionResults".equals(screenName)) {
            RelativeCompressionApplicationView.displayResultsScreen(screen, args);
        } else if ("RelativeCompressionPrecondition".equals(screenName)) {
            RelativeCompressionApplicationView.displayPreconditionScreen(screen, args);
        } else if ("HPDieselResults".equals(screenName)) {
            HpftDieselApplicationView.displayResultsScreen(screen, args);
        } else if ("HPDieselPrecondition".equals(screenName)) {
            HpftDieselApplicationView.displayPreconditionScreen(screen, args);
        } else if ("HPDieselTemp".equals(screenName)) {
            HpftDieselApplicationView.displayTempScreen(screen, args);
        } else if ("Mode6Results".equals(screenName)) {
            Mode6ApplicationView.displayResultsScreen(screen, args);
        } else if ("Mode9Results".equals(screenName)) {
            Mode9ApplicationView.displayResultsScreen(screen, args);
        } else if ("NetworkResults".equals(screenName)) {
            NetworkApplicationView.displayResultsScreen(screen, args);
        } else if ("HPFuelTestRoutineParam".equals(screenName)) {
            HPFuelTestApplicationView.displayRoutineParamScreen(screen, args);
        } else if ("HPFuelTestCountdown".equals(screenName)) {
            HPFuelTestApplicationView.displayCountdownScreen(screen, args);
        } else if ("HPFuelTestResults".equals(screenName)) {
            HPFuelTestApplicationView.displayResultsScreen(screen, args);
        } else if ("LPFuelTestsKOEO".equals(screenName)) {
            LPFuelTestApplicationView.displayKOEOScreen(screen, args);
        } else if ("LPFuelTestsKOER".equals(screenName)) {
            LPFuelTestApplicationView.displayKOERScreen(screen, args);
        } else if ("FTFuelTestsKOEO".equals(screenName)) {
            FuelSystemTestApplicationView.displayFTKOEOScreen(screen, args);
        } else if ("FTFuelTestsKOER".equals(screenName)) {
            FuelSystemTestApplicationView.displayFTKOERScreen(screen, args);
        } else if ("FTFuelTestsRIF".equals(screenName)) {
            FuelSystemTestApplicationView.displayFTRIFScreen(screen, args);
        } else if ("PowerBalanceResults".equals(screenName)) {
            // The power-balance results name opens the live display page, and the playback name
            // opens the playback page. The misfire monitor follows the same pairing.
            PowerBalanceApplicationView.displayLiveDisplayPage(screen, args);
        } else if ("PowerBalancePlayback".equals(screenName)) {
            PowerBalanceApplicationView.displayPlaybackPage(screen, args);
        } else if ("MisfireMonitorLiveDisplay".equals(screenName)) {
            MisfireMonitorApplicationView.displayLiveDisplayPage(screen, args);
        } else if ("MisfireMonitorPlayback".equals(screenName)) {
            MisfireMonitorApplicationView.displayPlaybackPage(screen, args);
        } else if ("MeasurementEmulation".equals(screenName)) {
            // The emulator has matching static open and close entry points; closeScreen calls
            // MeasurementEmulator.closeScreen for the same name.
            MeasurementEmulator.openScreen(screen, args);
        } else if ("EvapEntryCondition".equals(screenName)) {
            EvapApplicationView.displayEntryConditionScreen(screen, args);
        } else if ("EvapVbvCheckScreen".equals(screenName)) {
            EvapApplicationView.displayEvapVbvCheckScreen(screen, args);
        } else if ("ResetSelectScreen".equals(screenName) || "ResetResultProgress".equals(screenName)
                || "ResetResultScreen".equals(screenName)) {
            // Three Reset names share ResetApplicationView.openScreen, which receives the Screen
            // to tell them apart. Closing any of them is a no-op in closeScreen.
            ResetApplicationView.openScreen(screen, args);
        } else if ("EvapToolList".equals(screenName)) {
            EvapApplicationView.displayToolListScreen(screen, args);
        } else if ("BattHealth".equals(screenName)) {
            // From here on, the battery-health, ultrasonic, shunt and BEV views take a third
            // argument, which is always the same literal that was just tested. For example,
            // "BHReturn" calls HealthApplicationView.displayScreen(screen, args, "BHReturn").
            // Renaming such a screen means changing both strings in its branch.
            HealthApplicationView.displayScreen(screen, args, "BattHealth");
        } else if ("BattHealthPrevious".equals(screenName)) {
            HealthApplicationView.displayScreen(screen, args, "BattHealthPrevious");
        } else if ("BHSelectable".equals(screenName)) {
            HealthApplicationView.displayScreen(screen, args, "BHSelectable");
        } else if ("BHReturn".equals(screenName)) {
            HealthApplicationView.displayScreen(screen, args, "BHReturn");
        } else if ("BattHealthWSM".equals(screenName)) {
            HealthApplicationView.displayScreen(screen, args, "BattHealthWSM");
        } else if ("catlBattHealth".equals(screenName)) {
            CatlBattHealthApplicationView.displayScreen(screen, args, "catlBattHealth");
        } else if ("UltrasonicInstruction".equals(screenName)) {
            UltrasonicApplicationView.displayScreen(screen, args, "UltrasonicInstruction");
        } else if ("hvBatteryShuntProgrammingInputScreen".equals(screenName)) {
            HVShuntProgrammingApplicationView.displayScreen(screen, args, "hvBatteryShuntProgrammingInputScreen");
        } else if ("HVBattHealthPrevious".equals(screenName)) {
            // Four HV battery-health names share one displayScreen method and are told apart only
            // by the third argument. closeScreen instead closes each of them through a separate
            // method on the view's helper.
            HighvoltageBattHealthProgrammingApplicationView.displayScreen(screen, args, "HVBattHealthPrevious");
        } else if ("HVBatteryHealthResult".equals(screenName)) {
            HighvoltageBattHealthProgrammingApplicationView.displayScreen(screen, args, "HVBatteryHealthResult");
        } else if ("HVBatteryHealthHybridFuncSelect".equals(screenName)) {
            HighvoltageBattHealthProgrammingApplicationView.displayScreen(screen, args,
                    "HVBatteryHealthHybridFuncSelect");
        } else if ("HVBatteryHealthParamInfo".equals(screenName)) {
            HighvoltageBattHealthProgrammingApplicationView.displayScreen(screen, args,
                    "HVBatteryHealthParamInfo");
        } else if ("jvBevBattHealth".equals(screenName)) {
            JVBevBattHealthApplicationView.displayScreen(screen, args, "jvBevBattHealth");
        } else if ("jvV837BevBattHealth".equals(screenName)) {
            JVV837BevBattHealthApplicationView.displayScreen(screen, args, "jvV837BevBattHealth");
        } else if (screenName.startsWith("GeneralHookupScreen@")
                || screenName.startsWith("UserResponseHookupScreen@")
                || screenName.startsWith("PreConditionHookupScreen@")
                || screenName.startsWith("InformationHookupScreen@")
                || screenName.startsWith("TabbedInformationHookupScreen@")
                || screenName.startsWith("KeyStateManagerPopupHookupScreen@")) {
            // Reached by any name starting with one of the six hookup prefixes. Each prefix
            // includes '@', so "GeneralHookupScreen@7" matches, but a bare "GeneralHookupScreen"
            // does not and falls through to the fallback. The text after '@' is not parsed here;
            // the whole Screen goes to the HookupHmiManager instance.
            HookupHmiManager.getInstance().openScreen(screen, args);
        } else if (screenName.startsWith("FDT_HOST_BUSY_SCREEN@")) {
            // Busy screens are matched by prefix in the same way and handed to the
            // BusyScreenManager instance. closeScreen uses the same prefix for the close.
            BusyScreenManager.getInstance().openScreen(screen, args);
        } else {
            // Any name not matched above goes to the OtxHmiManager instance, which is also the
            // only target of highlightScreen and updateVariable.
            OtxHmiManager.getInstance().openScreen(screen, args);
        }
    }

    /**
     * Uses its own chain of branches rather than a table shared with openScreen, so the two must
     * be kept in step by hand. Names in a do-nothing branch stop there and never reach
     * OtxHmiManager, while names with no branch fall through to it. Example: "FTFuelTestsKOEO" is
     * a no-op, but "FTFuelTestsKOER" calls
     * FuelSystemTestApplicationView.closeFTKOERScreen(screen).
     */
    @Override
    public void closeScreen(Screen screen) {
        String screenName = screen.getName();
        // This branch and the other do-nothing branches exist so these names stop here instead of
        // reaching OtxHmiManager.closeScreen; taking a name out of them sends its close to the
        // fallback. "CVDtcSelectionScreen" and "CVDtcViewScreen" appear only in a close no-op
        // branch, so openScreen sends them to the OTX fallback.
        if ("DataLoggerSystemSelect".equals(screenName) || "CfrSystemSelect".equals(screenName)
                || "DataLoggerRDSystemSelect".equals(screenName) || "CfrRDSystemSelect".equals(screenName)
                || "DataLoggerRDParameterSelect".equals(screenName)
                || "CfrRDParameterSelect".equals(screenName)
                || "DataLoggerRDLiveDisplay".equals(screenName)
                || "DataLoggerRDPlayback".equals(screenName)
                || "CfrRDPlayback".equals(screenName)
                || "CfrRDDtcDisplay".equals(screenName)
                || "DataLoggerParameterSelect".equals(screenName)
                || "CfrParameterSelect".equals(screenName) || "DataLoggerLiveDisplay".equals(screenName)
                || "TurboChargerVariableTestLiveDisplay".equals(screenName)
                || "DataLoggerPlayback".equals(screenName) || "CfrPlayback".equals(screenName)
                || "CfrDtcDisplay".equals(screenName) || "SelfTestSystemSelect".equals(screenName)
                || "SelfTestInProgress".equals(screenName) || "SelfTestResults".equals(screenName)
                || "RelativeCompressionCountdown".equals(screenName)
                || "RelativeCompressionResults".equals(screenName)
                || "RelativeCompressionPrecondition".equals(screenName) || "Mode6Results".equals(screenName)
                || "Mode9Results".equals(screenName) || "NetworkResults".equals(screenName)
                || "HPFuelTestRoutineParam".equals(screenName)
                || "HPFuelTestCountdown".equals(screenName)
                || "HPFuelTestResults".equals(screenName) || "LPFuelTestsKOEO".equals(screenName)
                || "LPFuelTestsKOER".equals(screenName) || "FTFuelTestsKOEO".equals(screenName)) {
            /* do nothing */
        } else if ("FTFuelTestsKOER".equals(screenName)) {
            // Of the fuel-system screens, only the KOER and RIF ones get an explicit close,
            // through static methods that receive the Screen.
            FuelSystemTestApplicationView.closeFTKOERScreen(screen);
        } else if ("FTFuelTestsRIF".equals(screenName)) {
            FuelSystemTestApplicationView.closeFTRIFScreen(screen);
        } else if ("PowerBalanceResults".equals(screenName) || "PowerBalancePlayback".equals(screenName)
                || "MisfireMonitorLiveDisplay".equals(screenName)
                || "MisfireMonitorPlayback".equals(screenName) || "EvapEntryCondition".equals(screenName)
                || "EvapVbvCheckScreen".equals(screenName)) {
            /* do nothing */
        } else if ("MeasurementEmulation".equals(screenName)) {
            MeasurementEmulator.closeScreen(screen);
        } else if ("ResetSelectScreen".equals(screenName) || "ResetResultScreen".equals(screenName)
                || "ResetResultProgress".equals(screenName)
                || "EvapToolList".equals(screenName)
                || "CVDtcSelectionScreen".equals(screenName) || "CVDtcViewScreen".equals(screenName)
                || "ParamOptionScreen".equals(screenName) || "ParamInstructionScreen".equals(screenName)
                || "ParamModulesScreen".equals(screenName) || "ParamDisplayScreen".equals(screenName)
                || "VCTStartEngine".equals(screenName) || "VCTShudderPrecondition".equals(screenName)
                || "TurboChargerVariableTestInstructions".equals(screenName)
                || "CClutchTestInstructionScreen".equals(screenName)
                || "CClutchTestResultScreen".equals(screenName)
                || "AllClutchAnomalyDetectionTestInstructionScreen".equals(screenName)
                || "AllClutchTestSelectionScreen".equals(screenName)
                || "AllClutchAnomalyDetectionTestResultScreen".equals(screenName)
                || "TransmissionclutchCircuitleakTestInstructions".equals(screenName)
                || "TransmissionclutchCircuitleakTest10R60Instructions".equals(screenName)
                || "TransmissionPreconditionSelection".equals(screenName)
                || "TransmissionPreconditionSelection10R60".equals(screenName)
                || "VehicleInParkPreConditionScreen".equals(screenName)
                || "VehicleInParkPreConditionScreen10R60".equals(screenName)
                || "TransmissionResultData".equals(screenName)
                || "TransmissionResultData10R60".equals(screenName)
                || "TransmissionClutchTestSelection".equals(screenName)
                || "TransmissionClutchTestTypeOption".equals(screenName)
                || "TransmissionClutchTestTypeOption10R60".equals(screenName)) {
            /* do nothing */
        } else if (screenName.startsWith("GeneralHookupScreen@")
                || screenName.startsWith("UserResponseHookupScreen@")
                || screenName.startsWith("PreConditionHookupScreen@")
                || screenName.startsWith("InformationHookupScreen@")
                || screenName.startsWith("TabbedInformationHookupScreen@")
                || screenName.startsWith("KeyStateManagerPopupHookupScreen@")) {
            // Uses the same six prefixes as openScreen, and the close goes through the same
            // manager accessor that opened the screen.
            HookupHmiManager.getInstance().closeScreen(screen);
        } else if (screenName.startsWith("FDT_HOST_BUSY_SCREEN@")) {
            BusyScreenManager.getInstance().closeScreen(screen);
        } else if ("BHSelectable".equals(screenName)) {
            // Battery-health closes go through getSingleton() and pick one close method per screen
            // name. For example, "BattHealth" calls closeResultScreen. None of these calls
            // receives the Screen, so which window actually closes depends on the view's own
            // state.
            HealthApplicationView.getSingleton().closeSelectableScreen();
        } else if ("BHReturn".equals(screenName)) {
            HealthApplicationView.getSingleton().closeReturnScreen();
        } else if ("BattHealth".equals(screenName)) {
            HealthApplicationView.getSingleton().closeResultScreen();
        } else if ("BattHealthWSM".equals(screenName)) {
            HealthApplicationView.getSingleton().closeWSMScreen();
        } else if ("BattHealthPrevious".equals(screenName)) {
            HealthApplicationView.getSingleton().closeExistingPreviousScreen();
        } else if ("catlBattHealth".equals(screenName)) {
            CatlBattHealthApplicationView.getSingleton().closeResultScreen();
        } else if ("UltrasonicInstruction".equals(screenName)) {
            UltrasonicApplicationView.getSingleton().closeInstructionScreen();
        } else if ("hvBatteryShuntProgrammingInputScreen".equals(screenName)) {
            HVShuntProgrammingApplicationView.getSingleton().closeInputScreen();
        } else if ("HVBatteryHealthResult".equals(screenName)) {
        	// HV battery-health closes go one step further, through the helper returned by
        	// getHVBattAppViewHelper() on the view's singleton. Each of the four names maps to its
        	// own helper method.
        	HighvoltageBattHealthProgrammingApplicationView.getSingleton().getHVBattAppViewHelper().closeResultScreen();
        } else if ("HVBattHealthPrevious".equals(screenName)) {
        	HighvoltageBattHealthProgrammingApplicationView.getSingleton().getHVBattAppViewHelper().closeExistingPreviousScreen();
        } else if ("HVBatteryHealthHybridFuncSelect".equals(screenName)) {
        	HighvoltageBattHealthProgrammingApplicationView.getSingleton().getHVBattAppViewHelper().closeHybridFuncSelectScreen();
        } else if ("HVBatteryHealthParamInfo".equals(screenName)) {
        	HighvoltageBattHealthProgrammingApplicationView.getSingleton().getHVBattAppViewHelper().closeParamInfoScreen();
        }  else if ("jvBevBattHealth".equals(screenName)) {
            JVBevBattHealthApplicationView.getSingleton().closeResultScreen();
        } else if ("jvV837BevBattHealth".equals(screenName)) {
            JVV837BevBattHealthApplicationView.getSingleton().closeResultScreen();
        } else if ("HPDieselResults".equals(screenName) || "HPDieselPrecondition".equals(screenName)
                || "HPDieselTemp".equals(screenName)) {
            /* do nothing */
        } else if ("TurboWastegateTrackingLiveDisplay".equals(screenName)) {
            // A single close request for the wastegate live display calls closeAllScreens, which
            // takes no Screen argument.
            TurboElectronicWasteGateApplicationView.getSingleton().closeAllScreens();
        } else {
            // Unmatched names are closed by the OtxHmiManager instance, mirroring the open
            // fallback.
            OtxHmiManager.getInstance().closeScreen(screen);
        }
    }

    /**
     * Does no name routing: every highlight request goes to OtxHmiManager, including requests for
     * screens that were opened through other views.
     */
    @Override
    public void highlightScreen(Screen screen) {
        OtxHmiManager.getInstance().highlightScreen(screen);
    }

    /**
     * Forwards the three arguments unchanged and in the same order to
     * OtxHmiManager.updateScreenVariable. No view other than that manager receives updates through
     * this method.
     */
    @Override
    public void updateVariable(String screenId, String category, Object value) {
        OtxHmiManager.getInstance().updateScreenVariable(screenId, category, value);
    }

    @Override
    public void listWrapperAddAll(String screenName, String screenID, String variableType, String variableName,
            String jsonCollection) {

    }

    /**
     * Returns a constant, so every instance of this provider reports the same identifier.
     */
    @Override
    public String getId() {
        return "swt-dialog-provider";
    }
}
