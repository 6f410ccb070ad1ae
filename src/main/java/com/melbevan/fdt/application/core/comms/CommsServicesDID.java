package com.melbevan.fdt.application.core.comms;

/**
 * Tool base for tools that read DIDs of several modules.
 */
public class CommsServicesDID extends CommsServicesReadPCM {
}
