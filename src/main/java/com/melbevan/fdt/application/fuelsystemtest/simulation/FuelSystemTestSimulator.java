/*
 * Runs simulated fuel system tests on top of a FuelSystemTestImpl. Each display method creates a
 * fresh result object and data buffer, takes a pressure signal from the test's SignalProvider, and
 * starts a simulation engine built with fixed float values. Unless isTest() is true, it then opens
 * the matching results screen. The started engines are kept in fields so the stop methods can
 * reach them later, and each stop method does nothing if its display method has not run.
 */
package com.melbevan.fdt.application.fuelsystemtest.simulation;

import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.fdt.application.fuelsystemtest.FuelSystemTestImpl;
import com.melbevan.fdt.application.fuelsystemtest.results.FTKOEODisplay;
import com.melbevan.fdt.application.fuelsystemtest.results.FTKOERDisplay;
import com.melbevan.fdt.application.fuelsystemtest.results.FTRIFDisplay;
import com.melbevan.fdt.hmi.fuelsystemtest.common.FuelPressureLeakdownResult;
import com.melbevan.fdt.hmi.fuelsystemtest.common.InjectorData;
import com.melbevan.fdt.hmi.fuelsystemtest.common.LeakdownResultDataBuffer;
import com.melbevan.fdt.hmi.fuelsystemtest.common.RIFTestResults;
import com.melbevan.fdt.hmi.tools.signalprovider.SignalProvider;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to start the simulation engines and show the simulated
 * test screens
 */
public class FuelSystemTestSimulator
{
	
    private static final Logger LOG = LoggerFactory.getLogger(FuelSystemTestSimulator.class);
	/**
	 * Supplies the signal provider, the test-mode flag and processModule, and is passed to the
	 * KOEO engine and to every display.
	 */
	private FuelSystemTestImpl fsTestImpl;
	/**
	 * Engine started by koeoSimulatedDisplay; it stays null until then, which is what
	 * stopKOEOSimulation checks.
	 */
	private FTSimulationEngine engine;
	/**
	 * Engine started by koerSimulatedDisplay; stopKOERSimulation sets it back to null after
	 * stopping it.
	 */
	private FTKOERSimulationEngine frpEngine;
	private FTRIFSimulationEngine injEngine;
    
	/**
	 * Constructor for FuelSystemTestSimulator
	 * 
	 * @param fuelSystemTestImpl
	 */
	public FuelSystemTestSimulator(FuelSystemTestImpl fuelSystemTestImpl)
	{
		this.fsTestImpl=fuelSystemTestImpl;
	}
	
	/**
	 * Method to build fixed sample injector data for the RIF screen 
	 */
	public RIFTestResults setRIFSimulatedData(){
		// Returns eight entries whose injector numbers in list order are 1, 2, 4, 6, 5, 3, 8, 7,
		// so the list is not sorted by number, though each number from 1 to 8 appears once.
		RIFTestResults rifTestData = new RIFTestResults();
		List<InjectorData> injData=new ArrayList<InjectorData>();
		
		InjectorData inj1 = new InjectorData();
		inj1.setInjectorNumber(1);
		inj1.setInjectorTimeDiff(111);
		injData.add(inj1);
		
		InjectorData inj2 = new InjectorData();
		inj2.setInjectorNumber(2);
		inj2.setInjectorTimeDiff(107);
		injData.add(inj2);
		
		InjectorData inj3 = new InjectorData();
		inj3.setInjectorNumber(4);
		inj3.setInjectorTimeDiff(105);
		injData.add(inj3);
		
		InjectorData inj4 = new InjectorData();
		inj4.setInjectorNumber(6);
		inj4.setInjectorTimeDiff(108);
		injData.add(inj4);
		
		InjectorData inj5 = new InjectorData();
		inj5.setInjectorNumber(5);
		inj5.setInjectorTimeDiff(110);
		injData.add(inj5);
		
		InjectorData inj6 = new InjectorData();
		inj6.setInjectorNumber(3);
		inj6.setInjectorTimeDiff(106);
		injData.add(inj6);
		
		InjectorData inj7 = new InjectorData();
		inj7.setInjectorNumber(8);
		inj7.setInjectorTimeDiff(116);
		injData.add(inj7);

		InjectorData inj8 = new InjectorData();
		inj8.setInjectorNumber(7);
		inj8.setInjectorTimeDiff(112);
		injData.add(inj8);

		rifTestData.setInjectorData(injData);
	
		return rifTestData;
	}
	
