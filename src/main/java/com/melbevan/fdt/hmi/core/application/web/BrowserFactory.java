package com.melbevan.fdt.hmi.core.application.web;

import com.melbevan.fdt.hmi.core.application.web.corebrowserfunctions.IsBrowserBehaviourSuppressedFunction;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory class for creating browser widgets. This should be the only place in code where
 * new browser widgets are created for misbehaviour suppression.
 */
public class BrowserFactory {

  private static final transient Logger LOG = LoggerFactory.getLogger(BrowserFactory.class);

  private BrowserFactory() {
  }

  /**
   * Creates browser widget.
   *
   * @param parent the parent to create widget on
   * @return browser widget ready for use, or null if it could not be created.
   */
  public static Browser createBrowserWidget(Composite parent) {
    Browser browser = null;
    try {
      LOG.debug("Creating default browser component...");
      // Set before the Browser is constructed so the property is already in place when the widget
      // is created.
      System.setProperty("org.eclipse.swt.browser.IEVersion", "12001");
      // An SWTError here leaves browser null, so callers must handle a null return.
      browser = new Browser(parent, SWT.NONE);
      // Disable context menu
      if (IsBrowserBehaviourSuppressedFunction.isBrowserBehaviourSuppressed()) {
        browser.addListener(SWT.MenuDetect, new Listener() {
          @Override
          public void handleEvent(Event event) {
            // Cancelling MenuDetect suppresses the context menu; the suppression check runs once,
            // when the widget is created.
            event.doit = false;
          }
        });
      }
    } catch (SWTError ex) {
      LOG.error("*** ERROR *** Could not instantiate Default Browser.", ex);
    }

    return browser;
  }
}
