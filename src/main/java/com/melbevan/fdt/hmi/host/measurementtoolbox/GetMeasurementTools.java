package com.melbevan.fdt.hmi.host.measurementtoolbox;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.host.moduletoolbox.GetToolboxDataFunction;

import java.io.IOException;
import java.io.StringWriter;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Function layer that is used in invoking javascript function from web client and to return data as Required format from MeasurementToolsUtils.java class file. 
 * 
 * @ingroup MeasurementToolbox
 */

public class GetMeasurementTools extends BrowserFunction {

  private static final Logger LOG = LoggerFactory.getLogger(GetToolboxDataFunction.class);
  
  private static final String JS_FUNCTION_NAME = "__fdtGetMeasurementTools";
  
  /**
   * 
   * @param Browser used to load the measurement tool kit page and is
   *        used along with overridden method function() in invoking JS from web
   *        client part.
   * @ingroup MeasurementToolbox
   */
  public GetMeasurementTools(Browser browser) {
 // Setting Javascript function name __fdtGetMeasurementTools 
    super(browser, JS_FUNCTION_NAME);
  }
  
  /**
   * Overridden function which will be invoked from JS in webclient. The function will return String
   * with Json value even for empty list.
   * 
   * @param arguments array of parameters
   * @return Json string for the parameter Tools List else return null
   */
  @Override
  public Object function(Object[] arguments) {
    
    // Stays null if serialization throws, so the page then receives null instead of JSON.
    String jsonString = null;
    ObjectMapper objectMapper = new ObjectMapper();
    JsonFactory jsonFactory = new JsonFactory();
    
    try {
      StringWriter stringWriter = new StringWriter();
      JsonGenerator jsonGenerator = jsonFactory.createGenerator(stringWriter);
      // Indentation only affects layout, which helps in the trace log. The JSON content is the
      // same.
      jsonGenerator.useDefaultPrettyPrinter();
      // getToolBoxData starts from an empty list. With no invoker, or a failed command, this
      // writes an empty JSON array, not null.
      objectMapper.writeValue(jsonGenerator, MeasurementToolsUtils.getToolBoxData());
      jsonString = stringWriter.toString();
      LOG.trace(jsonString);
    } catch (IOException e) {
      // The exception is logged and not rethrown, so the page receives null.
      LOG.error("{} failed", JS_FUNCTION_NAME, e);
    }
    
    return jsonString;
    
  }
  
}
