/*
 * Event categories returned by DeviceEvent.getType and passed to Device.setEventCallback.
 */
package com.melbevan.fdt.services.vcmii.device;

public enum DeviceEventType
{
	None, Connection, System, FileAccess, J1962, AppManagement, Configure, PcWifi, DeviceSpecific, Power, Ap, SD;
}
