package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TextItem;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import java.util.List;

/**
 * Arguments object which is passed into the GFdrsMeasurement screen.
 */
public class GFdrsMeasurementArguments extends BaseMeasurementArguments {

	/** Measurement title */
	@JsonProperty("MEASUREMENT_TITLE")
	private List<TextItem> measurementTitle;
	/**
	 * Construct an Arguments object using the given list of arguments.
	 *
	 * @param etis
	 *			etis flag passed to the base arguments
	 * @param args
	 *            the list of arguments
	 */
	public GFdrsMeasurementArguments(boolean etis, Argument... args) {
		// The parent handles every base measurement key first, including converting display
		// parameters to user units.
		super(etis, args);
		measurementTitle = getTextItemListArgument("MEASUREMENT_TITLE", args);
	}

	/**
	 * Returns the list read from MEASUREMENT_TITLE, with no copy made.
	 */
	public List<TextItem> getMeasurementTitle() {
		return measurementTitle;
	}
}
