/*
 * Handles drops onto the digital widget container, turning signals held in plot widgets into
 * digital widgets. Drawing the drop highlight is left to the container's showHighlighter and
 * hideHighlighter. On drop the dragged object is matched by type. A digital widget is taken as it
 * is. An XY plot dragged by its primary anchor gives up all its digital-capable series, and a
 * non-primary anchor gives up its one series. Any other plot widget gives up all its
 * digital-capable series. Each digital widget created or moved is collected and, after the signal
 * container listener is notified, handed to the container to place at the drop target.
 */
package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DigitalWidget;
import com.melbevan.fdt.hmi.core.widgets.FdtPlotWidget;
import com.melbevan.fdt.hmi.core.widgets.FdtWidgetTransfer;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotDragAnchor;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.datalogger.playback.PlaybackLayout;
import com.melbevan.fdt.hmi.datalogger.playback.UserChangedConfigurations;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.otx.services.vehicle.model.WidgetType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DigitialContainerAreaDropTargetListener, listener for dragging and dropping digital widgets
 * Drag and Drop Listener
 * @see LiveDisplayDigitalWidget
 */
public class DigitialContainerAreaDropTargetListener extends DropTargetAdapter {
	
	private static final Logger LOG = LoggerFactory.getLogger(DigitialContainerAreaDropTargetListener.class);

	private DigitalWidgetsContainer container;
	private SignalContainerListener signalContainerListener;
	/**
	 * Kept in a field, so its value carries over between series of one drop.
	 */
	private boolean xyPlotSeriesHSSPresent;
	
	/**
	 * Need to pass the container, so it can be modified as things are dropped
	 * @param container - the container we are dropping onto
	 */
	public DigitialContainerAreaDropTargetListener(DigitalWidgetsContainer container,SignalContainerListener signalContainerListener) {
		this.container = container;
		this.signalContainerListener = signalContainerListener;
		xyPlotSeriesHSSPresent=false;
	}

	/**
	 * show highlighter on yellow colour on digital containers
	 */
	@Override
	public void dragOver(DropTargetEvent event) {
		// The container draws the highlight itself from the event position.
		container.showHighlighter(event.x, event.y);
	}

