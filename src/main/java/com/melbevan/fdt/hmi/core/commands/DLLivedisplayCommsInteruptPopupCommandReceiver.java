/*
 * Declares the receiver asked whether the comms-interrupt popup should show.
 */
package com.melbevan.fdt.hmi.core.commands;

/**
 * Receiver of {@link DLLivedisplayCommsInteruptPopupCommand}s.
 */
public  interface DLLivedisplayCommsInteruptPopupCommandReceiver {

    Boolean showPopupforCommsInterupt();
}
