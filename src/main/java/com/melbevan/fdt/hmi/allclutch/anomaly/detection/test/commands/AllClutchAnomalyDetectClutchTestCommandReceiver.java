package com.melbevan.fdt.hmi.allclutch.anomaly.detection.test.commands;

/**
 * The receiver decides how the flag carried by the command changes the pre-cond screen.
 */
public interface AllClutchAnomalyDetectClutchTestCommandReceiver {
   /**
    * Opens the All Clutch Anomaly Detect Clutch Test pre-cond screen.
    */
   public void openPreconditionScreen(boolean isSelectionScreen);
}
