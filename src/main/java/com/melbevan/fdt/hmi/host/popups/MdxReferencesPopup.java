/*
 * Shows a drop-down of the keys of a reference map and logs the value for the chosen key when the
 * user presses Continue. The constructor builds the label, combo and buttons, and only then packs
 * and positions the popup, so the layout measures widgets that already exist. The modules list and
 * the combo items are filled from the same key snapshot, so a combo index maps straight to a key.
 * Continue runs the lookup and then disposes the popup. The header close button disposes it
 * without any lookup.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DefaultStrategy;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxPreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MdxReferencesPopup extends DialogPopup {
    private final static Logger LOG = LoggerFactory.getLogger(MdxReferencesPopup.class);
   /**
    * Minimum label width before DPI scaling; setGridData passes it through scaleToDpiX each time
    * it lays out a label.
    */
   public static final int FIELD_LABEL_WIDTH = 350;
   
   private Combo combo;
   /**
    * Key snapshot in the same order as the combo items, so index i in the combo is modules.get(i);
    * sendMdxRefsToDeserialize relies on this to turn a selection back into a key.
    */
   private List<String> modules = new ArrayList<String>();
   /**
    * Replaced by the constructor argument; sendMdxRefsToDeserialize reads from this field, while
    * createContentsArea uses the parameter.
    */
   private Map<String, String> mdxFilesRefs = new HashMap<String, String>();

   public MdxReferencesPopup(
         DialogPopupOptions popupOptions,
         Map<String, String> mdxFilesRefs) {
      super(popupOptions);
      this.mdxFilesRefs = mdxFilesRefs;
      // Contents must exist before pack() so the packed size includes them. moveAbove and
      // reposition then place the sized popup over the root composite.
      createContentsArea(mdxFilesRefs);
      pack();
      moveAbove(getPopupManager().getRootComposite());
      reposition();
   }
   
   private void createContentsArea(final Map<String, String> mdxFilesRefs) {
      Composite contentsArea = getDialogClientArea().getContentsArea();

      if (contentsArea != null) {
         // Set the layout for the contents area
         GridLayout contentLayout = new GridLayout();
         contentLayout.numColumns = 1;
         contentLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
         contentLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
         contentLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
         contentLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
         contentsArea.setLayout(contentLayout);
   
         // The map must not be null, because isEmpty is called on it. For an empty map no label or
         // combo is made, so combo stays null and Continue only closes the popup.
         if (!mdxFilesRefs.isEmpty()) {  
            // The keys are copied once into a list and an array, so the array handed to the combo
            // and the list used for lookups share one order.
            this.modules = new ArrayList<String>(mdxFilesRefs.keySet());
            String[] moduleList = new String[modules.size()];
            modules.toArray(moduleList);
             
            final Label selectionLabel = new Label(contentsArea, SWT.NONE);
            selectionLabel.setText(Translator.getMessage("make.selection"));
            selectionLabel.setFont(ThemeEngine.getInstance()
                  .getFont(ToolboxPreferencesHelper.getInstance().getPopupTextSize()));
            selectionLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
            setGridData(selectionLabel);
            
            // DROP_DOWN without READ_ONLY leaves the text editable. Typed text that selects no
            // item gives a selection index of -1, which the send guard rejects.
            combo = new Combo(contentsArea, SWT.DROP_DOWN);
            combo.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
            combo.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_BG_COLOR_1));
            GridData gridData = new GridData();
            gridData.widthHint = DisplayScaling.scaleToDpiX(150);
            gridData.heightHint = DisplayScaling.scaleToDpiY(100);
            combo.setLayoutData(gridData);
            combo.setItems(moduleList);
         }
         // Add the button(s) on the button area
         createButtonArea();
      }
   }
   
   /**
    * Centres the label in its grab-everything cell and keeps it at least the scaled
    * FIELD_LABEL_WIDTH wide, which pushes the dialog's width out.
    */
   protected void setGridData(Label inputLabel) {
      GridData labelGridData = new GridData();
      labelGridData.grabExcessVerticalSpace = true;
      labelGridData.grabExcessHorizontalSpace = true;
      labelGridData.horizontalAlignment = GridData.CENTER;
      labelGridData.minimumWidth = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
      inputLabel.setLayoutData(labelGridData);
   }
    
   private void createButtonArea() {
      int nButtons = 3;
      createButtonArea(nButtons);
      // The send must run before dispose(). It reads the combo's selection index, and SWT throws
      // on a disposed widget.
      createButton(SWT.CENTER, "fdt.continue").setDefaultStrategy(new DefaultStrategy() {
         public void doDefaultStrategy() {
            sendMdxRefsToDeserialize();
            dispose();
         }
      });
      // The header close button acts as cancel: it disposes the popup without calling
      // sendMdxRefsToDeserialize.
      Button closeButton = getHeader().getCloseButton();
      MouseListener closeListener = new MouseAdapter() {

         @Override
         public void mouseDown(MouseEvent e) {
            dispose();
         }
      };
      closeButton.addMouseListener(closeListener);
      closeButton.setToolTipText(Translator.getMessage("fdt.cancel"));
   }
   
   private void sendMdxRefsToDeserialize() {
      // Nothing is sent when no combo was built (empty map) or no item is selected (index -1).
      if (combo == null || combo.getSelectionIndex() < 0) {
         return;
      }
      // The selection index goes to modules to get the key, and the key goes to the map to get the
      // reference.
      String refrence = mdxFilesRefs.get(modules.get(combo.getSelectionIndex()));
      LOG.info("Sending mdx refrence to Deserialize : {} - {}", modules.get(combo.getSelectionIndex()), refrence);
   }
}
