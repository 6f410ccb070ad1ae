package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.otx.command.AbstractCommand;

/**
 * The Class SettingsCommand.
 */
public class SettingsCommand extends AbstractCommand<SettingsCommandReceiver, Void, RuntimeException> {
    
    private boolean enable = false;
    
    private boolean triggerChanged;    
    /**
     * Instantiates a new SettingsCommand
     * 
     * @param triggerEnable The Enable Key Trigger
     * @param triggerChanged Change key trigger
     */
    public SettingsCommand(final boolean triggerEnable, final boolean triggerChanged) {
        // Both flags are fixed at construction. execute passes them on unchanged and can be run
        // more than once.
        this.enable = triggerEnable;
        this.triggerChanged = triggerChanged;
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.melbevan.otx.command.Command#execute(java.lang.Object)
     */
    @Override
    public Void execute(final SettingsCommandReceiver receiver) throws RuntimeException {
        // The result type is Void, so null is the only possible return.
        receiver.setTriggerStatus(enable, triggerChanged);
        return null;
    }
}
