package com.melbevan.otx.services.ui.model;

/**
 * The answer to a dialog that was shown without blocking the procedure.
 */
public class DialogResponse {
}
