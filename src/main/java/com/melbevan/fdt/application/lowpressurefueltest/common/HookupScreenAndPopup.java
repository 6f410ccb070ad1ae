package com.melbevan.fdt.application.lowpressurefueltest.common;

import com.melbevan.fdt.application.core.hookup.Hookup;
import com.melbevan.fdt.application.core.hookup.HookupPopupHelper;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.lowpressurefueltest.LowPressureFuelTestImpl;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HookupScreenAndPopup {

    private final LowPressureFuelTestImpl lpFuelSystemTestImpl;
    private static final Logger LOG = LoggerFactory.getLogger(HookupScreenAndPopup.class); // Logger
    private boolean hookupContinue = false; // Continue returned from hookup screen
    private HookupPopupHelper hookupHelper;
    /**
     * True after a fake-connection hookup or a KOER hookup. It is reset at the start of each
     * showModalHookupScreen call.
     */
    private boolean exit = false;
    private Hookup hookup;

    /**
     * Constructor
     * @param lpFuelSystemTestImpl lpftImpl instance
     */
    public HookupScreenAndPopup(LowPressureFuelTestImpl lpFuelSystemTestImpl) {
        this.lpFuelSystemTestImpl = lpFuelSystemTestImpl;
        // The helper is bound to the LowPressureKOEOIntro tag for every test type handled by this
        // class.
        hookupHelper = new HookupPopupHelper(lpFuelSystemTestImpl, "LowPressureKOEOIntro");
    }

    /**
     * Getter for LPFT exit variable.
     * @return LPFT complex tool exit value /tool exit
     */
    public boolean isExit() {
        return exit;
    }

    /**
     * Show the hookup screen.
     * @return whether the user continued past the hookup screen
     * @param applicationTag applicationTag
     * @param hookupId hookupId
     * @param testType testType
     */
    public boolean showModalHookupScreen(String applicationTag, String hookupId, String testType) {
    	// Both flags are reset so that a value left over from an earlier call cannot leak into
    	// this one.
    	hookupContinue = false;
    	this.exit = false;
        Module pcmModule = lpFuelSystemTestImpl.getPCMModule();

        // The helper's hide-continue and wait-for-hookup settings are saved here and restored
        // after the screen, so this modal variant does not change them for later callers.
        boolean oldHideContinue = hookupHelper.getHideContinue();
        boolean oldWaitforHookup = hookupHelper.getWaitForHookup();
        hookupHelper.setHideContinue(true);
        hookupHelper.setWaitForHookup(true);

        if (hookupHelper.showGeneralHookupScreen(hookupId, pcmModule, applicationTag)) {
            // With a fake connection the module is not run. Both flags are set and the call
            // returns at once.
            if (Common.checkFakeConnection()) {
                hookupContinue = true;
                exit = true;
                hookupHelper.setHideContinue(oldHideContinue);
                hookupHelper.setWaitForHookup(oldWaitforHookup);
                return hookupContinue;
            }
            LOG.info("applicationTag inside showModalHookupScreen(): {}", applicationTag);

        	// KOEO and PVT run the module here. A failure is only logged, and the hookup still
        	// counts as continued. KOER does not run the module and sets exit instead. Any other
        	// testType leaves hookupContinue false.
        	if(testType.equals("koeo") || testType.equals("pvt")){
	            try {
	                lpFuelSystemTestImpl.runModule();
	            } catch (ComplexToolException e1) {
	                LOG.error("Exception in runModule(): "+ e1);
	            }
	            hookupContinue = true;
            }else if(testType.equals("koer")){
            	this.exit = true;
                hookupContinue = true;
            }
        }

        hookupHelper.setHideContinue(oldHideContinue);
        hookupHelper.setWaitForHookup(oldWaitforHookup);

        // For KOEO and PVT, the screen is shown again when the implementation reports quit but not
        // tool exit. This repeats by recursion until one of those two values changes.
        if((testType.equals("koeo") || testType.equals("pvt")) && lpFuelSystemTestImpl.getQuit() && !lpFuelSystemTestImpl.isToolExit()){
            hookupContinue = false;
            return showModalHookupScreen(applicationTag, hookupId, testType);
        }else {
            return hookupContinue;
        }
    }

    /**
     * Show PVT screen dialog/hookup.
     * @param applicationTag applicationtag
     * @param testType testtype
     * @return Value determining if user clicked continue
     */
    public boolean pvtHookupScreen(String applicationTag, String testType) {
        hookupContinue = false;
        String hookupId = hookupIdFromMML(testType);
        // Hide-continue is set here and not restored afterwards, unlike in showModalHookupScreen.
        hookupHelper.setHideContinue(true);
        hookupContinue = hookupHelper.showHookupOrPopupScreen(Collections.singletonList(hookupId), false, applicationTag);

        return hookupContinue;
    }

    /**
     * Gets the instruction screen data from the MML
     * @param testType Accepts testType koeo, tAdapter, pvtZero, pvt and FUEL_T_ADAPTER as Parameter.
     */
    public String hookupIdFromMML(String testType){
    	String whichScreen = "";
        if (testType.equals("koeo")) {
            whichScreen = "DI_LP";
        } else if (testType.equals("tAdapter")) {
            whichScreen = "T-Adapter";
        } else if (testType.equals("pvtZero")) {
        	whichScreen = "PVT_Zeroing";
        } else if (testType.equals("pvt")){
        	whichScreen = "PVT";
        }

    	String instructionScreenName;
        // FUEL_T_ADAPTER is used as the screen name as it stands. The other types are wrapped, for
        // example "koeo" becomes "FST_DI_LP_Hook-up" before the key-state lookup.
        if (testType.equals("FUEL_T_ADAPTER")) {
        	instructionScreenName = "FUEL_T_ADAPTER";
        } else {
        	instructionScreenName = "FST_" + whichScreen + "_Hook-up";
        }
        String hookupId = lpFuelSystemTestImpl.getKeyStateScreenName(instructionScreenName);
        LOG.trace("hookupID returned from MML: {}", hookupId);
        return hookupId;
    }
    
    /**
     * Returns whether or not the hookup has been done
     */
    public boolean isHookupContinue() {
		return hookupContinue;
	}

    /**
     * Sets whether or not the hookup has been done
     */
	public void setHookupContinue(boolean hookupContinue) {
		this.hookupContinue = hookupContinue;
	}

}
