package com.melbevan.fdt.application.fuelsystemtest.select;

import com.melbevan.fdrs.core.perf.Operation;
import com.melbevan.fdrs.core.perf.OperationManager;
import com.melbevan.fdt.application.core.databufferreader.DataBufferReaderWorkerListener;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.fuelsystemtest.exception.RefreshException;
import com.melbevan.fdt.hmi.core.FdtConfiguration;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.BufferOverflowException;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.otx.services.vci.exception.VCIException;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The worker for reading DAQ data from a stream
 */
public class DaqDataBufferReaderWorker implements Runnable {

  private static final Logger LOG = LoggerFactory.getLogger(DaqDataBufferReaderWorker.class);

  private Thread thread;
  private volatile boolean running;
  private Stream stream;
  private DataBufferReaderWorkerListener listener;
  private int numOfBufferOverflow;
  private int numIndexOutofBound;
  private volatile boolean pauseFlag =false;
  private Object pauseObject = new Object();
  private long lastWriteOnlyUpdateTimeMs = -1L;
  /** Period at which to call updateWriteOnlyData() = 1/60th of a second */
  private static final long WRITE_ONLY_DATA_UPDATE_PERIOD_MS = 16L;

  private boolean isSimulation = FdtConfiguration.isSimulationMode();
  private final static int DEFAULT_MAX_DAQ_EVENTS_PER_CYCLE = 1000;
  private int maxDaqEventsPerCycle;
  private boolean waitForHmi;

  /**
   * Default constructor. The default size of buffers are used
   *
   * @param stream
   *          the data provider for this worker
   * @param listener
   *          public interface {@link DataBufferReaderWorkerListener}
   */
  public DaqDataBufferReaderWorker(Stream stream, DataBufferReaderWorkerListener listener) {
    this(stream, DEFAULT_MAX_DAQ_EVENTS_PER_CYCLE, listener);
  }

  /**
   * Constructor
   *
   * @param stream
   *          the data provider for this worker
   * @param numDaqevents
   *          the maximum number of DAQ events to read from the Stream in each
   *          processing cycle
   * @param listener
   *          public interface {@link DataBufferReaderWorkerListener}
   */
  public DaqDataBufferReaderWorker(Stream stream, int numDaqevents, DataBufferReaderWorkerListener listener) {
    // Make sure that the max # of Daq events is greater than zero.
    maxDaqEventsPerCycle = numDaqevents;
    // A count of zero or less falls back to 1000, so the event buffer that run() allocates always
    // has at least one slot.
    if (maxDaqEventsPerCycle <= 0) {
      LOG.warn("DataBufferReaderWorker.maxDaqEventsPerCycle must be greater than zero!");
      maxDaqEventsPerCycle = DEFAULT_MAX_DAQ_EVENTS_PER_CYCLE;
    }

    this.stream = stream;
    this.listener = listener;
  }

  public boolean isWaitForHmi() {
    return waitForHmi;
  }

  public void setWaitForHmi(boolean waitForHmi) {
    this.waitForHmi = waitForHmi;
  }

  private void notifyUnhandledException(Exception e) {
    String[] message = {"fdt.exception.unhandled.message1{:\n",
                               "fdt.exception.unhandled.message2{: '" + e.getClass().getSimpleName() + "'}"};
    SimplePopupRunnable.showPopup("fdt.exception.unhandled.title", message, "fdt.close");
    listener.handleRuntimeException(e);
  }

  /**
   * Starts the worker
   */
  public void start() {
    // running is set before the thread starts, so the loop in run() sees it as true on its first
    // check.
    running = true;
    thread = new HmiThread(this, "FST DaqDataBuffer");
    thread.start();
  }

  /**
   * Pauses the worker; the reader thread waits until it is resumed
   */
  public void pause() {
    synchronized(pauseObject) {
      pauseFlag = true;
    }
  }

  /**
   * Resumes the worker by clearing the data buffer and waking the reader thread
   */
  public void resume() {
    synchronized(pauseObject) {
      LOG.info("Clearing comms data buffer...");
      stream.clear();
      listener.onCommsDataBufferCleared();
      pauseFlag = false;
      pauseObject.notifyAll();
    }
  }

  /**
   * Stops the worker
   */
  public void stop() {
    if (thread != null) {
      // This clears the flag and wakes a reader that is waiting in pause. The reader ends after
      // finishing its current cycle. Without waitForHmi, this method
      // returns before the thread has ended.
      synchronized(pauseObject) {
        running = false;
        pauseObject.notifyAll();
      }
      if (waitForHmi) {
        LOG.info("Waiting for thread to finish");
        try {
          thread.join();
        }catch (InterruptedException e) {
          LOG.error("Interruptted exception", e);
        }
        LOG.info("Thread finished");
      }
      thread = null;
    }
  }

