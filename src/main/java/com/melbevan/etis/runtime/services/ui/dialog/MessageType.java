package com.melbevan.etis.runtime.services.ui.dialog;

/**
 * Kind of message a dialog shows; the HMI picks its icon from it.
 */
public enum MessageType {
    WARNING,
    ERROR
}
