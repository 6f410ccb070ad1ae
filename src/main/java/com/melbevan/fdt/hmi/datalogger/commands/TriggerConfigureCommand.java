/*
 * Holds a trigger signal, a condition, a reverse condition and trigger settings, all fixed at
 * construction, and passes them unchanged to the receiver's configureTrigger when executed.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.TriggerSettings;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Condition;
import com.melbevan.otx.command.AbstractCommand;

/**
 * Command to Configure recorder trigger
 */
public class TriggerConfigureCommand extends AbstractCommand<TriggerCommandReceiver, Void, RuntimeException> {
	/**
	 * The null initializer is always overwritten by the constructor, so the field holds whatever
	 * signal the caller passed, null included.
	 */
	private HmiSignal runtimeSignal = null;
	private Condition condition;
	private Condition reverseCondition;
	private TriggerSettings triggerSettings;

	public TriggerConfigureCommand(HmiSignal runtimeSignal, Condition condition, Condition reverseCondition, TriggerSettings triggerSettings) {
		this.runtimeSignal = runtimeSignal;
		this.condition = condition;
		this.reverseCondition = reverseCondition;
		this.triggerSettings = triggerSettings;
	}

	/**
	 * Configure user specified trigger
	 */
	@Override
	public Void execute(TriggerCommandReceiver triggerCommandReceiver) {
		// Arguments keep the receiver's parameter order, so the condition and the reverse
		// condition must not be swapped here.
		triggerCommandReceiver.configureTrigger(runtimeSignal, condition, reverseCondition, triggerSettings);
		return null;
	}
}
