package com.melbevan.fdt.hmi.core.application;

import java.util.Vector;

import org.eclipse.swt.graphics.Image;

/**
 * The Interface HmiApplicationHostMemoryStatusBar.
 */
public interface HmiApplicationHostMemoryStatusBar {

    /**
     * Load icons.
     * 
     * @param miList the mi list
     */
    void loadIconsMemoryStatus(Vector<Image> miList);

    /**
     * Update memory image.
     */
    void updateMemoryImage(Long percentFreeMemory);
}
