/*
 * Groups event constants: SystemEvents are single-bit long flags that can be ORed into one mask,
 * while ConnectionManagementEvents holds an int event code.
 */
package com.melbevan.fdt.services.vcmii.core;

public class EventCode {

    public static class SystemEvents {
	/**
	 * NO_EVENT has no bit set, so a mask with no events equals it.
	 */
	public static final long NO_EVENT = 0x0000000000000000;
	public static final long SYSTEM = 0x0000000000000001;
        public static final long CONNECTION_MANAGEMENT = 0x0000000000000002;
        public static final long PENDANT = 0x0000000000000004;
        public static final long POWER_MANAGEMENT = 0x0000000000000008;
        public static final long AP = 0x0000000000000010;
        public static final long TEMPERATURE = 0x0000000000000020;
        public static final long VCI_CONNECTION_MANAGEMENT = 0x0000000000000040;
        public static final long APP_MANAGEMENT = 0x0000000000000080;
        public static final long CONFIGURATION_MANAGEMENT = 0x0000000000000100;
        public static final long SD_MANAGEMENT = 0x0000000000000200;
    }
    
    /**
     * BROKEN_CONNECTION is a plain int code, kept apart from the long system-event masks.
     */
    public static class ConnectionManagementEvents{
        public static final int BROKEN_CONNECTION = 0x00000001;
    }
}
