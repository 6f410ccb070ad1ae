package com.melbevan.fdt.hmi.turbovane.charger.livedisplay;

import com.melbevan.fdt.hmi.datalogger.livedisplay.SignalContainerEvent;
import com.melbevan.fdt.application.core.databufferreader.DataBufferReaderWorkerListener;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.otx.services.vci.exception.VCIException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parent class for the Live Display screens. It has common methods used by all the screens. Instead of
 * repeating the code in all the live display screen classes , all common screen functions are moved into
 * this abstract class.
 */
public abstract class CommonLiveDisplayScreen extends Composite implements DataBufferReaderWorkerListener, SignalContainerListener, DropTargetListener {
	
	private static final transient Logger LOG = LoggerFactory.getLogger(CommonLiveDisplayScreen.class);
    private final ThemeEngine themeEngine;

    protected ScrolledComposite scrolledComposite;
    protected Composite mainComposite;

    private List<XyPlotSeries> xyPlotSeriesList = new ArrayList<XyPlotSeries>();

    /**
     * Default constructor
     *
     * @param parent
     *            - The parent composite
     */
    public CommonLiveDisplayScreen(Composite parent) {
        super(parent, SWT.NONE);

        // save theme engine
        this.themeEngine = ThemeEngine.getInstance();

        // add dispose listener
        this.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                CommonLiveDisplayScreen.this.widgetDisposed(e);
            }
        });
    }

    /**
     * This method will be invoked when the CommonLivedisplay screen dispose is called.
     *
     * @param e
     *            - The Dispose event
     */
    private void widgetDisposed(DisposeEvent e) {
    }

    public void clearValues() {
    }

    @Override
    public void updateData(DaqEvent daqEvent) throws VCIException {

        // Only COMMS_SAMPLE events reach processCommsSample; every other event type is ignored.
        switch(daqEvent.getType()){
        	case COMMS_SAMPLE:
        		// The cast relies on COMMS_SAMPLE events being VehicleCommsSample instances; any
        		// other class throws ClassCastException.
        		final VehicleCommsSample vehicleCommsSample = (VehicleCommsSample)daqEvent;
        		processCommsSample(vehicleCommsSample);
        	    break;

        	default:
        		break;
        }
    }
    
    @Override
    public void updateData(DaqEvent[] daqEventsBuffer, int numEvents) throws VCIException {
        // Only the first numEvents entries are read, so the buffer may be longer than its valid
        // content. Zero processes nothing, and a count beyond the array length throws
        // ArrayIndexOutOfBoundsException.
        for(int i=0;i<numEvents;i++){
            // A VCIException from one event ends the loop and leaves the remaining events
            // unprocessed.
            updateData(daqEventsBuffer[i]);
        }
    }

    /**
     * Override the processCommSample in your class.
     *
     * Called when a VehicleCommsSample is read from the DataBufferReaderWorker
     *
     * @param vehicleCommsSample
     */
    public abstract void processCommsSample(VehicleCommsSample vehicleCommsSample);
    
    
    /**
     * These listener callbacks do nothing at this level, so a subclass reacts only to the ones it
     * overrides.
     */
    @Override
	public void updateWriteOnlyData() {
	}

	@Override
	public void onCommsDataBufferCleared() {
	}

	@Override
	public void handleRuntimeException(Exception e) {
	}
	
	/**
     * Handles the addition of a Signal to the SignalContainer.
     *
     * @param e - The SignalContainer event
     */
    @Override
    public void signalAdded(SignalContainerEvent e) {
    	
    }

    /**
     * Handles the removal of a Signal from the SignalContainer.
     *
     * @param e - The SignalContainer event
     */
    @Override
    public void signalRemoved(SignalContainerEvent e) {
    	
    }
    
    /**
     * On Drag Enter.
     */
    @Override
    public void dragEnter(DropTargetEvent dropTargetEvent) {
       
    }

    /**
     * On Drag Leave.
     */
    @Override
    public void dragLeave(DropTargetEvent dropTargetEvent) {
       
    }

    /**
     * On Operation Changed.
     */
    @Override
    public void dragOperationChanged(DropTargetEvent dropTargetEvent) {
       
    }

    /**
     * on Drag Over.
     */
    @Override
    public void dragOver(DropTargetEvent dropTargetEvent) {
       
    }

    /**
     * On Drop.
     */
    @Override
    public void drop(DropTargetEvent dropTargetEvent) {
    	
    }

    /**
     * On Drop Accept.
     */
    @Override
    public void dropAccept(DropTargetEvent dropTargetEvent) {
    	
    }
}
