/*
 * Gives callers named access to measured module signals, plus a map of every loaded signal and an
 * MMSignal for the PVT measurement. SignalProviderImpl answers most getters from a map it fills at
 * construction.
 */
package com.melbevan.fdt.hmi.tools.signalprovider;

import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.Map;

public interface SignalProvider {
	
	Signal getLineDsdSignal();

	Signal getSparkAdvSignal();

	Signal getRpmDsdSignal();

	Signal getSSAAmpSignal();

	Signal getSSBAmpSignal();

	Signal getSSCAmpSignal();

	Signal getSSDAmpSignal();

	Signal getSSEAmpSignal();

	Signal getSSFAmpSignal();

	Signal getTRCorrectedSignal();

	Signal getTFTSignal();

	/**
	 * Keyed by SignalId, so callers can iterate every loaded signal at once.
	 */
	Map<SignalId, Signal> getSignals();

	Signal getFlpSignal();

	Signal getFrpSignal();

	Signal getRpmSignal();

	Signal getIgnSwSignal();

	Signal getFpSignal();

	Signal getVpwrSignal();

	MMSignal getPvtSignal();

	Signal getFrpPressSignal();

	Signal getFrpTimeSignal();

	Signal getInjectorSignal();

	Signal getFrpGaugeSignal();

}