  /**
   * Reads the available DAQ events into the given buffer.
   *
   * @param daqEventsBuffer
   *          the buffer to fill
   * @return the number of events read
   * @throws BufferOverflowException
   * @throws IOException
   */
  private int readDaqEvents(DaqEvent[] daqEventsBuffer) throws BufferOverflowException, IOException {
    // Find available DAQ Events.
    final int eventsToRead = Math.min(stream.getAvailable(), daqEventsBuffer.length);
    int numEvents = 0;
    if (eventsToRead > 0) {
      // Simulation reads only one event into slot 0, even when more are available. Otherwise
      // eventsToRead is capped at the buffer length.
      if (isSimulation) {
        // When running under Simulation, read a single
        // event per cycle.
        daqEventsBuffer[0] = stream.read();
        numEvents = 1;
      }
      else {
        // During non-simulation read as
        // much as possible during each cycle;
        numEvents = stream.read(daqEventsBuffer, 0, eventsToRead);
      }
    }
    return numEvents;
  }

  @Override
  public void run() {

    Operation op = OperationManager.getOperation(DaqDataBufferReaderWorker.class.getName(),
        "Datalogger ::Start Live Display ::Data buffer reading started",
        "Datalogger ::Start Live Display");
    op.start();
    String opFailureReason = null;
    LOG.info("Data buffer reader thread has been started...");
    LOG.info("Max DAQ Events per Cycle is set to: " + maxDaqEventsPerCycle);
    resetCounters();
    // The buffer is allocated once per run and reused every cycle. The listener gets numEvents
    // along with it, and slots past that count still hold events from earlier cycles.
    DaqEvent[] daqEventsBuffer = new DaqEvent[maxDaqEventsPerCycle];
    while (running) {
      try {
        final int numEvents = readDaqEvents(daqEventsBuffer);
        if (numEvents > 0) {
          listener.updateData(daqEventsBuffer, numEvents);
        }
      } catch (BufferOverflowException e) {
        // Only the first failure reason is kept for the operation result. Later failures are only
        // logged and counted.
        if(opFailureReason == null) {
          opFailureReason = "Data buffer overflow";
        }
        LOG.error("Data buffer overflow", e);
        this.numOfBufferOverflow++;
      } catch (IOException e) {
        this.numIndexOutofBound++;
        if(opFailureReason == null) {
          opFailureReason = "Data buffer empty (number out of bound = " + numIndexOutofBound;
        }
        LOG.error("Data buffer empty (number out of bound ={}",
            this.numIndexOutofBound, e);
      } catch (VCIException e) {
        if(opFailureReason == null) {
          opFailureReason = "DataBufferReaderWorker VCIException caught..possible USB issue";
        }
       LOG.error("" + e);
       LOG.error("DataBufferReaderWorker VCIException caught..possible USB issue");
       running = false;
       stream.clear();
       break;
      } catch (RefreshException e) {
    	  running = false;
          stream.clear();
          break;
      } catch (Exception e) {
          if(opFailureReason == null) {
              opFailureReason = "DataBufferReaderWorker Runtime Exception caught..";
            }
        LOG.error("DataBufferReaderWorker Runtime Exception caught..", e);
        running = false;
        stream.clear();
        notifyUnhandledException(e);
        break;
      }

      // Update the write-only data at most once per update period.
      final long currentMs = System.currentTimeMillis();
      // lastWriteOnlyUpdateTimeMs starts at -1, so the first cycle always updates. After that an
      // update needs more than 16 ms to have passed, for example at 1000 and then no earlier than
      // 1017.
      if (currentMs - lastWriteOnlyUpdateTimeMs > WRITE_ONLY_DATA_UPDATE_PERIOD_MS) {
        listener.updateWriteOnlyData();
        lastWriteOnlyUpdateTimeMs = currentMs;
      }
      try {
        synchronized(pauseObject) {
          // resume() clears the stream before it clears the flag and notifies, so the reader
          // continues on an emptied buffer. An interrupt ends the wait without clearing pauseFlag.
          // The loop then runs one more read cycle and waits again.
          if (pauseFlag && running) {
            pauseObject.wait();
          }
        }
        // sleep(0) adds no fixed delay, but it throws InterruptedException if the thread's
        // interrupt flag is set.
        Thread.sleep(0L);
      }
      catch (InterruptedException e) {
        LOG.info("Data buffer pause was interrupted");
      }
    }
    if(opFailureReason == null){
        op.succeed();
    }else{
        op.fail(opFailureReason);
    }

    LOG.info("Data buffer reader thread has been ended.");
  }

  public int getNumOfBufferOverflow() {
    return numOfBufferOverflow;
  }

  public int getNumIndexOutofBound() {
    return numIndexOutofBound;
  }

  public void resetCounters() {
    numOfBufferOverflow = 0;
    numIndexOutofBound = 0;
  }
}
