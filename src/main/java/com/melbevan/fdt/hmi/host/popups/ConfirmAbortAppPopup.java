/*
 * Asks the user to confirm aborting the application, using a translated message and two buttons.
 * Abort records SWT.ABORT and Cancel records SWT.CANCEL through setUserSelection, and then the
 * popup disposes itself. The constructor builds the content first, then the buttons, and then
 * calls finalisePopup, so the popup is finalised only after all its children exist.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Control;

public class ConfirmAbortAppPopup extends ErrorPopup {
          
    private static final String ABORT_BUTTON_NAME       = "AbortButton";
    private static final String CANCEL_BUTTON_NAME      = "CancelButton";
    
    /**
     * @param parent The parent control for this popup
     */
    public ConfirmAbortAppPopup(Control parent) {
        super("fdt.confirm.abort.app.popup.title", parent, false);

        createContent(Translator.getMessage("fdt.confirm.abort.app.popup.message"));
        createButtonArea();
        finalisePopup(parent);
    }

    /**
     * Creates the button area
     */
    private void createButtonArea() {
        // The button area has three columns for two buttons, and SWT.LEFT and SWT.RIGHT place the
        // choices at either side.
        createButtonArea(3);

        ButtonWidget button = createButton(SWT.LEFT, "fdt.abort");
        // The red foreground sets the abort choice apart from Cancel.
        button.setForeground(theme.getColor(ThemeItem.RED_COLOR));
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent mouseEvent) {
                // The choice is recorded before dispose, so a caller that reads the selection
                // after the popup closes sees which button was pressed. The handler runs on mouse
                // press, not on release.
                setUserSelection(SWT.ABORT);
                ConfirmAbortAppPopup.this.dispose();
            }
        });
        
        button = createButton(SWT.RIGHT, "fdt.cancel");
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent mouseEvent) {
                // If neither button is pressed, this popup never sets the selection itself.
                setUserSelection(SWT.CANCEL);
                ConfirmAbortAppPopup.this.dispose();
            }
        });        
    }    
}
