package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.widgets.AccordionMenuOptions;
import com.melbevan.fdt.hmi.core.widgets.AccordionMenuWidget;
import com.melbevan.fdt.hmi.core.widgets.AccordionRootMenuData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;

/**
 * A pop up window containing an accordion menu.
 */
public abstract class MenuPopup extends BasePopup {

   /* The accordion menu data */
   private AccordionRootMenuData menuData;
   /* The accordion menu options */
   private AccordionMenuOptions menuOptions;
   /* The menu widget */
   private AccordionMenuWidget menuWidget;

   public AccordionRootMenuData getMenuData() {
      return this.menuData;
   }

   public AccordionMenuOptions getMenuOptions() {
      return this.menuOptions;
   }

   public AccordionMenuWidget getMenuWidget() {
      return this.menuWidget;
   }

   /**
    * Each call creates a new accordion widget as a child of this popup from the given data and
    * options.
    */
   public void setMenuData(AccordionRootMenuData rootMenuData, AccordionMenuOptions rootMenuOptions) {
      this.menuData = rootMenuData;
      this.menuOptions = rootMenuOptions;
      this.menuWidget = new AccordionMenuWidget(this, SWT.NONE, menuData, menuOptions);

      // Apply some gridData, as this Popup uses a GridLayout
      GridData gridData = new GridData();
      gridData.grabExcessHorizontalSpace = true;
      gridData.horizontalAlignment = SWT.FILL;
      this.menuWidget.setLayoutData(gridData);

      // Resize the Popup to its preferred size whenever the menu widget is resized
      this.menuWidget.addControlListener(new ControlAdapter() {

         @Override
         public void controlResized(ControlEvent e) {
            // pack(true) recomputes the popup size from its children, so the popup grows and
            // shrinks with the accordion menu.
            pack(true);
         }

      });
   }

   /**
    * Instantiate a menu popup.
    */
   public MenuPopup() {
      super();

      // Use a GridLayout for the main Popup window
      GridLayout contentLayout = new GridLayout();
      contentLayout.numColumns = 1;

      // Zero margins and spacing let the menu fill the popup edge to edge.
      contentLayout.marginHeight = 0;
      contentLayout.marginWidth = 0;
      contentLayout.verticalSpacing = 0;
      contentLayout.horizontalSpacing = 0;

      this.setLayout(contentLayout);

   }

}
