/*
 * Base SWT composite for a live display screen that takes data acquisition events from a buffer
 * reader and passes each comms sample to the subclass's processCommsSample. Batches from the
 * reader are unpacked event by event into the single-event updateData. Other event types are
 * ignored. All other listener, drag-and-drop and signal container callbacks, and the dispose
 * handler, are empty here, so a subclass overrides only those it needs.
 */
package com.melbevan.fdt.hmi.turboelectronic.wastegate.livedisplay;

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
 * The Common LiveDisplay composite implementation
 */
public abstract class CommonLiveDisplayScreen extends Composite implements DataBufferReaderWorkerListener,
                                                        SignalContainerListener, DropTargetListener {

    private static final Logger    LOG =                           LoggerFactory.getLogger(CommonLiveDisplayScreen.class);
    /*
     * Theme engine used.
     */
    private final ThemeEngine themeEngine;
    private final List<XyPlotSeries> xyPlotSeriesList = new ArrayList<XyPlotSeries>();
    protected ScrolledComposite scrolledComposite;
    protected Composite mainComposite;

    /**
     * Constructor.
     */
    public CommonLiveDisplayScreen(Composite parent) {
        super(parent, SWT.NONE);
        themeEngine = ThemeEngine.getInstance();
        // An anonymous listener forwards the dispose event to the private widgetDisposed hook,
        // which a SWT listener could not reach directly.
        this.addDisposeListener(new DisposeListener() { 
            @Override
            public void widgetDisposed(DisposeEvent e) { 
                CommonLiveDisplayScreen.this.widgetDisposed(e); 
            }
        });
    }

    private void widgetDisposed(DisposeEvent e) {
    }

    public void clearValues() {
    }
    
    
    public void updateData(DaqEvent daqEvent) throws VCIException {
        // Only COMMS_SAMPLE events reach processCommsSample; any other type falls to the default
        // case and is dropped without a log.
        switch (daqEvent.getType()) {
            case COMMS_SAMPLE: {
                // The cast assumes every event typed COMMS_SAMPLE is a VehicleCommsSample; any
                // other class would throw ClassCastException here.
                VehicleCommsSample vehicleCommsSample = (VehicleCommsSample) daqEvent;
                processCommsSample(vehicleCommsSample);

                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Only the first numEvents entries are used, so the buffer may be longer than the batch: with
     * a 64-slot buffer and numEvents 3, indexes 0 to 2 are handled. Zero handles nothing, and a
     * count above the array length throws ArrayIndexOutOfBoundsException partway through.
     */
    public void updateData(DaqEvent[] daqEventsBuffer, int numEvents) throws VCIException {
        for (int i=0; i<numEvents; i++) {
            updateData(daqEventsBuffer[i]);
        }
    }
    
    
    public void updateWriteOnlyData() {
    }
    
    public void onCommsDataBufferCleared() {
    }

    public void handleRuntimeException(Exception e) {
    }

    public void signalAdded(SignalContainerEvent e) {
    }

    public void signalRemoved(SignalContainerEvent e) {
    }

    public void dragEnter(DropTargetEvent dropTargetEvent) {
    }

    public void dragLeave(DropTargetEvent dropTargetEvent) {
    }

    public void dragOperationChanged(DropTargetEvent dropTargetEvent) {
    }

    public void dragOver(DropTargetEvent dropTargetEvent) {
    }

    public void drop(DropTargetEvent dropTargetEvent) {
    }

    public void dropAccept(DropTargetEvent dropTargetEvent) {
    }
    
    /**
     * Process a Comms Sample.
     */
    public abstract void processCommsSample(VehicleCommsSample vehicleCommsSample);
}
