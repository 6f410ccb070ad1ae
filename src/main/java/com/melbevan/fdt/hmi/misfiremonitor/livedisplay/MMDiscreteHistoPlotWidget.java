/*
 * Histogram plot widget that re-lays out its parent each time its plot series are replaced; its
 * dispose hook currently frees nothing.
 */
package com.melbevan.fdt.hmi.misfiremonitor.livedisplay;

import com.melbevan.fdt.hmi.core.widgets.discretehistoplot.DiscreteHistoPlotWidget;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;

import java.util.List;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MMDiscreteHistoPlotWidget extends DiscreteHistoPlotWidget {
	private static final transient Logger LOG = LoggerFactory.getLogger(MMDiscreteHistoPlotWidget.class);

	public MMDiscreteHistoPlotWidget(Composite parent, int style) {
		super(parent, style);
		LOG.info("Misfire Monitor PBDiscreteHistoPlotWidget");

		addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				MMDiscreteHistoPlotWidget.this.widgetDisposed(e);
			}
		});
	}

	private void widgetDisposed(DisposeEvent e) {

	
	}

	@Override
	public void setPlotSeries(List<XyPlotSeries> plotSeries) {
		super.setPlotSeries(plotSeries);
		// Re-lays out the parent and all its descendants so the plot's area fits the new series
		// set.
		getParent().layout(true, true);
	}


}
