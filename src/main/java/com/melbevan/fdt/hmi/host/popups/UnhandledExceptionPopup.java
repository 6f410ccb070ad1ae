/*
 * Reports an unhandled exception through the report popup, using a fixed error key and fixed
 * texts.
 */
package com.melbevan.fdt.hmi.host.popups;

public class UnhandledExceptionPopup extends ReportExceptionPopup
{

  public UnhandledExceptionPopup(Exception exception)
  {
    super("fdt.error", "Internal error", "Unhandled exception", exception);
  }
}
