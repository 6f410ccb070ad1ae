/*
 * Keeps a list of load-playback listeners and forwards each broadcast event to every listener
 * registered when the broadcast starts.
 */
package com.melbevan.fdt.hmi.tools.common.playbackservice;

import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultLoadPlaybackService implements LoadPlaybackService {

    private static final transient Logger LOG = LoggerFactory.getLogger(DefaultLoadPlaybackService.class);

    /**
     * CopyOnWriteArrayList lets broadcasts iterate a snapshot, so listeners can be added or
     * removed mid-broadcast; duplicate registrations are kept and each receives the event.
     */
    private final List<LoadPlaybackListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void registerLoadPlaybackListener(LoadPlaybackListener loadPlaybackListener) {
        listeners.add(loadPlaybackListener);
    }

    @Override
    public void deregisterLoadPlaybackListener(LoadPlaybackListener loadPlaybackListener) {
        synchronized (listeners) {
            listeners.remove(loadPlaybackListener);
        }
    }

    @Override
    public void broadcastLoadPlayback(PlaybackFileManagerEvent playbackFileManagerEvent) {
        // Listeners are called in registration order on the caller's thread; an exception from one
        // stops delivery to the rest.
        for (LoadPlaybackListener listener : listeners) {
            listener.broadcastLoadPlayback(playbackFileManagerEvent);
        }
    }
}
