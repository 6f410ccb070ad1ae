/*
 * Plain holder of dialog popup settings: minimum size (480 by 320 by default), title, whether a
 * header and a close button are shown, and an optional header font. The header and close button
 * are off and the header font is null until a setter changes them.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.theme.ThemeFonts;

/**
 * Options for a DialogPopup
 */
public class DialogPopupOptions {

    private static final int DEFAULT_MIN_WIDTH 	= 480;
    private static final int DEFAULT_MIN_HEIGHT = 320;


    private int minWidth = DEFAULT_MIN_WIDTH;
    private int minHeight = DEFAULT_MIN_HEIGHT;
    private String title = null;
    private boolean headerVisible = false;
    /**
     * Null unless set; a null font size here means no override has been requested.
     */
    private ThemeFonts headerFontSize;
    private boolean closeVisible = false;

    public int getMinWidth() {
        return minWidth;
    }

    /**
     * Not range-checked; any int, including zero or negative, is stored as given.
     */
    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isHeaderVisible() {
        return headerVisible;
    }

    public void setHeaderVisible(boolean headerVisible) {
        this.headerVisible = headerVisible;
    }
    
    public void setHeaderFontSize(ThemeFonts fontSize) {
        this.headerFontSize = fontSize;
    }
    
    public ThemeFonts getHeaderFontSize() {
        return this.headerFontSize;
    }
    
    public boolean isCloseVisible() {
    	return closeVisible;
    }
    
    public void setCloseVisible(boolean closeVisible) {
    	this.closeVisible = closeVisible;
    }

}
