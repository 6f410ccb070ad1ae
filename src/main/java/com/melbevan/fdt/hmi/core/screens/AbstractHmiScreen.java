/*
 * Base screen that stores a screen name, a set of named arguments and an operation listener, all
 * given together through setData. Argument lookups walk the set and match names ignoring case.
 */
package com.melbevan.fdt.hmi.core.screens;

import com.melbevan.fdt.hmi.core.commands.ScreenOperationListener;

import java.util.HashSet;
import java.util.Set;

public abstract class AbstractHmiScreen implements HmiScreen {
	private String screen;
	/**
	 * Starts empty, so lookups before setData return null rather than failing.
	 */
	private Set<HmiScreenArgument> arguments = new HashSet<HmiScreenArgument>();
	private ScreenOperationListener listener;

	public ScreenOperationListener getListener() {
		return listener;
	}

	public String getScreen() {
		return screen;
	}
	
	/**
	 * Returns the first match in HashSet iteration order, which is unspecified; a null name throws
	 * NullPointerException.
	 */
	public Object getArgument(String name) {
		Object retVal = null;

		for (HmiScreenArgument arg : arguments) {
			if (arg.getName().compareToIgnoreCase(name) == 0) {
				retVal = arg.getInitialValue();
				break;
			}
		}

		return retVal;
	}
	
	/**
	 * Returns the argument object itself, so callers can change it, for example by calling
	 * updateValue on an updateable one.
	 */
	public HmiScreenArgument getArgumentReference(String name) {
		HmiScreenArgument retVal = null;
		
		for (HmiScreenArgument arg : arguments) {
			if (arg.getName().compareToIgnoreCase(name) == 0) {
				retVal = arg;
				break;
			}
		}
		
		return retVal;
	}

	@Override
	public void setData(String screen, Set<HmiScreenArgument> arguments,
			ScreenOperationListener listener) {
		this.screen = screen;
		// The caller's set is stored by reference, not copied.
		this.arguments = arguments;
		this.listener = listener;		
	}
}
