/*
 * Runs the self test as a complex tool application and picks one of two implementations at run
 * time: the remote diagnostics one if RemoteDiagManager reports remote diagnostics, otherwise the
 * local one. Each implementation is given this application, collects all modules, then starts its
 * test. The chosen instance is kept in a field so that stopApplication can stop it before the
 * superclass stop runs.
 */
package com.melbevan.fdt.application.selftest;

import com.melbevan.fdt.application.selftest.remote.diag.SelfTestRDImpl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Complex tool application for Self Test.
 */
public class SelfTest extends HmiComplexToolApplication {

    /** The Logger. */
    private static final Logger LOG = LoggerFactory.getLogger(SelfTest.class);

    /** The selftest implementation instance. */
    private SelfTestImpl selftestImpl = null;

    /** The remote diagnostics selftest implementation instance. */
    private SelfTestRDImpl selftestRDImpl = null;

    @Override
    protected void runApplication() throws Exception {
        // Remote diagnostics mode
        if (RemoteDiagManager.isRemoteDiag()) {
            LOG.info("Remote Diag Self Test application has started.");
            selftestRDImpl = new SelfTestRDImpl();
            selftestRDImpl.setComplexToolApplication(this);
            selftestRDImpl.collectAllModules();
            selftestRDImpl.startRDSelfTest();

            AuthorLogUtil.createAuthorLogInfo(getApplication(),
                                              "Remote Diagnostics Self Test application has started.");
        } else {
            LOG.info("Self Test application has started.");
            // Local mode writes its start entry to the author log and clears the current status
            // before any module work begins; remote mode writes its entry only after its test has
            // started.
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "Self Test application has started.");
            AuthorLogUtil.appClearCurrentStatus(getApplication());
            selftestImpl = new SelfTestImpl();
            selftestImpl.useDataNeutralSupport(true);
            selftestImpl.setComplexToolApplication(this);
            selftestImpl.collectAllModules();
            selftestImpl.startSelfTest();
        }
    }

    @Override
    public void stopApplication() {
        LOG.info("Selftest application has stopped.");
        // A failure to write the author log is logged and does not prevent the shutdown.
        try {
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "Selftest application has stopped.");
        } catch (ComplexToolException ex) {
            LOG.error("stopApplication", ex);
        }
        // At most one field is set, because runApplication assigns only one per branch; if neither
        // is set, only the superclass stop runs.
        if (selftestImpl != null) {
            selftestImpl.stopApp();
        } else if (selftestRDImpl != null) {
            selftestRDImpl.stopApp();
        }
        super.stopApplication();
    }
}
