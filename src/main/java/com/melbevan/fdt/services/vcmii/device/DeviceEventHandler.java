/*
 * Callback that receives DeviceEvent objects; Device.setEventCallback registers it for a
 * DeviceEventType.
 */
package com.melbevan.fdt.services.vcmii.device;

public abstract interface DeviceEventHandler
{
  public abstract void onEvent(DeviceEvent event);
}
