package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TextItem;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import java.util.List;

/**
 * The ComponentIndictments screens later implementation arguments.
 */

public class GFdrsComponentIndictmentArguments extends ComponentIndictmentArguments {

	@JsonProperty("MESSAGES")
	private List<TextItem> messages;

	public List<TextItem> getMessages() {
		return messages;
	}

	/**
	 * Construct an Arguments object using the given list of arguments.
	 *
	 * @param etis
	 *			etis flag passed to the base arguments
	 * @param args
	 *            the list of arguments
	 */
	public GFdrsComponentIndictmentArguments(boolean etis, Argument... args) {
		// The parent reads its keys first from the same args. This class adds only MESSAGES.
		super(etis, args);
		messages = getTextItemListArgument("MESSAGES", args);
	}
}
