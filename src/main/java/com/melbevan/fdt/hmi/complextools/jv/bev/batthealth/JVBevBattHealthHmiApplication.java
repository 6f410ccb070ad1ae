/*
 * Hosts the battery health view as an SWT application and ties its lifetime to the bootstrap.
 * createView builds the singleton view and links it back to this application. onStart registers a
 * listener so that the bootstrap's end event calls closeApplicationView, then starts the
 * bootstrap. onEnd tears down: closes screens, stops the bootstrap and removes the listener, sets
 * hostEnded, unlinks the view and removes the singleton.
 */
package com.melbevan.fdt.hmi.complextools.jv.bev.batthealth;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrap;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapEvent;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapListener;
import com.melbevan.fdt.hmi.core.application.swt.SwtApplication;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JV BEV BATTERY HEALTH SCREEN HmiApplication.
 */
public class JVBevBattHealthHmiApplication extends SwtApplication {

  private static final transient Logger LOG = LoggerFactory.getLogger(JVBevBattHealthHmiApplication.class);
  
  /**
   * Set by onEnd; the deferred close in closeApplicationView checks it, so a close still queued
   * after the host has ended does nothing.
   */
  private boolean hostEnded = false;

  private JVBevBattHealthApplicationView jvBevBattHealthApplicationView = null;
  private FdtApplicationBootstrapListener fdtApplicationBootstrapListener;
  /**
   * Shared data exposed through the getter and setter below; the deferred close resets it to null.
   */
  private JVBevAllArrays allArrayData;

  @Override
  public JVBevBattHealthApplicationView createView(Composite parent) {
    jvBevBattHealthApplicationView = JVBevBattHealthApplicationView.createSingleton(parent);
    jvBevBattHealthApplicationView.setHmiApplication(this);
    return jvBevBattHealthApplicationView;
  }

  @Override
  public boolean onStart() {
    final FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();

    if (fdtApplicationBootstrap != null) {
      fdtApplicationBootstrapListener = new FdtApplicationBootstrapListener() {

        @Override
        public void onFdtApplicationStarted(FdtApplicationBootstrapEvent e) {
          // no op.
        }

        @Override
        public void onFdtApplicationEnded(FdtApplicationBootstrapEvent e) {
          LOG.info("Calling closeApplicationView");
          closeApplicationView();
        }
      };

      fdtApplicationBootstrap.addFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
      fdtApplicationBootstrap.start();
    }
    // Returns true even when no bootstrap is set, in which case nothing is registered or started.
    return true;
  }

  @Override
  public boolean onEnd() {
    LOG.info("onEnd");
    // Screens are closed first, while the view and bootstrap are still linked.
    jvBevBattHealthApplicationView.closeScreens();
    final FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
    if (fdtApplicationBootstrap != null) {
      fdtApplicationBootstrap.stop();
      // Removing the listener stops a later end event from calling closeApplicationView after
      // teardown.
      fdtApplicationBootstrap.removeFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
    }
    hostEnded = true;
    jvBevBattHealthApplicationView.setHmiApplication(null);
    setFdtApplicationBootstrap(null);
    JVBevBattHealthApplicationView.removeSingleton();
    
    return true;
  }

  /**
   * Close applicationView.
   */
  public void closeApplicationView() {
    LOG.info("Calling closeApplicationView");
    Display display = Display.getDefault();
    if (display != null && !display.isDisposed()) {
      // asyncExec queues the close on the SWT UI thread, whatever thread calls this method.
      display.asyncExec(new Runnable() {
        @Override
        public void run() {
          HmiApplicationView hmiApplicationView = getHmiApplicationView();
          // Skips the close when the view is gone, already disposed, or onEnd has already run.
          if (hmiApplicationView != null && !hmiApplicationView.isDisposed() && !hostEnded) {
            LOG.info("Calling closeApplication");
            setAllArrayData(null);            
            getHmiApplicationManager().closeApplication(JVBevBattHealthHmiApplication.this);
            setHmiApplicationView(null);
            // Unlinks the browser function from the view before the reference is dropped.
            jvBevBattHealthApplicationView.setHealthBrowserFunc(null);
            jvBevBattHealthApplicationView = null;
          }
        }
      });
    }
  }

  /**
   * @return the allArrayData
   */
  public JVBevAllArrays getAllArrayData() {
    return allArrayData;
  }

  /**
   * @param allArrayData the allArrayData to set
   */
  public void setAllArrayData(JVBevAllArrays allArrayData) {
    this.allArrayData = allArrayData;
  }  
  
  
}
