/*
 * Gives the embedded page a JavaScript-callable function that shows a popup comparing a module's
 * previous and current software part numbers. The page passes the current part number, a
 * last-updated text and the node address. The address selects the previous part number from the
 * node-to-part-number map kept by ToolboxUtils. Both numbers go into a translated message, which
 * is shown with the date text under a translated title.
 */
package com.melbevan.fdt.hmi.vehicleid;

import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxUtils;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Map;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the module details information on last Updated
 * 
 *
 */
public class DisplayModuleLastUpdatedInformationFunction extends BrowserFunction {
	/**
	 * LOG is a handle to the logging framework.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(DisplayModuleLastUpdatedInformationFunction.class);
	/** JS_FUNCTION_NAME is the name of this function inside java script. */
	private static final String JS_FUNCTION_NAME = "__fdtDisplayModuleLastUpdatedInfo";


	/**
	 * Instantiates a new display module last updated information function.
	 * @param browser the browser
	 */
	@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
	public DisplayModuleLastUpdatedInformationFunction(final Browser browser) {
		super(browser, JS_FUNCTION_NAME);
		LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.browser.BrowserFunction#function(java.lang.Object[])
	 */
	@Override
	public Object function(final Object[] arguments) {
		LOG.info("Attempting to display module details...");

		// The popup is shown only when the part number, date text and address are all non-null;
		// otherwise nothing happens and the call still returns null.
		if (arguments != null && arguments[0] != null && arguments[1] != null && arguments[2] != null) {

			SimplePopup moduleLastUpdatedInfoPopup;
            // JavaScript numbers reach Java as Double, so the address is unboxed and truncated,
            // e.g. 1824.0 becomes map key 1824.
            Double address =  (Double) arguments[2];
            int  nodeAddress = address.intValue();
            String currentSoftwarePartNumber = (String) arguments[0];
            Map<Integer, String> nodeSoftwarePNMap = ToolboxUtils.getNodeSoftwarePNMap();
            // Null when the map holds no entry for this node address.
            String previousSoftwarePartNumber = nodeSoftwarePNMap.get(nodeAddress);
            String lastUpdatedDate = (String) arguments[1];
            // Removes every double-quote character, so a JSON-quoted value such as "\"abc\""
            // becomes abc.
            lastUpdatedDate  =  lastUpdatedDate.replace("\"", "");
            String lastUpdatedMessage = Translator.getMessage("module.last.updated.msg",previousSoftwarePartNumber, currentSoftwarePartNumber);
            String lastUpdatedTitle = Translator.getMessage("module.details");
            String [] messages = {lastUpdatedMessage, lastUpdatedDate};
			
			moduleLastUpdatedInfoPopup = new SimplePopup(lastUpdatedTitle,messages,"fdt.ok",true);
			moduleLastUpdatedInfoPopup.doModal();
		}

		// The page receives no value from this call in any case.
		return null;
	}

}
