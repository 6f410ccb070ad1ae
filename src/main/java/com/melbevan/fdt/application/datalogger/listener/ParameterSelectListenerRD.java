/*
 * Works like ParameterSelectListener but against DataLoggerRDImpl and PidsInUseCalculatorRD. Each
 * selection event is split into commands and signals, stored on the data logger, and starts the
 * converter thread when signals are present. In-use percentages are then recalculated and
 * published asynchronously. Because the percentage step reads the selection back from the data
 * logger, the two setters must run before it.
 */
package com.melbevan.fdt.application.datalogger.listener;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeEvent;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeListener;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.datalogger.parameterselect.pidsinuse.PidsInUseCalculatorRD;
import com.melbevan.fdt.application.datalogger.remote.diag.DataLoggerRDImpl;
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
 * Listens to signal select events and starts the signal conversion thread
 */
public class ParameterSelectListenerRD implements GuardedValueChangeListener {
	private static final Logger LOG = LoggerFactory.getLogger(ParameterSelectListener.class);

	private List<Command> selectedCommands = new ArrayList<Command>();
	/**
	 * Both lists are swapped for new instances on each event and those instances are handed to the
	 * data logger, so getter results from before an event go stale.
	 */
	private List<Signal> selectedSignals = new ArrayList<Signal>();
	private final DataLoggerRDImpl dataLogger;
	/**
	 * Stays null until notifyModulePidsInUsePercentage runs once.
	 */
	private HashMap<Integer, Integer> inUseResults;
	private PidsInUseCalculatorRD pidsInUseCalculator;


	public ParameterSelectListenerRD(final DataLoggerRDImpl dataLogger) {
		this.dataLogger = dataLogger;
		this.pidsInUseCalculator = new PidsInUseCalculatorRD(dataLogger);
		// Signal selection mode is set once here, before the calculator serves any event.
		this.pidsInUseCalculator.setSignalSelection(true);
	}

	public List<Command> getSelectedCommands() {
		return selectedCommands;
	}

	public List<Signal> getSelectedSignals() {
		return selectedSignals;
	}
	
	public PidsInUseCalculatorRD getPidsInUseCalculator(){
		return pidsInUseCalculator;
	}
	
	
	@Override
	public void valueChanged(final GuardedValueChangeEvent event) {
		LOG.trace("Datalogger : selectedSignalsVariable: Variable changed!");
		// Unchecked cast; a value of another type throws ClassCastException before the previous
		// selection is replaced.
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
				// Unknown item types are only logged, so the two lists can together hold fewer
				// items than the event delivered.
				LOG.error("Datalogger : Unsupported MDLItem type - {}", mdlItem);
			}
		}

		// Runs after classification so the trace shows the lists exactly as they will be given to
		// the data logger.
		logTrace();

		dataLogger.setSelectedCommands(selectedCommands);
		dataLogger.setSelectedSignals(selectedSignals);

		if(!selectedSignals.isEmpty()) {
			// Only a non-empty signal list starts the converter thread; commands alone do not.
			dataLogger.startConverterThread();
		}

		notifyModulePidsInUsePercentage();
	}

	private void logTrace() {
		// The guard skips both loops entirely when trace logging is off.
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
	}

	/**
	 * @return the PIDs in use percentages by module
	 */
	public HashMap<Integer, Integer> getInUseResults() {
		return inUseResults;
	}

	/**
	 * Notifies the module PIDs in use percentage for the selected signals
	 */
	public void notifyModulePidsInUsePercentage() {
		// Old packets, signals and node addresses are cleared first so nothing from a prior
		// selection carries into the new result.
		dataLogger.getRapidRatePackets().clear();
		dataLogger.getSingleRateSignals().clear();
		dataLogger.getMultiSignals().clear();
		dataLogger.getRapidRateNodeAdds().clear();
		dataLogger.getSingleRateNodeAdds().clear();
		dataLogger.getMeasurementSignals().clear();
		List<Signal> selectedSignalsList = dataLogger.getSelectedSignals();

		// Uses the data logger's selected signals, so a direct call without a prior event works on
		// whatever was last set there.
		inUseResults = pidsInUseCalculator.getPercentage(selectedSignalsList);

		//Pass the calculated Module PIDs in Use Percentage on asynchronously
		final ModulePidsInUsePercentageCommand modulePidsInUsePercentageCommand = new ModulePidsInUsePercentageCommand();	
		
		modulePidsInUsePercentageCommand.addModuleResults(inUseResults);
		CommandUtil.invokeCommandAsync(modulePidsInUsePercentageCommand);
		
		// Commands are wrapped in the order the data logger returns them, followed by any
		// measurement signals added since the clear above.
		for(Command command : dataLogger.getSelectedCommands())	{
			MultiSignal multiSignal = new MultiSignal(command);
			dataLogger.addMutiSignal(multiSignal);
		}
		for(MMSignal mmSignal : dataLogger.getMeasurementSignals())	{	
			MultiSignal mutiSignal = new MultiSignal(mmSignal);
			dataLogger.addMutiSignal(mutiSignal);
		}
	}

}
