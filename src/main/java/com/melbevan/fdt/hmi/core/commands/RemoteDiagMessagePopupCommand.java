package com.melbevan.fdt.hmi.core.commands;

import com.melbevan.otx.command.AbstractCommand;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Command for display simple message popups.
 */
public class RemoteDiagMessagePopupCommand extends AbstractCommand
        <RemoteDiagMessagePopupCommandReceiver, Void, RuntimeException> {

    private String title;
    private String[] messages;
    private String cancelButtonMnemonic;
    private boolean isTranslated;

    
    /**
     * Constructor.
     * 
     * @param title title String
     * @param messageLines message String
     * @param cancelButtonMnemonic: SetupcancelButtonMnemonic String
     */
    @SuppressFBWarnings("EI_EXPOSE_REP2")
    public RemoteDiagMessagePopupCommand(String title, String[] messageLines, 
            String cancelButtonMnemonic) {
        this.title = title;
        // The array is cloned, so later edits by the caller do not change the lines shown. A null
        // messageLines throws NullPointerException here.
        this.messages = messageLines.clone();
        this.cancelButtonMnemonic = cancelButtonMnemonic;
    }
    /**
     * 
     * @param title : Title String
     * @param messageLines: Message String
     * @param cancelButtonMnemonic: SetupcancelButtonMnemonic String
     * @param isTranslated: boolean showing if the messages are translated or not 
     */
    @SuppressFBWarnings("EI_EXPOSE_REP2")
    public RemoteDiagMessagePopupCommand(String title, String[] messageLines, 
            String cancelButtonMnemonic, boolean isTranslated) {
        this.title = title;
        this.messages = messageLines.clone();
        this.cancelButtonMnemonic = cancelButtonMnemonic;
        this.isTranslated = isTranslated;
    }

    @Override
    public Void execute(final RemoteDiagMessagePopupCommandReceiver receiver) throws RuntimeException {
        // Always calls the four-argument receiver method. Commands built with the three-argument
        // constructor pass isTranslated as false.
        receiver.showErrorPopup(title, messages, cancelButtonMnemonic, isTranslated);
        return null;
    }
}
