package com.melbevan.fdt.services.vcmii;

/**
 * Data structure for the installation of a PC application.
 */
public interface InstallInfo {
}
