package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TextItem;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import java.util.List;
import java.util.Map;

/**
 * The GenericMultiPid screens, later implementation arguments.
 */

public class GFdrsGenericMultiPidArguments extends GenericMultiPIDArguments {
	@JsonProperty("READ_PID_TITLE")
	private List<TextItem> readPidTitle;

	/**
	 * Each map keys an Integer to a text string. The setter replaces the whole list, overwriting
	 * what the constructor read.
	 */
	@JsonProperty("VALUE_MAPS")
	private List<Map<Integer, String>> valueMaps = null;

	/**
	 * Gets the list of value descriptions to pass to the screen
	 *
	 * @return the valueMaps
	 */
	public List<Map<Integer, String>> getValueMaps() {
		return valueMaps;
	}

	/**
	 * Sets the value description maps
	 *
	 * @param valueMaps
	 *            the valueMaps to set
	 */
	public void setValueMaps(List<Map<Integer, String>> valueMaps) {
		this.valueMaps = valueMaps;
	}

	/**
	 * Construct an Arguments object using the given list of arguments.
	 *
	 * @param etis
	 *			etis flag passed to the base arguments
	 * @param args
	 *            the list of arguments
	 */
	public GFdrsGenericMultiPidArguments(boolean etis, Argument... args) {
		// The parent keys are read first. The two keys below come from the same args.
		super(etis, args);

		// Read new information
		readPidTitle = getTextItemListArgument("READ_PID_TITLE", args);
		valueMaps = getMapListArgument("VALUE_MAPS", args);
	}

	public List<TextItem> getReadPidTitle() {
		return readPidTitle;
	}
}
