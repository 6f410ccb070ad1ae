package com.melbevan.fdt.application.fuelsystemtest.common;

import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.fdt.application.core.hookup.GeneralHookup;
import com.melbevan.fdt.application.core.hookup.Hookup;
import com.melbevan.fdt.application.core.hookup.HookupEvent;
import com.melbevan.fdt.application.core.hookup.HookupListener;
import com.melbevan.fdt.application.core.hookup.HookupPopupHelper;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.fuelsystemtest.FuelSystemTestImpl;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.tools.ksm.KeyStateManager;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hookup Screen and Popups Handlings
 *
 */
public class HookupScreenAndPopup {

	/** Fuel System Test Impl object */
	private FuelSystemTestImpl fuelSystemTestImpl;

	/** Logger */
	private static final Logger LOG = LoggerFactory.getLogger(HookupScreenAndPopup.class);

	/** Hookup Continue boolean */
	private boolean hookupContinue = false;

	/** KeyState internal exit boolean */
	private boolean keyStateExit = false;

	/** KeyStateManager object */
	private KeyStateManager keyState;

	/** Hookup object */
	private Hookup hookup;

	/** HookupPopupHelper object */
	private HookupPopupHelper hookupHelper = null;

	/**
	 * Creates the hookup handling for the given fuel system test.
	 * 
	 * @param fuelSystemTestImpl The FuelSystemTestImpl
	 */
	public HookupScreenAndPopup(FuelSystemTestImpl fuelSystemTestImpl) {
		this.fuelSystemTestImpl = fuelSystemTestImpl;
		// The key state manager is fetched once, and every later ignition request uses it.
		this.keyState = fuelSystemTestImpl.getkeyStateManager();
		// The helper is built once with the "fuelSystemTestKOEOIntro" tag and reused by every
		// pvtHookupScreen() call.
		this.hookupHelper = new HookupPopupHelper(fuelSystemTestImpl, "fuelSystemTestKOEOIntro");
		
	}

	/**
	 * Getter for KeyStateExit boolean
	 * 
	 * @return keyStateExit
	 */
	public boolean isKeyStateExit() {
		return keyStateExit;
	}

	/**
	 * Sets if test is exiting
	 * 
	 * @param exit boolean
	 */
	public void setExit(boolean exit) {
		this.keyStateExit = exit;
	}

	/**
	 * this method shows up the modal hookup screen for the given test type and
	 * waits until it is closed.
	 * 
	 * @param applicationTag tag of the current test
	 * @param testType test type used to find the hookup id
	 * @return boolean - returns true if user presses the hookup continue button,
	 *         false otherwise.
	 */
	public boolean showModalHookupScreen(String applicationTag, String testType) {

		// Both flags are reset before each screen so that a previous result cannot leak. Only the
		// listener callbacks set them again.
		hookupContinue = false;
		keyStateExit = false;
		String hookupId = "";
		hookupId = hookupIdFromMML(testType);
		Hookup hookup = new GeneralHookup(fuelSystemTestImpl.getComplexToolApplication(), 
				applicationTag, hookupId, true);

		hookup.addHookupListener(new FSTHookupListener(applicationTag, testType));

		hookup.showScreen();

		// The busy screen is closed after the hookup screen is shown, before the blocking wait.
		fuelSystemTestImpl.closeBusyScreen();

		// This blocks until the hookup thread ends. The flags read after it are the ones written
		// by the callbacks.
		hookup.waitForThread();

		// This is false unless onHookupContinue ran.
		return hookupContinue;
	}

	/**
	 * Shows the PVT hookup screen before the PVT test 
	 * 
	 * @param applicationTag tag of the current test
	 * @param testType test type used to find the hookup id
	 * @return true if the user continued, false otherwise
	 */
	public boolean pvtHookupScreen(String applicationTag, String testType) {
		
		AuthorLogUtil.createAuthorLogInfo(fuelSystemTestImpl.getApplication(), "PVT Hookup Screen started");
		
		hookupContinue = false;
		
		String hookupId = hookupIdFromMML(testType);
		
		hookupHelper.setHideContinue(true);
		// The helper's result is returned directly. keyStateExit is not changed on this path.
		hookupContinue = hookupHelper.showHookupOrPopupScreen(Collections.singletonList(hookupId),
				false, applicationTag);
		return hookupContinue;
	}

