package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;

import java.lang.reflect.Field;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.internal.win32.LOGFONT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is provides methods to interact with ReportAProblemPopup or
 * ReportProblemBasePopup classes. This class does not have it own view.
 * 
 *
 */
public class ReportProblemPopupUtil {

	private static final Logger LOG = LoggerFactory.getLogger(ReportProblemPopupUtil.class);

	/**
	 * FIELD_LABEL_WIDTH and FIELD_LABEL_PADDING size the spacer in rows built by
	 * addSelectableandClickableField. FIELD_LABEL_WIDTH2 sizes the spacer in rows from
	 * addSelectableandClickableField2 and sets the width hint of their message label. All values
	 * are unscaled and go through DisplayScaling before use.
	 */
	private static final int FIELD_LABEL_WIDTH = 585;
	private static final int FIELD_LABEL_WIDTH2 = 250;
	private static final int FIELD_LABEL_HEIGHT = 25;
	private static final int FIELD_LABEL_PADDING = 30;
	private static final int CHECKBOX_FIELD_LABEL_PADDING = 100;
	private Label label;
	private Label label1;
	private Label labelStatus;
	private String select = "";
	private ReportProblemBasePopup reportProblemBasePopup;
	private Display display;
	private BusyScreenData busyScreenData = null;
	private boolean ret = true;
	private Image image;
	private Label lbImageFdsp;
	private Label lbImageGvms;
	/**
	 * flag counts green images and flagRAP counts yellow images passed to setImageValue since the
	 * last resetFlag. They count calls, not services, so the same service reported twice counts
	 * twice.
	 */
	private int flag = 0;
	private int flagRAP = 0;

	public ReportProblemPopupUtil(ReportProblemBasePopup reportProblemBasePopup, Display display) {
		this.reportProblemBasePopup = reportProblemBasePopup;
		this.display = display;
	}

	/**
	 * Gets the label
	 * 
	 * @return the label
	 */
	public Label getLabel() {
		return label;
	}

	/**
	 * Gets the second label
	 * 
	 * @return the label
	 */
	public Label getLabel1() {
		return label1;
	}

	public Label getStatusLabel() {
		return labelStatus;
	}

	/**
	 * calculating the size of the service name, the below field is placed
	 * according to the size of the Service names.
	 * 
	 * @param parentComposite
	 * @param radio
	 * @param fieldLabel
	 * @param backgroundColor
	 * @param message
	 * @param selection
	 * @param mouseListener
	 * @return the radio button of the field.
	 */
	public Button addSelectableandClickableField(Composite parentComposite, boolean radio, String fieldLabel,
			Color backgroundColor, String message, SelectionListener selection, MouseListener mouseListener) {

		// The row composite and the message label are both children of parentComposite, so the
		// message becomes its own cell after the row. parentComposite is expected to use a
		// GridLayout, since the message label gets GridData.
		Composite comp = new Composite(parentComposite, SWT.NONE);
		// create a RowLayout
		creatingRowLayout(comp, backgroundColor);
		// add the radio button
		Button checkBox = new Button(comp, SWT.RADIO);

		checkBox.setText(" ");
		if (selection != null) {
			checkBox.addSelectionListener(selection);
		}

		Label label = new Label(comp, SWT.WRAP | SWT.BOLD);
		// modifying the font with underline
		modifyingFont(fieldLabel, backgroundColor, label);

		label.addMouseListener(mouseListener);
		// Here we are getting text width alone.
		GC gc = new GC(label);
		// A GC built on a control uses that control's font, which modifyingFont has just set, so
		// the width is measured with the bold 12 pt font and not the default one.
		Point p = gc.textExtent(fieldLabel);
		label.setForeground(reportProblemBasePopup.getTheme().getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

		// The label is as wide as its text plus 100 scaled pixels, and as tall as 25 scaled
		// pixels.
		label.setLayoutData(new RowData(p.x + DisplayScaling.scaleToDpiX(CHECKBOX_FIELD_LABEL_PADDING),
				DisplayScaling.scaleToDpiY(FIELD_LABEL_HEIGHT)));

		// creating a field for on click a display label.
		creatingLabelFieldForMsg(parentComposite, message);
		// Worked example: with scaling that leaves values unchanged and text 200 px wide, this
		// spacer is 585 - 200 - 30 = 355 px. That puts the end of every row at the same x,
		// whatever the service name length.
		Label spacer = new Label(comp, SWT.NONE);

		// calculating the difference between display label and service name
		// label,padding the difference so that on click a display will be
		// aligned vertically 585 is label width, 30 is the padding between
		// service name and on click a display.
		spacer.setLayoutData(new RowData(DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH) - p.x
				- DisplayScaling.scaleToDpiX(FIELD_LABEL_PADDING), DisplayScaling.scaleToDpiY(FIELD_LABEL_HEIGHT)));
		if (backgroundColor != null) {
			// sets background color.
			spacer.setBackground(backgroundColor);
		}

		// Nothing else owns this GC, so it is disposed here; p stays usable since it holds plain
		// numbers.
		gc.dispose();
		// return the radio button.
		return checkBox;

	}

