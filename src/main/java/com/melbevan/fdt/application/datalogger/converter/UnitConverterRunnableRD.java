/*
 * Fetches converters for the RD data logger's selected signals on a worker thread and stores the
 * resulting list on that logger. Each call to execute replaces the pending selection under a lock
 * and starts a worker only when no worker is alive. The worker keeps building until nothing is
 * pending, so requests made during a build collapse into one more pass. A per-signal cache keeps
 * fetched converters for later passes.
 */
package com.melbevan.fdt.application.datalogger.converter;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.fdt.application.datalogger.remote.diag.DataLoggerRDImpl;
import com.melbevan.fdt.application.core.Signal.GenericConverterProvider;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.otx.services.masterlists.mdl.MdlServiceException;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnitConverterRunnableRD implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger(UnitConverterRunnableRD.class);
    private final DataLoggerRDImpl dl;
    private Thread thread;
    private List<Signal> pendingSignals;
    private Lock lock = new ReentrantLock();
    /**
     * Holds only successful lookups; a failed signal is looked up again on the next pass.
     */
    private Map<Signal, Converter<?>> converterCache;

    public UnitConverterRunnableRD(DataLoggerRDImpl dataLogger) {
        this.dl = dataLogger;
        converterCache = new HashMap<>();
    }
    
    @Override
    public void run() {
        InnerLoop:
        while (true) {
            List<Signal> signalsToProcess;
            try {
                lock.lock();
                // Clearing thread with the lock held lets a later execute see that no worker is
                // running and start one, instead of leaving its selection unprocessed.
                if (pendingSignals == null) {
                    thread = null;
                    break InnerLoop;
                }
                signalsToProcess = pendingSignals;
                // Handing off and nulling the pending list makes each selection processed once;
                // anything set meanwhile triggers another loop pass.
                pendingSignals = null;
            } finally {
                lock.unlock();
            }
            // Lookups run without the lock so execute can post a new selection during a slow
            // fetch.
            loadConverters(signalsToProcess);
        }
    }

    private void loadConverters(List<Signal> signalsToProcess) {
        // The capacity matches the input, but failed lookups add no entry, so the list may hold
        // fewer converters than signals.
        ListWrapper<Converter<?>> converterList = new ListWrapper<>(new ArrayList<Converter<?>>(signalsToProcess.size()));
        
        for (Signal signal : signalsToProcess) {
            if(converterCache.get(signal) != null) {
                LOG.debug("Loading converter from cache {}", signal.getSignalId());
                converterList.add(converterCache.get(signal));
            } else {
                try {
                    Converter<?> converter = GenericConverterProvider.getConverter(signal, dl.getApplication());
                    converterList.add(converter);
                    converterCache.put(signal, converter);
                } catch (MdlServiceException me) {
                    LOG.error(me.getMessage(), me);
                    AuthorLogUtil.createAuthorErrorLogSnapshot(dl.getApplication(),
                            "Cannot retrieve converter form MDL2 for : " + signal.getSignalId(), me);
                    AuthorLogUtil.storeApplicationError(dl.getApplication(), me, ApplicationState.DATA_ERROR,
                            Severity.MEDIUM, ApplicationStateSubtype.MDL2);
                } catch (Exception e) {
                    LOG.error(e.getMessage(), e);
                }
            }
        }
        // Always set at the end of a pass, even with no converters, replacing the previous list.
        dl.setConvertersListWrapper(converterList);
    }

    public void execute() {
        try {
            lock.lock();
            // A selection still waiting is replaced, not added to.
            pendingSignals = dl.getSelectedSignals();
            // Starts a thread only if none exists or the previous one has finished.
            if (thread == null || thread.isAlive() == false) {
                thread = new Thread(this, "DL-Param-Create-Converters");
                thread.start();
            }
        } finally {
            lock.unlock();
        }
    }
    
    public Thread getThread() {
        return this.thread;
    }
}
