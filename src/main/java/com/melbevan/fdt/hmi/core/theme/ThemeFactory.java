/*
 * Lazily creates one shared Theme subclass instance. releaseTheme disposes its colors and clears
 * it, so the next request builds a fresh one.
 */
package com.melbevan.fdt.hmi.core.theme;

import com.melbevan.fdt.hmi.core.theme.ford.FordTheme;

@Deprecated
public class ThemeFactory {

	private static Theme instance = null;
	
	private ThemeFactory(){ super(); }
	
	public static synchronized Theme getDefaultTheme(){
		if(instance == null)
			instance = new FordTheme();
		
		return instance;
	}
	
	public static synchronized void releaseTheme(){
		if(instance != null){
			instance.dispose();
			instance = null;
		}
	}
}
