/*
 * Holds theme colors keyed by ThemeItem. dispose releases every stored SWT Color and empties the
 * map, so any color passed to setColor becomes the theme's to dispose.
 */
package com.melbevan.fdt.hmi.core.theme;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.graphics.Color;

@Deprecated
public abstract class Theme {

	private Map<ThemeItem,Color> themeColors = new HashMap<ThemeItem,Color>();
	
	public Color getColor(final ThemeItem theme){
		return themeColors.get(theme);
	}
	
	public void setColor(final ThemeItem theme,final Color color){ 
		themeColors.put(theme,color); 
	}
	
	void dispose(){
		Iterator<Color> i = themeColors.values().iterator();
		while(i.hasNext()){
			Color color = i.next();
			color.dispose();
		}
		themeColors.clear();
	}
}
