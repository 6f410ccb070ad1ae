package com.melbevan.fdt.hmi.tools.common.hookup;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;

import java.util.Map;

/**
 * <p>
 * This class implements Context for the Hookup Screen that contains the HMI Executor,
 * the Screen associated to the context, and the variables map.
 * </p>
 */
public class HookupScreenContext {

	private Screen screen;
	private HookupHmiExecutor hookupHmiExecutor;
	/**
	 * Held by reference, not copied. It holds the screen's arguments keyed by category.
	 */
	private Map<String, GuardedValue<?>> variablesMap;
	
	
	public HookupScreenContext(Screen screen,
			Map<String, GuardedValue<?>> variablesMap,
			HookupHmiExecutor hookupHmiExecutor) {
		
		super();
		this.screen = screen;
		this.variablesMap = variablesMap;
		this.hookupHmiExecutor = hookupHmiExecutor;
	}

	/**
	 * Returns null when no argument had this category.
	 */
	public GuardedValue<?> getVariable(String variableName) {
		
		return variablesMap.get(variableName);
	}
	
	public Screen getScreen() {
		
		return screen;
	}
	
	
	public HookupHmiExecutor getHookupHmiExecutor() {
		
		return this.hookupHmiExecutor;
	}
	
}
