/*
 * Writes comms sample events for one recording into a file buffer and hands stopping back to the
 * converter that created it. writeEvent serializes an event into a reused buffer and passes it to
 * write, which appends under liveLock only while the recording is live. stop() calls
 * owner.stop(this), which runs stopImpl and close and removes this recording from the owner's open
 * list. stopImpl sets live to false once and closes the file buffer. After that, writes throw, and
 * createStreamView reads back whatever the file holds.
 */
package com.melbevan.fdt.application.cfr.upload.playback;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.EventType;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.LiveRecording;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.Recording;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.fdt.runtime.dataAcquisition.core.exception.NoSuchRecordingException;
import com.melbevan.fdt.runtime.dataAcquisition.core.exception.RecordingStoppedException;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.DidLookup;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event.BaseDaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event.EventFactory;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.filebuffer.ReadableFileBuffer;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.filebuffer.WriteableFileBuffer;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.stream.EventQueueStream;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.util.ByteBufferDataOutput;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Live recording that writes comm sample events into a file buffer.
 * 
 *
 */
public class CFRRecordingImpl implements LiveRecording
{
    private final File file;
    private final WriteableFileBuffer recording;
    /**
     * Starts true and is set to false only by stopImpl; every read and write of it happens under
     * liveLock.
     */
    private boolean live = true;
    private final ReentrantLock liveLock = new ReentrantLock(false);
    private final DidLookup lookup;
    private final String name;
    private final CFRRecordingConverter owner;
	private static final Logger LOG = LoggerFactory.getLogger(CFRRecordingImpl.class);

    /**
     * Create CFR Recording
     * 
     * @param owner
     *            The owner of the recording
     * @param lookup
     *            The did signal lookup object
     * @param file
     *            The file where the data is stored
     * @throws IOException
     *             If we cannot create the file.
     */
    public CFRRecordingImpl(final CFRRecordingConverter owner, final DidLookup lookup, String name, File file)
            throws IOException
    {
        this.owner = owner;
        this.lookup = lookup;
        this.name = name;
        this.file = file;
        // The file buffer is opened here, so if it throws IOException, no recording object is
        // created.
        recording = new WriteableFileBuffer(file);
    }
    
    public int getBufferSize()
    {
        return recording.size();
    }
    
    @Override
	public String getName()
	{
		return name;
	}

    @Override
    public Recording stop() throws IOException
    {
    	if (LOG.isDebugEnabled())
        {
            LOG.debug("Stopping Live Recording: " + getName() + ".");
        }
        // The owner runs stopImpl and close and removes this recording from its open list, all
        // under its own locks; a second call makes stopImpl throw IllegalStateException.
        owner.stop(this);
        return null;
    }
   
    @Override
    public void cancel() throws IOException, RecordingStoppedException, NoSuchRecordingException
    {
    	if (LOG.isDebugEnabled())
        {
            LOG.debug("Cancelling recording: " + name + ",");
        }
        // Stop runs first, so the file buffer is closed before the file is deleted.
        stop();
        delete();
    }
  
    /* Permanently stops the recording. */
    public void stopImpl() throws IOException
    {
        liveLock.lock();
        try
        {
            if (!live)
            {
                // Rejects a second stop; once live is false, nothing sets it back to true.
                throw new IllegalStateException("Already stopped");
            }
            live = false;
            recording.close();
        }
        finally
        {
            liveLock.unlock();
        }
    }

    /** @return a stream over what was written to the file so far */
    @Override
    public Stream<DaqEvent> createStreamView() throws IOException
    {
        // Opens a fresh reader on the same file, so the view shows only what the write buffer has
        // already put into the file.
        return new EventQueueStream(EventFactory.SINGLETON.read(new ReadableFileBuffer(file), lookup));
    }

    /** @return true once the recording has stopped, which closes its file */
    @Override
    public boolean isClosed()
    {
        return !isLive();
    }

    @Override
    public void delete() throws IOException
    {
        Files.deleteIfExists(file.toPath());
    }

    @Override
    public boolean isLive()
    {
        liveLock.lock();
        try
        {
            return live;
        }
        finally
        {
            liveLock.unlock();
        }
    }

    public void write(long timestamp, EventType type, ByteBuffer messageBuffer) throws IOException
    {
        liveLock.lock();
        try
        {
            // This check runs under the same lock that stopImpl holds, so a write cannot reach the
            // buffer after stopImpl has closed it.
            if (!live)
            {
                throw new IOException("Recording closed");
            }
            recording.write(timestamp, type, messageBuffer);
        }
        finally
        {
            liveLock.unlock();
        }
    }
    
    public void write(WriteableFileBuffer source) throws IOException
    {
        liveLock.lock();
        try
        {
            if (!live)
            {
                throw new IOException("Recording closed");
            }
            // writeAll returns the byte count, which is used here only for trace logging.
            long size = recording.writeAll(source);
            if (LOG.isTraceEnabled())
            {
                LOG.trace("Wrote " + size + " bytes of data to recording");
            }
        }
        finally
        {
            liveLock.unlock();
        }
    }
    
    /**
     * Reused by every writeEvent call instead of allocating a new buffer for each event; it is
     * cleared before each use.
     */
    private final ByteBuffer messageBuffer = ByteBuffer.allocate(8192);

    public void writeEvent(BaseDaqEvent eventImpl, long timeStamp) throws IOException
    {
        // clear resets the position to 0 and the limit to 8192. After the event is written, flip
        // sets the limit to the bytes written and the position to 0. So write sends only this
        // event's bytes; for example, a 20-byte event goes out as bytes 0 to 19.
        messageBuffer.clear();
        ByteBufferDataOutput output = new ByteBufferDataOutput(messageBuffer);
        eventImpl.write(output);
        messageBuffer.flip();
        write(timeStamp, eventImpl.getType(), messageBuffer);
    }

    public void close() throws IOException
    {
    	if (LOG.isDebugEnabled())
        {
            LOG.debug("Closing recording: " + name + ".");
        }
        liveLock.lock();
        try
        {
            // Closes the file buffer without changing live, so isLive still returns true after
            // close unless stopImpl has also run.
            recording.close();
        }
        finally
        {
            liveLock.unlock();
        }
    }

}
