package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TextItem;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class captures the arguments for launching OTX ClearDTCs.
 */
public class ClearDTCsArguments extends HmiScreenArguments {
	/** Logger. */
	private static final transient Logger LOG = LoggerFactory.getLogger(ClearDTCsArguments.class);

	/**
	 * The field is boxed and returned without unboxing, so a null value reaches the caller as
	 * null.
	 */
	@JsonProperty("CLEAR_PRESSED")
	private Boolean clearPressed = null;
	@JsonProperty("STATUS")
	private String status = null;
	@JsonProperty("INSTRUCTIONS")
	private List<TextItem> instructions = null;
	@JsonProperty("MODULE_NAME")
	private String moduleName = null;

	/**
	 * Determines whether the button is pressed or not.
	 *
	 * @return the clearPressed
	 */
	public Boolean getClearPressed() {
		return clearPressed;
	}

	/**
	 * Get the status of clearing of DTCs.
	 *
	 * @return status
	 */
	public String getStatus() {
		return status;
	}


	/**
	 * Get List of text items to be displayed as Instructions.
	 *
	 * @return textItems
	 */
	public List<TextItem> getInstructions() {
		return instructions;
	}

	/**
	 * Get Module on which DTCs will be cleared.
	 *
	 * @return moduleName
	 */
	public String getModuleName() {
		return moduleName;
	}

	/**
	 * Construct an Arguments object using the given list of arguments.
	 *
	 * @param etis
	 *            etis flag passed to the base arguments
	 * @param args
	 *            the list of arguments
	 */
	public ClearDTCsArguments(boolean etis, Argument... args) {
		super(etis);
		// Each key read here is the same string as the matching JsonProperty, so the screen sees
		// the caller's names.
		clearPressed = getBooleanArgument("CLEAR_PRESSED", args);
		status = getStringArgument("STATUS", args);
		instructions = getTextItemListArgument("INSTRUCTIONS", args);
		// MODULE_NAME and STATUS are both plain strings, read with the same helper.
		moduleName = getStringArgument("MODULE_NAME", args);
	}
}
