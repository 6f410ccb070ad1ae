/*
 * Runs the high pressure fuel test inside the complex tool application framework. runApplication
 * creates a HighPressureFuelTestImpl, hands it this application and starts the test.
 * stopApplication marks the impl as stopped and stops it before the base class shuts down. The
 * impl stays null until runApplication runs, so stopApplication checks for null first.
 */
package com.melbevan.fdt.application.highpressurefueltest;

import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HighPressureFuelTest extends HmiComplexToolApplication {
  private static final Logger LOG = LoggerFactory.getLogger(HighPressureFuelTest.class);
  private HighPressureFuelTestImpl highPressureFuelTestImpl = null;

  @Override
  protected void runApplication() throws Exception {
    LOG.info("HP Fuel Test application has started.");
    AuthorLogUtil.createAuthorLogInfo(getApplication(), "HP Fuel Test application has started.");
    /*
     * Run high pressure fuel test
     */
    highPressureFuelTestImpl = new HighPressureFuelTestImpl();
    // Called before startHighPressureFuelTest so the impl already holds this application when the
    // test begins.
    highPressureFuelTestImpl.setComplexToolApplication(this);
    highPressureFuelTestImpl.startHighPressureFuelTest();
  }

  @Override
  public void stopApplication() {
    LOG.info("HighPressureFuelTest application has stopped.");
    if (highPressureFuelTestImpl!= null) {
      highPressureFuelTestImpl.setHpftHasStopped(true);
      highPressureFuelTestImpl.stopApp();
    }
    super.stopApplication();
  }
}
