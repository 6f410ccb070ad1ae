package com.melbevan.fdt.application.relativecompression;

import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;

/**
 * The main entry point for the Relative compression Application which will do the following
 * <ul>
 * <li>Start the application</li>
 * <li>Stop the application</li>
 * </ul>
 */
public class RelativeCompression extends HmiComplexToolApplication{
    private RelativeCompressionImpl rcImpl = null;

    @Override
    protected void runApplication() {
        // The complex tool application must be set before initialize and startApp run.
        rcImpl = new RelativeCompressionImpl();        
        rcImpl.setComplexToolApplication(this);
        rcImpl.initialize();
        rcImpl.startApp();
    }

    @Override
    public void stopApplication() {
        // rcImpl is null if runApplication never ran; the parent stop still runs either way.
        if (rcImpl != null) {
            rcImpl.stopApp();
        }
        super.stopApplication();
    }
}
