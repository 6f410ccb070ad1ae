package com.melbevan.fdt.hmi.core.commands;

/**
 * Receiver of {@link LiveDisplayDataloggerPopupCommand}s.
 */
public  interface LiveDisplayDataloggerPopupCommandReceiver {

    boolean checkUserOption();
}
