/*
 * Complex tool application that owns one PowerBalanceImpl. Running it writes an author log, links
 * the implementation back to this application, then initializes and starts the implementation in
 * that order. Stopping it logs, stops the implementation, and finally runs the superclass stop.
 */
package com.melbevan.fdt.application.powerbalance;

import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*******************************************************************************
 * Description: This is a standalone application for the Power Balance.
 ******************************************************************************/
public class PowerBalance extends HmiComplexToolApplication {

  private static final Logger LOG = LoggerFactory.getLogger(PowerBalance.class);
  
  private final PowerBalanceImpl powerBalanceImpl = new PowerBalanceImpl();

    @Override
    protected void runApplication() throws Exception {
      AuthorLogUtil.createAuthorLogInfo(getApplication(), "Power Balance : Power Balance application has started.");
      // Set before initialize and startApp, so the implementation has its application when they
      // run.
      powerBalanceImpl.setComplexToolApplication(this);
      powerBalanceImpl.initialize();
      powerBalanceImpl.startApp();
  }
    
    @Override
    public void stopApplication() {
      LOG.info("PowerBalance application has stoped.");
      // A failure to reach the application affects only this log entry; stopping the
      // implementation and the superclass still goes ahead.
      try {
        AuthorLogUtil.createAuthorLogInfo(getApplication(),"Power Balance : PowerBalance application has stopped.");
      } catch(ComplexToolException e) {
        LOG.error("Power Balance : Unable to get application while closing Power Balance.");
        LOG.error(e.getMessage(), e);
      }
      if(powerBalanceImpl != null) {
      powerBalanceImpl.stopApp();
      }
      super.stopApplication();
    }
  }
