/*
 * Adds a playback tab that can show or hide its inherited progress bar and countdown timer
 * together, then relayout its parent.
 */
package com.melbevan.fdt.hmi.powerbalance;

import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabOptions;
import com.melbevan.fdt.hmi.tools.common.playback.BasicPlaybackTabItem;

import org.eclipse.swt.widgets.Composite;

public class PlaybackTabItem extends BasicPlaybackTabItem{
	public PlaybackTabItem(Composite parent, int style, TabOptions tabOptions, String tabTitle, String tabImage) {
        super(parent, style, tabOptions, tabTitle, tabImage);
    }

	/**
	 * Visibility of each widget follows show, and is changed only when the widget exists and is
	 * not disposed.
	 */
	public void updateProgressBarNTimer(final boolean show, final boolean isLaunchReq){

		DisplayUtils.syncExec(new Runnable() {
			@Override
			public void run() {
				if(progressBar != null && !progressBar.isDisposed()){
			        progressBar.setVisible(show);
				}
				if(countDownTimer != null && !countDownTimer.isDisposed()){
					countDownTimer.setVisible(show);
				}
				// The recording bubble flag is set to true whatever show is.
				showRecordingBubble = true;
		        // Passing true flushes cached sizes, so the parent lays out again with the new
		        // visibility.
		        PlaybackTabItem.this.getParent().layout(true);
			}
		});
	}
}
