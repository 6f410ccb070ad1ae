/*
 * Dialog options for the power balance information popup: a visible header and a title built from
 * two translated messages joined by a space.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.translation.Translator;

class PBInfoDialogOptions extends DialogPopupOptions {

  public PBInfoDialogOptions() {
    super();
    setTitle(getTitle());
    setHeaderVisible(true);
  }

  @Override
  public String getTitle() {
    String titleStr = Translator.getMessage("powerbalance.title");
    return titleStr + " " + Translator.getMessage("application.status.information");
  }
}
