/*
 * Gathers the inputs of the BaseMeasurement screen from a set of named Argument values and exposes
 * them through getters and Jackson property names. The constructor passes the etis flag to
 * HmiScreenArguments, then looks up each value by key with helpers inherited from that class. The
 * key used in each lookup matches the @JsonProperty name of the field it fills. Display parameters
 * go into the inherited displayParameters field after conversion to user units, and are read back
 * through getDisplayParameterValues.
 */
package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.DisplayParameterValues;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.ProbeType;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.SignalInjectionParameterTypeValues;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TextItem;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Arguments object which is passed into the BaseMeasurement screen.
 */
public class BaseMeasurementArguments extends HmiScreenArguments {
	/** Logger. */
	private static final Logger LOG = LoggerFactory.getLogger(BaseMeasurementArguments.class);

	/**
	 * These fields have no setters and are assigned only in the constructor, each from the
	 * argument whose name is its JSON key.
	 */
	@JsonProperty("FREE_FORM_TEXT")
	private List<TextItem> freeFormText;
	@JsonProperty("CONNECTOR_1")
	private ConnectorData connector1;
	@JsonProperty("CONNECTOR_2")
	private ConnectorData connector2;
	@JsonProperty("RED_PROBE_TYPE")
	private ProbeType redProbe;
	@JsonProperty("BLACK_PROBE_TYPE")
	private ProbeType blackProbe;
	@JsonProperty("QUESTION")
	private List<TextItem> question;
	/**
	 * The null initialiser is always overwritten by the constructor's lookup result.
	 */
	@JsonProperty("USER_ACTION")
	private String userAction = null;
	@JsonProperty("MULTI_GOTO_SELECTION")
	private Long multiGoto = null;
	@JsonProperty("SIG_INJ_PARAM")
	private SignalInjectionParameterTypeValues sigInjParam;
	@JsonProperty("IS_VALID_MEASUREMENT")
	private Boolean isValidMeasurement;
	@JsonProperty("ACCEPT_PRESSED")
	private Boolean acceptPressed;

	/**
	 * Construct an Arguments object using the given list of arguments.
	 *
	 * @param etis
	 *			etis flag passed to the base arguments
	 * @param args
	 *            the list of arguments
	 */
	public BaseMeasurementArguments(boolean etis, Argument... args) {
		super(etis);
		freeFormText = getTextItemListArgument("FREE_FORM_TEXT", args);
		// Both connectors are read with the third flag set to true, while
		// ConnectorMakeBreakArguments reads its connector with false.
		connector1 = getConnectorArgument("CONNECTOR_1", args, true);
		connector2 = getConnectorArgument("CONNECTOR_2", args, true);
		// displayParameters is declared in the superclass, and the raw values are converted to
		// user units before they are stored.
		displayParameters = convertDisplayParameterstoUserUnits(
				getDisplayParameters("DISPLAY_PARAMETERS", args));
		redProbe = getProbeArgument("RED_PROBE_TYPE", args);
		blackProbe = getProbeArgument("BLACK_PROBE_TYPE", args);
		question = getTextItemListArgument("QUESTION", args);
		sigInjParam = getSignalInjectionParamValues("SIG_INJ_PARAM", args);
		userAction = getStringArgument("USER_ACTION", args);
		// The integer lookup's result is held in the Long field multiGoto.
		multiGoto = getIntegerArgument("MULTI_GOTO_SELECTION", args);
		isValidMeasurement = getBooleanArgument("IS_VALID_MEASUREMENT", args);
		acceptPressed = getBooleanArgument("ACCEPT_PRESSED", args);
	}

	/**
	 * @return {@link #userAction}
	 */
	public String getUserAction() {
		return userAction;
	}

	/**
	 * @return the display parameters
	 */
	public DisplayParameterValues getDisplayParameterValues() {
		return displayParameters;
	}

	/**
	 * @return {@link #multiGoto}
	 */
	public Long getMultiGoto() {
		return multiGoto;
	}

	/**
	 * @return {@link #freeFormText}
	 */
	public List<TextItem> getFreeFormText() {
		return freeFormText;
	}

	/**
	 * @return {@link #connector1}
	 */
	public ConnectorData getConnector1() {
		return connector1;
	}

	/**
	 * @return {@link #connector2}
	 */
	public ConnectorData getConnector2() {
		return connector2;
	}

	/**
	 * @return {@link #question}
	 */
	public List<TextItem> getQuestion() {
		return question;
	}

	/**
	 * @return {@link #redProbe}
	 */
	public ProbeType getRedProbe() {
		return redProbe;
	}

	/**
	 * @return {@link #blackProbe}
	 */
	public ProbeType getBlackProbe() {
		return blackProbe;
	}

	/**
	 * @return {@link #sigInjParam}
	 */
	public SignalInjectionParameterTypeValues getSigInjParamValues() {
		return sigInjParam;
	}

	/**
	 * @return {@link #isValidMeasurement}
	 */
	public boolean getIsValidMeasurement() {
		// Unboxes the Boolean field, so IS_VALID_MEASUREMENT must have produced a non-null value
		// or this throws NullPointerException.
		return this.isValidMeasurement;
	}

	/**
	 * @return {@link #acceptPressed}
	 */
	public boolean getAcceptPressed() {
		// Same unboxing rule as getIsValidMeasurement: a null acceptPressed throws
		// NullPointerException.
		return this.acceptPressed;
	}
}
