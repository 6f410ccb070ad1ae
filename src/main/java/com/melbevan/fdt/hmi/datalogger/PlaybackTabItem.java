package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabOptions;
import com.melbevan.fdt.hmi.tools.common.playback.BasicPlaybackTabItem;

import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tab item for "Playback" tab.
 */
public class PlaybackTabItem extends BasicPlaybackTabItem {
    /**
     * COUNT_X_OFFSET is protected static so that subclasses can read it.
     */
    private static final Logger LOG = LoggerFactory.getLogger(PlaybackTabItem.class);

    protected static final int COUNT_X_OFFSET = 20;

    /**
     * Constructor for instantiating new PlaybackTabItem.
     *
     * @param parent
     * @param style
     * @param options
     * @param id
     * @param text
     */
    public PlaybackTabItem(Composite parent, int style, TabOptions options, String id, String text) {
        // All behaviour comes from BasicPlaybackTabItem; this class only sets the type that
        // PlayBackTabProvider creates.
        super(parent, style, options, id, text);
    }
}
