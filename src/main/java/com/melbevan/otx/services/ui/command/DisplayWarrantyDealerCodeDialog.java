/*
 * A command that holds the dialog's title, message, instruction and initial value, and on execute
 * hands all four, in that order, to the DialogProvider it receives.
 */
package com.melbevan.otx.services.ui.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.ui.DialogProvider;

/**
 * Asks the user for a warranty dealer code; returns what was entered, or null.
 */
public class DisplayWarrantyDealerCodeDialog extends AbstractCommand<DialogProvider, String, RuntimeException> {

    private final String title;

    private final String message;

    private final String instruction;

    private final String initialValue;

    public DisplayWarrantyDealerCodeDialog(String title, String message, String instruction, String initialValue) {
        this.title = title;
        this.message = message;
        this.instruction = instruction;
        this.initialValue = initialValue;
    }

    @Override
    public String execute(DialogProvider receiver) {
        // The provider's answer goes back unchanged to the caller of execute, null included.
        return receiver.displayWarrantyDealerCodeDialog(title, message, instruction, initialValue);
    }
}
