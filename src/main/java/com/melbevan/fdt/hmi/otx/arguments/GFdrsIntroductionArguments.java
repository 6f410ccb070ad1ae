package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TextItem;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import java.util.List;

/**
 * A later implementation of the Introduction screens.
 */
public class GFdrsIntroductionArguments extends IntroductionArguments {

	/**
	 * Serialised under INTRODUCTION_TITLE alongside the parent's properties.
	 */
	@JsonProperty("INTRODUCTION_TITLE")
	private List<TextItem> introductionTitle;

	/**
	 * Construct an Arguments object using the given list of arguments.
	 *
	 * @param etis
	 *			etis flag passed to the base arguments
	 * @param args
	 *            the list of arguments
	 */
	public GFdrsIntroductionArguments(boolean etis, Argument... args) {
		// The parent constructor reads its own keys. Only INTRODUCTION_TITLE is added here.
		super(etis, args);
		introductionTitle = getTextItemListArgument("INTRODUCTION_TITLE", args);
	}

	/**
	 * @return the introduction title
	 */
	public List<TextItem> getIntroductionTitle() {
		return introductionTitle;
	}
}
