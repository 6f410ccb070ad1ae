package com.melbevan.fdt.hmi.core.widgets.xyplot;

import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.commandbar.WidgetCommandBar;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A command bar for the overall XY Plot Chart
 */
public class XyPlotCommandBar extends WidgetCommandBar {

	private static final transient Logger LOG = LoggerFactory.getLogger(XyPlotCommandBar.class);
	/**
	 * Called on every press of the toggle button. A null listener makes that press throw.
	 */
	private XyPlotCommandBarListener xyPlotCommandBarListener = null; // the command listener
	private ButtonWidget togglePlotTypeButton = null;

	/**
	 * Explicit constructor
	 *
	 * @param parent - the parent composite
	 * @param style - the widget style
	 * @param seriesCollection - the series collection
	 * @param listener - the xy plot command bar listener
	 */
	public XyPlotCommandBar(Composite parent, int style, List<XyPlotSeries> seriesCollection,
			XyPlotCommandBarListener listener) {
		super(parent, style);
		xyPlotCommandBarListener = listener;
		addButtonWidget();
	}

	private void addButtonWidget() {
		togglePlotTypeButton = new ButtonWidget(this, SWT.NONE);
		// A fixed label that is not translated. Only the tooltip goes through Translator.
		togglePlotTypeButton.setText("F/L");
		togglePlotTypeButton.setToolTipText(Translator.getMessage("datalogger.tip.fillmode"));
		togglePlotTypeButton.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent event) {
				// Acts on mouse press rather than release.
				togglePlotType();
			}
		});
	}

	private void togglePlotType() {
		xyPlotCommandBarListener.togglePlotType();
	}

	public void setEnabledTogglePlotType(boolean isEnabled){
		if (togglePlotTypeButton != null) {
			togglePlotTypeButton.setEnabled(isEnabled);
		}
	}

}
