package com.melbevan.fdt.hmi.host.popups;

/**
 * Sets up the dialog for the release commands popup
 * 
 */
class ReleaseCommandsPopupOptions extends DialogPopupOptions {

  /**
   * Constructor
   * 
   * @param title
   *          : Title of the dialog
   */
  public ReleaseCommandsPopupOptions(String title) {
    super();
    setTitle(title);
    // The title is used as given; no translation is applied here.
    setHeaderVisible(true);
  }
}
