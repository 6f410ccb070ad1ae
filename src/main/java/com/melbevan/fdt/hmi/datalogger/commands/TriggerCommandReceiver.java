/*
 * Receiver for trigger commands: TriggerConfigureCommand calls configureTrigger with a signal,
 * forward and reverse conditions and settings, and TriggerRemoveCommand calls removeTigger for one
 * signal.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.TriggerSettings;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Condition;

/**
 * Trigger Command Receiver component interface
 */
public interface TriggerCommandReceiver {
	void configureTrigger(HmiSignal triggerSignal, Condition condition, Condition reverseCondition, TriggerSettings triggerSettings);
	void removeTigger(HmiSignal triggerSignal);
}
