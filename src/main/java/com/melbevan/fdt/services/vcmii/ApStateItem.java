package com.melbevan.fdt.services.vcmii;

/**
 * Snapshot of one access point, returned by ApiManager.getAccessPointState for a given apIndex.
 * The long getters hold codes named by the VEAT_WIFI_* constants, so compare them against those
 * names rather than literal numbers. getNumBars is only meaningful while getApState reports the
 * associated state. When disconnected, the bars are blanked. An out-of-range count is logged and
 * treated as 1 bar. Noise and signal are signed ints, in dBm or dB relative to full scale
 * depending on mode.
 */
public interface ApStateItem {
	/**
	 * 
	 * @return Current state of the WIFI interface as one of
	 *         VEAT_WIFI_INTERFACE_STATE_*
	 */
	long getWifiState();

	/**
	 * 
	 * @return Current WIFI mode. Defined as one of: VEAT_WIFI_MODE_AP
	 *         VEAT_WIFI_MODE_AD_HOC VEAT_WIFI_MODE_STA
	 */
	long getMode();

	/**
	 * 
	 * @return Current wifi access point state of access point. Defined as one
	 *         of: VEAT_WIFI_AP_STATE_ASSOCIATED VEAT_WIFI_AP_STATE_CONNECTED
	 *         VEAT_WIFI_AP_STATE_DISCONNECTED
	 */
	long getApState();

	/**
	 * 
	 * @return number of dots that will be displayed on the device for the wifi
	 *         bars. To make this easier this parameter has already been
	 *         converted to the number of dots to fill (aif the accessPointState
	 *         member contains associatedState). If the accessPointState member
	 *         contains disconnectedState, then this value is not useful, the
	 *         Diagnostics screen should blank out the bars.
	 *         <p>
	 *         If this value is out of range, then an error should be logged and
	 *         1 dot (= 1 bar) assumed.
	 */
	long getNumBars();

	/**
	 * 
	 * @return This value is for debug purposes only. It gives the raw link
	 *         quality value (a.k.a connection quality). Typically the Diagnose
	 *         screen does not display this but is available by long pressing on
	 *         the bars. Sometimes it makes it easier for technicians to
	 *         diagnose customer issues when looking at the real link quality
	 *         instead of just a number of bars.
	 */
	long getLinkQualityRaw();

	/**
	 * 
	 * @return The noise level. May be expressed in either dBm or dB relative to
	 *         full scale. For mode 1=PC the noise should be in dBm, for modes
	 *         2=Android and 3=Carplay it can be in either dBm or dB relative to
	 *         full scale. If it is in dBm, a value of 0 should be returned for
	 *         frames that have any uncorrectable errors. Long press on the
	 *         Diagnostic screen should show this value for debug purposes.
	 */
	int getNoiseLevel();

	/**
	 * 
	 * @return The Signal level. May be expressed in either dBm or dB relative
	 *         to full scale. For mode 1=PC the signal strength should be in
	 *         dBm, for modes 2=Android and 3=Carplay is it can be in either
	 *         dBm or relative to full scale. This value is only for debug use
	 *         usually, normally the "numBars" value is all that is needed, but
	 *         a customer service technician may access the value on the
	 *         Diagnose screen by long pressing on the wifi bars.
	 */
	int getSignalLevel();

}
