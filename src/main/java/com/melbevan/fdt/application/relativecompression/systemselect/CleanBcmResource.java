package com.melbevan.fdt.application.relativecompression.systemselect;

import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.types.SessionName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The purpose of the CleanBcmResource class is to release all resources to be available for application
 * after system under test was tested.
 */
public class CleanBcmResource extends Common implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger(CleanBcmResource.class);
    private Thread thread = null;
    private final SystemSelect sSelect;
    private ModuleController moduleControllerBCM;

    public CleanBcmResource(SystemSelect systemselect) {
        this.sSelect = systemselect;
    }

    /**
     * This method create a new thread of this same class.
     */
    public void callCleanResources() {
        if (thread == null) {
        	thread = new Thread(this,"clean_resources");
            thread.start();
        }
    }

    /**
     * This method starts a thread that calls the method to suppress DTCs on BCM.
     */
    public void comunicateBCM() {
        Thread t = new Thread(this, "suppress_dtc") {
            @Override
            public void run() {
                supressDTCsOnBCM();
            }
        };
        t.start();
    }

    /**
     * This method puts BCM in extended session and turns off its DTC setting.
     */
    public void supressDTCsOnBCM() {
        try {
        	// Put BCM (module 1830) in Extended Session
            moduleControllerBCM = sSelect.getImpl().getModuleController(1830);
            moduleControllerBCM.enterDiagnosticSession(SessionName.EXTENDED, false);
            moduleControllerBCM.turnOffDtcSetting(false);
            LOG.info("Finish Supress BCM DTC");
        } catch (Exception e1) {
            LOG.error(e1 + " Supress BCM DTC didn't work. Module failed to enter Extended Diagnostic Session...", e1);
        }
    }

    /**
     * The run method is start all method to release all resources.
     */
    @Override
    public void run() {
        LOG.info("Start to Release Resources");
        normalSessionBCM();
        sSelect.getImpl().stopCommsSession();
        sSelect.getImpl().setFinished(false);
        LOG.info("Release Resources Done");
    }

    /**
     * This method set BCM to normal diagnostic session.
     */
    public void normalSessionBCM() {
        try {
            moduleControllerBCM.enterDiagnosticSession(SessionName.DEFAULT, false);
        } catch (Exception e1) {
            LOG.info("Set BCM to normal didn't work");
            LOG.error(e1 + " Module failed to enter Normal Diagnostic Session...", e1);
        }
    }
}
