/*
 * Contract for an application view that shows hookup screens. The manager registers each executor
 * under its application ID joined to its tag, then routes open and close requests to it.
 */
package com.melbevan.fdt.hmi.tools.common.hookup;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.tools.common.hookup.arguments.HookupScreenArguments;

public interface HookupHmiExecutor {
 
    public String getApplicationTag();
    public TabbedSwtApplicationView getApplicationView();
    public void openHookupScreen(Screen hookupScreen, HookupScreenArguments hookupScreenArguments);
    public void closeHookupScreen(Screen hookupScreen);
    // closes the hookup screens of this executor's application
    public void closeHookupScreenByApplication();
    
    /**
     * The manager calls this with a value from the baton when it adds the executor.
     */
    public void setApplicationId(String applicationId);
    public String getApplicationId();

}
