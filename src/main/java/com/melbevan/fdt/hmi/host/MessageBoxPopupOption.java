package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.host.popups.DialogPopupOptions;

/**
 * Options for a message box popup with a visible header.
 *
 */
class MessageBoxPopupOption extends DialogPopupOptions
{
  /**
   * Constructor.
   * 
   * @param title String
   */
  public MessageBoxPopupOption(final String title)
  {
    super();
    setTitle(title);
    // Header made visible so the title set above is shown.
    setHeaderVisible(true);
  }
  
}
