/*
 * Tab item for the playback view that adds three hidden controls after the inherited title and
 * image: a progress bar, a countdown label and a recording-count label, laid out left to right
 * after the left margin and separator. The constructor creates them in that order because each
 * later control is placed using the widths of the earlier ones. A resize listener re-centres them
 * vertically through setProgressBarLocation. Progress and countdown updates arrive through
 * setProgressBarSelection and setCountDownTimeMs, which queue their work with
 * DisplayUtils.asyncExec. paintControl draws the background, image, title and recording count
 * directly on the tab, and the dispose listener releases the child controls, image, view and
 * fonts.
 */
package com.melbevan.fdt.hmi.tools.common.playback;

import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabOptions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BasicPlaybackTabItem extends TabItem {
    private static final Logger LOG = LoggerFactory
            .getLogger(BasicPlaybackTabItem.class);

    /**
     * Unscaled gap, passed through DisplayScaling.scaleToDpiX before use, that
     * drawRecordingCountString subtracts from the right edge together with the count label's
     * width.
     */
    protected static final int COUNT_X_OFFSET = 20;//Offset from right edge.

    private ThemeEngine themeEngine;
    /**
     * Unscaled gap that computeSize adds to the preferred width once after the countdown label and
     * once after the count label.
     */
    private static final int IMAGE_TEXT_PADDING = 10;

    // Font resources to dispose
    private List<Font> allocatedFonts = new ArrayList<>();

    protected ProgressBar progressBar;

    protected Label countDownTimer;

    /**
     * Its width reserves room for the recording count, while the count text itself is painted on
     * the tab by drawRecordingCountString.
     */
    protected Label recordingBubbleLabel;

    /**
     * Set by updateProgressBarNTimer. It is true only while the progress controls are hidden and
     * recordingsCount is above zero, and it gates painting of the count.
     */
    protected boolean showRecordingBubble = false;
	
	private boolean ignorePlayBackTabItemMaxWidth = true;
	
	/**
	 * Number painted on the tab. A zero count paints nothing unless deletedRecordings is set, in
	 * which case a dash is shown.
	 */
	protected int recordingsCount = 0;

    private boolean deletedRecordings = false;
	
	/**
	 * Always true, since no code in this class changes the private flag.
	 */
	public boolean isIgnoreTabItemMaxWidth() {
		return ignorePlayBackTabItemMaxWidth;
	}

    public BasicPlaybackTabItem(final Composite parent, int style,
            TabOptions options, String tabTitle, String tabImage) {
        super(parent, style, options, tabTitle, tabImage, false);
        setToolTipText(tabTitle);
        themeEngine = ThemeEngine.getInstance();
        setBackgroundMode(SWT.INHERIT_DEFAULT);
        // The bar must be created first because addCountDownLabel and addRecordingCountLabel read
        // its width to place themselves, and the count label also reads countDownTimer's width.
        progressBar = addProgressBar(DisplayScaling.scaleToDpiX(100), SWT.HORIZONTAL | SWT.SMOOTH);
        countDownTimer = addCountDownLabel();
        recordingBubbleLabel = addRecordingCountLabel();
        addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(final DisposeEvent e) {
                basicPlaybackTabItemWidgetDisposed();
            }
        });

        // Placement runs again on each resize because vertical centring depends on the current
        // client-area height.
        this.addControlListener(new ControlListener() {
			
			@Override
			public void controlResized(ControlEvent e) {
				setProgressBarLocation();
			}
			
			@Override
			public void controlMoved(ControlEvent event) {
			}
		});
    }
    
    /**
     * Places the bar, timer and count label left to right, each centred vertically by half the
     * client height minus half its own height. For example, with unit scaling, a 10 px margin, a
     * 100 px bar and a 50 px timer, the timer goes at 10 + separator + 100 + 5 and the count label
     * at 10 + separator + 100 + 50 + 15. A 20 px bar in a 30 px tab gets y = 15 - 10 = 5.
     */
    public void setProgressBarLocation(){
    	int leftMargin = DisplayScaling.scaleToDpiX(options.getTabItemMargin(SWT.LEFT));
    	if(progressBar != null){
    		Rectangle prgBarBounds = progressBar.getBounds();
        	int xPos = leftMargin + seperatorWidth;
			int yPos = (this.getClientArea().height / 2) - (prgBarBounds.height / 2);
			
			progressBar.setLocation(xPos, yPos);
    	}
    	// The timer and count positions are derived from the bar's width, so both are skipped when
    	// there is no bar.
    	if(countDownTimer != null && progressBar != null){
    		Rectangle timerBounds = countDownTimer.getBounds();
        	int xPos = leftMargin + seperatorWidth + progressBar.getSize().x + DisplayScaling.scaleToDpiX(5);
    		int yPos = (this.getClientArea().height / 2) - (timerBounds.height / 2);
    		
    		countDownTimer.setLocation(xPos, yPos);
    		if(recordingBubbleLabel !=null){
    			Rectangle bubbleBounds = recordingBubbleLabel.getBounds();
    			xPos = leftMargin + seperatorWidth + progressBar.getSize().x + countDownTimer.getSize().x + DisplayScaling.scaleToDpiX(15);
    			yPos = (this.getClientArea().height / 2) - (bubbleBounds.height / 2);
    			
    			recordingBubbleLabel.setLocation(xPos, yPos);
    	    }
    	}
    }

    /**
     * Shows or hides the bar and timer together. Hiding them while recordingsCount is above zero
     * turns the painted count on, and showing them turns it off. Nothing happens once the tab is
     * disposed.
     */
    public void updateProgressBarNTimer(boolean show) {
        if(!this.isDisposed()) {
            if(progressBar != null && !progressBar.isDisposed()) {
                progressBar.setVisible(show);
            }
            if(countDownTimer != null && !countDownTimer.isDisposed()) {
                countDownTimer.setVisible(show);
            }
            if ((show == false) && (recordingsCount > 0)) {
                showRecordingBubble = true;
            } else {
                showRecordingBubble = false;
            }
            // Lays the parent out again with cached sizes flushed, so the visibility change takes
            // effect.
            this.getParent().layout(true);
        }
    }

    /**
     * Releases what the tab holds and nulls the fields, so later calls such as
     * setProgressBarLocation skip those controls. The fonts are disposed here because SWT fonts
     * hold native resources that are not freed along with the labels.
     */
    private void basicPlaybackTabItemWidgetDisposed() {
        if (view != null) {
            view.dispose();
            view = null;
        }
        if (image != null) {
            image.dispose();
            image = null;
        }
        if (progressBar != null) {
            progressBar.dispose();
            progressBar = null;
        }
		
        if (countDownTimer != null) {
            countDownTimer.dispose();
            countDownTimer = null;
        }

        if (recordingBubbleLabel != null) {
        	recordingBubbleLabel.dispose();
        	recordingBubbleLabel = null;
        }

        for(Font font: allocatedFonts) {
            font.dispose();
        }
    }

    /**
     * Paints the tab body on the event's GC, then restores the GC's background, foreground and
     * alpha so the caller sees its original state.
     */
    public void paintControl(PaintEvent e) {
        boolean enabled = this.getEnabled();
        // We assume that bounds is defined relative to the parent of the
        // this because we assume that this is a container.
        Rectangle clientRect = this.getClientArea();

        Rectangle fillRect = new Rectangle(clientRect.x, clientRect.y,
                clientRect.width, clientRect.height);

        // Cache SWT states
        GC gc = e.gc;
        Color oldBgCol = gc.getBackground();
        Color oldFgCol = gc.getForeground();
        int oldAlpha = gc.getAlpha();


        // Compute the default margins
        int leftMargin = DisplayScaling.scaleToDpiX(options.getTabItemMargin(SWT.LEFT));
        int topMargin = DisplayScaling.scaleToDpiY(options.getTabItemMargin(SWT.TOP));

        // Fill background with color
        if (!selected && !highlighted) {
            gc.setBackground(getTabItemBackgroundColor());
        } else {
            gc.setBackground(getTabItemSelectedBackgroundColor());
        }
        gc.fillRectangle(fillRect);

        // Check if grayed out
        if (!enabled) {
            // Alpha is applied after the fill, so only the image, title, count and outline are
            // drawn translucent when the tab is disabled.
            gc.setAlpha(75);
        }

        Rectangle imageRect;

        // Draw left-aligned image
        if (image != null) {
            imageRect = image.getBounds();
            gc.drawImage(image, leftMargin, topMargin);
        } else {
            imageRect = new Rectangle(0, 0, 0, 0);
        }

        // Draw string
        if (title != null) {
            if (!selected && !highlighted) {
                gc.setForeground(getTabItemForegroundColor());
            } else {
                gc.setForeground(getTabItemSelectedForegroundColor());
            }
            // The title starts right after the image with no gap. With no image, imageRect is
            // empty and the title starts at the left margin.
            int titleX = leftMargin + imageRect.width;
            Point extent = gc.stringExtent(title);
            // Centred vertically: a 30 px client height and 14 px text height give y = (30 - 14) /
            // 2 = 8.
            gc.drawString(title, titleX, (clientRect.height - extent.y) / 2);
        }		

        // Draw recording count
        drawRecordingCountString(clientRect, gc);
        // Draw outline
        if (options.isTabOutlineEnabled()) {
            drawTabOutline(gc,clientRect);
        }

        // Restore SWT States
        gc.setBackground(oldBgCol);
        gc.setForeground(oldFgCol);
        gc.setAlpha(oldAlpha);
    }
    
    /**
     * Draws the count, or "-" for a zero count after deletion, at the client width minus the count
     * label's width minus the scaled offset. For example, with unit scaling, 200 - 15 - 20 = 165.
     * Nothing is drawn without a count label.
     */
    private void drawRecordingCountString(Rectangle clientRect, GC gc){
       
        if (recordingsCount != 0 && showRecordingBubble) {
            final String recordingCountString = String.valueOf(recordingsCount);
            Point extent = gc.stringExtent(recordingCountString);
            if(recordingBubbleLabel != null) {
                gc.drawString(recordingCountString, clientRect.width
                        - recordingBubbleLabel.getBounds().width - DisplayScaling.scaleToDpiX(COUNT_X_OFFSET),
                        ((clientRect.height - extent.y) / 2));
            }
        }
        if (recordingsCount == 0 && deletedRecordings) {
            final String recordingCountString = String.valueOf("-");
            Point extent = gc.stringExtent(recordingCountString);
            if(recordingBubbleLabel != null) {
                gc.drawString(recordingCountString, clientRect.width
                        - recordingBubbleLabel.getBounds().width - DisplayScaling.scaleToDpiX(COUNT_X_OFFSET),
                        ((clientRect.height - extent.y) / 2));
            }
        }
    }

    /**
     * Widens the inherited size by each child label's current width plus padding, and raises the
     * height to the tallest label. With unit scaling, a base width of 120 becomes 120 + 50 + 10 +
     * 15 + 10 = 205.
     */
    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        Point size = super.computeSize(wHint, hHint, changed);
        if(countDownTimer != null) {
            Rectangle countdownTimerRect = countDownTimer.getBounds();
            size.y = Math.max(size.y, countdownTimerRect.height);
            size.x += countdownTimerRect.width;
            size.x += DisplayScaling.scaleToDpiX(IMAGE_TEXT_PADDING);
        }
        if(recordingBubbleLabel != null) {
            Rectangle recordingBubbleRect = recordingBubbleLabel.getBounds();
            size.y = Math.max(size.y, recordingBubbleRect.height);
            size.x += recordingBubbleRect.width;
            size.x += DisplayScaling.scaleToDpiX(IMAGE_TEXT_PADDING);
        }
        return size;
    }
	
    /**
     * Creates a hidden bar with range 0 to 100, starting at 0 and placed at twice the left margin.
     * setProgressBarLocation moves it once the tab is resized.
     */
    public ProgressBar addProgressBar(int width, int style) {
        int leftMargin = DisplayScaling.scaleToDpiX(options.getTabItemMargin(SWT.LEFT));
        ProgressBar playBackprogressBar = new ProgressBar (this, style);
        playBackprogressBar.setEnabled(true);
        playBackprogressBar.setMaximum(100);
        playBackprogressBar.setMinimum(0);
        playBackprogressBar.setSelection(0);
        
        playBackprogressBar.setBounds(leftMargin+leftMargin, DisplayScaling.scaleToDpiY(2),
    				width, DisplayScaling.scaleToDpiY(20));
        playBackprogressBar.setVisible(false);
        return playBackprogressBar;
	}

    public void setRecordingCount(int recordingsCount){
        this.recordingsCount = recordingsCount;
    }
	
    /**
     * Creates the hidden countdown label with a 10-point bold copy of the tab's first font entry,
     * registered in allocatedFonts so the dispose handler frees it. progressBar must already exist
     * because its width places the label.
     */
    public Label addCountDownLabel() {
        int leftMargin = DisplayScaling.scaleToDpiX(options.getTabItemMargin(SWT.LEFT));
        Label label = new Label(this, 0);
        label.setEnabled(true);
        FontData[] fD = this.getFont().getFontData();
        fD[0].setHeight(10);
        fD[0].setStyle(SWT.BOLD);

        Font labelFont = new Font(this.getDisplay(), fD[0]);
        allocatedFonts.add(labelFont);
        label.setFont(labelFont);
        int width = DisplayScaling.scaleToDpiX(50);
        int height = DisplayScaling.scaleToDpiY(17);

        // The same placeholder that setCountDownTimeMs shows for negative times.
        label.setText(" -- : --");
        label.setForeground(themeEngine.getColor(ThemeColor.APP_TAB_ITEM_FOREGROUND));
        label.setBackground(themeEngine.getColor(ThemeColor.APP_TAB_ITEM_BACKGROUND));
        label.setBounds(leftMargin + seperatorWidth + progressBar.getSize().x + DisplayScaling.scaleToDpiX(5),
				DisplayScaling.scaleToDpiY(2), width, height);
        label.setVisible(false);
        label.setEnabled(true);
        return label;
    }

    /**
     * Creates the hidden, scaled 15 by 15 count label with its own bold font and places it after
     * the bar and timer, so both must already exist.
     */
    public Label addRecordingCountLabel() {
        int leftMargin = DisplayScaling.scaleToDpiX(options.getTabItemMargin(SWT.LEFT));
        Label bubbleLabel = new Label(this, 0);
        bubbleLabel.setEnabled(true);
        FontData[] fD = this.getFont().getFontData();
        fD[0].setHeight(10);
        fD[0].setStyle(SWT.BOLD);

        final Font labelFont = new Font(this.getDisplay(), fD[0]);
        allocatedFonts.add(labelFont);
        bubbleLabel.setFont(labelFont);

        Rectangle bubbleRect = new Rectangle(DisplayScaling.scaleToDpiX(0), DisplayScaling.scaleToDpiY(0), DisplayScaling.scaleToDpiX(15), DisplayScaling.scaleToDpiY(15));
        bubbleLabel.setSize(bubbleRect.width, bubbleRect.height);
        bubbleLabel.setBackground(themeEngine.getColor(ThemeColor.APP_TAB_ITEM_BACKGROUND));
        bubbleLabel.setBounds(leftMargin + seperatorWidth + progressBar.getSize().x + countDownTimer.getSize().x +
                DisplayScaling.scaleToDpiX(15), DisplayScaling.scaleToDpiY(2), bubbleRect.width, bubbleRect.height);
        bubbleLabel.setVisible(false);
        bubbleLabel.setEnabled(true);
        return bubbleLabel;
    }

    /**
     * The ratio is scaled to a percentage and truncated toward zero: 30 of 120 gives 25, and 2.9
     * percent gives 2. The work is queued via DisplayUtils.asyncExec, so the tab may be disposed
     * by the time it runs, hence the checks.
     */
    public void setProgressBarSelection(final double currentProgress, final double totalProgress) {
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                if (!isDisposed() && progressBar != null && !progressBar.isDisposed()) {
                    int value = (int) ((currentProgress / totalProgress) * 100);
                    LOG.trace("Recording Progress - Setting the selection with value: {}", value);
                    progressBar.setSelection(value);
                }
            }
        });
    }

    /**
     * Negative values restore the placeholder; any other value is shown as given followed by "
     * sec.", so 12 becomes "12 sec.". The update is queued like setProgressBarSelection and makes
     * the same disposal checks.
     */
    public void setCountDownTimeMs(final Integer currentTimeMs) {
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                if (!isDisposed() && countDownTimer != null && !countDownTimer.isDisposed()) {
                    LOG.trace("Recording Progress - Setting the countdown timer with value: {}", currentTimeMs);
                    if (currentTimeMs < 0) {
                        countDownTimer.setText(" -- : --");
                    } else {
                        countDownTimer.setText(currentTimeMs.toString() + " sec.");
                    }
                }
            }
        });
    }

    /**
     * Only affects painting while recordingsCount is zero.
     */
    public void setDeleteRecordings(boolean deleteRecords){
        deletedRecordings = deleteRecords;
    }
}
