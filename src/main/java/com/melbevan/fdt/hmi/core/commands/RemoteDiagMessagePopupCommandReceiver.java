/*
 * Declares the popups a remote diagnostics command can request: error messages with or without a
 * translated flag, and the busy screen with connection and vehicle status.
 */
package com.melbevan.fdt.hmi.core.commands;

/**
 * Receiver of {@link RemoteDiagMessagePopupCommand}s
 */
public interface RemoteDiagMessagePopupCommandReceiver {
    
    void showErrorPopup(String headerText, String[] messages, 
            String cancelButtonMnemonic);
    
    void showErrorPopup(String headerText, String[] messages, 
            String cancelButtonMnemonic, boolean isTranslated);
    
    void showTriggerBusyScreenWithConnectionStatus(boolean show, String title, String messages, boolean closeButton, 
    		boolean connectionStatus, boolean vehicleStatus);
    
}
