/*
 * Captures the settings for the remote diagnostics busy screen and hands them unchanged to the
 * receiver's showTriggerBusyScreenWithConnectionStatus when executed; it returns null.
 */
package com.melbevan.fdt.hmi.core.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Command for display Diag Busy popup.
 */
public class RemoteDiagBusyScreenPopupCommand extends AbstractCommand<RemoteDiagMessagePopupCommandReceiver, Void, RuntimeException> {

    private String title;

    private String messages;

    private boolean closeButton;
    
    private boolean vehicleStatus;
    
    private boolean connectionStatus;
    
    private boolean show;

    /**
     * Connection status comes before vehicle status in both this constructor and the receiver
     * call, so these two adjacent booleans must be passed in that order.
     */
    public RemoteDiagBusyScreenPopupCommand(boolean show, String title, String messages, boolean closeButton, 
    		boolean connectionStatus, boolean vehicleStatus) {
        this.show = show;
        this.title = title;
        this.messages = messages;
        this.closeButton = closeButton;
        this.vehicleStatus = vehicleStatus;
        this.connectionStatus = connectionStatus;
    }
    
    @Override
    public Void execute(final RemoteDiagMessagePopupCommandReceiver receiver) throws RuntimeException {
        receiver.showTriggerBusyScreenWithConnectionStatus(show, title, messages, closeButton, connectionStatus, vehicleStatus);
        return null;
    }
}
