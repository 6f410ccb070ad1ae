package com.melbevan.fdt.hmi.core.widgets.plots;

import com.melbevan.fdt.hmi.core.widgets.PropertyManager;

/**
 * Class to get access to the properties
 */
public class Configuration {
  /** This value will control the way the plot display descriptionText. */
  public enum SeriesDescriptionMode {
    /** Description texts are not displayed. */
    NOT_SHOWN,
    /** Series description texts are only shown in Offline and Playback mode. */
    PLAYBACK,
    /** Series description texts are shown in Playback and Live display. */
    PLAYBACK_AND_LIVE_DISPLAY;
  }

  /**
   * Instantiate a Configuration.
   */
  private Configuration() {
  }
  
  /**
   * @return the property {@code datalogger.description.text.display}
   */
  public static SeriesDescriptionMode getSeriesDescriptionMode() {
    SeriesDescriptionMode[] modes = SeriesDescriptionMode.values();

    // The property stores an enum ordinal, so reordering constants changes what stored values
    // mean. The default is PLAYBACK_AND_LIVE_DISPLAY's ordinal, 2.
    int iSDM = PropertyManager.getIntProperty("datalogger.description.text.display",
        SeriesDescriptionMode.PLAYBACK_AND_LIVE_DISPLAY.ordinal());
    // Out-of-range values such as -1 or 3 fall back to PLAYBACK_AND_LIVE_DISPLAY instead of
    // throwing.
    return iSDM>=0 && iSDM<modes.length
        ? modes[iSDM] : SeriesDescriptionMode.PLAYBACK_AND_LIVE_DISPLAY;
  }
  
}
