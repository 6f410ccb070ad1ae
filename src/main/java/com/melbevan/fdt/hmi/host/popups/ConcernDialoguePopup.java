/*
 * Shows a dialogue with a bold, underlined heading above a wrapping message and a continue button,
 * plus a cancel button unless only OK is requested. The constructor builds the content and
 * buttons, packs the popup, raises it above the popup manager's root composite and repositions it.
 * A button click stores its code in userSelection and disposes the popup. Callers read
 * getUserSelection afterwards, and it keeps the cancel code if the popup closes without a click.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.internal.win32.LOGFONT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * displays OK/CANCEL dialogue boxes
 */
public class ConcernDialoguePopup extends DialogPopup {
	private static final Logger LOG = LoggerFactory.getLogger(ConcernDialoguePopup.class);

	// Data key for buttons identification
	private static final String NAME_DATA_KEY = "name";
	// Data keys
	private static final String OK_BUTTON_NAME = "OkButton";
	private static final String CANCEL_BUTTON_NAME = "CancelButton";

	private static final int FIELD_LABEL_WIDTH = 760;

	// 256 = cancel, 32 = OK
	private int userSelection = 256;

	/**
	 * Constructor. Creates OK/Cancel Dialog Box
	 *
	 * @param customedTitle
	 * @param messageToDisplay
	 * @param heading
	 */
	public ConcernDialoguePopup(final String customedTitle, final String messageToDisplay,
                                final String heading) {
		// Passes false, so this form always shows both the continue and cancel buttons.
		this(customedTitle, messageToDisplay, heading, false);
	}

	/**
	 * Constructor. Creates Dialog Box
	 *
	 * @param customedTitle
	 * @param messageToDisplay
	 * @param heading
	 * @param showOkButtonOnly - if true shows OK only button and if false shows both OK and Cancel buttons
	 */
	public ConcernDialoguePopup(final String customedTitle, final String messageToDisplay,
                                final String heading, final boolean showOkButtonOnly) {
		super(new MessageBoxPopupOption(customedTitle), DisplayScaling.scaleToDpiX(800));
		createContent(messageToDisplay, heading);
		createButtonArea(showOkButtonOnly);

		// Packing comes after the content and buttons exist so the size includes them, and
		// reposition then works from that packed size.
		pack();

		moveAbove(getPopupManager().getRootComposite());
		reposition();
	}

	/**
	 * creates the 'app like' widgets.
	 *
	 * @param messageToDisplay
	 * @param heading
	 */
	private void createContent(final String messageToDisplay, final String heading) {
		 Composite area = getDialogClientArea().getContentsArea();

        // Without a contents composite no heading or message is added, though the buttons are
        // still created.
        if (area != null) {
        	area.setLayout(new GridLayout());
        	area.setBackground(theme.getColor(ThemeItem.WHITE_COLOR));
        	// Only the first FontData entry is changed and used to build the heading font.
        	FontData[] fontData = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD).getFontData();
			fontData[0].setHeight(12);
			fontData[0].setStyle(SWT.BOLD);
			try {
				// Reflection reaches the platform font record behind FontData and sets its LOGFONT
				// underline byte; if a field is missing or inaccessible, the exception is logged
				// and the heading stays bold without the underline.
				Object object = FontData.class.getField("data").get(fontData[0]);
				if (object != null) {
					// make header font underline
					LOGFONT.class.getField("lfUnderline").set(object, (byte) 1);
				}
			} catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException | SecurityException e) {
				LOG.error("Exception in Creating Content", e);
			}

			// The popup owns this font, and the dispose listener below frees it together with the
			// header label, so each dialogue's font is released.
			final Font font = new Font(getDisplay(), fontData[0]);

        	Label header = new Label(area, 65);
			header.setText(heading);
			header.setFont(font);
			header.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(final DisposeEvent event) {
					font.dispose();
				}
			});
			header.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        	GridData gdHeader = new GridData();
        	// Both labels grab spare vertical space, so extra height is shared between the heading
        	// and the message.
        	gdHeader.grabExcessVerticalSpace = true;
        	gdHeader.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
        	header.setLayoutData(gdHeader);

        	// The wrap style together with the width hint makes long messages break into lines
        	// inside the scaled width instead of widening the popup.
        	Label textlabel = new Label(area, SWT.WRAP);
            textlabel.setText(messageToDisplay);
            textlabel.setFont(fieldLabelFont);
            textlabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        	GridData gridData = new GridData();
        	gridData.grabExcessVerticalSpace = true;
        	gridData.horizontalAlignment = SWT.FILL;
        	gridData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
            textlabel.setLayoutData(gridData);
        }
	}


	private void createButtonArea(final boolean showOkButtonOnly) {
		createButtonArea(3);
    	ButtonWidget okButton = createButton(0, "fdt.continue");
		okButton.setData(NAME_DATA_KEY, OK_BUTTON_NAME);
		okButton.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(final MouseEvent e) {
				// The code is stored before dispose so it is already set when the popup closes.
				userSelection = 32;
				dispose();
			}
		});

		// When only OK is requested no cancel button exists, so closing by other means leaves the
		// default cancel code.
		if (!showOkButtonOnly) {
		ButtonWidget cancelButton = createButton(0, "fdt.cancel");
		cancelButton.setData(NAME_DATA_KEY, CANCEL_BUTTON_NAME);
		cancelButton.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(final MouseEvent e) {
				// Same value as the default, so a cancel click and closing without a click read
				// the same to the caller.
				userSelection = 256;
				dispose();
			}
		});
		}
	}

	/**
	 * @return the userSelection
	 */
	public final int getUserSelection() {
		// Meaningful once the popup has been closed; before any click it returns the cancel
		// default.
		return userSelection;
	}
}
