package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.otx.services.vehicle.model.Signal;

/**
 * Trigger State Update Command Receiver component interface
 */
public interface TriggerStateUpdateCommandReceiver {
	/**
	 * triggered is true for the triggered state and false for the untriggered state.
	 */
	void updateTriggerState(Signal runtimeSignal, boolean triggered);
}
