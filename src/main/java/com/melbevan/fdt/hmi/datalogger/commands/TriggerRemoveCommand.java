/*
 * Holds one trigger signal given at construction and asks the TriggerCommandReceiver to remove the
 * trigger for that signal, returning null.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.otx.command.AbstractCommand;

/**
 * Command to Remove recorder trigger
 */
public class TriggerRemoveCommand extends AbstractCommand<TriggerCommandReceiver, Void, RuntimeException> {
	/**
	 * The null initializer is always replaced by the constructor argument.
	 */
	private HmiSignal runtimeSignal = null;

	public TriggerRemoveCommand(HmiSignal runtimeSignal) {
		this.runtimeSignal = runtimeSignal;
	}

	/**
	 * Remove user specified trigger
	 */
	@Override
	public Void execute(TriggerCommandReceiver triggerCommandReceiver) {
		triggerCommandReceiver.removeTigger(runtimeSignal);
		return null;
	}
}
