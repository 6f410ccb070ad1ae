package com.melbevan.fdt.hmi.mode9;

import com.melbevan.fdt.hmi.mode9.impl.GetTestResultsFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class extends SWT BrowserFunction Class It handles the javascript (__fdtMode9GetTestResults()) and will return
 * all of the test results
 */
public class GetTestResultsFunction extends BrowserFunction {
   private static final transient Logger LOG = LoggerFactory.getLogger(GetTestResultsFunction.class);
   /**
    * Name under which the function is exposed to the page's JavaScript; the page must call exactly
    * this name.
    */
   private static final String JS_FUNCTION_NAME = "__fdtMode9GetTestResults";
   /**
    * Implementation for GetTestResultsFunction
    */
   private GetTestResultsFunctionImpl getTestResultsFunctionImpl;

   public GetTestResultsFunction(final Browser browser, final Mode9HmiWebApplication mode9HmiApplication) {
      // The BrowserFunction constructor installs the function into the given browser.
      super(browser, JS_FUNCTION_NAME);
      this.getTestResultsFunctionImpl = new GetTestResultsFunctionImpl(mode9HmiApplication);
   }

   @Override
   public Object function(final Object[] arguments) {
      // Arguments are passed through unchanged, and the result goes back to the JavaScript caller.
      return this.getTestResultsFunctionImpl.function(arguments);
   }
}
