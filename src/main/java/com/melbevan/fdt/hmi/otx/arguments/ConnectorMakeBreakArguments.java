package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TextItem;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ConnectorMakeBreakArguments arguments.
 */
public class ConnectorMakeBreakArguments extends HmiScreenArguments {
	/** Logger. */
	private static final transient Logger LOG = LoggerFactory.getLogger(ConnectorMakeBreakArguments.class);


	/**
	 * The field holds true for a make and false for a break, and stays null until a value is read.
	 */
	@JsonProperty("MAKE")
	private Boolean bMakeOrBreak = null;

	@JsonProperty("CONNECTOR_NAME")
	private String connectorName = null;

	@JsonProperty("CONNECTOR_LOCATION")
	private ConnectorData connectorData = null;

	@JsonProperty("FREE_FORM_TEXT")
	private List<TextItem> freeFormText = null;

	/**
	 * Determines whether it is a make or a break.
	 *
	 * @return true if it is a make, false if it is a break
	 */
	public Boolean getbMakeOrBreak() {
		return bMakeOrBreak;
	}

	/**
	 * Get the name of the connector.
	 *
	 * @return connectorName
	 */
	public String getConnectorName() {
		return connectorName;
	}

	/**
	 * Get connector data.
	 *
	 * @return connectorData
	 */
	public ConnectorData getConnectorData() {
		return connectorData;
	}

	/**
	 * Get List of text items.
	 *
	 * @return textItems
	 */
	public List<TextItem> getFreeFormText() {
		return freeFormText;
	}

	/**
	 * Default constructor.
	 */
	public ConnectorMakeBreakArguments() {
		// Every field stays null, and false is passed as the etis flag.
		super(false);
	}

	/**
	 * Construct an Arguments object using the given list of arguments.
	 *
	 * @param etis
	 *			etis flag passed to the base arguments
	 * @param args
	 *            the list of arguments
	 */
	public ConnectorMakeBreakArguments(boolean etis, Argument... args) {
		super(etis);
		bMakeOrBreak = getBooleanArgument("MAKE", args);
		connectorName = getStringArgument("CONNECTOR_NAME", args);
		// This passes false where the measurement screens pass true for their connectors.
		connectorData = getConnectorArgument("CONNECTOR_LOCATION", args, false);
		freeFormText = getTextItemListArgument("FREE_FORM_TEXT", args);
	}
}
