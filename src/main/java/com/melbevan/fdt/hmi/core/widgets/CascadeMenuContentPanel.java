/*
 * Hosts the top level of a cascade menu: a one-column, margin-free grid holding a single
 * CascadeMenuPanel built from the menu widget's root data, coloured from the menu's theme.
 */
package com.melbevan.fdt.hmi.core.widgets;

import com.melbevan.fdt.hmi.core.theme.ThemeItem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class CascadeMenuContentPanel extends Composite {

  private static final int MIN_MENU_PANEL_WIDTH = 200;
  
  private CascadeMenuPanel rootMenuPanel;
  
  public CascadeMenuPanel getRootMenuPanel() {
    return rootMenuPanel;
  }

  /**
   * The root panel is created after the layout is set, so it is the composite's only grid child.
   */
  public CascadeMenuContentPanel(CascadeMenuWidget menuWidget, Composite parent) {
    super(parent, SWT.NONE);
    
    // set the background and foreground colors
    this.setBackground(menuWidget.theme.getColor(ThemeItem.WIDGET_CAS_MENU_BG_COLOR));
    this.setForeground(menuWidget.theme.getColor(ThemeItem.WIDGET_CAS_MENU_FG_COLOR));
    
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 1;
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 0;
    this.setLayout(gridLayout);
    
    rootMenuPanel = new CascadeMenuPanel(menuWidget, this, menuWidget.rootMenuData);
    
    GridData gridData = new GridData();
    gridData.grabExcessHorizontalSpace = true;
    // GridLayout honours minimumWidth only when grabExcessHorizontalSpace is true, so both are set
    // to keep a 200-pixel floor.
    gridData.minimumWidth = MIN_MENU_PANEL_WIDTH;
    rootMenuPanel.setLayoutData(gridData);
  }
  
}
