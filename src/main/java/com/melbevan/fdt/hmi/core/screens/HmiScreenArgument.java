package com.melbevan.fdt.hmi.core.screens;

/**
 * A named argument handed to an {@link HmiScreen} when it is opened.
 */
public class HmiScreenArgument {
	private final String name;
	private final Object initialValue;

	/**
	 * @param name the argument name, matched case-insensitively by the screens
	 * @param initialValue the value the screen starts with
	 */
	public HmiScreenArgument(String name, Object initialValue) {
		this.name = name;
		this.initialValue = initialValue;
	}

	public String getName() {
		return name;
	}

	public Object getInitialValue() {
		return initialValue;
	}
}
