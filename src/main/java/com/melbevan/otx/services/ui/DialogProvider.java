/*
 * Declares the dialogs procedures open, each returning the user's answer in the type its method
 * declares: text for input, an option index for choices, an int for confirmation, and nothing for
 * message and document dialogs.
 */
package com.melbevan.otx.services.ui;

import com.melbevan.etis.runtime.services.ui.dialog.MessageType;
import com.melbevan.otx.services.manager.ConfigurableService;
import com.melbevan.otx.services.ui.model.DialogResponse;

/**
 * Shows the modal dialogs OTX procedures ask for and returns the user's answer.
 */
public interface DialogProvider extends ConfigurableService {

    String displayInputDialog(String title, String message, String instruction, String initialValue);

    /**
     * @return index of the chosen option
     */
    int displayChoiceDialog(String title, String message, MessageType messageType, Long defaultChoice, String... options);

    int displayConfirmDialog(String title, String message, MessageType messageType);

    void displayDocumentDialog(String title, String message, String uri);

    void displayMessageDialog(String title, String message, MessageType messageType);

    String displayFileBrowserDialog(String title, String message);

    String displayWarrantyDealerCodeDialog(String title, String message, String instruction, String initialValue);

    /**
     * Receives the answer to a dialog that was shown without blocking the procedure, wrapped as a
     * DialogResponse.
     */
    void handleDialogAsyncResponse(DialogResponse dialogResponse);
}
