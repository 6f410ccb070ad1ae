package com.melbevan.fdt.hmi.core.widgets.playbackbar;

import java.text.DecimalFormat;

/**
 * Class to customize value formatting
 */
public class PlaybackBarValueFormatter {
	private double displayValueMultiplyFactor;

	public PlaybackBarValueFormatter(double displayValueMultiplyFactor) {
		this.displayValueMultiplyFactor = displayValueMultiplyFactor;
	}

	public double getDisplayValueMultiplyFactor() {
		return displayValueMultiplyFactor;
	}

	/**
	 * Formats the supplied value.
	 * 
	 * @param value Scale value.
	 * @return The value formatted.
	 */
	public String formatValue(double value) {
		// "s" is a literal suffix and "#.#" keeps at most one decimal: 1500 with factor 1000 gives
		// "1.5s", and 2000 gives "2s".
		return new DecimalFormat("#.#s").format(value
				/ displayValueMultiplyFactor);
	}
}
