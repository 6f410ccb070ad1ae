package com.melbevan.fdt.application.lowpressurefueltest.services;

import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.lowpressurefueltest.LowPressureFuelTestImpl;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the popup according to the Screen reference . Continues the test on
 * clicking Continue. Stops the test after clicking Stop Test button
 */
public class PopupServices {

	/** Logger */
	private static final Logger LOG = LoggerFactory.getLogger(PopupServices.class);

	/** Constants */
	private static final String INFO_TITLE = "keystateManager.popup";
	/**
	 * The exit button key is used on every popup here. Only the 60-second case also adds a
	 * continue button.
	 */
	private static final String EXIT = "fdt.exit";
	private final LowPressureFuelTestImpl lowPressureFuelTest;

	/**
	 * Instantiates a new popup services.
	 *
	 * @param lowPressureFuelTest
	 *            the low pressure fuel test
	 */
	public PopupServices(LowPressureFuelTestImpl lowPressureFuelTest) {
		this.lowPressureFuelTest = lowPressureFuelTest;
	}

	/**
	 * Method to show popup screen
	 *
	 * @param popupScreenRef
	 *            - reference string to MML key
	 * @return the boolean - False to stop the test and true to continue test
	 */
	public boolean showPopup(String popupScreenRef) {
		LOG.info("Popup Screeen : " + popupScreenRef);
		List<String> messages = new ArrayList<>();
		// A String switch throws NullPointerException when popupScreenRef is null.
		switch (popupScreenRef) {
		case PopupConstants.PUMP_ON_FAILURE:
			messages.add("fst.lpft.pumpOnFailure.m1");
			messages.add("fst.lpft.pumpOnFailure.m2");
			messages.add("fst.lpft.pumpOnFailure.m3");
			// Pump failures and the gross leak show an exit-only popup and always return false.
			// Comms are not stopped on these paths.
			SimplePopupRunnable.showPopup(INFO_TITLE, messages.toArray(new String[3]), EXIT);
			return false;
		case PopupConstants.PUMP_OFF_FAILURE:

			messages.add("fst.lpft.pumpOffFailure.m1");
			messages.add("fst.lpft.pumpOffFailure.m2");
			SimplePopupRunnable.showPopup(INFO_TITLE, messages.toArray(new String[2]), EXIT);
			return false;

		case PopupConstants.SIXTY_SEC_LEAKDOWN_FAILURE:
			messages.add("fst.lpft.60sFailure.m1");
			messages.add("fst.lpft.60sFailure.m2");
			// The 60-second failure falls through to the continue or exit popup below.
			break;

		case PopupConstants.TEN_SEC_GROSS_LEAK:
			messages.add("fst.lpft.10sGrossLeak.m1");
			messages.add("fst.lpft.10sGrossLeak.m2");
			messages.add("fst.lpft.10sGrossLeak.m3");
			messages.add("fst.lpft.10sGrossLeak.m4");
			SimplePopupRunnable.showPopup(INFO_TITLE, messages.toArray(new String[4]), EXIT);
			return false;

		// Unknown keys, RETEST_POPUP included, leave messages empty, so the method returns true
		// without showing anything.
		default:

		}

		if (messages.isEmpty() || SimplePopupRunnable.showPopup(INFO_TITLE, messages.toArray(new String[2]),
				EXIT, "fdt.continue")) {
			LOG.info("Return to caller - {}", popupScreenRef);
			return true;
		}

		// Comms are stopped only when the 60-second popup does not return true.
		lowPressureFuelTest.stopCommsSession();
		return false;

	}

}
