/*
 * Pairs one Screen with a name-keyed map of guarded variables. The map is kept by reference, so
 * later changes to it show through getVariable.
 */
package com.melbevan.fdt.hmi.otx;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;

import java.util.Map;

/**
 *  This class is holder for screen information, instance of screen and variables.
 */
public class ScreenContext {
 
	private Screen screen;

	private Map<String, GuardedValue<?>> variablesMap;

	public ScreenContext(Screen screen, Map<String, GuardedValue<?>> variablesMap) {
		this.screen = screen;
		this.variablesMap = variablesMap;
	}

	/**
	 * Returns whatever the map holds for the name, which is null for an absent key in standard
	 * maps.
	 */
	public GuardedValue<?> getVariable(String variableName) {
		return variablesMap.get(variableName);
	}

	public Screen getScreen() {
		return screen;
	}

}
