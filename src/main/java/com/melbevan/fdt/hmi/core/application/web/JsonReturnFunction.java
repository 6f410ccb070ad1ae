package com.melbevan.fdt.hmi.core.application.web;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.HmiThread;

import java.io.IOException;
import java.io.StringWriter;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for functions in the browser that need to execute Java and return something.
 */
public abstract class JsonReturnFunction extends BrowserFunction {

  private String jsFunctionName;
  private static final transient Logger LOG = LoggerFactory.getLogger(JsonReturnFunction.class);

  /**
   * @param functionName (name to be used by the browser when calling)
   */
  public JsonReturnFunction(Browser browser, String functionName) {
    super(browser, functionName);
    jsFunctionName = functionName;
  }

  /**
   * Computes the result data on a separate thread and passes it as JSON to the given
   * JavaScript callback.
   *
   * @param arguments the Object[]
   * @param jsCallbackFunction the name of the JavaScript callback function
   * @return Object
   */
  public Object processFunctionInThread(final Object[] arguments, final String jsCallbackFunction) {

    final JsonStringResult jsonStringResult = new JsonStringResult();
    // getResultData runs on this thread, not the UI thread, so it must not touch SWT widgets.
    HmiThread t = new HmiThread(new Runnable() {
      @Override
      public void run() {

        try {
          String data = getResultData(arguments);
          jsonStringResult.init(ErrorCode.SUCCESS, data);
        } catch (Exception e) {
          // Any failure yields ERROR with getErrorResponse's data, or an empty string if that
          // throws as well.
          String errData = "";
          try {
            errData = getErrorResponse();
          } catch (Exception innerException) {
            LOG.error("Error trying to getErrorResponse - return emty string", innerException);
          }
          jsonStringResult.init(ErrorCode.ERROR, errData);
        }

        // The callback is invoked on success and on failure alike.
        invokeJsCallback(jsonStringResult, jsCallbackFunction);
      }
    });

    t.start();

    // Returns at once; the browser receives the result only through the callback.
    return null;
  }

  /**
   * The application that uses this Function must override to define specific response data in case
   * of error.
   *
   * @return String is response
   * @throws Exception by default (can be overridden)
   */
  public String getErrorResponse() throws Exception {
    return "";
  }

  /**
   * The application that uses this Function must override to return results of the function.
   *
   * @return String is response
   * @throws Exception if the result cannot be computed
   */
  public abstract String getResultData(Object[] arguments) throws Exception;

  /**
   * Helper function for invoking javascript callback function.
   *
   * @param jsonStringResult the result to pass to the callback
   * @param jsCallbackMethod the name of the JavaScript callback function
   */
  private void invokeJsCallback(final JsonStringResult jsonStringResult, final String jsCallbackMethod) {

    // Browser.execute must run on the UI thread, hence asyncExec. With no live display the
    // callback is silently dropped.
    final Display display = Display.getDefault();
    if (display != null && !display.isDisposed()) {
      display.asyncExec(new Runnable() {

        @Override
        public void run() {
          String json = null;
          ObjectMapper mapper = new ObjectMapper();
          JsonFactory f = new JsonFactory();

          try {
            StringWriter w = new StringWriter();
            JsonGenerator g = f.createGenerator(w);
            g.useDefaultPrettyPrinter();

            // Serialized through the getters, so the script receives errorCode as its int code and
            // returnVal as a string.
            mapper.writeValue(g, jsonStringResult);
            json = w.toString();
          } catch (IOException e1) {
            LOG.error("{} failed", jsFunctionName, e1);
          }

          if (json != null) {
            // For example, callback "onDone" produces "onDone({...})" with the pretty-printed JSON
            // as its single argument.
            String script = String.format(jsCallbackMethod + "(%s)", json);
            LOG.debug("Executing: \"" + script + "\"");

            // Skipped if this function was disposed before the queued runnable ran.
            if (!isDisposed() && !getBrowser().execute(script)) {
              LOG.error("*** CALL FAILED ***");
            }
          }
        }
      });
    }
  }

}
