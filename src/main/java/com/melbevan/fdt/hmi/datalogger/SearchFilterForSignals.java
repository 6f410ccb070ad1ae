/*
 * Gathers every signal of one complex-tool application and groups the signals by signal id so they
 * can be searched. It also runs that gathering on a background thread and tells the data logger's
 * browser page when the search starts and when it completes. startToFetchSignals first posts a
 * start notice to the UI thread, then calls getAllModuleSignals off the UI thread, and sends the
 * completion notice only if the view is still open and a map came back. The application is looked
 * up by a fixed key in the vehicle data's applications map. getModuleList caches modules in a
 * static list shared by all instances.
 */
package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.moduletoolbox.SignalInfo;
import com.melbevan.otx.api.complextool.command.GetModuleSignals;
import com.melbevan.otx.api.complextool.command.GetModulesForComplexTool;
import com.melbevan.otx.api.complextool.command.GetSignals;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.ApplicationServiceException;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.ComplexToolApplication;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetVehicleData;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.browser.Browser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchFilterForSignals {
	
	/** LOG for class. */
	private static final Logger LOG = LoggerFactory.getLogger(SearchFilterForSignals.class);

	/**
	 * Created lazily by getSingleton; removeSingleton sets it back to null, so the next
	 * getSingleton builds a fresh instance.
	 */
	private static SearchFilterForSignals instance ;
	/**
	 * Holds the thread from the latest startToFetchSignals call; each call replaces it, and it is
	 * null before the first call.
	 */
	private Thread searchThread;
	
	/**
	 * Static, so it is shared by every instance and outlives removeSingleton; while it is empty,
	 * getModuleList fetches again.
	 */
	private static List<Module> moduleList = new ArrayList<>();
	
	/**
	 * Private so that instances come only from getSingleton.
	 */
	private SearchFilterForSignals() {
		
			
	}
	
	/**
	 * isCFRMode picks which data logger view singleton is notified; the method returns as soon as
	 * the thread is started.
	 */
	public void startToFetchSignals(final boolean isCFRMode) {

		searchThread = new HmiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// syncExec makes the worker wait until the start notice has run on the UI thread,
				// so the page hears of the start before fetching begins.
				DisplayUtils.syncExec(new Runnable() {
					@Override
					public void run() {
						
						// The view may already be closed, and then there is no browser to notify.
						if(DataLoggerApplicationView.getSingleton(isCFRMode) == null) {
							return;
						}
						Browser browser = DataLoggerApplicationView.getSingleton(isCFRMode).getSystemSelectTabView().getBrowser();
						final String jsCodeToExec = String.format("__fdtSearchStarted()");
						try {
							LOG.info("Executing: \"" + jsCodeToExec + "\"");
							// The disposed check comes first, so execute is never called on a
							// disposed browser.
							if (!browser.isDisposed() && !browser.execute(jsCodeToExec)) {
								LOG.error("***  ***");
							} else {
								LOG.info("Search has started");
							}
						}
						catch (Exception e) {
							LOG.error("Failed to execute code in the browser", e);
						}
					}
				});

				// Runs on the worker thread, keeping the slow fetch off the UI thread.
				Map<String, List<SignalInfo>> moduleMap = getAllModuleSignals();
				// When this check fails, only a log line is written and the page gets no
				// completion call.
				if (DataLoggerApplicationView.getSingleton(isCFRMode) != null && moduleMap != null) {
					DisplayUtils.syncExec(new Runnable() {
						@Override
						public void run() {
							// Checked again on the UI thread because the view can close between
							// the worker's check and this run.
							if(DataLoggerApplicationView.getSingleton(isCFRMode) == null) {
								return;
							}
							Browser browser = DataLoggerApplicationView.getSingleton(isCFRMode).getSystemSelectTabView().getBrowser();
							final String jsCodeToExec = String.format("__fdtSearchComplete()");
							try {
								LOG.info("Executing: \"" + jsCodeToExec + "\"");
								if (!browser.isDisposed() && !browser.execute(jsCodeToExec)) {
									LOG.error("***  ***");
								} else {
									LOG.info("Search has completed");
								}
							}
							catch (Exception e) {
								LOG.error("Failed to execute code in the browser", e);
							}
						}
					});
				}
				else {
					LOG.info("Datalogger application has been closed, preventing hmi notification...");
				}
			}
		});
		searchThread.start();
	}

	/**
	 * Lets callers wait on or inspect the last fetch.
	 */
	public Thread getSearchThread() {
		return searchThread;
	}

	/**
	 * Returns a map from signal id to the SignalInfo entries for that id, across all modules. It
	 * returns null only when GetSignals yields null. If GetSignals throws ComplexToolException,
	 * the empty map set up below is kept and an empty result is returned.
	 */
	public Map<String, List<SignalInfo>> getAllModuleSignals() {

		final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

		final ComplexToolApplication application = (ComplexToolApplication) retrieveVehicleApplications("G1823197",
				commandInvoker);
		HashMap<String, List<SignalInfo>> searchMap = new HashMap<>();
		long start = System.currentTimeMillis();
		List<Signal> allSignalsList = new ArrayList<>();
		// Starting from an empty map means a failed invoke leads to an empty result rather than
		// null.
		Map<Module, List<Signal>> moduleToSignalsMap = new HashMap<>();
		try {
			moduleToSignalsMap  = commandInvoker.invoke(new GetSignals(application));
		} catch (ComplexToolException e) {
			LOG.error("Error getting all module signals: {}", e);
		}

		if (moduleToSignalsMap == null) {
			return null;
		}
		for (Map.Entry<Module, List<Signal>> entry : moduleToSignalsMap.entrySet()) {
			allSignalsList.addAll(entry.getValue());
			for(Signal signal : entry.getValue()) {   
				
				// Each entry takes the acronym of the signal's own module, its id and its title,
				// then the name as pid address, lsb, msb and the DATALOGGER_SIGNAL_TYPE parameter.
				final SignalInfo filteredSignal = new SignalInfo(
						signal.getModule().getAcronym(), signal.getSignalId(), signal.getTitle());
				
				filteredSignal.setPidAddress(signal.getName());
				filteredSignal.setLsb(signal.getLsb());
				filteredSignal.setMsb(signal.getMsb());
				
				String dataloggerSignalType = signal.getParameterStringValue("DATALOGGER_SIGNAL_TYPE");
				filteredSignal.setDataloggerSignalType(dataloggerSignalType);
				// The first signal with a given id creates its list and later ones append to it;
				// an id present in two modules ends up with a list of two entries.
				if(!searchMap.containsKey(signal.getSignalId())) {
					searchMap.put(signal.getSignalId(), new ArrayList<>());
				}
				searchMap.get(signal.getSignalId()).add(filteredSignal);
			}
		}
		// The elapsed time is integer seconds, so a 900 ms fetch logs 0. The count here is
		// distinct ids, while the next line counts every signal, repeats included.
		LOG.info("Total time taken to retrieve {} dids :{} secs", searchMap.size(), (System.currentTimeMillis() - start)/1000);		
		LOG.info("Total signals count - " + allSignalsList.size());
		return searchMap;
	}
	
	/**
	 * Synchronized so that concurrent first calls still share one instance.
	 */
	public static synchronized SearchFilterForSignals getSingleton() {
		if (instance == null) {
			instance = new SearchFilterForSignals();
		}
		
		return instance;
	}
	
	public static synchronized void removeSingleton() {
		
		instance = null;
	}
	
	/**
	 * Fetches only while the cached list is empty, so a fetch that found no modules is tried again
	 * on the next call.
	 */
	public List<Module> getModuleList() {
		if(moduleList.isEmpty()) {
		final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

		final ComplexToolApplication application = (ComplexToolApplication) retrieveVehicleApplications("G1823197",
				commandInvoker);
		final List<Module> modules = getComplexToolsModules(application, commandInvoker);
		setModuleList(modules);
		}
		return moduleList;
	}

	/**
	 * Static, so the new list replaces the cache for every instance.
	 */
	public static void setModuleList(List<Module> moduleList2) {
		moduleList = moduleList2;
	}

	/**
	 * Gives an empty list when application is null or the invoke throws ComplexToolException.
	 */
	private List<Module> getComplexToolsModules(final Application application, final CommandInvoker commandInvoker) {
		List<Module> modules = new ArrayList<Module>();
		if (application != null) {
			try {
				modules = commandInvoker.invoke(new GetModulesForComplexTool(application));
			} catch (ComplexToolException e) {
				LOG.error("complex tool exception:", e);
			}
			LOG.debug("completed retrieving modules for datalogger app");
		}
		return modules;
	}
	
	
	
	/**
	 * Returns the application stored under appProcUid, or null when the map has no such entry; a
	 * VehicleServiceException is wrapped in ApplicationServiceException.
	 */
	private Application retrieveVehicleApplications(final String appProcUid, final CommandInvoker commandInvoker) {
		try {
			final VehicleData vehicleData = commandInvoker.invoke(new GetVehicleData());
			return vehicleData.getApplicationsMap().get(appProcUid);
		} catch (VehicleServiceException e) {
			throw new ApplicationServiceException("Failed to retrieve vehicle applications.", e);
		}
	}
	
	
	/**
	 * Never returns null: any exception from the invoke, or a null result, leaves an empty list.
	 */
	public List<Signal> getModuleSignals(final CommandInvoker commandInvoker, final Module module, final Application application)
    {
        List<Signal> signalList = new ArrayList<>();
        try
        {
            signalList = commandInvoker.invoke(new GetModuleSignals(module, application));
        }
        catch (Exception e)
        {
            LOG.warn("no signals read from MDL or MDX for module {}", module.getNodeAddress(), e);
        }

        if (signalList == null)
        {
            signalList = new ArrayList<Signal>();
        }
        return signalList;
    }
}
