package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TextItem;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Arguments for Evap graph data.
 */
public class EvapResultsArguments extends HmiScreenArguments {
	/** Logger. */
	private static final transient Logger LOG = LoggerFactory.getLogger(EvapResultsArguments.class);

	/**
	 * X and Y values are held as separate lists. Nothing here checks that they have the same
	 * length.
	 */
	@JsonProperty("XVALUES")
	private List<Float> xvalues = null;

	@JsonProperty("YVALUES")
	private List<Float> yvalues = null;

	/**
	 * The axis bounds are kept apart from the data. Nothing here checks xmin <= xmax or that the
	 * values fall inside.
	 */
	@JsonProperty("XMIN")
	private Float xmin = null;

	@JsonProperty("XMAX")
	private Float xmax = null;

	@JsonProperty("YMIN")
	private Float ymin = null;

	@JsonProperty("YMAX")
	private Float ymax = null;

	/**
	 * STATUS here is a Boolean, unlike the String STATUS in ClearDTCsArguments.
	 */
	@JsonProperty("STATUS")
	private Boolean status = null;

	@JsonProperty("RESULT_SUMMARY")
	private List<TextItem> resultSummary = null;

	@JsonProperty("FREE_FORM_TEXT")
	private List<TextItem> freeFormText = null;


	/**
	 * Gets the xvalues
	 *
	 * @return the xvalues
	 */
	public List<Float> getXvalues() {
		return xvalues;
	}

	/**
	 * Gets the yvalues
	 *
	 * @return the yvalues
	 */
	public List<Float> getYvalues() {
		return yvalues;
	}

	/**
	 * Gets the xmin
	 *
	 * @return the xmin
	 */
	public Float getXmin() {
		return xmin;
	}

	/**
	 * Gets the xmax
	 *
	 * @return the xmax
	 */
	public Float getXmax() {
		return xmax;
	}

	/**
	 * Gets the ymin
	 *
	 * @return the ymin
	 */
	public Float getYmin() {
		return ymin;
	}

	/**
	 * Gets the ymax
	 *
	 * @return the ymax
	 */
	public Float getYmax() {
		return ymax;
	}

	/**
	 * Gets the status
	 *
	 * @return the status
	 */
	public Boolean getStatus() {
		return status;
	}

	/**
	 * Gets the result summary
	 *
	 * @return the result summary
	 */
	public List<TextItem> getResultSummary() {
		return resultSummary;
	}


	/**
	 * Gets the free form text
	 *
	 * @return the free form text
	 */
	public List<TextItem> getFreeFormText() {
		return freeFormText;
	}

	/**
	 * Construct an Arguments object using the given list of arguments.
	 *
	 * @param etis
	 *            etis flag passed to the base arguments
	 * @param args
	 *            the list of arguments
	 */
	public EvapResultsArguments(boolean etis, Argument... args) {
		super(etis);
		// The read order differs from the field order. Each assignment uses its own key.
		xvalues = getFloatListArgument("XVALUES", args);
		xmin = getFloatArgument("XMIN", args);
		xmax = getFloatArgument("XMAX", args);
		ymin = getFloatArgument("YMIN", args);
		ymax = getFloatArgument("YMAX", args);
		yvalues = getFloatListArgument("YVALUES", args);
		status = getBooleanArgument("STATUS", args);
		resultSummary = getTextItemListArgument("RESULT_SUMMARY", args);
		freeFormText = getTextItemListArgument("FREE_FORM_TEXT", args);
	}
}
