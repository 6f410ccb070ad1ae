/*
 * Holds the shell, root composite and application manager shared by popups, plus an ordered list
 * of popups that are currently open. Callers add and remove popups; the list then answers whether
 * any popup is open, which one to flash and what to log. It also holds the application view tab
 * bar, set after construction.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PopupManager: class that keeps track of which popups are active
 */
public class PopupManager {

  private static final Logger LOG = LoggerFactory.getLogger(PopupManager.class);

  private Shell parentShell;
  private Composite rootComposite;
  private HmiApplicationManager hmiApplicationManager;
  /**
   * Insertion order matters: the last entry is treated as the most recent popup. Adding does not
   * check for duplicates, and remove drops only the first matching entry.
   */
  private List<BasePopup> activePopups = new LinkedList<>();
  private TabBar applicationViewTabBar;

  public PopupManager(Shell parentShell, Composite rootComposite,
      HmiApplicationManager hmiApplicationManager) {
    this.parentShell = parentShell;
    this.rootComposite = rootComposite;
    this.hmiApplicationManager = hmiApplicationManager;
  }

  public Shell getParentShell() {
    return parentShell;
  }

  public boolean isParentShellDisposed() {
    // A missing shell counts as disposed, so callers need no separate null check.
    return (parentShell != null) ? parentShell.isDisposed() : true;
  }

  public Composite getRootComposite() {
    return rootComposite;
  }

  public HmiApplicationManager getHmiApplicationManager() {
    return hmiApplicationManager;
  }

  public void addActivePopup(BasePopup popup) {
    activePopups.add(popup);
  }

  public void removeActivePopup(BasePopup popup) {
    activePopups.remove(popup);
  }

  public boolean isPopupActive() {
    return !activePopups.isEmpty();
  }

  public void flashActivePopup() {
    // Only the last added popup is flashed; with no popups open nothing happens.
    if (activePopups.size() > 0) {
      // Just flash the last popup
      BasePopup popup = activePopups.get(activePopups.size() - 1);
      popup.flashPopup();
    }
  }

  public void dumpActivePopups() {
    for (BasePopup popup : activePopups) {
      LOG.info("Following popup is still open: " + popup.toString());
    }
  }

  /**
   * @return the tab bar for the application views.
   */
  public TabBar getApplicationViewTabBar() {
    return applicationViewTabBar;
  }

  /**
   * Sets the tab bar for the application views.
   * 
   * @param applicationViewTabBar
   *          the tab bar for the application views
   */
  public void setApplicationViewTabBar(TabBar applicationViewTabBar) {
    this.applicationViewTabBar = applicationViewTabBar;
  }
}
