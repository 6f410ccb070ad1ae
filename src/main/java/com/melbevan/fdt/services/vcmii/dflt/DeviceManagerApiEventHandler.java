/*
 * Adapts native API event callbacks to a DeviceManagerSink by passing each event's three values
 * unchanged to the sink's dispatch method.
 */
package com.melbevan.fdt.services.vcmii.dflt;

import com.melbevan.fdt.services.vcmii.ApiEventListener;

public class DeviceManagerApiEventHandler implements ApiEventListener {

	private final DeviceManagerSink sink;

	public DeviceManagerApiEventHandler(DeviceManagerSink sink) {
		this.sink = sink;
	}

	@Override
	public void eventRaised(long deviceHandle, long eventCode, long subEventType) {
		sink.dispatch(deviceHandle, eventCode, subEventType);

	}
}