	/**
	 * Method to start the KOEO simulation and show the KOEO Screen 
	 */
	public void koeoSimulatedDisplay(){
		// The result and buffer are made fresh on each call and shared by the engine and the KOEO
		// screen, so a second call replaces the engine in the field with one working on new
		// objects.
		FuelPressureLeakdownResult fplResult = new FuelPressureLeakdownResult();
		LeakdownResultDataBuffer lprDataBuffer = new LeakdownResultDataBuffer();
		
		SignalProvider signalProvider = fsTestImpl.getSignalProvider();
		Signal frpSignal = signalProvider.getFrpGaugeSignal();
		
		// These five values go to FTSimulationEngine as one array, while the KOER and RIF engines
		// take theirs as separate arguments.
		float[] values={0.0f, 1380.0f, 10.0f, 420.0f, 1100.0f} ; 
		
		engine = new FTSimulationEngine(fsTestImpl, fplResult, frpSignal,values);
		
		engine.setDataFrames(lprDataBuffer);
		// The engine starts before any screen opens; when isTest() is true, only the engine runs
		// and no screen is shown.
		engine.start();
		
		if(!fsTestImpl.isTest()){
			LOG.info("FT KOEO Live Display has Started");
			FTKOEODisplay resultsDisplay = new FTKOEODisplay(fsTestImpl, fplResult, lprDataBuffer);
			resultsDisplay.setTest(fsTestImpl.isTest());
			resultsDisplay.showScreen();
			// Only the KOEO path calls waitForThread after showScreen; the KOER and RIF paths
			// return right after showing their screens.
			resultsDisplay.waitForThread();
		}
		}

	/**
	 * Method to start the KOER simulation and show the KOER Screen 
	 */
	public void koerSimulatedDisplay(){
		
		LOG.info("starting KOER");
		
		// A ComplexToolException or FordEtisRuntimeException from processModule is only logged, so
		// the simulation still starts when module processing fails.
		try
        {
			 fsTestImpl.processModule();
        }
        catch (ComplexToolException | FordEtisRuntimeException e)
        {
        	LOG.error("" + e);
        }
		
		FuelPressureLeakdownResult frpResult = new FuelPressureLeakdownResult();
		LeakdownResultDataBuffer frpDataBuffer = new LeakdownResultDataBuffer();
		
		SignalProvider signalProvider = fsTestImpl.getSignalProvider();
		Signal frpPressSignal = signalProvider.getFrpPressSignal();
		
		// The arguments match the RIF engine's except the third, 10.0f here against 103.42f there,
		// and this engine reads the FRP press signal rather than the gauge signal.
		frpEngine = new FTKOERSimulationEngine(frpResult, frpPressSignal, 0.0f, 1034.2f, 10.0f, 206.8f, 551.5f);
		frpEngine.setDataFrames(frpDataBuffer);
		frpEngine.start();
		
		if(!fsTestImpl.isTest()){
			LOG.info("FT KOER Live Display has Started");
			FTKOERDisplay resultsDisplay = new FTKOERDisplay(fsTestImpl, frpResult, frpDataBuffer);
			resultsDisplay.setTest(fsTestImpl.isTest());
			resultsDisplay.showScreen();
		}
	}
	
	/**
	 * Method to start the RIF simulation and show the RIF Screen
	 */
	public void rifSimulatedDisplay(){
		
		LOG.info("starting RIF in simulation");
		
		// As in koerSimulatedDisplay, a failure in processModule is logged and the simulation goes
		// on.
		try
        {
			 fsTestImpl.processModule();
        }
        catch (ComplexToolException | FordEtisRuntimeException e)
        {
        	LOG.debug("" + e);
        }
		
		FuelPressureLeakdownResult frpResult = new FuelPressureLeakdownResult();
		LeakdownResultDataBuffer frpDataBuffer = new LeakdownResultDataBuffer();
		
		SignalProvider signalProvider = fsTestImpl.getSignalProvider();
		Signal frpSignal = signalProvider.getFrpGaugeSignal();
		
		// The result and buffer go only to this engine, because FTRIFDisplay is built from
		// fsTestImpl alone.
		injEngine = new FTRIFSimulationEngine(frpResult, frpSignal, 0.0f, 1034.2f, 103.42f, 206.8f, 551.5f);
		injEngine.setDataFrames(frpDataBuffer);
		injEngine.start();
		
		if(!fsTestImpl.isTest()){
			LOG.info("RIF Live Display has Started");
			FTRIFDisplay resultsDisplay = new FTRIFDisplay(fsTestImpl);
			resultsDisplay.setTest(fsTestImpl.isTest());
			resultsDisplay.showScreen();
		}
	}
	
	/**
	 * Method to stop the KOEO simulation engine
	 */
	public void stopKOEOSimulation(){
		if(engine != null){
		engine.stop();
		}
	}
	
	/**
	 * Method to stop the KOER simulation engine
	 */
	public void stopKOERSimulation(){
		if(frpEngine != null){
			frpEngine.stop();
		    // Clearing the field makes a repeated call a no-op; the KOEO and RIF stop methods keep
		    // their engine reference.
		    frpEngine=null;
		    
		}
	}
	
	/**
	 * Method to stop the RIF simulation engine
	 */
	public void stopRIFSimulation(){
		if(injEngine != null){
			injEngine.stop();
		}
	}
	
}
