package com.melbevan.fdt.hmi.core.commands;

import com.melbevan.fdt.hmi.core.screens.HmiScreenArgument;
import com.melbevan.otx.command.AbstractCommand;

import java.util.Set;

/**
 * Command for Opening a {@link HmiScreen}.
 *
 */
public class OpenFrameworkScreen extends AbstractCommand<ScreenOperation, Void, RuntimeException> {

    /**
     * The screen name.
     */
    private String name;
    /**
     * The arguments used by the screen.
     */
    private Set<HmiScreenArgument> arguments;
    /**
     * A listener used for orixjs callbacks.
     */
    private ScreenOperationListener listener;

    /**
     * Create a command to open a new Screen for a browser.
     *
     * @param name
     *            The name of the HmiScreen to open
     * @param arguments
     *            The arguments to be used by the HmiScreen
     * @param listener
     *            The listener notified of screen changes
     */
    public OpenFrameworkScreen(String name, Set<HmiScreenArgument> arguments,
        ScreenOperationListener listener) {
        super();
        this.name = name;
        // The command holds the caller's set and listener references. The screen sees any later
        // change the caller makes to the set.
        this.arguments = arguments;
        this.listener = listener;
    }

    public ScreenOperationListener getListener() {
    	return listener;
    }

    @Override
    public Void execute(ScreenOperation screenOperator) {
        // The listener is handed on so that onValueChange and onSubmit callbacks from the screen
        // reach the caller.
        screenOperator.openScreen(name, arguments, listener);
        return null;
    }

    /**
     * The log detail for this command is the screen name alone.
     */
    protected String getLoggingDetails() {
        return name;
    }
}
