/*
 * Holds the inputs of the component indictment screen. It reads them once in the constructor from
 * named Argument values, using lookup helpers inherited from HmiScreenArguments. Each key looked
 * up matches the @JsonProperty name of the field it fills, and the getters return the stored
 * references as they are. GFdrsComponentIndictmentArguments extends this class and reads MESSAGES
 * after this constructor has run.
 */
package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.IndictComponentDeclaration;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.IndictmentType;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TextItem;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import java.util.List;

/**
 * The ComponentIndictments screens arguments.
 */
public class ComponentIndictmentArguments extends HmiScreenArguments {
	@JsonProperty("FREE_FORM_TEXT")
	private List<TextItem> freeFormText;

	@JsonProperty("INDICT_COMPONENT")
	private List<IndictComponentDeclaration> indictmentComponent;

	@JsonProperty("INDICTMENT_TYPE")
	private IndictmentType indictmentType;

	@JsonProperty("USER_ACTION")
	private String userAction;

	public List<TextItem> getFreeFormText() {
		return freeFormText;
	}

	public String getUserAction() {
		return userAction;
	}

	public List<IndictComponentDeclaration> getIndictComponentDeclaration() {
		return indictmentComponent;
	}

	public IndictmentType getIndictmentType() {
		return indictmentType;
	}

	/**
	 * Construct an Arguments object using the given list of arguments.
	 *
	 * @param etis
	 *			etis flag passed to the base arguments
	 * @param args
	 *            the list of arguments
	 */
	public ComponentIndictmentArguments(boolean etis, Argument... args) {
		super(etis);
		freeFormText = getTextItemListArgument("FREE_FORM_TEXT", args);
		// INDICT_COMPONENT is read as a list of component declarations, which
		// getIndictComponentDeclaration returns.
		indictmentComponent = getIndictmentComponentListArgument("INDICT_COMPONENT", args);
		indictmentType = getIndictmentTypeArgument("INDICTMENT_TYPE", args);
		userAction = getStringArgument("USER_ACTION", args);
	}
}
