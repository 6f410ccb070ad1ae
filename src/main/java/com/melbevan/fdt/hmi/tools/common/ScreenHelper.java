/*
 * Finds a screen argument whose category equals the given name and casts its value to a guarded
 * value. The lookup checks every argument and returns the last match, or null when none matches.
 */
package com.melbevan.fdt.hmi.tools.common;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

public class ScreenHelper {
	
	public static Argument getArgument(String name, Argument[] arguments) 
	{
		Argument foundArg = null;
		for(Argument arg : arguments)
		{
			// There is no break, so a later argument with the same category replaces an earlier
			// match.
			if(arg.getCategory().equals(name))
			{
				foundArg = arg;
			}
		}
		return foundArg;
	}
	
	@SuppressWarnings("unchecked")
	public static <T> GuardedValue<T> getGuardedValueVariable(String name, Argument[] arguments) 
	{
		GuardedValue<T> guardedValue = null;
        Argument argument = getArgument(name, arguments);
        
        if(argument != null)
        	guardedValue = (GuardedValue<T>) argument.getValue();
		return guardedValue;
	}

}
