package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TextItem;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import java.util.List;

/**
 * Arguments object passed into the BasePID screen.
 */
public class BasePIDArguments extends HmiScreenArguments {
	/**
	 * Every field starts as null and is assigned only in the constructor. There are no setters.
	 */
	@JsonProperty("FREE_FORM_TEXT_1")
	private List<TextItem> freeFormText1 = null;
	@JsonProperty("GRAPHIC")
	private String graphic = null;
	@JsonProperty("FREE_FORM_TEXT_2")
	private List<TextItem> freeFormText2 = null;
	@JsonProperty("QUESTION")
	private List<TextItem> question = null;
	@JsonProperty("USER_ACTION")
	private String userAction = null;
	@JsonProperty("MULTI_GOTO_SELECTION")
	private Long multiGotoSelection = null;

	/**
	 * Get the first list of text.
	 *
	 * @return the freeFormText1
	 */
	public final List<TextItem> getFreeFormText1() {
		return freeFormText1;
	}

	/**
	 * Get the graphic.
	 *
	 * @return the graphic
	 */
	public final String getGraphic() {
		return graphic;
	}

	/**
	 * Get the second list of text.
	 *
	 * @return the freeFormText2
	 */
	public final List<TextItem> getFreeFormText2() {
		return freeFormText2;
	}

	/**
	 * Get the list of text for question.
	 *
	 * @return the questions
	 */
	public final List<TextItem> getQuestion() {
		return question;
	}

	/**
	 * Gets the user action.
	 *
	 * @return the userAction
	 */
	public final String getUserAction() {
		return userAction;
	}

	/**
	 * Gets the integer to pass to multiGoto.
	 *
	 * @return the multi goto selection
	 */
	public final Long getMultiGotoSelection() {
		return multiGotoSelection;
	}

	/**
	 * Construct an Arguments object using the given list of arguments.
	 *
	 * @param etis
	 *            etis flag passed to the base arguments
	 * @param args
	 *            the list of arguments
	 */
	public BasePIDArguments(boolean etis, Argument... args) {
		// The keys read below must match the JsonProperty names above, so values keep their names
		// when serialised.
		super(etis);
		freeFormText1 = getTextItemListArgument("FREE_FORM_TEXT_1", args);
		// GRAPHIC goes through the graphics helper rather than the plain string one, although both
		// give a String.
		graphic = getGraphicsArgument("GRAPHIC", args);
		freeFormText2 = getTextItemListArgument("FREE_FORM_TEXT_2", args);
		question = getTextItemListArgument("QUESTION", args);
		userAction = getStringArgument("USER_ACTION", args);
		// The value is read with the integer helper and held as a Long for the screen.
		multiGotoSelection = getIntegerArgument("MULTI_GOTO_SELECTION", args);
	}
}
