/*
 * Runs the opening of a saved screen capture, given by tool type and file name, through the parent
 * popup, and logs first.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.otx.services.vehicle.file.ToolType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens Screen Capture File
 *
 */
public class ScreenCaptureOpen extends ScreenCapturePopup{
    /**
     * The logger is keyed to ScreenCapturePopup, so messages appear under that class.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ScreenCapturePopup.class);

    public ScreenCaptureOpen(ToolType fileType, String fileName) {
        super(fileType, fileName);
 }
    
    @Override
    public void run() {
            LOG.info("Opening Screen Capture");
            super.openScreenShot();
    }
}
