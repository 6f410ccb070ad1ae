package com.melbevan.fdt.hmi.core.application.web;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.otx.services.http.cookie.HttpCookie;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common helper methods for adding to the browser.
 */
public class BrowserHelper {

  private static final Logger LOG = LoggerFactory.getLogger(BrowserHelper.class);

  private BrowserHelper() {
  }

  /**
   * Enable or disable the given browser.
   *
   * @param f the browser function to enable or disable if it isn't disposed
   * @param e true to enable, false to disable
   */
  public static void setBrowserEnabled(BrowserFunction f, boolean e) {
    // No-op for a null or disposed function.
    if (f != null && !f.isDisposed()) {
      f.getBrowser().setEnabled(e);
    }
  }

  /**
   * Set a cookie in a browser.
   *
   * @param cookie HttpCookie
   * @param url the String
   */
  public static void setCookie(HttpCookie cookie, String url) {
    // Only name=value is sent, e.g. name "sid" and value "abc" give "sid=abc". Browser.setCookie
    // is static, so it isn't tied to one widget. Failure is logged, not thrown.
    if (!Browser.setCookie(String.format("%s=%s", cookie.getName(), cookie.getValue()), url)) {
      LOG.warn("Failed to set cookie {} for {}", cookie, url);
    }
  }

  /**
   * Set cookies in a browser.
   *
   * @param cookies List<HttpCookie> list of HttpCookies
   * @param url the String
   */
  public static void setCookies(List<HttpCookie> cookies, String url) {
    // A null list sets nothing.
    if (cookies != null) {
      for (HttpCookie cookie : cookies) {
        setCookie(cookie, url);
      }
    }
  }

  /**
   * Execute JavaScript in the given browser function.
   *
   * @param f the browser function to execute the JavaScript script in if it isn't disposed
   * @param script the JavaScript script to execute
   */
  public static void executeJsFromBrowserFunction(BrowserFunction f, String script) {
    if (f != null && !f.isDisposed()) {
      executeJs(f.getBrowser(), script);
    }
  }

  /**
   * Execute JavaScript in the given browser.
   *
   * @param browser the browser to execute the JavaScript script in if it isn't disposed
   * @param script the JavaScript script to execute
   */
  public static void executeJs(Browser browser, String script) {
    if (browser != null && !browser.isDisposed()) {
      LOG.trace("Executing: \"" + script + "\"");
      // Failure is only logged; nothing is returned or thrown to the caller.
      if (!browser.execute(script)) {
        LOG.error(String.format("Failed to execute: %s", script));
      }
    }
  }

  /**
   * Execute and evaluate JavaScript in the given browser.
   *
   * @param browser the browser to execute the JavaScript script in if it isn't disposed
   * @param script the JavaScript script to execute
   * @return the result of the evaluation, or null if it could not be evaluated
   */
  public static Object evaluateJs(Browser browser, String script) {
    Object result = null;
    if (browser != null && !browser.isDisposed()) {
      LOG.trace("Evaluating: \"" + script + "\"");
      try {
        // Null comes back when the browser is null or disposed, when evaluation throws, and when
        // the script itself yields null, so null alone doesn't tell these apart.
        result = browser.evaluate(script);
      } catch (SWTException e) {
        LOG.error(String.format("Failed to execute: %s", script), e);
      }
    }
    return result;
  }

  /**
   * Pretty-prints obj as JSON and returns null if serialization fails; strFuncName only labels the
   * log entry.
   */
  public static String toJsonFormat(Object obj, String strFuncName) {
    String json = null;
    try {
      ObjectMapper mapper = new ObjectMapper();
      JsonFactory f = new JsonFactory();
      StringWriter w = new StringWriter();
      JsonGenerator g = f.createGenerator(w);
      g.useDefaultPrettyPrinter();
      mapper.writeValue(g, obj);
      json = w.toString();
    } catch (IOException e) {
      LOG.error("{} failed", strFuncName, e);
    }
    LOG.trace(json);
    return json;
  }
}
