/*
 * Turns a signal's trigger settings into acquisition conditions and sends them through the command
 * invoker as a configure or remove command. configureTrigger converts the stored limits to user
 * units and then branches on the signal's application variable. A float variable gets a range
 * condition built from the limits. A state variable gets a state condition over the variable's own
 * trigger states. When the transition flag is set, a second condition built with the reverse flag
 * goes in the same command, and invoker failures are logged rather than rethrown.
 */
package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.fdt.application.core.comms.CommsServices;
import com.melbevan.fdt.comms.trigger.FloatRangeCondition;
import com.melbevan.fdt.comms.trigger.StateCondition;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.variables.FloatVariable;
import com.melbevan.fdt.hmi.core.variables.StateVariable;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.hmi.datalogger.commands.TriggerConfigureCommand;
import com.melbevan.fdt.hmi.datalogger.commands.TriggerRemoveCommand;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.TriggerSettings;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsConverter;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Condition;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TriggerUtil extends CommsServices
{
	private static final transient Logger LOG = LoggerFactory.getLogger(TriggerUtil.class);

	public TriggerUtil() {
	}

	public void configureTrigger(HmiSignal hmiSignal)
	{
		// Signals without a diagnostic signal are skipped, so no trigger is configured or removed
		// for them.
		if(hmiSignal.getDiagnosticSignal() != null)
		{
			//get the trigger settings from the signal
			TriggerSettings triggerSettings = hmiSignal.getTriggerSettings();

			if(triggerSettings == null)
			{
				LOG.info("Cannot find Trigger Settings for the signal : " + hmiSignal.getAcronym());
				return;
			}

			// Both limits are converted before the variable type is checked, so state variables
			// pass through this conversion too, though their path never uses the limits.
			double upperLimit = hmiSignal.convertValueMdxToUserUnits(triggerSettings.getUpperLimit());
			double lowerLimit = hmiSignal.convertValueMdxToUserUnits(triggerSettings.getLowerLimit());

			// check if the variable is a float variable
			Variable var = hmiSignal.getAppVariable();
			// A variable that is neither float nor state falls through and no command is sent.
			if(var instanceof FloatVariable)
			{
				// Send the trigger conditions to the Trigger Manager
				configureTriggerFloat(hmiSignal, triggerSettings, upperLimit, lowerLimit);
			}
			else if (var instanceof StateVariable)
			{
				configureTriggerForState(hmiSignal, triggerSettings);
			}
		}
	}

	private void configureTriggerForState(HmiSignal hmiSignal, TriggerSettings triggerSettings)
	{
		Condition condition = null;
		Condition reverseCondition = null;

		Set<Integer> targetSet = new HashSet<>();

		int stateSelection = triggerSettings.getSelectedState();
		//Removing the trigger if the state is none
		if(stateSelection < 0)
		{
			// A negative selection means no state is chosen, so the existing trigger is removed
			// instead of reconfigured.
			removeTrigger(hmiSignal);
		}
		else
		{
			try
			{
				Variable variable = hmiSignal.getAppVariable();
				// The target set comes from the variable's trigger states; the selected state only
				// decides between removing and configuring.
				targetSet.addAll(((StateVariable)variable).getTriggerStates());
				condition = createStateCondition(targetSet, hmiSignal, false);
				if(triggerSettings.getTransitionFlag())
				{
					// The flag is known to be true here, so this builds the transition condition;
					// otherwise reverseCondition stays null and the command carries only the
					// forward condition.
					reverseCondition= createStateCondition(targetSet, hmiSignal, triggerSettings.getTransitionFlag());
				}

				TriggerConfigureCommand triggerConfigureCommand = new TriggerConfigureCommand(
							hmiSignal, condition, reverseCondition, triggerSettings);
				CommandHelper.getCommandInvoker().invoke(triggerConfigureCommand);
			}
			catch (CommandInvokerException e)
			{
				LOG.error("TriggerConfigureCommand failed", e);
			}
		}
	}

	private Condition createStateCondition(Set<Integer> targetSet, HmiSignal hmiSignal,
						boolean isTransition)
	{
		StateCondition<Number> transCondition = null;
		transCondition = new StateCondition<>(targetSet,
				(CommsConverter<Number>) hmiSignal.getConveter(),isTransition);
		return transCondition;
	}

	public Condition createRangeConditionForFloat(RangeLimitsType rangeLimitsType,
			HmiSignal hmiSignal, double upperLimit, double lowerLimit,
			boolean isReverseCondition)
	{
		Condition condition = null;
		// A null type makes this switch throw a NullPointerException before any branch runs.
		switch(rangeLimitsType)
		{
			case UPPER:
				condition = FloatRangeCondition.moreThanOrEqual(hmiSignal.getConveter(),
						upperLimit, isReverseCondition);
				break;
			case LOWER:
				condition = FloatRangeCondition.lessThanOrEqual(hmiSignal.getConveter(),
						lowerLimit, isReverseCondition);
				break;

			case INSIDE:
				condition = FloatRangeCondition.insideInclusive(hmiSignal.getConveter(),
						lowerLimit, upperLimit, isReverseCondition);
				break;

			// The default branch handles every type not named above. It passes the negated reverse
			// flag, so a call with false builds the outside condition with true.
			default:
				condition = FloatRangeCondition.outsideInclusive(hmiSignal.getConveter(),
						lowerLimit, upperLimit, !isReverseCondition);
				break;
		}
		return condition;

	}

	private void configureTriggerFloat(HmiSignal hmiSignal, TriggerSettings triggerSettings,
			double upperLimit, double lowerLimit)
	{
		//If the type is NONE then remove the configured trigger
		RangeLimitsType rangeLimitsType = triggerSettings.getTriggerType();
		Condition condition = null;
		Condition reverseCondition = null;

		// NONE is handled here before any condition is built, so this path never sends NONE into
		// the range switch.
		if(rangeLimitsType ==  RangeLimitsType.NONE)
		{
			removeTrigger(hmiSignal);
		}
		else
		{
			condition = createRangeConditionForFloat(rangeLimitsType, hmiSignal,
					upperLimit, lowerLimit, false);
			if(triggerSettings.getTransitionFlag())
			{
				reverseCondition = createRangeConditionForFloat(rangeLimitsType,
					hmiSignal, upperLimit, lowerLimit, true);
			}

			// The command is built outside the try, because only invoke declares
			// CommandInvokerException.
			TriggerConfigureCommand triggerConfigureCommand = new TriggerConfigureCommand(
				hmiSignal, condition, reverseCondition, triggerSettings);

			try
			{
				CommandHelper.getCommandInvoker().invoke(triggerConfigureCommand);
			}
			catch (CommandInvokerException e)
			{
				LOG.error("TriggerConfigureCommand failed", e);
			}
		}
	}

	/**
	 * Shared by the float and state paths; a failed removal is logged and the caller carries on.
	 */
	private static void removeTrigger(HmiSignal hmiSignal)
	{
		TriggerRemoveCommand triggerRemoveCommand = new TriggerRemoveCommand(
				hmiSignal);
		try
		{
			CommandHelper.getCommandInvoker().invoke(triggerRemoveCommand);
		}
		catch (CommandInvokerException e)
		{
			LOG.error("TriggerRemoveCommand failed", e);
		}
	}
}
