package com.melbevan.fdt.hmi.selftest;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This JavaScript browser function is called by the front-end to retrieve CV events
 * as a JSON string.
 *
 */
public class GetCVEventsFunction extends BrowserFunction 
{
   private static final Logger LOG = LoggerFactory.getLogger(GetCVEventsFunction.class);
   /**
    * The front-end calls this function by this global name, so it must match the name used in the
    * JavaScript.
    */
   private static final String JS_FUNCTION_NAME = "__fdtGetCVEvents";
   private SelfTestHmiApplication selftestHmiApplication;

   /**
    * Construct a new instance of this function in the context
    * of the given browser.
    * 
    * @param browser the browser
    */
   public GetCVEventsFunction(Browser browser, SelfTestHmiApplication selfTestHmiApplication)
   {
      super(browser, JS_FUNCTION_NAME);
      LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
      this.selftestHmiApplication = selfTestHmiApplication;
   }
   
   /**
    * Ignores its arguments. Returns the view's CV event list as JSON, or null when the view is not
    * a SelfTestApplicationView or serialization fails, so the front-end must handle null.
    */
   @Override
   public Object function(Object[] arguments)
   {
      String finalJson = null;
      HmiApplicationView applicationView = selftestHmiApplication.getHmiApplicationView();
      if (applicationView instanceof SelfTestApplicationView)
      {
         // get the list of events and convert it into Json
         SelfTestApplicationView view = (SelfTestApplicationView) applicationView;
         ObjectMapper mapper = new ObjectMapper();

         try
         {
            String newJsonData = mapper.writeValueAsString(view.getCvEventList());
            finalJson = newJsonData;
         }
         catch (JsonProcessingException e)
         {
            LOG.error("exception", e);
         }
      }

      LOG.debug("CV Events object for display: {}", finalJson);
      // Converted Json will return to front end to display event list
      return finalJson;
   }
}
