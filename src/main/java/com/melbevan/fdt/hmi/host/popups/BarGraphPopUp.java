package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.variables.SocVariable;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.bargraph.BargraphWidget;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * BarGraphPopUp to display the SOC graph when the vehicle battery is not charged properly
 * and not reaching the desired battery level.
 *
 */

public class BarGraphPopUp extends DialogPopup {
	
	private static final Logger LOG = LoggerFactory.getLogger(BarGraphPopUp.class);
	
	private static final int FIELD_LABEL_WIDTH = 350;	
	
	/**
	 * Stays CANCEL if the popup closes without a button press; getUserSelection() lists the other
	 * values.
	 */
	private int userSelection = SWT.CANCEL;
	
	private BargraphWidget keyStateSoCBarWidget;
	private XyPlotSeries batteryChargeSeries;
	private SocVariable socHmiVariable;
	private ButtonWidget batteryChargeButton;
	private ButtonWidget errorButton;
	
	/**
	 * Last value that set the button states.
	 */
	private int currentValue = 0;
	
	private Label label;
	
	/**
	 * Create a new BarGraphPopup class that displays the specified text Message, the SoC graph and the buttons.
	 * @param title      the title of the popup.
	 * @param message    the text Message to display.
	 * @param buttonText the label for the cancel button.
	 * @param value      the current SoC value.
	 * @param minValue   the minimum SoC value required.
	 */
	public BarGraphPopUp(String title, String message, String buttonText, int value, int minValue) {
		super(new MessageBoxPopupOption(title), DisplayScaling.scaleToDpiX(300));
		
		createContentWithGraph(message, value, minValue);
		
		createButtonAreaForGraph(buttonText);
		
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				barGraphPopupWidgetDisposed();
			}
		});

		// pack() sizes the dialog while the label still holds the message lines; updateGraph()
		// then replaces that text with a battery state message and repositions the dialog.
		pack();
		moveAbove(getPopupManager().getRootComposite());
		updateGraph(value, minValue);
	}
	
	/**
	 * Can be called again while the popup is shown, to refresh the bar, label and buttons for a
	 * new SoC reading.
	 */
	public void updateGraph(int value, int minValues) {
		 LOG.info("Updating key state graph with the value : " + value);
		 graphUpdate(value, minValues);		 
		 reposition();
	 }

	private void graphUpdate(int value, int minValue) {
			
		// A value equal to minValue counts as charged: green bar and the continue button.
		if(value < minValue) {
			label.setText(Translator.getMessage("keystateManager.battery.state"));
			socHmiVariable.setValue(value);
			batteryChargeSeries.setColor(ThemeEngine.getInstance().getColor(ThemeColor.RED));
			batteryChargeSeries.refreshSeries(value);
			
			keyStateSoCBarWidget.redraw();
		} else {
			label.setText(Translator.getMessage("keystateManager.battery.soc.state"));
			socHmiVariable.setValue(value);
			batteryChargeSeries.setColor(ThemeEngine.getInstance().getColor(ThemeColor.GREEN));
			batteryChargeSeries.refreshSeries(value);
			
			keyStateSoCBarWidget.redraw();
		}
		
		keyStateSoCBarWidget.renderPlot();
		
		// Button states follow the latest value and minValue on every update.
		currentValue = value;
		if(value < minValue) {
			errorButton.setEnabled(true);
			errorButton.setForeground(ThemeEngine.getInstance().getColor(ThemeColor.RED));
		
			batteryChargeButton.setEnabled(false);
		} else {
			errorButton.setEnabled(false);
			batteryChargeButton.setEnabled(true);
		}
	}
	
	/**
	 * Create the display content consisting of the message label and the SoC bar graph.
	 */
	private void createContentWithGraph(String message, int value, int minValue) {
		
		// '~' separates lines in the message. Blank parts and the literal NULL in any case are
		// dropped, and each kept part ends with a newline. Example: "Charge low ~ null ~ Plug in"
		// gives "Charge low\nPlug in\n".
		String[] lines = message.split("\\s*~\\s*");
		
		Composite dialogArea = getDialogClientArea().getContentsArea();
		if (dialogArea != null) {
			GridLayout layout = new GridLayout();
			layout.numColumns = 1;
			layout.marginHeight = DisplayScaling.scaleToDpiY(12);
			layout.marginWidth = DisplayScaling.scaleToDpiX(12);
			layout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
			layout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
			dialogArea.setLayout(layout);
	
			label = new Label(dialogArea, SWT.WRAP);
			for(String out : lines) {
				if(out != null && !out.equalsIgnoreCase("NULL") && out.trim().length() > 0) {
					String text = label.getText();
					text = text + out + "\n"; 
					label.setText(text);
				}
			}
			label.setFont(fieldLabelFont);
			label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));


			// Set the message display to fill the available space.
			GridData gridData = new GridData();
			gridData.grabExcessVerticalSpace = true;
			gridData.grabExcessHorizontalSpace = true;
			gridData.horizontalAlignment = SWT.FILL;
			gridData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
			label.setLayoutData(gridData);
			
			socHmiVariable = new SocVariable();
			socHmiVariable.setName("Battery SoC");
			socHmiVariable.setDisplayRangeHigh(100);
			socHmiVariable.setPrecision(2);
			socHmiVariable.setValueDefined(true);
			
			// The variable's lower range limit and SoC value are both minValue; graphUpdate later
			// sets its displayed value.
			socHmiVariable.setRangeType(RangeLimitsType.UPPER);
			socHmiVariable.setLowerRangeLimit(minValue);
			socHmiVariable.setSocValue(minValue);
			 
			// Generate the data series
			double socMin = 0.0;
			double socMax = 100.0;

			String title = "Battery Charge";
			String axisName = "High Voltage Battery SoC";				
			String axisVariableName = "Battery Charge";
											
			// Both axes span 0 to 100, matching the display range high set on the variable.
			batteryChargeSeries = new XyPlotSeries(title, axisName, axisVariableName, 0, 100, socMin, socMax, true);

			batteryChargeSeries.setYAxisInformationProvider(new SocYAxisInformationProvider());
			batteryChargeSeries.setXAxisInformationProvider(new SocXAxisInformationProvider());
			
			batteryChargeSeries.bind(socHmiVariable);
			batteryChargeSeries.setYMinMax(socMin, socMax, true);
			
			// Create the bar graph
			keyStateSoCBarWidget = new BargraphWidget(dialogArea, SWT.BORDER, title, true);
			keyStateSoCBarWidget.setPlotSeries(batteryChargeSeries);

			GridData plotGd = new GridData();
			plotGd.grabExcessHorizontalSpace = true;
			plotGd.grabExcessVerticalSpace = false;
			plotGd.horizontalAlignment = SWT.FILL;
			plotGd.verticalAlignment = SWT.LEFT;
			keyStateSoCBarWidget.setLayoutData(plotGd);
			keyStateSoCBarWidget.layout(true);
				
		}	
	
	}
	
	
	/**
	 * Create the dialog button area.
	 * @param buttonText 
	 */
	private void createButtonAreaForGraph(String buttonText) {
		
		// The button area contains the continue, override and cancel buttons.
		createButtonArea(3);
		
		batteryChargeButton = createButton(0, "fdt.continue");
		batteryChargeButton.setToolTipText(Translator.getMessage("fdt.battery.charged"));
		batteryChargeButton.addMouseListener(new MouseAdapter() {
			@Override 
			public void mouseDown(MouseEvent event) {
				userSelection = SWT.OK;
				dispose();
			}
		});
		
		errorButton = createButton(0, "fdt.battery.notcharged");
		errorButton.setToolTipText(Translator.getMessage("fdt.battery.notcharged.override"));
		errorButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				userSelection = 1;
				dispose();
			}
		});
		
		ButtonWidget cancelBtn = createButton(0, buttonText);
		cancelBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				userSelection = SWT.CANCEL;
				dispose();
			}
		});
		
	}
	
	private void barGraphPopupWidgetDisposed() {
		if(keyStateSoCBarWidget != null) {
			keyStateSoCBarWidget.dispose();
		}
	}
	
	/**
	 * Get which button the user clicked.
	 * @return SWT.OK to indicate that the user is done charging the battery.
	 *         1 to indicate that the overriding step is selected when battery is not charged.
	 *         SWT.CANCEL when the popup was cancelled.
	 */
	public final int getUserSelection() {
		return(userSelection);
	}

}