	/**
	 * Finds the hookup id from MML and prepares it with appropriate naming extensions
	 * 
	 * @param testType test type
	 * @return the hookup id
	 */
	public String hookupIdFromMML(String testType) {
		
		// An unmatched test type leaves this empty. For example, "xyz" gives the name
		// "FST__Hook-up".
		String whichScreen = "";
		
		// These are case sensitive
		if (testType.equals("koeo")) {
			whichScreen = "Port_LD";
		} else if (testType.equals("tAdapter")) {
			whichScreen = "T-Adapter";
		} else if (testType.equals("pvtZero")) {
			whichScreen = "PVT_Zeroing";
		} else if (testType.equals("pvt")) {
			whichScreen = "PVT";
		} else if (testType.equals("koer")) {
			whichScreen = "EngineRunning";
		} else if (testType.equals("rif")) {
			whichScreen = "KOEO_for_RIF";
		} else if (testType.equals("rif1")) {
			whichScreen = "RIF_Setup_1";
		} else if (testType.equals("rif2")) {
			whichScreen = "RIF_Setup_2";
		} else if (testType.equals("rif3")) {
			whichScreen = "RIF_Setup_3";
		} else if (testType.equals("rif4")) {
			whichScreen = "RIF_Setup_4";
		}
		
		
        // FUEL_T_ADAPTER is looked up directly as a KeyStateManager screen name
        String hookupId;
        // "FUEL_T_ADAPTER" is looked up as given. "tAdapter" instead gives
        // "FST_T-Adapter_Hook-up".
        if (testType.equals("FUEL_T_ADAPTER")) {
        	String instructionScreenName = "FUEL_T_ADAPTER";
        	hookupId = fuelSystemTestImpl.getKeyStateScreenName(instructionScreenName);
        } else if (testType.equals("rif1") || testType.equals("rif2") || testType.equals("rif3") || testType.equals("rif4")) { 
        	// RIF setup screens do not have the "Hook-up" word in them
        	String instructionScreenName = "FST" + "_" + whichScreen;
        	// For example, "rif1" gives "FST_RIF_Setup_1".
        	hookupId = fuelSystemTestImpl.getKeyStateScreenName(instructionScreenName);
        } else {
        	// For example, "koeo" gives "FST_Port_LD_Hook-up".
        	String instructionScreenName = "FST" + "_" + whichScreen + "_Hook-up";
        	hookupId = fuelSystemTestImpl.getKeyStateScreenName(instructionScreenName);
        }
        
        
		
		LOG.trace("hookupID returned from MML: {}", hookupId);
		return hookupId;
	}
	
	/**
	 * Internal class for this class, listens to the events.
	 * 
	 */
	protected class FSTHookupListener implements HookupListener {

		/** Application tag */
		private final String applicationTag;
		
		/** Test Type */
		private final String testType;
		
		/**
		 * Constructor for initializing variables
		 * 
		 * @param applicationTag - tag of current test
		 * @param testType - type of current test
		 */
		public FSTHookupListener(String applicationTag, String testType) {
			this.applicationTag = applicationTag;
			this.testType = testType;
		}

		/**
		 * {@inheritDoc}.
		 */
		@Override
		public void onHookupContinue(HookupEvent e) {

			// With a fake connection, no module run or ignition request happens. Continue is
			// accepted as it is.
			if (!Common.checkFakeConnection()) {
				try {
					// set the flag to true
					hookupContinue = true;

					LOG.trace("applicationTag inside showModalHookupScreen(): {}", applicationTag);

					/** Performs the chosen test when continue is pressed */
					if ("koeo".equalsIgnoreCase(testType)) {
						
						// Test types match case-insensitively here, unlike in hookupIdFromMML().
						fuelSystemTestImpl.runModule();

					} else if ("koer".equalsIgnoreCase(testType)) {
						
						// The test exits if the ENGINE_RUNNING request returns false.
						keyStateExit = !keyState.ignitionStateRequest("ENGINE_RUNNING");
						
					} else if ("rif".equalsIgnoreCase(testType)) {
						
						keyStateExit = !keyState.ignitionStateRequest("KOEO");
						
					}
				} catch (FdtCommsException | ComplexToolException | VehicleServiceException | DataDecodingException e1) {
					// An exception ends the step: no continue, and exit.
					LOG.error("Exception in runModule(): " + e1);
					hookupContinue = false;
					keyStateExit = true;
				}

			} else {
				/**
				 * Assign the value to true so that we can perform the remaining steps of the
				 * test.
				 */
				hookupContinue = true;
				// Clearing the exit flag lets the caller go on with the remaining steps.
				keyStateExit = false;
			}
		}

		/**
		 * {@inheritDoc}.
		 */
		@Override
		public void onHookupCancel(HookupEvent e) {

			/**
			 * Assign the value to false so that we can exit the test.
			 */
			hookupContinue = false;
			// Cancel and application abort give the caller the same result: no continue, and exit.
			keyStateExit = true;
		}

		/**
		 * {@inheritDoc}.
		 */
		@Override
		public void onHookupApplicationAbort(HookupEvent e) {

			/**
			 * Assign the value to false so that we can exit the test.
			 */
			hookupContinue = false;
			keyStateExit = true;
		}

	}

	/**
	 * @param hookupContinue the hookupContinue to set
	 */
	public void setHookupContinue(boolean hookupContinue) {
		// This lets code outside the listener override the result that the screen methods return.
		this.hookupContinue = hookupContinue;
	}

}
