package com.melbevan.fdt.hmi.host.popups;

/**
 * Sets up the dialog for the question popup
 * 
 */
class QuestionPopupOptions extends DialogPopupOptions {

  /**
   * Constructor
   * 
   * @param title
   *          : Title of the dialog
   */
  public QuestionPopupOptions(String title) {
    super();
    setTitle(title);
    // The title is used as given; no translation is applied here.
    setHeaderVisible(true);
  }
}
