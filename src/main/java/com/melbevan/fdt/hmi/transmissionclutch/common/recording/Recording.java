package com.melbevan.fdt.hmi.transmissionclutch.common.recording;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.fdt.hmi.tools.common.MultiSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**The recording is the {@link Stream} and the configuration for its {@link MultiSignal}s
 * @see {@link Stream}
 * @see {@link MultiSignal}
 * @see {@link RecordingData}
 */
public class Recording
{
    private static final Logger LOG = LoggerFactory.getLogger(Recording.class);

    private List<MultiSignal> multiSignals;
    private RecordingData recordingData;

    private ListWrapper<Converter<?>> convertersListWrapper;

    private Stream stream;
    private boolean disposed;

    /**
     * Fully qualified because its simple name clashes with this class. This is the comms-side
     * recording that dispose() closes.
     */
    private com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.Recording commsRecording;

    public Recording()
    {
    }

    /**Construct the recording with given data
     *
     * @param multiSignals configuration details for the specific multi signal
     * @param recordingData data for the recording trace
     */
    public Recording(List<MultiSignal> multiSignals, RecordingData recordingData)
    {
        this.multiSignals = multiSignals;
        this.recordingData = recordingData;
    }

    /**Dispose the contents of the recording, signaling to other classes we no longer have access to the comms recordings */
    public void dispose()
    {
        // Runs at most once. Later calls do nothing, so this method never closes the comms
        // recording twice.
        if (!disposed)
        {
            if (commsRecording != null)
            {
                try
                {
                    commsRecording.close();
                }
                catch (IOException e)
                {
                    // A failed close is only logged. Dispose still goes on to clear the references
                    // and mark the recording disposed.
                    LOG.error("Failed to dipose of the comms recording!", e);
                }
            }
            // Cleared even when close failed, so after dispose getStream returns null and this
            // object never tries to close the comms recording again.
            commsRecording = null;
            stream = null;
            disposed = true;
        }
    }

    public boolean isDisposed()
    {
        return disposed;
    }

    public Stream getStream()
    {
        return stream;
    }

    public void setStream(Stream stream)
    {
        this.stream = stream;
    }

    public void setCommsRecording(com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.Recording commsRecording)
    {
        this.commsRecording = commsRecording;
    }

    public List<MultiSignal> getMultiSignals()
    {
        return multiSignals;
    }

    public void setMultiSignals(List<MultiSignal> multiSignals)
    {
        this.multiSignals = multiSignals;
    }

    public RecordingData getRecordingData()
    {
        return recordingData;
    }

    public void setRecordingData(RecordingData recordingData)
    {
        this.recordingData = recordingData;
    }

    public ListWrapper<Converter<?>> getConvertersListWrapper()
    {
        return convertersListWrapper;
    }

    public void setConvertersListWrapper(ListWrapper<Converter<?>> convertersListWrapper)
    {
        this.convertersListWrapper = convertersListWrapper;
    }
}
