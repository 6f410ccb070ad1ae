/*
 * Shows a popup with a fixed translated label above an editable drop-down list filled from
 * contentLines, plus a confirm button. The constructor stores buttonTextKey first, builds the
 * layout and widgets in the contents area, then adds the button row and calls finalisePopup once
 * the widgets exist. The confirm button reports SWT.YES through setUserSelection.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DefaultStrategy;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxPreferencesHelper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimplePopupDropDown extends ErrorPopup {

    private static final Logger LOG = LoggerFactory.getLogger(SimplePopupDropDown.class);    

    /**
     * Label key for the confirm button; it must be set before createButtonArea runs.
     */
    private String buttonTextKey;

    public SimplePopupDropDown(String titleLabel, String[] contentLines, String buttonTextKey,
            boolean isTranslated) {
        super(titleLabel, getPopupManager().getRootComposite(), isTranslated);

        this.buttonTextKey = buttonTextKey;
        
        // create the contents
        Composite parent = getDialogClientArea().getContentsArea();
        // Without a contents composite, neither label nor combo is created, but the button row
        // still is.
        if (parent != null) {
            GridLayout dialogLayout = new GridLayout();
            dialogLayout.numColumns = 1; // only 1 column
            dialogLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
            dialogLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
            dialogLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
            dialogLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
            parent.setLayout(dialogLayout);

            // A null array skips both label and combo. A non-null array needs at least one entry,
            // because the first is preselected.
            if(contentLines != null){// create and populate the content area
                Label contentLabel = new Label(parent, SWT.NONE);
                // The label text comes from a fixed message key, not from contentLines.
                contentLabel.setText(Translator.getMessage("not.supported.in.datalogger"));
                contentLabel.setFont(ThemeEngine.getInstance().getFont(
                        ToolboxPreferencesHelper.getInstance().getPopupTextSize()));
                contentLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
                setGridData(contentLabel);
                // combo box
                // Populate combo box
                Combo combo = new Combo(parent, SWT.DROP_DOWN);
                combo.setItems(contentLines);
                combo.setText(contentLines[0]);
                combo.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
                combo.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_BG_COLOR_2));

                GridData data = new GridData();
                data.widthHint = DisplayScaling.scaleToDpiX(150);
                data.heightHint = DisplayScaling.scaleToDpiY(100);
                combo.setLayoutData(data);
            }
        }
        
        // create a Button
        createButtonArea(null);
        // finalize the formatting and display it to the user
        finalisePopup(null);
    }
    
    /**
     * Same row as SimplePopup's one-argument version: a non-empty key adds a button recording
     * SWT.CANCEL, and the confirm button from the field records SWT.YES.
     */
    private void createButtonArea(String buttonTextKey2) {
        createButtonArea(3);
        if (buttonTextKey2 != null && !buttonTextKey2.isEmpty()) {
            ButtonWidget bookmarkButton = createButton(SWT.CENTER,
                    //$NON-NLS-1$
                    buttonTextKey2);
            bookmarkButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseDown(MouseEvent e) {
                    setUserSelection(SWT.CANCEL);
                    dispose();
                }
            });
        }
        
        ButtonWidget okButton = createButton(SWT.CENTER, buttonTextKey); // $NON-NLS-1$
        okButton.setDefaultStrategy(new DefaultStrategy() {
             @Override
             public void doDefaultStrategy() {
                 setUserSelection(SWT.YES);
                 dispose();
             }
        });
    }
}
