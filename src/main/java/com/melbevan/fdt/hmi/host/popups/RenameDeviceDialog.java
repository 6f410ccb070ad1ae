/*
 * Lets the user edit a device name in a single text field and hands the text to a callback on OK.
 * The constructor builds the field prefilled with the current name, adds OK and Cancel buttons,
 * then packs the dialog, places it above the given parent and repositions it. OK passes the text
 * to the listener, if there is one, then disposes; Cancel only disposes.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class RenameDeviceDialog extends DialogPopup {

	private static final int FIELD_LABEL_WIDTH = 400;

	private static final int FIELD_LABEL_HEIGHT = 25;

	/**
	 * Called once, when OK is pressed, with the field text as typed, untrimmed and possibly empty.
	 */
	public interface RenameListener {
		public void doRename(String newName);
	}

	private final RenameListener listener;
	private final Text inputBox;

	public RenameDeviceDialog(Composite parent, String initialValue,
			RenameListener listener) {
		super(new RenameDeviceOptions());

		this.listener = listener;

		// Get the root client area
        Composite contentsArea = getDialogClientArea().getContentsArea();
        GridLayout contentsAreaLayout = new GridLayout();
        contentsAreaLayout.numColumns = 1;
        contentsAreaLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        contentsAreaLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        contentsAreaLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        contentsAreaLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        contentsArea.setLayout(contentsAreaLayout);

        Text text = new Text(contentsArea, SWT.BORDER);
        text.setText(initialValue);
        text.setFont(fieldLabelFont);
        text.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

        GridData gridData = new GridData();
        // The width hint is twice the constant, 800 before scaling, while the height hint is 25.
        gridData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH*2);
        gridData.heightHint = DisplayScaling.scaleToDpiY(FIELD_LABEL_HEIGHT);
        text.setLayoutData(gridData);

        inputBox = text;

        // Create the button area for two buttons
        createButtonArea(2);

        // Create the buttons and their onPush responses
        ButtonWidget btnOk = createButton(0, "fdt.ok");
        btnOk.setEnabled(true);
        btnOk.addMouseListener(new MouseAdapter() {
          public void mouseDown(MouseEvent e) {
            // Both handlers lock the same dialog instance, so the rename call and dispose run
            // together under that lock.
            synchronized (RenameDeviceDialog.this) {
              if (RenameDeviceDialog.this.listener != null) {
                RenameDeviceDialog.this.listener
                    .doRename(RenameDeviceDialog.this.inputBox.getText());
              }
              // The dialog closes only after the callback returns; if the callback throws, dispose
              // is skipped.
              RenameDeviceDialog.this.dispose();
            }
          }
        });
        createButton(0, "fdt.cancel").addMouseListener(new MouseAdapter() {
          public void mouseDown(MouseEvent e) {
            synchronized (RenameDeviceDialog.this) {
                RenameDeviceDialog.this.dispose();
            }
          }
        });

        pack();
        moveAbove(parent);
        reposition();

        // Done after packing and positioning; it moves the caret to the start of the prefilled
        // name.
        text.setSelection(0);
	}

	private static class RenameDeviceOptions extends DialogPopupOptions {

		public RenameDeviceOptions() {
			super();
			setTitle(Translator.getMessage("settings.vcmii.actions.rename"));
			setHeaderVisible(true);
		}

	}

}
