package com.melbevan.fdt.hmi.core.commands;

import com.melbevan.fdt.hmi.core.screens.HmiScreenArgument;

import java.util.Set;

/**
 * Operations that can be done for a {@link HmiScreen}.
 */
public interface ScreenOperation {

    /**
     * Open the Screen.
     * 
     * @param name
     *            The name of the Screen.
     * @param arguments
     *            The {@link HmiScreenArgument}s used by the Screen.
     * @param listener
     *            A listener containing listeners for orixjs
     */
    void openScreen(String name, Set<HmiScreenArgument> arguments, ScreenOperationListener listener);
}
