package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.model.Signal;

/**
 * Command to update trigger state, triggered state is true, untriggered state is
 * false
 */
public class TriggerStateUpdateCommand extends AbstractCommand<TriggerStateUpdateCommandReceiver, Void, RuntimeException> {
	private Signal runtimeSignal = null;
	/**
	 * True means triggered and false means untriggered; the constructor always replaces this
	 * default.
	 */
	private boolean triggered = false;

	public TriggerStateUpdateCommand(Signal runtimeSignal, boolean triggered) {
		this.runtimeSignal = runtimeSignal;
		this.triggered = triggered;
	}

	/**
	 * Command to update trigger state, triggered state true, untriggered state
	 * false
	 */
	@Override
	public Void execute(TriggerStateUpdateCommandReceiver triggerStateUpdateCommandReceiver) {
		// Forwarded unchanged; the command keeps no record of earlier states.
		triggerStateUpdateCommandReceiver.updateTriggerState(runtimeSignal, triggered);
		return null;
	}
}
