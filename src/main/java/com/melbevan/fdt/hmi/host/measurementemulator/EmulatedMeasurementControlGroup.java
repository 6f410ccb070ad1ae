package com.melbevan.fdt.hmi.host.measurementemulator;

import com.melbevan.etis.runtime.measurement.api.measurement.MeasurementType;
import com.melbevan.etis.runtime.measurement.emulation.model.MeasurementErrorType;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Just used by the {@link MeasurementEmulator}.  One group per {@link MeasurementType}.
 */
class EmulatedMeasurementControlGroup extends Composite {
	private final static transient Logger LOG = LoggerFactory
			.getLogger(EmulatedMeasurementControlGroup.class);


	/**
	 * Builds the min, slider and max row, the actual value row and the error row. Default range is
	 * 0 to 100, except for temperature.
	 */
	public EmulatedMeasurementControlGroup(Composite parent, MeasurementType measurementType) {
		super(parent, SWT.NONE);

		this.measurementType = measurementType;

		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = DisplayScaling.scaleToDpiY(4);
		gridLayout.marginWidth = DisplayScaling.scaleToDpiX(4);
		gridLayout.numColumns = 1;
		setLayout(gridLayout);

		group = new Group(this, SWT.NONE);
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = SWT.FILL;
		group.setLayoutData(gridData);
		GridLayout groupGridLayout = new GridLayout();
		groupGridLayout.marginHeight = DisplayScaling.scaleToDpiY(2);
		groupGridLayout.marginWidth = DisplayScaling.scaleToDpiX(2);
		groupGridLayout.numColumns = 7;
		groupGridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(4);
		group.setLayout(groupGridLayout);


		switch (measurementType) {
		case VOLTAGE:
			group.setText("Constant Voltage");
			unitsString = "V";
			break;
		case CURRENT:
			group.setText("Constant Current");
			unitsString = "A";
			break;
		case RESISTANCE:
			group.setText("Constant Resistance");
			unitsString = "\u2126"; // Omega symbol.
			break;
		case FREQUENCY:
			group.setText("Constant Frequency");
			unitsString = "Hz";
			break;
		case PRESSURE:
			group.setText("Constant Pressure");
			unitsString = "kPa";
			break;
		case TEMPERATURE:
			group.setText("Constant Temperature");
			unitsString = "\u2103"; // Degrees C symbol.
			// Temperature overrides the 0 to 100 default range with -60 to 150.
			minValue = -60d;
			maxValue = 150d;
			break;
		// Unknown types keep the default range, get no group title and show an empty unit.
		default:
			unitsString = "";
			break;
		}

		Label label = new Label(group, SWT.NONE);
		label.setText("Minimum");
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = SWT.END;
		label.setLayoutData(gridData);

		label = new Label(group, SWT.NONE);
		label.setText(unitsString);

		// This listener gets hooked up to one of the text fields and gets executed when modifications are made within the field.
		ModifyListener modifyListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				modifedTextField(event);
			}
		};
		// This listener gets hooked up to one of the text fields and gets executed when the field gets focus.  So when you click on it, or tab it.
		FocusAdapter focusAdapter = new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent event) {
				onTextFieldFocusGained(event);
			}
		};
		// This listener gets hooked up to one of the text fields and gets executed when the field gets clicked.
		MouseAdapter mouseAdapter = new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				onTextFieldMouseDown(event);
			}
		};

		minTextField = new Text(group, SWT.BORDER);
		gridData = new GridData();
		gridData.widthHint = DisplayScaling.scaleToDpiX(TEXT_FIELD_WIDTH);
		minTextField.setLayoutData(gridData);
		minTextField.setText("");
		minTextField.addModifyListener(modifyListener);
		minTextField.addFocusListener(focusAdapter);
		minTextField.addMouseListener(mouseAdapter);

		// The selection is read as a percentage (0 to 100) of the min..max range.
		valueScaleWidget = new Scale(group, SWT.NONE);
		valueScaleWidget.setMaximum(0);
		valueScaleWidget.setMaximum(100);
		valueScaleWidget.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				valueScaleWidgetChanged(event);
			}
		});

		maxTextField = new Text(group, SWT.BORDER);
		gridData = new GridData();
		gridData.widthHint = DisplayScaling.scaleToDpiX(TEXT_FIELD_WIDTH);
		maxTextField.setLayoutData(gridData);
		maxTextField.setText("");
		maxTextField.addModifyListener(modifyListener);
		maxTextField.addFocusListener(focusAdapter);
		maxTextField.addMouseListener(mouseAdapter);

		label = new Label(group, SWT.NONE);
		label.setText(unitsString);

		label = new Label(group, SWT.NONE);
		label.setText("Maximum");
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = SWT.BEGINNING;
		label.setLayoutData(gridData);

		Composite composite = new Composite(group, SWT.NONE);
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.horizontalSpan = 7;
		composite.setLayoutData(gridData);
		GridLayout compositeGridLayout = new GridLayout();
		compositeGridLayout.marginHeight = 0;
		compositeGridLayout.marginWidth = 0;
		compositeGridLayout.numColumns = 3;
		composite.setLayout(compositeGridLayout);

		label = new Label(composite, SWT.NONE);
		label.setText("Actual");
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = SWT.END;
		label.setLayoutData(gridData);

		actualTextField = new Text(composite, SWT.BORDER);
		gridData = new GridData();
		gridData.widthHint = DisplayScaling.scaleToDpiX(TEXT_FIELD_WIDTH);
		actualTextField.setLayoutData(gridData);
		actualTextField.addModifyListener(modifyListener);
		actualTextField.addFocusListener(focusAdapter);
		actualTextField.addMouseListener(mouseAdapter);

		label = new Label(composite, SWT.NONE);
		label.setText(unitsString);
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = SWT.BEGINNING;
		label.setLayoutData(gridData);

		composite = new Composite(group, SWT.NONE);
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.horizontalSpan = 7;
		composite.setLayoutData(gridData);
		compositeGridLayout = new GridLayout();
		compositeGridLayout.marginHeight = 0;
		compositeGridLayout.marginWidth = 0;
		compositeGridLayout.numColumns = 2;
		composite.setLayout(compositeGridLayout);

		errorTickBox = new Button(composite, SWT.CHECK);
		errorTickBox.setText("Return an error, not a measurement");
		gridData = new GridData();
		errorTickBox.setLayoutData(gridData);
		errorTickBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				onErrorTickboxSelected(event);
			}
		});

		errorCombo = new Combo(composite, SWT.READ_ONLY);
		gridData = new GridData();
		errorCombo.setLayoutData(gridData);

		// NONE is left out of the combo, so combo index i maps to comboBoxToErrorLookup.get(i),
		// not to values()[i].
		for (MeasurementErrorType measurementErrorType : MeasurementErrorType.values()) {
			if (measurementErrorType != MeasurementErrorType.NONE) {
				errorCombo.add(measurementErrorType.toString());
				comboBoxToErrorLookup.add(measurementErrorType);
			}
		}
		// Stays disabled until the error tickbox is ticked.
		errorCombo.setEnabled(false);
		errorCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onErrorComboSelected(e);
			}
		});


		// These run only after every widget exists. setText fires the modify listeners, and the
		// handler may touch any of the three text fields.
		updateMinTextField();
		updateMaxTextField();
		updateActualTextField();
	}


	/**
	 * Handles edits to all three text fields, including edits made by setText from the update
	 * methods. Those re-enter here, so a value written back is re-parsed from its two-decimal
	 * text.
	 */
	private void modifedTextField(ModifyEvent event) {
		Text textField = (Text) event.getSource();

		Double value = textFieldToDouble(textField);
		// Empty text, unparseable text and the "---" placeholder are ignored.
		if (value == null) return;

		if (textField == minTextField) {
			minValue = value;
			// Raising min above max drags max up with it, so min <= max always holds after an
			// edit.
			if (minValue > maxValue) {
				maxValue = minValue;
				updateMaxTextField();
			}
			updateValueScaleWidgetToActual();
		}
		else if (textField == maxTextField) {
			maxValue = value;
			// Lowering max below min drags min down with it.
			if (maxValue < minValue) {
				minValue = maxValue;
				updateMinTextField();
			}
			updateValueScaleWidgetToActual();
		}
		else if (textField == actualTextField) {
			actualValue = value;
			updateValueScaleWidgetToActual();
		}

		// updateActualTextField re-enters this method through the actual field, and that pass
		// sends the clamped value.
		if (actualValue != null) {
			if (actualValue < minValue) {
				// If we got modified we might have put the actualValue out of range of the min or max.  So update it so that it remains within range.
				LOG.info("Actual value is less than min value!  Setting actual to min!");
				actualValue = minValue;
				updateValueScaleWidgetToActual();
				updateActualTextField();
			}
			if (actualValue > maxValue) {
				// If we got modified we might have put the actualValue out of range of the min or max.  So update it so that it remains within range.
				LOG.info("Actual value is greater than max value!  Setting actual to max!");
				actualValue = maxValue;
				updateValueScaleWidgetToActual();
				updateActualTextField();
			}
		}

		// Only an edit of the actual field sends a value. Slider moves and clamping reach here
		// through updateActualTextField.
		if (textField == actualTextField && actualValue != null) {
			// If we did modify the actual value text field, then we want to issue an emulated measurement setting.
			MeasurementEmulatorHelper.sendSetEmulatedMeasurement(measurementType, actualValue);
		}
	}


	private void updateActualTextField() {
		if (actualValue != null) {
			String valueString = decimalFormat.format(actualValue);
			actualTextField.setText(valueString);
		}
		else {
			// "---" fails to parse, so the modify event this fires changes nothing.
			actualTextField.setText("---");
		}
	}


	private void updateMinTextField() {
		String valueString = decimalFormat.format(minValue);
		minTextField.setText(valueString);
	}


	private void updateMaxTextField() {
		String valueString = decimalFormat.format(maxValue);
		maxTextField.setText(valueString);
	}


	/**
	 * Locale-dependent parse of the leading number, so "12abc" gives 12. Returns null on empty or
	 * unparseable text.
	 */
	private Double textFieldToDouble(Text textField) {
		Double value = null;
		try {
			value = NumberFormat.getInstance().parse(textField.getText()).doubleValue();
		}
		catch (ParseException exception) {
			// Unparseable text yields null.
		}
		return value;
	}


	private void onTextFieldFocusGained(FocusEvent event) {
		// Select all the text.
		Text textField = (Text) event.getSource();
		// Selecting all lets a typed value replace the old one.
		textField.setSelection(0, textField.getText().length());
	}


	private void onTextFieldMouseDown(MouseEvent event) {
		// When the left hand mouse button is down, do our selectall again in case the text field already had focus.
		if (event.button == 1) {
			Text textField = (Text) event.getSource();
			textField.setSelection(0, textField.getText().length());
		}
	}


	/**
	 * Ticking disables the value controls so no value is sent while an error is being emulated.
	 */
	private void onErrorTickboxSelected(SelectionEvent event) {
		boolean newSelectionState = errorTickBox.getSelection();

		// We enable the error combo if the error tickbox has been ticked.
		errorCombo.setEnabled(newSelectionState);

		// It doesn't make sense to modify the values if we are "returning" errors!
		minTextField.setEnabled(!newSelectionState);
		maxTextField.setEnabled(!newSelectionState);
		actualTextField.setEnabled(!newSelectionState);
		valueScaleWidget.setEnabled(!newSelectionState);

		// The error is cleared with NONE first, then the last actual value is sent again.
		if (!newSelectionState) {
			// We flag "NONE" as the error, which should clear any errors.
			MeasurementEmulatorHelper.sendSetEmulatedMeasurement(measurementType, MeasurementErrorType.NONE);

			// If we clear errors, we should restore the actual value we had.
			if (actualValue != null) {
				MeasurementEmulatorHelper.sendSetEmulatedMeasurement(measurementType, actualValue);
			}
		}
	}


	private void onErrorComboSelected(SelectionEvent e) {
		int selectionIndex = errorCombo.getSelectionIndex();
		// -1 means no selection. The size check guards the index into the parallel list.
		if (selectionIndex != -1 && selectionIndex < comboBoxToErrorLookup.size()) {
			MeasurementErrorType errorType = comboBoxToErrorLookup.get(selectionIndex);
			MeasurementEmulatorHelper.sendSetEmulatedMeasurement(measurementType, errorType);
		}
	}


	/**
	 * Example: min -60, max 150, selection 50 gives 210 * 50 / 100 - 60 = 45.
	 */
	private void valueScaleWidgetChanged(SelectionEvent event) {
		double selectionPercent = valueScaleWidget.getSelection();

		double range = maxValue - minValue;
		actualValue = (range * selectionPercent) / 100d + minValue;

		// This fires the actual field's modify event. That pass re-parses the rounded text, moves
		// the slider and sends the measurement.
		updateActualTextField();
	}


	private void updateValueScaleWidgetToActual() {
		if (actualValue != null) {
			double range = maxValue - minValue;
			// Example: actual 45, min -60, max 150 gives 105 * 100 / 210 = 50.
			double selectionPercent = ((actualValue-minValue) * 100d) / range;
			// With min == max, clamping leaves actual == min, so 0 / 0 gives NaN and the slider is
			// left unchanged.
			if (!Double.isNaN(selectionPercent)) {
				// If we have been supplied with a value that is out of range, then we'll just peg the selection to 100%, or 0%.
				if (selectionPercent > 100) {
					selectionPercent = 100;
				}
				else if (selectionPercent < 0) {
					selectionPercent = 0;
				}

				// Rounds to the nearest whole percent, so 49.9 becomes 50.
				valueScaleWidget.setSelection((int) Math.round(selectionPercent));
			}
		}
	}



	private MeasurementType measurementType;
	private String unitsString;
	private double minValue = 0;
	private double maxValue = 100;
	private Double actualValue = null;
	private Scale valueScaleWidget;
	private Text minTextField;
	private Text maxTextField;
	private Text actualTextField;
	private Button errorTickBox;
	private Combo errorCombo;
	/**
	 * Parallel to the combo items, in the same order they were added.
	 */
	private List<MeasurementErrorType> comboBoxToErrorLookup = new ArrayList<MeasurementErrorType>();
	private Group group;
	/**
	 * Uses the default locale, the same one textFieldToDouble parses with.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");

	private static final int TEXT_FIELD_WIDTH = 80;
}
