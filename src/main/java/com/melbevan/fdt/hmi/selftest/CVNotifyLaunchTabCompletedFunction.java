package com.melbevan.fdt.hmi.selftest;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This JavaScript browser function is called by the front-end to notify the
 * self-test view that a CV tab launch has completed.
 *
 */
public class CVNotifyLaunchTabCompletedFunction extends BrowserFunction 
{
   private static final Logger LOG = LoggerFactory.getLogger(CVNotifyLaunchTabCompletedFunction.class);
   /**
    * The front-end calls this function by this global name, so it must match the name used in the
    * JavaScript.
    */
   private static final String JS_FUNCTION_NAME = "__fdtNotifyCVLaunchTabCompleted";
   
   private SelfTestHmiApplication selftestHmiApplication;

   /**
    * Construct a new instance of this function in the context
    * of the given browser.
    * 
    * @param browser the browser
    */
   public CVNotifyLaunchTabCompletedFunction(Browser browser, 
         SelfTestHmiApplication selfTestHmiApplication)
   {
      super(browser, JS_FUNCTION_NAME);
      LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
      this.selftestHmiApplication = selfTestHmiApplication;
   }
   
   /**
    * Ignores its arguments and always returns null to JavaScript. The notification reaches the
    * view only when the current view is a SelfTestApplicationView; otherwise the call does
    * nothing.
    */
   @Override
   public Object function(Object[] arguments) 
   {
      HmiApplicationView applicationView = selftestHmiApplication.getHmiApplicationView();
      if(applicationView instanceof SelfTestApplicationView)
      {
         SelfTestApplicationView view = (SelfTestApplicationView) applicationView;
         view.notifyCVTabLaunchCompleted();
      }
      return null;
   }
}
