package com.melbevan.fdt.hmi.otxImpl;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.otx.OtxHmiWebApplication;

import org.eclipse.swt.widgets.DirectoryDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * define function to open a directory dialog
 * 
 */
public class SelectDirectoryFunctionImpl {

  private final static transient Logger LOG = LoggerFactory.getLogger(SelectDirectoryFunctionImpl.class);
  private OtxHmiWebApplication          otxHmiWebApplication;

  /**
   * Constructor
   * 
   * @param otxHmiWebApplication
   *          the screen application
   */
  public SelectDirectoryFunctionImpl(OtxHmiWebApplication otxHmiWebApplication) {
    this.otxHmiWebApplication = otxHmiWebApplication;
  }

  /**
   * Provide an implementation of the OTX function SelectDirectory
   * 
   * @param args
   *          arguments
   * @return the selected directory
   */
  public Object function(Object[] args) {
    HmiApplicationView view = otxHmiWebApplication.getHmiApplicationView();
    // The dialog is parented to the view's shell so it opens over the application window.
    DirectoryDialog directoryDialog = new DirectoryDialog(view.getShell());
    // SWT's open() blocks until the user closes the dialog and returns the chosen path, or null if
    // cancelled. Args are ignored.
    return directoryDialog.open();
  }

}
