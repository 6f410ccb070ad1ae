/*
 * Runs a loop that blocks in the manager's waitForEvents, then hands each event of the batch to
 * the listener as handle, code and subtype. The loop ends when waitForEvents returns false or
 * throws. Both paths finish with the stop log.
 */
package com.melbevan.fdt.vcmii.api.jni;

import com.melbevan.fdt.services.vcmii.ApiEventListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventHandler implements  Runnable {
	private static final Logger LOG = LoggerFactory.getLogger(EventHandler.class);
	private final ApiEventListener listener;
	private final VcmiiApiManager apiMgr;
	
	public EventHandler( VcmiiApiManager apimgr, ApiEventListener listener ) {
		this.apiMgr = apimgr;
		this.listener = listener;
	}
	
	@Override
	public void run() {
		LOG.info("Waiting for events - starting");
		VcmiiEventQueue evq = new VcmiiEventQueue();
		try {
			while( apiMgr.waitForEvents( evq ) ) {
				VcmiiEvent evts[] = evq.getEvents();
				LOG.info("Processing " + evts.length + " events");
				for ( VcmiiEvent evt : evts ) {
					listener.eventRaised( evt.getDeviceHandle(), evt.getCode(), evt.getSubtype() );
				}
				// Drops the batch, so a later pass that fills nothing reads an empty array instead
				// of repeating the same events.
				evq.clear();
			}
		} catch( Exception e ) {
			LOG.warn( "Exception while waiting for events", e );
		}
		LOG.info( "Stop received while waiting for events" );
	}  	
}
