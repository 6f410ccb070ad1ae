/*
 * Implements the general dialog provider (input, choice, confirm, document, message, file-browser
 * and dealer-code prompts) by delegating each call, with its arguments unchanged, to the
 * OtxHmiManager singleton. Unlike HmiCommonDialogProvider, it reports a fixed literal id instead
 * of the manager's id. None of its methods declares a checked exception.
 */
package com.melbevan.fdt.hmi.services;

import com.melbevan.etis.runtime.services.ui.dialog.MessageType;
import com.melbevan.fdt.hmi.otx.OtxHmiManager;
import com.melbevan.otx.services.ui.DialogProvider;
import com.melbevan.otx.services.ui.model.DialogResponse;

public class HmiDialogProvider implements DialogProvider {
    @Override
    public void handleDialogAsyncResponse(DialogResponse dialogResponse) {

    }

    @Override
    public String getId() {
        // This constant is returned whatever the manager's own id is, so lookups by id see this
        // value.
        return "swt-screen-provider";
    }

    @Override
    public String displayInputDialog(String title, String message, String instruction, String initialValue)
    {
        // The manager's String result is returned as is, without checks or trimming.
        return OtxHmiManager.getInstance().displayInputDialog(title,message,instruction,initialValue);
    }

    /**
     * defaultChoice is a boxed Long, so a null default reaches the manager unchanged. The varargs
     * choices are forwarded as a single array.
     */
    @Override
    public int displayChoiceDialog(final String title, final String message, final MessageType type, final Long defaultChoice, final String... choices) {
        return OtxHmiManager.getInstance().displayChoiceDialog(title, message, type, defaultChoice, choices);
    }

    @Override
    public int displayConfirmDialog(final String title, final String message, final MessageType type) {
        // The int result comes straight from the manager, and this class does no mapping of
        // values.
        return OtxHmiManager.getInstance().displayConfirmDialog(title, message, type);
    }


    @Override
    public void displayDocumentDialog(final String title, final String message, final String url) {
        // The url is handed on untouched. The call returns nothing to report the outcome.
        OtxHmiManager.getInstance().displayDocumentDialog(title, message, url);
    }

    @Override
    public void displayMessageDialog(final String title, final String message, final MessageType messageType) {
        OtxHmiManager.getInstance().displayMessageDialog(title, message, messageType);
    }

    /**
     * Only the title and message are passed, with no initial path or extension filter as the
     * common provider's file dialogs take.
     */
    @Override
    public String displayFileBrowserDialog(final String title, final String message) {
        return OtxHmiManager.getInstance().displayFileBrowserDialog(title, message);
    }

	/**
	 * It has the same four-argument shape as displayInputDialog but is routed to a separate
	 * manager method.
	 */
	@Override
	public String displayWarrantyDealerCodeDialog(String title, String message, String instruction, String initialValue) {
		return OtxHmiManager.getInstance().displayWarrantyDealerCodeDialog(title, message, instruction, initialValue);
	}
	
}
