/*
 * Generates simulated high-pressure test frames on a background thread and appends them to a
 * shared RrTestData collection. A single engine instance is built around a DieselHpftImpl, which
 * supplies the offboard table of result maxima and the user units. setDataFrames must be called
 * before start, because the worker adds each frame to dataFramesFull directly. Each frame carries
 * a pressure taken from a step table that advances about every ten seconds, plus random readings.
 * stop sets a volatile flag that the worker loop checks once per frame.
 */
package com.melbevan.fdt.application.dieselhpft.simulation;

import com.melbevan.fdt.application.dieselhpft.DieselHpftImpl;
import com.melbevan.fdt.hmi.dieselhpft.FullResult;
import com.melbevan.fdt.hmi.dieselhpft.HpftDieselApplicationView;
import com.melbevan.fdt.hmi.dieselhpft.Rr;
import com.melbevan.fdt.hmi.dieselhpft.RrTestData;
import com.melbevan.fdt.hmi.dieselhpft.SingleResult;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HPSimulationEngine {
	private static final transient Logger LOG = LoggerFactory
			.getLogger(HPSimulationEngine.class);
	/**
	 * Created on the first createSingleton call; later calls return this instance and ignore their
	 * argument.
	 */
	private static HPSimulationEngine instance;
	/**
	 * Guards dataFramesFull between the worker and any reader holding the same lock.
	 */
	private Object dataFramesLock = new Object();	
	private DataAcquisitionWorker hsDataAqWorker = null;
	private Thread hsDataAqThread = null;
	private int hsAcquisitionPeriodMs = 64;
	private int hsNumValuesPerFrame = 1;


	private DieselHpftImpl hpDiselImpl;

	private RrTestData dataFramesFull;

	
	/**
	 * Volatile so that a stop() call from another thread is seen by the worker loop.
	 */
	private volatile boolean exitThread;
	private long startTimeMS;

	private List<Integer> maxResult = new ArrayList<>();
	private String pressureCommandUnit;
	private String fullpressureUnit;
	private String enginRpmUnit;
	private String ectUnit;

	
	private HPSimulationEngine(DieselHpftImpl hpDiselImpl){
		this.hpDiselImpl = hpDiselImpl; 
		// Replaces the empty list; setSingleFullResults reads entries 0 to 3, so the table needs
		// at least four.
		maxResult = hpDiselImpl.getOffboardTable();
	}
	
	public static synchronized HPSimulationEngine createSingleton(DieselHpftImpl hpDiselImpl){
		if (instance == null) {
			instance = new HPSimulationEngine(hpDiselImpl);
		}
		return instance;
	}
	
	/**
	 * Only drops the reference; a running worker keeps going until stop is called.
	 */
	public static synchronized void removeSingleton() {
		if (instance != null) {
			instance = null;
		}
	}
	
	public void setpressureCommandUnit(String unit){
		this.pressureCommandUnit = unit;
	}
	
	public void setFullpresUnit(String unit){
		this.fullpressureUnit = unit;
	}
	
	public void setRpmUnit(String unit){
		this.enginRpmUnit = unit;
	}
	
	public void setEctUnit(String unit){
		this.ectUnit = unit;
	}
	
	public void start() {
		start(-1);
	}
	
	public void stop() {
		this.exitThread = true;
	}
	
	/**
	 * -1 means run until stop; a positive count ends the loop after that many frames. Each call
	 * starts a new worker thread.
	 */
	public void start(int requiredNumSamples) {
		this.exitThread = false;
		this.startTimeMS = System.currentTimeMillis();
		hsDataAqWorker = new DataAcquisitionWorker(this.hsAcquisitionPeriodMs,
				this.hsNumValuesPerFrame, requiredNumSamples);
		hsDataAqThread = new Thread(this.hsDataAqWorker);
		hsDataAqThread.start();
	}

	

	private class DataAcquisitionWorker  implements Runnable {
		private int updatePeriod;
		private int numValuesPerFrame;
		private int requiredNumSamples;

		public DataAcquisitionWorker(int updatePeriod, int numValuesPerFrame,
				int requiredNumSamples) {
			this.updatePeriod = updatePeriod;
			this.numValuesPerFrame = numValuesPerFrame;
			this.requiredNumSamples = requiredNumSamples;
		}

		// four results with min 0, max from the offboard table and a random timestamp
		private void setSingleFullResults(FullResult fullResult) {
			List<SingleResult> listofSingleResult= new ArrayList<>();
			for(int i=0; i<4;i++){
				SingleResult singleResult=new SingleResult();
				singleResult.setMin(0);
				singleResult.setMax(maxResult.get(i));
				// Gives a whole number from 300 to 329.
				singleResult.setTimestamp((int)(300 + Math.random() * (330-300)));
				listofSingleResult.add(singleResult);
			}
			fullResult.setResultsData(listofSingleResult);
		}

		@Override
		public void run() {
			LOG.info(
					"DataAcquisitionWorker - Started [updatePeriod={}mS, numValuesPerFrame={}]",
					this.updatePeriod, this.numValuesPerFrame);


			FullResult fullResult = new FullResult();
			// Built once, so every frame shares this same FullResult object.
			setSingleFullResults(fullResult);
			Rr rapidRate;
			
			int currentNumSamples = 0;
			long startTime = System.currentTimeMillis();
			int i = 0;
			
			while (!exitThread) {
				rapidRate= new Rr();
				long currentMs = System.currentTimeMillis();
				
				// advance to the next pressure step every 10 seconds
				if(currentMs - startTime > 10000){
					i=i+1;
					startTime = currentMs;
				}
				
				// Fetches the units once per first load, overwriting any values set through the
				// setters.
				if(hpDiselImpl.isFirstLoad()){
					LOG.info("get unit for result Screen in fake mode");
					HPSimulationEngine.this.pressureCommandUnit = hpDiselImpl.getUserUnit(988);
					HPSimulationEngine.this.fullpressureUnit = hpDiselImpl.getUserUnit(963);
					HPSimulationEngine.this.enginRpmUnit = hpDiselImpl.getUserUnit(62476);
					HPSimulationEngine.this.ectUnit = hpDiselImpl.getUserUnit(62469);
					hpDiselImpl.setFirstLoad(false);
					HpftDieselApplicationView.getSingleton().setApplyNewUnit(false);
				}
				
				rapidRate.setPressureUnit(pressureCommandUnit);
				rapidRate.setFrtUnit(fullpressureUnit);
				rapidRate.setRpmUnit(enginRpmUnit);
				rapidRate.setEctUnit(ectUnit);
				// Step value times 1000; for example, step 3 gives 130 × 1000 = 130000.
				rapidRate.setCommandPressure(timerValue(i)*1000);
				hpDiselImpl.delaySecInterrupt(1);
				rapidRate.setMeasuredPressure(timerValue(i)*1000);
				rapidRate.setFrt((int)(27 + Math.random() * (77-27)));
				rapidRate.setRpm((int)(2000 + Math.random() * (3200-2000)));
				rapidRate.setVcv((int)(23 + Math.random() * (73-23)));
				rapidRate.setEct((int)(70 + Math.random() * (120-70)));
				rapidRate.setResults(fullResult);
				
				synchronized (dataFramesLock) {
					dataFramesFull.add(rapidRate);
				}

				
				// Paces only continuous runs; counted runs loop without sleeping. With a 64 ms
				// period and a 20 ms iteration, the thread sleeps 44 ms. A 70 ms iteration gives
				// -6, which is clamped to 0, so the thread yields instead.
				if (requiredNumSamples == -1) {
					long endTimeMs = System.currentTimeMillis();
					long diffTimeMs = endTimeMs - currentMs;
					long requiredDelayMs = updatePeriod - diffTimeMs;
					if (requiredDelayMs < 0)
						requiredDelayMs = 0;
					try {
						if (requiredDelayMs != 0)
							Thread.sleep(requiredDelayMs);
						else
							Thread.yield();
					} catch (InterruptedException e) {
						// An interrupt is only logged; the loop continues until exitThread is set.
						LOG.error(
								"DataAcquisitionWorker thread interrupted during sleep",
								e);
					}
				}
				
				currentNumSamples++;
				if (requiredNumSamples == -1)
					;// continue infinite loop
				else if (currentNumSamples >= requiredNumSamples) {
					// Sets the shared flag itself, so a counted run ends just as a stop() call
					// would.
					exitThread = true;
				}
			}
			synchronized (dataFramesLock) {
				LOG.info(
						"DataAcquisitionWorker - Ended, dataFrames.size()={}",
						dataFramesFull.size());
			}
		}
	}
	
	/**
	 * Even steps return a 35 baseline, and odd steps return rising peaks of 100, 130, 160 and 175.
	 * Step 8 also calls removeExclusive on every call while the step lasts. Any step above 8
	 * returns 35.
	 */
	int timerValue(int time){
		switch(time){
		case 0:
			return 35;
		case 1:
			return 100;
		case 2:
			return 35;
		case 3:
			return 130;
		case 4:
			return 35;
		case 5:
			return 160;
		case 6:
			return 35;
		case 7:
			return 175;
		case 8:
			hpDiselImpl.removeExclusive();
			return 35;
		}
		return 35;
	}
	
	
	

	/**
	 * Sets the collection that the worker appends to under dataFramesLock.
	 */
	public void setDataFrames(RrTestData dataFrames) {
		this.dataFramesFull = dataFrames;
	}

}
