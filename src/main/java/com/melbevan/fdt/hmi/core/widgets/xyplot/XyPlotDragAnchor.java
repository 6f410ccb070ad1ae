package com.melbevan.fdt.hmi.core.widgets.xyplot;

import org.eclipse.swt.widgets.Control;

/**
 *  A class to hold the anchor values for supporting drag and drop
 */
public class XyPlotDragAnchor {
	
	private Control dragSource = null;
	
	private XyPlotSeries xyPlotSeries = null;
	
	public XyPlotDragAnchor(Control newDragSource) {
		dragSource = newDragSource;
	}
	
	public XyPlotDragAnchor(Control newDragSource, XyPlotSeries newXyPlotSeries) {
		this(newDragSource);
		xyPlotSeries = newXyPlotSeries;
	}
	
	public Control getDragSource() {
		return dragSource;
	}
	
	public XyPlotSeries getXyPlotSeries() {
		return xyPlotSeries;
	}
	
	/** Determines if the drag and drop is either for the plot or a series drop */
	public boolean isPrimaryAnchor() {
		// True when the one-argument constructor was used, or when a null series was passed.
		return xyPlotSeries == null;
	}

}