	/**
	 * Sets the text and background color of the label and gives it a bold,
	 * underlined font.
	 * 
	 * @param labelText
	 *            indicates the text to be displayed
	 * @param backgroundColor
	 *            indicates the background color of label
	 * @param label
	 *            the label to modify
	 */

	private void modifyingFont(String labelText, Color backgroundColor, Label label) {

		final ThemeEngine engine = ThemeEngine.getInstance();
		final Font font = engine.getFont(ThemeFonts.REGULAR_BOLD);
		// Only the first FontData entry is changed, and the new Font is built from it alone.
		FontData[] fda = font.getFontData();
		fda[0].setHeight(12);
		fda[0].setStyle(SWT.BOLD);

		Field field;
		try {
			// set the underline flag of the native font data
			field = FontData.class.getField("data");
			Object nativeFontData = field.get(fda[0]);
			if (nativeFontData != null) {

				Field fieldUnderline = LOGFONT.class.getField("lfUnderline");
				fieldUnderline.set(nativeFontData, (byte) 1);

			}

		} catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException | SecurityException e) {
			LOG.error("Failed to modify font", e);
		}

		final Font underlinedFont = new Font(this.getDisplay(), fda[0]);
		label.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				underlinedFont.dispose();
			}
		});
		label.setText(labelText);
		if (backgroundColor != null) {
			label.setBackground(backgroundColor);
		}
		label.setFont(underlinedFont);

	}

	/**
	 * Adds a row with a status image and an underlined field label, followed
	 * by a message field below it.
	 * 
	 * @param parentComposite
	 * @param methodValue
	 * @param fieldLabel
	 * @param image
	 * @param backgroundColor
	 * @param message
	 */
	public void addSelectableandClickableField2(Composite parentComposite, String methodValue, String fieldLabel,
			String image, Color backgroundColor, String message) {

		Composite comp = new Composite(parentComposite, SWT.NONE);
		// create a RowLayout
		creatingRowLayout(comp, backgroundColor);
		// status image of the service
		setFdspGvmsLabelAndColor(methodValue, comp, image);

		// add width spacer...
		Label width = new Label(comp, SWT.WRAP);
		width.setText(" ");
		Label label = new Label(comp, SWT.WRAP | SWT.BOLD);
		// modifying the font with underline
		modifyingFont(fieldLabel, backgroundColor, label);
		// message field
		createLablelfield(parentComposite, message);
		// calculate the text length and their corresponding spaces. to place
		// the below field in required position.
		updatingUnderline(label, fieldLabel, comp, backgroundColor);

	}

	/**
	 * Sizes the label according to the length of its text and adds a spacer
	 * label after it.
	 * 
	 * @param label
	 *            the label to size
	 * @param fieldLabel
	 *            the text of the label
	 * @param comp
	 *            middle composite
	 * @param backgroundColor
	 *            background color
	 * 
	 */

	private void updatingUnderline(Label label, String fieldLabel, Composite comp, Color backgroundColor) {
		GC gc = new GC(label);
		Point p = gc.textExtent(fieldLabel);
		label.setForeground(reportProblemBasePopup.getTheme().getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

		label.setLayoutData(new RowData(p.x + DisplayScaling.scaleToDpiX(CHECKBOX_FIELD_LABEL_PADDING),
				DisplayScaling.scaleToDpiY(FIELD_LABEL_HEIGHT)));
		// Worked example: with scaling that leaves values unchanged and text 100 px wide, this
		// spacer is 250 - 100 - 30 = 120 px.
		Label spacer = new Label(comp, SWT.NONE);
		spacer.setLayoutData(new RowData(DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH2) - p.x
				- DisplayScaling.scaleToDpiX(FIELD_LABEL_PADDING), DisplayScaling.scaleToDpiY(FIELD_LABEL_HEIGHT)));
		if (backgroundColor != null) {
			spacer.setBackground(backgroundColor);
		}
		gc.dispose();
	}

	/**
	 * 
	 * @param parentComposite
	 *            parent composite
	 * @param labelText
	 *            the text to be displayed
	 */
	private void createLablelfield(Composite parentComposite, String labelText) {
		Label fieldLabelMS = new Label(parentComposite, SWT.WRAP);
		fieldLabelMS.setText(labelText);
		fieldLabelMS.setFont(reportProblemBasePopup.getFieldLabelFont());
		fieldLabelMS.setForeground(reportProblemBasePopup.getTheme().getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
		GridData fieldLabelDataMS = new GridData();
		fieldLabelDataMS.grabExcessVerticalSpace = true;
		fieldLabelDataMS.grabExcessHorizontalSpace = true;
		// Indent 60 and width 250 match the shorter rows of addSelectableandClickableField2, where
		// creatingLabelFieldForMsg uses 45 and 585. The indent is not DPI scaled, while the width
		// hint is.
		fieldLabelDataMS.horizontalIndent = 60;
		fieldLabelDataMS.horizontalAlignment = SWT.FILL;
		fieldLabelDataMS.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH2);
		fieldLabelMS.setLayoutData(fieldLabelDataMS);

	}

	/**
	 * creating a field for on-click a display
	 * 
	 * @param parentComposite
	 *            the parent Composite
	 * @param message
	 *            indicates the string to be displayed
	 */
	private void creatingLabelFieldForMsg(Composite parentComposite, String message) {

		Label fieldLabel = new Label(parentComposite, SWT.WRAP);
		fieldLabel.setText(message);
		fieldLabel.setFont(reportProblemBasePopup.getFieldLabelFont());

		fieldLabel.setForeground(reportProblemBasePopup.getTheme().getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
		GridData fieldLabelData = new GridData();
		fieldLabelData.grabExcessVerticalSpace = true;
		fieldLabelData.grabExcessHorizontalSpace = true;
		fieldLabelData.horizontalIndent = 45;
		fieldLabelData.horizontalAlignment = SWT.FILL;
		fieldLabelData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
		fieldLabel.setLayoutData(fieldLabelData);
	}

	/**
	 * creating a RowLayout of particular composite and span the field in
	 * horizontal part.
	 * 
	 * @param comp
	 *            indicates the composite
	 * @param backgroundColor
	 *            indicates the background color
	 */
	private void creatingRowLayout(Composite comp, Color backgroundColor) {
		RowLayout labelRowLay = new RowLayout();
		labelRowLay.marginLeft = 10;
		labelRowLay.marginTop = 15;
		labelRowLay.marginRight = 15;
		labelRowLay.marginBottom = 0;
		comp.setLayout(labelRowLay);
		if (backgroundColor != null) {
			comp.setBackground(backgroundColor);
		}
	}

	/**
	 * setting the status of FDSP and GVMS
	 * 
	 * @param methodValue
	 *            represents the service name
	 * @param comp
	 *            composite
	 * @param imageName
	 *            the status image
	 * 
	 */
	private void setFdspGvmsLabelAndColor(String methodValue, Composite comp, String imageName) {
		// methodValue must not be null. The two checks are independent, and at most one of them
		// matches.
		if (methodValue.equalsIgnoreCase("FdspResource")) {
			lbImageFdsp = new Label(comp, SWT.WRAP);

			Image imageFdsp = ScaledImage.createDpiScaledImage(imageName);
			lbImageFdsp.setImage(imageFdsp);
		}
		if (methodValue.equalsIgnoreCase("GVMSProxy")) {
			lbImageGvms = new Label(comp, SWT.WRAP);

			Image imageGvms = ScaledImage.createDpiScaledImage(imageName);
			lbImageGvms.setImage(imageGvms);
		}
	}

	/**
	 * setting the button color(color icon is set according to yellow, green and
	 * orange)
	 *
	 * @param image2
	 *            represents the image string
	 * @param method
	 *            label - label for image
	 */
	public void setImageValue(String image2, String method) {

		// Only "GVMS Proxy Service" updates the GVMS label; any other method updates the FDSP
		// label. That label must already exist from addSelectableandClickableField2. A disposed
		// label is skipped, but the counters below still change.
		image = ScaledImage.createDpiScaledImage(image2);
		if (method.equalsIgnoreCase("GVMS Proxy Service")) {
			if (!lbImageGvms.isDisposed())
				lbImageGvms.setImage(image);
		}

		else {
			if (!lbImageFdsp.isDisposed())
				lbImageFdsp.setImage(image);
		}
		// Matching ignores case, and an image other than green or yellow leaves both counters
		// unchanged.
		if (image2.equalsIgnoreCase("fdt-led-green.png")) {
			flag = flag + 1;
		}
		if (image2.equalsIgnoreCase("fdt-led-yellow.png")) {
			flagRAP = flagRAP + 1;
		}

	}

	/**
	 * Gets the flag to check the image of the label
	 * 
	 * @return flag to check the image of the label
	 */
	public int flagValueRAP() {
		return flagRAP;
	}

	/**
	 * Gets the flag to check the image of the label
	 * 
	 * @return flag to check the image of the label
	 */
	public int flagValue() {
		return flag;
	}

	/**
	 * Resets the flag
	 */
	public void resetFlag() {
		flag = 0;
		flagRAP = 0;
	}

	private Device getDisplay() {
		return null;
	}

	public boolean applyNewSettings(boolean selectedRadioConcert, boolean selectedRadioRefresh,
			boolean selectedRadioVehicle, boolean selectedRadioFdrs, boolean selectedRadioFdspGvms,
			boolean selectedRadioFdsp, boolean selectedRadioGvms)

	{

		// ret starts false on every call. If none of concert, refresh or FDSP/GVMS is selected, it
		// stays false and the previous selection string is kept. Concert wins over refresh, and
		// refresh wins over FDSP/GVMS. Inside each group, vehicle or fdsp picks the first name and
		// anything else the second.
		ret = false;
		if (selectedRadioConcert) {
			select = "Concert_Report";
			ret = true;
		} else if (selectedRadioRefresh) {
			if (selectedRadioVehicle) {
			
				select = "Refresh_Vehicle";
				ret = true;
			}

			else {
				
				select = "Refresh_Fdrs";
				ret = true;
			}
		} else if (selectedRadioFdspGvms) {
			if (selectedRadioFdsp) {
				
				select = "Fdsp";
				ret = true;
			}

			else {
				
				select = "Gvms";
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Gets the user selection
	 * 
	 * @return the user selection to report a problem
	 */
	public String getUserSelection() {
		return select;
	}

	/**
	 * Closes the busyscreen
	 */
	public void closeBusyScreen() {
		// syncExec runs this on the UI thread and blocks the caller until it finishes. Clearing
		// the handle makes a later call do nothing.
		DisplayUtils.syncExec(new Runnable() {
			@Override
			public void run() {
				if (busyScreenData != null) {
					BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
					busyScreenData = null;
				}
			}
		});
	}

}
