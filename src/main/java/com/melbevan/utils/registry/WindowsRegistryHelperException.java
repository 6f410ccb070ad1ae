/*
 * Checked exception that DefaultWindowsRegistryHelper throws when a value cannot be queried or is
 * missing from the command's output.
 */
package com.melbevan.utils.registry;

/**
 * A registry value could not be read.
 */
public class WindowsRegistryHelperException extends Exception {

    private static final long serialVersionUID = 1L;

    public WindowsRegistryHelperException(String message) {
        super(message);
    }

    public WindowsRegistryHelperException(String message, Throwable cause) {
        super(message, cause);
    }
}
