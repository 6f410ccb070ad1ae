package com.melbevan.fdt.services.deviceselection.vcmm.listener;

import com.bosch.vcmm.measurement.ICallback;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.services.deviceselection.vcmm.VcmmManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This class is used to implement the call back from the VCMM
 * 
 * 
 */
public class VcmmCallback implements ICallback {

	private final VcmmManager vcmmManager;
	/**
	 * True from stream subevent 1 (trigger) until subevent 2 (collection complete); starts false.
	 */
	private boolean vcmmCaptureInProgress = false;
	private static final Logger LOG = LoggerFactory.getLogger(VcmmCallback.class);

	/**
	 * 
	 * @param vcmmManager
	 *            Reference to the VcmmManager object
	 * 
	 **/
	public VcmmCallback(VcmmManager vcmmManager) {
		this.vcmmManager = vcmmManager;
	}

	/**
	 * 
	 * @param pTimeStamp
	 *            Time when the call back occurred
	 * @param pEventType
	 *            EventType of data passed like Error,Stream, Measurement,
	 *            Hardware Event ,Probe Event
	 * @param pSubEvent
	 *            Sub Event within that event
	 * @param pExtraInfo
	 *            Any extra information that the event provides
	 * 
	 **/
	@Override
	public void callBackFunction(long pTimeStamp, long pEventType,
			long pSubEvent, long pExtraInfo) {

		// Event codes are cut to int here; values beyond the int range would wrap.
		int eventType = (int) pEventType;
		int subEvent = (int) pSubEvent;

		LOG.info("Event from VCMM:- EventType : {} , SubType : {}, ExtraInfo : {}", eventType, subEvent, pExtraInfo);

		// Notify the event change to the Listeners outside of the loop as the
		// listeners can make another measurement from the callback received
		if (eventType == 1) {
			// (int) keeps only the low 32 bits of pExtraInfo, while processProbeEvents below still
			// gets the full long.
			notifySync(new VcmmEvent(eventType, subEvent, (int) pExtraInfo, pTimeStamp));
		} else {
			// Notify all other Events ASYNCH. so that the main VCMM thread
			// does not get blocked
			notifyAsync(new VcmmEvent(eventType, subEvent, (int) pExtraInfo, pTimeStamp));
		}

		// The notifier thread is started before this switch, so listeners may run before
		// setConnected(false) or the capture flag change below.
		switch (eventType) {

		case 1:
			processProbeEvents(pExtraInfo, subEvent);
			break;
		case 8:
			switch (subEvent) {
			case 1:
				LOG.info("Measurement :  MM_SUBEVT_AR_VOLT (HW Scale Voltage switched)!");
				break;

			case 2:
				LOG.info("Measurement :  MM_SUBEVT_AR_OHMS event");
				break;

			case 3:
				LOG.info("Measurement :  MM_SUBEVT_AR_DMM_FREQ event");
				break;

			default:
				break;
			}
			break;

		case 16:
			switch (subEvent) {
			default:
				break;
			}
			break;

		case 4:
			processStreamEvents(subEvent);
			break;

		case 2:
			switch (subEvent) {
			case 1:
				LOG.info("Measurement :  MM_SUBEVT_MOD_DISCONNECTED(Module lost connection)!");
				// Only this subevent clears the connected state; nothing in this class sets it
				// back to true.
				vcmmManager.setConnected(false);
				break;
			default:
				break;
			}
			break;
		}
	}

	/*
	 * This method creates a separate thread to notify the vcmmManager
	 */
	private void notifyAsync(final VcmmEvent vcmmEvent) {
		// A new thread per event means events can reach vcmmManager in any order, not necessarily
		// the order the callbacks arrived in.
		new HmiThread(new Runnable() {
			@Override
			public void run() {
				vcmmManager.notifyMeasurementEvent(vcmmEvent);
			}
		}, "VcmmCallback.notifier.thread").start();
	}

	/*
	 * Notifies the vcmmManager from a separate thread, started while holding
	 * the lock on this callback
	 */
	private void notifySync(final VcmmEvent vcmmEvent) {
		synchronized (this) {
			new HmiThread(new Runnable() {
				@Override
				public void run() {
					vcmmManager.notifyMeasurementEvent(vcmmEvent);
				}
			}, "VcmmCallback.notifier.thread").start();
		}
	}

	private void processStreamEvents(int subEvent) {
		// Subevents outside 1 to 5 are ignored; only 1 and 2 change the capture flag.
		switch (subEvent) {
		case 1:
			LOG.info("Measurement : MM_SUBEVT_TRIGGER - Triggered Capture buffer recording!");
			vcmmCaptureInProgress = true;
			break;
		case 2:
			LOG.info("Measurement :  MM_SUBEVT_DATA_COLLECTION_COMPLETE!");
			vcmmCaptureInProgress = false;
			break;
		case 3:
			LOG.info("Measurement :  MM_SUBEVT_DATA_UPLOAD_STARTED!");
			break;
		case 4:
			LOG.info("Measurement :  MM_SUBEVT_DATA_UPLOAD_COMPLETE!");
			break;
		case 5:
			LOG.info("Measurement :  MM_SUBEVT_DATA_FILE_IO_ERROR!");
			break;
		}
	}

	/*
	 * NOTE : All the detailed events which are caught in the extraInfo
	 * variables are returned as the channel number to which the event occurs
	 */
	private void processProbeEvents(long pExtraInfo, int subEvent) {
		// Only subevents 1 and 2 reach the probe listeners; 3 to 6 are just logged and other
		// values are ignored.
		switch (subEvent) {
		case 1:
			LOG.info("A probe is disconnected from channel {}", pExtraInfo);
			vcmmManager.notifyProbeEventListenersDisconnect(pExtraInfo);
			break;
		case 2:
			LOG.info("A probe is connected to channel {}", pExtraInfo);
			vcmmManager.notifyProbeEventListenersConnect(pExtraInfo);
			break;
		case 3:
			LOG.info("MM_SUBEVT_PRB_JAWS_OPEN (Probe Jaws opened on channel {}", pExtraInfo);
			break;
		case 4:
			LOG.info("MM_SUBEVT_PRB_JAWS_CLOSED (Probe Jaws closed on channel {}", pExtraInfo);
			break;
		case 5:
			LOG.info("MM_SUBEVT_PRB_PRESS (Probe tick button pressed on channel {}", pExtraInfo);
			break;
		case 6:
			LOG.info("MM_SUBEVT_PRB_RELEASE (Probe tick button released on channel {}", pExtraInfo);
			break;
		}
	}

	/**
	 * @return the vcmmCaptureInProgress
	 */
	public boolean isVcmmCaptureInProgress() {
		return vcmmCaptureInProgress;
	}

}