	@Override
	public void drop(DropTargetEvent event) {

		// Remove highlighting...
		container.hideHighlighter();
		
		// Default config object, used as is by the single-series path. The whole-plot paths make a
		// fresh one per signal, since each is stored in the playback map under its own signal ID.
		UserChangedConfigurations userConfig = new UserChangedConfigurations();
		
		// Digital widgets to move to the drop target...
		List<DigitalWidget> sourceDigitalWidgets = new ArrayList<DigitalWidget>();
		// Branch order matters: LiveDisplayXyPlotWidget is tested before the general FdtPlotWidget
		// case, so XY plots go through the anchor logic.
		Object obj = FdtWidgetTransfer.getData();
        if (obj instanceof LiveDisplayDigitalWidget) {
			LiveDisplayDigitalWidget dw = (LiveDisplayDigitalWidget)obj;
        	// An existing digital widget needs no conversion; it is only passed on to be
        	// repositioned.
        	dw.setMoved(false);
        	sourceDigitalWidgets.add(dw);
        } else if (obj instanceof LiveDisplayXyPlotWidget) {
            LiveDisplayXyPlotWidget sourceXyPlotWidget = (LiveDisplayXyPlotWidget) obj;
            XyPlotDragAnchor sourceXyPlotDragAnchor = FdtWidgetTransfer.getXyPlotDragAnchor();
            if (sourceXyPlotDragAnchor != null) {
                if(sourceXyPlotDragAnchor.isPrimaryAnchor()==true) {
                    // Copied because removeXyPlotSeries changes the plot's own series list during
                    // the loop.
                    List<XyPlotSeries> sourceXyPlotSeriesList = new ArrayList<XyPlotSeries>(sourceXyPlotWidget.getXyPlotSeries());
                    // Reset at the start of each whole-plot drop, so only series within this drop
                    // affect each other.
                    xyPlotSeriesHSSPresent = false;
                    for (XyPlotSeries series: sourceXyPlotSeriesList) {

                    	HmiSignal signalPrimary = (HmiSignal)series.getCustomData(HmiSignal.class.getName());
                    	// A series without a signal, or whose signal lists no supported display
                    	// types, is left in the plot untouched.
                    	if (signalPrimary != null) {
                    		String[] displayTypes = signalPrimary.getDisplayTypeSupported();
                    		if(displayTypes != null) {
	         	       			List<String> displayTypesList = Arrays.asList(displayTypes); 
	         	       			// Digital support is checked against the translated plot-type
	         	       			// label.
	         	       			boolean displayTypeDigital = displayTypesList.contains(Translator.getMessage("datalogger.settings.plots.plottype.digital"));
	         	       			if(!displayTypeDigital){
	         	       				 LOG.info("Cannot be moved to digital container as it is not a supported display type");
	            	               	 // The moved flag is set per series, so after the loop it
	            	               	 // reflects whichever supported or refused series was handled
	            	               	 // last.
	            	               	 sourceXyPlotWidget.setMoved(false);
	            	               	 continue;
	         	       			}else {
                                    // The series is removed from the plot before the flag is
                                    // checked, so a skipped series leaves the plot without
                                    // becoming a digital widget.
                                    sourceXyPlotWidget.removeXyPlotSeries(series);
                                    // A series following one with a high speed series gets no digital widget

                                    if(!xyPlotSeriesHSSPresent) {
                                        // LAST_PLOT_TYPE keeps the old display type, so a later
                                        // drop onto the plot container can rebuild a bar graph,
                                        // histogram or XY plot.
                                        series.setCustomData("LAST_PLOT_TYPE", signalPrimary.getDisplayType());
	                	       			signalPrimary.setDisplayType("DIGITAL");
	                	       			//Create digital widget
	                	       			LiveDisplayDigitalWidget newDigitalWidget = 
	                	       					container.createDigitalWidget(series);
	                	       			newDigitalWidget.beep();
	                                    newDigitalWidget.setSelection(true, true);
	                	       			sourceDigitalWidgets.add(newDigitalWidget);
	                	       			sourceXyPlotWidget.setMoved(true);
	                	       			// In playback the choice is stored per signal ID with
	                	       			// widget type DIGITAL, its order and its Y range. The
	                	       			// container's order map is then pushed to PlaybackLayout.
	                	       			if(container.isPlayback()){
	                	       				userConfig = new UserChangedConfigurations();
	                	       				userConfig.setWidgetType(WidgetType.DIGITAL);
	                	       				userConfig.setOrder(container.getWidgetOrder(signalPrimary));
	                	       				userConfig.setHighRange(series.getYMax());
	                	       				userConfig.setLowRange(series.getYMin());
	                	       				PlaybackLayout.getUserSignalConfig().put(signalPrimary.getSignalID(), userConfig);
	                	       				PlaybackLayout.setOrderSignaMap(container.getOrderSignal(), true);
	                	       			}
	                	       			xyPlotSeriesHSSPresent = false;

	                	       			// A series carrying a high speed series sets the flag, so
	                	       			// the next supported series is skipped and the flag
	                	       			// cleared. E.g. with supported series A (carrying one), B
	                	       			// and C in that order, A and C become digital widgets and
	                	       			// B does not. Refused series in between do not clear the
	                	       			// flag.
	                	       			if(series.getXyPlotSeriesHSS()!=null){
	                	       				xyPlotSeriesHSSPresent = true;
	                	       			}
                                    } else {
                                        //do not create a digital widget for this series
                                        xyPlotSeriesHSSPresent = false;
                                    }
	                	       		}
                    		}
                    	}
                    }
                }
                else{
                    // A non-primary anchor carries a single series, which goes through the same
                    // support check without any high speed series handling.
                    XyPlotSeries sourceXyPlotSeries = sourceXyPlotDragAnchor.getXyPlotSeries();

                    HmiSignal signalSingle = (HmiSignal)sourceXyPlotSeries.getCustomData(HmiSignal.class.getName());
                    if(signalSingle != null){
	            	    String[] displayTypes = signalSingle.getDisplayTypeSupported();
	            	    if(displayTypes != null) {
	         	       	    List<String> displayTypesList = Arrays.asList(displayTypes); 
	         	       	    boolean displayTypeDigital = displayTypesList.contains(Translator.getMessage("datalogger.settings.plots.plottype.digital"));
	         	       	    if(!displayTypeDigital){
	         	       		    LOG.info("Cannot be moved to digital container as it is not a supported display type");
	            	    	    sourceXyPlotWidget.setMoved(false);
	            	        }else {
	                	        sourceXyPlotWidget.removeXyPlotSeries(sourceXyPlotSeries);
	                	        //tracking the state of moved xyplot
	                	        sourceXyPlotWidget.setMoved(true);
	                	        sourceXyPlotSeries.setCustomData("LAST_PLOT_TYPE", signalSingle.getDisplayType());
	                	        signalSingle.setDisplayType("DIGITAL");
	                	        //Create digital widget
	                	        LiveDisplayDigitalWidget newDigitalWidget = container.createDigitalWidget(sourceXyPlotSeries);
	                	        newDigitalWidget.beep();
	                	        newDigitalWidget.setSelection(true, true);
	                	        sourceDigitalWidgets.add(newDigitalWidget);
	                	        // Reuses the config object made at the start of drop, since only
	                	        // one signal is stored here.
	                	        if(container.isPlayback()){
		                	        userConfig.setWidgetType(WidgetType.DIGITAL);
		                	        userConfig.setOrder(container.getWidgetOrder(signalSingle));
		    	            	    userConfig.setHighRange(sourceXyPlotSeries.getYMax());
		    	            	    userConfig.setLowRange(sourceXyPlotSeries.getYMin());
		    	            	    PlaybackLayout.getUserSignalConfig().put(signalSingle.getSignalID(), userConfig);
		    	            	    PlaybackLayout.setOrderSignaMap(container.getOrderSignal(), true);
	                	        }
	                	    }
	            	    }
                    }
                }
 	        } 
        } else if (obj instanceof FdtPlotWidget) {
            // Each series is handled on its own with no high speed series skipping; the moved flag
            // is set through a LiveDisplayPlots cast.
            FdtPlotWidget sourcePlot = (FdtPlotWidget) obj;
            //copy, since series are removed while iterating
            List<XyPlotSeries> sourceXyPlotSeriesList = new ArrayList<XyPlotSeries>(sourcePlot.getXyPlotSeries());
            for (XyPlotSeries series: sourceXyPlotSeriesList) {
            	HmiSignal signalPlot = (HmiSignal)series.getCustomData(HmiSignal.class.getName());
            	if (signalPlot != null) {
            		String[] displayTypes = signalPlot.getDisplayTypeSupported();
            		if(displayTypes != null) {
         	       		List<String> displayTypesList = Arrays.asList(displayTypes); 
         	       		boolean displayTypeDigital = displayTypesList.contains(Translator.getMessage("datalogger.settings.plots.plottype.digital"));
         	       		if(!displayTypeDigital){
         	       			LOG.info("Cannot be moved to digital container as it is not a supported display type");
            	            ((LiveDisplayPlots) sourcePlot).setMoved(false);
            	            continue;
         	       		}else {
			    	           	sourcePlot.removeXyPlotSeries(series); 
	                	       ((LiveDisplayPlots) sourcePlot).setMoved(true);
	                	       series.setCustomData("LAST_PLOT_TYPE", signalPlot.getDisplayType());
	                	       signalPlot.setDisplayType("DIGITAL");
	                	       //Create digital widget
	                	       LiveDisplayDigitalWidget newDigitalWidget = container.createDigitalWidget(series);
	                	       newDigitalWidget.beep();
	                	       newDigitalWidget.setSelection(true, true);
	                	       sourceDigitalWidgets.add(newDigitalWidget);
	                	       // Playback entries from this path store only widget type and order,
	                	       // without a Y range.
	                	       if(container.isPlayback()){
	                	    	   userConfig = new UserChangedConfigurations();
	                	    	   userConfig.setWidgetType(WidgetType.DIGITAL);
	                	    	   userConfig.setOrder(container.getWidgetOrder(signalPlot));
	    	            		   PlaybackLayout.getUserSignalConfig().put(signalPlot.getSignalID(), userConfig);
	    	            		   PlaybackLayout.setOrderSignaMap(container.getOrderSignal(), true);
	                	       }
         	       		}
            	     }
        		}
            }
        } else {
            LOG.error("Unsupported type: " + obj);
        }
        // Sent after every branch, including refused and unsupported drops; the widget list passed
        // on below may be empty.
        SignalContainerEvent e = new SignalContainerEvent(container);
        signalContainerListener.signalAdded(e);
        // Make digital widgets "refresh" after drop (move)
        container.moveDigitalWidgetsToDropTarget(sourceDigitalWidgets);
	}
    
	@Override
	public void dragLeave(DropTargetEvent event) {
		// Clears the container's highlight when the drag leaves without a drop.
		container.hideHighlighter();
	}
}
