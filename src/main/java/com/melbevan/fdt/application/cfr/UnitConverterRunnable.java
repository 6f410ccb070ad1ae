package com.melbevan.fdt.application.cfr;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.fdsp.quantity.unitspec.Unit;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Runnable responsible for creating all converters needed by CFR.
 * 
 *
 */
public class UnitConverterRunnable implements Runnable {
	
	private static final Logger LOG = LoggerFactory.getLogger(UnitConverterRunnable.class);
	
	private final CFRImpl cfr;
	private Thread thread;
		
	
	/**
	 * Constructor.
	 *
	 * @param cfrImpl instance of CFRImpl.
	 */
	public UnitConverterRunnable(final CFRImpl cfrImpl) {
		cfr = cfrImpl;
	}
	/**
	 * When an object implementing interface Runnable
	 * is used to create a thread, starting the thread
	 * causes the object's <code>run</code> method to be
	 * called in that separately executing thread.
	 * <p>
	 * The general contract of the method <code>run</code> is
	 * that it may take any action whatsoever.
	 *
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		// The new list is handed to cfr only at the end, so a run that stops on interrupt leaves
		// cfr's converters unchanged.
		ListWrapper<Converter<?>> converterList = new ListWrapper<Converter<?>>(new ArrayList<Converter<?>>(cfr.getSelectedSignals().size()));
		LOG.info("cfr.getSelectedSignals() :: {}", cfr.getSelectedSignals());
		
		for (Signal signal : cfr.getSelectedSignals()) {
			// Stop early when the thread has been interrupted.
			if (Thread.currentThread().isInterrupted()) {
				return;
		    }
			
			Unit cachedUnit = Common.getUserUnit(signal, cfr.getApplication());

			try {

				// A unit chosen by the user gives a unit converter; otherwise a default converter
				// is made. A signal whose converter creation throws is logged and left out, so the
				// list can be shorter than the selection.
				if (cachedUnit != null) {
					converterList.add(cfr.getCommsService().createUnitConverter(signal, cachedUnit));
				} else {
					converterList.add(cfr.getCommsService().createConverter(signal));
				}
			} catch (Exception e) {
				LOG.error(e.getMessage(), e);
			}
			LOG.info("Signal ::: {}", signal);
		}
		
		LOG.info("converterList :: {}", converterList);
		cfr.setConvertersListWrapper(converterList);
	}
	
	/**
	 * This method begins execution of the runnable.
	 */
	public void execute() {
		// An earlier run that is still alive is interrupted but not waited for before the new
		// thread starts.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
			thread = null;
		}
		thread = new Thread(this, "CFR-Param-Create-Converters");
		thread.start();
		
		// execute() therefore blocks the caller until all converters are built.
		if (thread.isAlive()) {
			waitForThread();
		}
	}
	/**
	 * This method waits for the running thread to finish. Interrupts can be
	 * called to inform the thread to finish.
	 */
	public void waitForThread() {
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				// If the wait is interrupted, execute() returns while conversion may still be
				// running.
				LOG.error("waitForThread was interrupted");
				Thread.currentThread().interrupt();
			}
		}
	}
	
	public Thread getThread() {
		return thread;
	}

}
