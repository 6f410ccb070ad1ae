/*
 * Receives the data parser's lifecycle callbacks and turns them into playback screen updates.
 * Widget invalidation, zoom-range updates and trigger timestamp handling run on the UI thread
 * through DisplayUtils.syncExec. Calls to the screen's PlaybackHmiUpdateWorker are made directly
 * and are skipped when the screen has no worker. A flag shared by the initialisation-stage and
 * started callbacks makes the first parser start after each initialisation leave the widgets
 * alone. Every later start invalidates them.
 */
package com.melbevan.fdt.hmi.datalogger.playback;

import com.melbevan.fdt.application.core.measurement.HighResMeasurementSample;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.datalogger.measurementmoduledata.MeasurementModuleDataParserEvent;
import com.melbevan.fdt.hmi.datalogger.measurementmoduledata.MeasurementModuleDataParserListener;
import com.melbevan.fdt.hmi.datalogger.measurementmoduledata.ParserInitialisationStage;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of measurement module data parser's listener that listens to
 * mm data parser and updates respective hmi's
 * 
 */
public class DlPlaybackScreenMmDataParserListenerImpl implements MeasurementModuleDataParserListener {
    
    private static final Logger LOG = LoggerFactory.getLogger(DlPlaybackScreenMmDataParserListenerImpl.class);
    
    private DlPlaybackScreenImpl playbackScreen = null;
    /**
     * Cleared at the start of every parser initialisation and set by each started callback, so it
     * is true only after a start has been seen since then.
     */
    private boolean initialParserStartedCalled = false;
    private PlaybackScreenRecordingLoaderWorkerListener recordingLoaderWorkerListener;
    
    /**
     * Constructor for DlPlaybackScreenMmDataParserListenerImpl
     * @param playbackScreen - The playback screen implemetation
     * @param recordingLoaderWorkerListener
     */
    public DlPlaybackScreenMmDataParserListenerImpl(DlPlaybackScreenImpl playbackScreen, 
    		PlaybackScreenRecordingLoaderWorkerListener recordingLoaderWorkerListener) {
        this.playbackScreen = playbackScreen;
        this.recordingLoaderWorkerListener = recordingLoaderWorkerListener;
    }
    
    @Override
    public void measurementModuleDataParserInitialsationStage(MeasurementModuleDataParserEvent e, 
            ParserInitialisationStage stage) {
        LOG.info("ParserInitialisationStage: {}", stage);
        // The worker is looked up on every call because the screen may hold none, and the branch
        // that uses it checks for null.
        PlaybackHmiUpdateWorker hmiUpdateWorker = playbackScreen.getHmiUpdateWorker();
        if (stage == ParserInitialisationStage.PARSER_INITIALSATION_STARTED) {
        	// Clearing the flag here is what makes the next started callback skip widget
        	// invalidation.
        	initialParserStartedCalled = false;
        } else if (stage == ParserInitialisationStage.MERGING_TIMESTAMPS_COMPLETED && hmiUpdateWorker != null) {
            hmiUpdateWorker.onUnifiedTimestampsMergeCompleted();
        } else if (stage == ParserInitialisationStage.PARSER_INITIALSATION_COMPLETED) {
            // syncExec waits for the UI thread to finish, so the zoom ranges and the high-res
            // trigger timestamp are in place before the data buffers are synced below.
            DisplayUtils.syncExec(new Runnable() {
                @Override
                public void run() {
                    playbackScreen.updateZoomRangesForHighResData();
                    recordingLoaderWorkerListener.extractAndApplyHighResTriggerTimestamp();
                }
            });
            // Runs on the calling thread after the UI work has completed, aligning the parser's
            // buffers with the X range now visible.
            playbackScreen.gettMeasurementModuleDataParser().syncDataBuffersWithXVisibleRange();
        }
    }
    
    @Override
    public void measurementModuleDataParserStarting(MeasurementModuleDataParserEvent e) {
        PlaybackHmiUpdateWorker hmiUpdateWorker = playbackScreen.getHmiUpdateWorker();
        if (hmiUpdateWorker != null) {
            hmiUpdateWorker.onMeasurementModuleDataParserStarting();
        }
    }
    
    @Override
    public void measurementModuleDataParserStarted(MeasurementModuleDataParserEvent e) {
        // For example, after a STARTED stage the first call only sets the flag, and a second call
        // with no new initialisation in between invalidates the instrumentation widgets.
        if(initialParserStartedCalled) {
        	DisplayUtils.syncExec(new Runnable() {
        		@Override
        		public void run() {
        			playbackScreen.invalidateInstrumentationWidgets();
        		}
        	});	
        }
        initialParserStartedCalled = true;
    }
    
    /**
     * Individual samples, trigger samples and the completing notice need no screen update here, so
     * these callbacks are empty.
     */
    @Override
    public void measurementModuleDataParserSample(MeasurementModuleDataParserEvent e, 
            HighResMeasurementSample measurementSample) {
    }
    
    @Override
    public void measurementModuleDataParserTriggerSamples(MeasurementModuleDataParserEvent e, 
            List<HighResMeasurementSample> triggerMeasurementSamples) {
        
    }
    
    @Override
    public void measurementModuleDataParserCompleting(MeasurementModuleDataParserEvent e, boolean success) {
    }
    
    @Override
    public void measurementModuleDataParserCompleted(MeasurementModuleDataParserEvent e, boolean success) {
        // Widgets are invalidated whether or not parsing succeeded, and only the worker
        // notification below depends on success.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                playbackScreen.invalidateInstrumentationWidgets();
            }
        });
        PlaybackHmiUpdateWorker hmiUpdateWorker = playbackScreen.getHmiUpdateWorker();
        if(success && hmiUpdateWorker != null) {
            hmiUpdateWorker.onMeasurementModuleDataParserCompleted();
        }
    }

    @Override
    public void measurementModuleDataParserCacheEntrySelected(MeasurementModuleDataParserEvent e) {
        // A cache entry selection invalidates the instrumentation widgets on the UI thread, the
        // same way completion does.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                playbackScreen.invalidateInstrumentationWidgets();
            }
        });
    }
}
