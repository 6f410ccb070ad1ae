package com.melbevan.fdt.hmi.core.application.web;

import org.eclipse.swt.widgets.Composite;

/**
 * WebView for use with WebTabContainer.
 */

public class WebApplicationTabPaneView extends WebBrowserView
{

  /**
   * Default Constructor passing down to super.
   * @param parent the parent composite
   * @param style the widget style
   */
  public WebApplicationTabPaneView(Composite parent, int style)
  {
    // Passes parent and style straight through; this class adds no behaviour of its own.
    super(parent, style);
  }

}
