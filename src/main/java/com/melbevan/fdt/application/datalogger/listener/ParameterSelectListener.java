/*
 * Turns each new list of selected MDL items into separate command and signal lists and hands both
 * to the data logger. It starts the data logger's converter thread when any signals are selected.
 * It then recomputes in-use percentages with a calculator kept for the listener's lifetime,
 * publishes them asynchronously and rebuilds the data logger's multi-signal list. The percentage
 * step reads the data logger's selection, so the setters must run first.
 */
package com.melbevan.fdt.application.datalogger.listener;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeEvent;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeListener;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.datalogger.DataLoggerImpl;
import com.melbevan.fdt.application.datalogger.parameterselect.pidsinuse.PidsInUseCalculator;
import com.melbevan.fdt.hmi.datalogger.commands.ModulePidsInUsePercentageCommand;
import com.melbevan.fdt.hmi.tools.common.MultiSignal;
import com.melbevan.otx.services.vehicle.model.Command;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens to Datalogger parameter select events and notifies the Datalogger
 */
public class ParameterSelectListener implements GuardedValueChangeListener {
	private static final Logger LOG = LoggerFactory.getLogger(ParameterSelectListener.class);
	/**
	 * Replaced rather than cleared on each event, so a list obtained earlier from the getter keeps
	 * the old selection.
	 */
	private List<Command> selectedCommands = new ArrayList<Command>();
	private List<Signal> selectedSignals = new ArrayList<Signal>();
	private final DataLoggerImpl dataLogger;
	/**
	 * Null until the first percentage calculation; after that it holds the latest result, the same
	 * map given to the published command.
	 */
	private HashMap<Integer, Integer> inUseResults;
	private PidsInUseCalculator pidsInUseCalculator;

	public ParameterSelectListener(final DataLoggerImpl dataLogger) {
		this.dataLogger = dataLogger;
		// Created once per listener and set to signal selection mode before any event arrives.
		this.pidsInUseCalculator = new PidsInUseCalculator(dataLogger);
		this.pidsInUseCalculator.setSignalSelection(true);
	}

	public List<Command> getSelectedCommands() {
		return selectedCommands;
	}

	public List<Signal> getSelectedSignals() {
		return selectedSignals;
	}
	
	public PidsInUseCalculator getPidsInUseCalculator(){
		return pidsInUseCalculator;
	}
	
	
	public void valueChanged(final GuardedValueChangeEvent event) {
		LOG.trace("Datalogger : selectedSignalsVariable: Variable changed!");
		// Unchecked cast: a value that is not a list wrapper of MDL items fails here before any
		// state changes.
		ListWrapper<MDLItem> selectedCommandsAndSignalsListWrapper = (ListWrapper<MDLItem>)event.getNewValue().getValue();
		
		selectedCommands = new ArrayList<>();
		selectedSignals = new ArrayList<>();

		for(MDLItem mdlItem : selectedCommandsAndSignalsListWrapper) {
			if(mdlItem instanceof Command) {
				final Command command = (Command)mdlItem;
				selectedCommands.add(command);
			} else if(mdlItem instanceof Signal) {
				final Signal signal = (Signal)mdlItem;
				selectedSignals.add(signal);
			} else {
				// Items that are neither commands nor signals reach neither list.
				LOG.error("Datalogger : Unsupported MDLItem type - {}", mdlItem);
			}
		}

		// Log some high level trace information regarding Signal Sets User Selections:
		if (LOG.isTraceEnabled()) {
			LOG.trace("Datalogger : ++++++++++ START OF SELECTED COMMANDS ++++++++++");
			for(Command command : selectedCommands) {
				LOG.trace("{}", command);
			}
			LOG.trace("Datalogger : ++++++++++ END OF SELECTED COMMANDS ++++++++++");

			LOG.trace("Datalogger : ++++++++++ START OF SELECTED SIGNALS ++++++++++");
			for(Signal signal : selectedSignals) {
				LOG.trace("{}", signal);
			}
			LOG.trace("Datalogger : ++++++++++ END OF SELECTED SIGNALS ++++++++++");
		}

		dataLogger.setSelectedCommands(selectedCommands);
		dataLogger.setSelectedSignals(selectedSignals);

		// A selection with only commands, or with nothing, skips the converter thread but still
		// recalculates percentages below.
		if(!selectedSignals.isEmpty()) {
			dataLogger.startConverterThread();
		}

		// Calling the In Use Percentage code
		notifyModulePidsInUsePercentage();
	} // close valueChanged

	/**
	 * @return the PIDs in Use percent by module as a Map
	 */
	public HashMap<Integer, Integer> getInUseResults() {
		return this.inUseResults;
	}

	/**
	 * Notifies the module PIDs in use percentage for a given set of signals
	 */
	public void notifyModulePidsInUsePercentage() {
		// Emptying these first keeps entries from the previous selection out of the new
		// calculation and the rebuilt multi-signal list.
		dataLogger.getRapidRatePackets().clear();
		dataLogger.getSingleRateSignals().clear();
		dataLogger.getMultiSignals().clear();
		dataLogger.getRapidRateNodeAdds().clear();
		dataLogger.getSingleRateNodeAdds().clear();
		dataLogger.getMeasurementSignals().clear();
		List<Signal> selectedSignalsList = dataLogger.getSelectedSignals();

		inUseResults = this.pidsInUseCalculator.getPercentage(selectedSignalsList);

		//Pass the calculated Module PIDs in Use Percentage on asynchronously
		final ModulePidsInUsePercentageCommand modulePidsInUsePercentageCommand = new ModulePidsInUsePercentageCommand();	
		
		modulePidsInUsePercentageCommand.addModuleResults(inUseResults);
		// Asynchronous, so this method does not wait for the command to be handled before building
		// multi-signals.
		CommandUtil.invokeCommandAsync(modulePidsInUsePercentageCommand);
		
		for(Command command : dataLogger.getSelectedCommands())	{
			MultiSignal multiSignal = new MultiSignal(command);
			dataLogger.addMutiSignal(multiSignal);
		}
		// The measurement list was emptied at the start of this method, so only entries added to
		// it since then are wrapped here.
		for(MMSignal mmSignal : dataLogger.getMeasurementSignals())	{	
			MultiSignal mutiSignal = new MultiSignal(mmSignal);
			dataLogger.addMutiSignal(mutiSignal);
		}
	}
}
