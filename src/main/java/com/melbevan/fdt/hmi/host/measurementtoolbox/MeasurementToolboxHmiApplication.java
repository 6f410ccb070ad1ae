/*
 * Hosts the measurement toolbox as an SWT application. createView builds or reuses the singleton
 * view and links it back to this application. onStart listens for the bootstrap's end event,
 * starts the bootstrap and shows the toolbox tab. onEnd reverses those steps, drops the singleton
 * and sets hostEnded. An end event closes the application later on the UI thread, unless onEnd has
 * run by then.
 */
package com.melbevan.fdt.hmi.host.measurementtoolbox;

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
  @ingroup MeasurementToolbox
 */
public class MeasurementToolboxHmiApplication extends SwtApplication {
  private static final Logger LOG = LoggerFactory.getLogger(MeasurementToolboxHmiApplication.class);

  /**
   * onStart calls into this field, so createView must have run first.
   */
  private MeasurementToolboxHmiApplicationView measurementToolboxHmiApplicationView;
  /**
   * Read inside the deferred close task so that a close queued before onEnd is skipped once the
   * application has ended.
   */
  private boolean hostEnded = false;
  /**
   * Kept so that onEnd can remove the same listener instance it registered.
   */
  private FdtApplicationBootstrapListener fdtApplicationBootstrapListener;
  
  /**
   * @param parent Parent Composite
   */
  
  @Override
  public HmiApplicationView createView(Composite parent) {
    // If a view already exists, createSingleton returns it and ignores the new parent.
    measurementToolboxHmiApplicationView = MeasurementToolboxHmiApplicationView.createSingleton(parent);
    measurementToolboxHmiApplicationView.setHmiApplication(this);
    
    return measurementToolboxHmiApplicationView;
  }
  
  @Override
  public boolean onStart() {
    LOG.debug("onStart");
  // Get the FDT Application Bootstrap
    FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
    
    // Without a bootstrap, no end listener is registered, but the toolbox tab is still shown.
    if (fdtApplicationBootstrap != null) {
    // Create a listener for application ended event
      fdtApplicationBootstrapListener = new FdtApplicationBootstrapListener() {
        
        @Override
        public void onFdtApplicationStarted(FdtApplicationBootstrapEvent event) {
        }
        
        @Override
        public void onFdtApplicationEnded(FdtApplicationBootstrapEvent event) {
          LOG.debug("Calling closeApplicationView");
          // The event may arrive off the UI thread, and closeApplicationView defers the real work
          // to it.
          closeApplicationView();
        }
        
      };
      
    // add the application ended listener to the FDT Application Bootstrap
      fdtApplicationBootstrap.addFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
      
    // start the FDT Application Bootstrap
      fdtApplicationBootstrap.start();
    }
    
    measurementToolboxHmiApplicationView.showToolBoxScreen();
    
    return true;
  }
  
  @Override
  public boolean onEnd() {
    LOG.debug("onEnd");
    // Get the FDT Application Bootstrap
    FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
    
    if (fdtApplicationBootstrap != null) {
    // Stop the Fdt Application Bootstrap
      fdtApplicationBootstrap.stop();
      
    // remove the application ended listener from the FDT Application Bootstrap
      fdtApplicationBootstrap.removeFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
    }
    
    // Clears the static instance so that the next createView builds a new view.
    MeasurementToolboxHmiApplicationView.removeSingleton();
    
    hostEnded = true;
    return true;
  }
  
  private void closeApplicationView() {
    Display display = Display.getDefault();
    
    if (display != null && !display.isDisposed()) {
      // Runs later on the UI thread, so the view and hostEnded are checked at run time rather than
      // when queued.
      display.asyncExec(new Runnable() {
        public void run() {
          HmiApplicationView hmiApplicationView = getHmiApplicationView();
          
          if (hmiApplicationView != null && !hmiApplicationView.isDisposed() && !hostEnded) {
            LOG.debug("Calling closeApplication");
            getHmiApplicationManager().closeApplication(MeasurementToolboxHmiApplication.this);
          }
        }
      });
    }
  }
  
  /**
   * Gets whether the toolbox web content has finished loading.
   *
   * @return isToolboxReady
   * @ingroup MeasurementToolbox
   */
  public boolean isToolboxReady() {
    boolean isToolBoxReady = false;
    
    HmiApplicationView hmiApplicationView = getHmiApplicationView();
    
    // Returns false when there is no view or the view is of another type.
    if (hmiApplicationView != null && hmiApplicationView instanceof MeasurementToolboxHmiApplicationView) {
      isToolBoxReady = ((MeasurementToolboxHmiApplicationView) hmiApplicationView).isToolboxReady();
    }
    
    return isToolBoxReady;
  }
}
