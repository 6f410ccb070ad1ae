/*
 * An error popup that warns of a VIN mismatch and records whether the user pressed OK or Cancel.
 * The constructor builds the text, adds the two buttons and then finalises the popup on the popup
 * manager's root composite, in that order. Each button stores its SWT code as the user selection
 * and then disposes the popup.
 */
package com.melbevan.fdt.hmi.vehicleid;

import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.host.popups.ErrorPopup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * VIN Mismatch Popup.
 */
public class VinMismatchPopup extends ErrorPopup
{
    /**
     * Constructor.
     */
    public VinMismatchPopup()
    {
        super("vehicleid.vinmismatchpopup.title",
            getPopupManager().getRootComposite(), false);
        String text = Translator.getMessage("vehicleid.vinmismatchpopup.message1");
        text += "\r\n";
        text += "\r\n";
        text += " - ";
        text += Translator.getMessage("vehicleid.vinmismatchpopup.message2");
        text += "\r\n";
        text += " - ";
        text += Translator.getMessage("vehicleid.vinmismatchpopup.message3");
        // Example: messages A, B and C give "A\r\n\r\n - B\r\n - C".
        createContent(text);
        createButtonArea();
        finalisePopup(getPopupManager().getRootComposite());
    }

    /**
     * Create the OK and CANCEL button.
     */
    private void createButtonArea()
    {
        // 2 matches the two buttons created below.
        createButtonArea(2);
        ButtonWidget okButton = createButton(SWT.CENTER, "fdt.ok");

        okButton.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseDown(MouseEvent e)
            {
                // The selection is stored before dispose, so it is already set when the popup
                // closes.
                setUserSelection(SWT.OK);
                dispose();
            }
        });

        ButtonWidget cancelButton = createButton(SWT.CENTER, "fdt.cancel");

        cancelButton.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseDown(MouseEvent e)
            {
                setUserSelection(SWT.CANCEL);
                dispose();
            }
        });
    }
}
