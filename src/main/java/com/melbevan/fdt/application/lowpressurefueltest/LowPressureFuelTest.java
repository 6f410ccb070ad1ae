/*
 * Serves as the application entry point the framework runs. runApplication logs a start entry,
 * builds the implementation object, links it back to this application and starts the test.
 * stopApplication logs, clears the current status and stops the implementation, then always hands
 * over to the superclass.
 */
package com.melbevan.fdt.application.lowpressurefueltest;

import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("nls")
public class LowPressureFuelTest extends HmiComplexToolApplication {
    private static final Logger LOG = LoggerFactory.getLogger(LowPressureFuelTest.class); // Logger
    /**
     * This stays null until runApplication runs, which is why stopApplication checks it before
     * logging or stopping anything.
     */
    private LowPressureFuelTestImpl lowPressureFuelTestImpl = null;

    @Override
    protected void runApplication() throws Exception {
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Start Low Pressure Fuel Test Application");
        /*Beginning of Driver Code*/
        lowPressureFuelTestImpl = new LowPressureFuelTestImpl();         //Creating implementation class Instance
        lowPressureFuelTestImpl.setComplexToolApplication(this);             //Setting the other end of bidirectional relationship
        lowPressureFuelTestImpl.startLowPressureFuelTest();                                    //Starting the test
    }

    @Override
    public void stopApplication(){
        try {
            if(lowPressureFuelTestImpl != null) {
                AuthorLogUtil.createAuthorLogInfo(this.getApplication(), "Stop Low Pressure Fuel Test Application");
                AuthorLogUtil.appClearCurrentStatus(this.getApplication());
                lowPressureFuelTestImpl.stopApp();
            }
        } catch (Exception e) {
            // Any exception from the stop steps is only logged, so super.stopApplication below
            // still runs in every case.
            LOG.error("Catch - Error while closing LPFT application", e);
        }
        super.stopApplication();
    }
}
