/*
 * Paints one module tab and sizes it so a usage gauge fits. paintControl fills the background by
 * selection state, draws the optional image and the vertically centred title, and, when the gauge
 * property is 1, draws a coloured strip at the right edge. It then restores the graphics context.
 * setPidsInUsePercentage stores the value that picks the gauge colour and triggers a repaint.
 * computeSize always reserves room for the gauge, whether or not it is drawn.
 */
package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabOptions;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Module tab in the parameter select screen 
 */
public class ModuleTabItem extends TabItem {

	 /** Logger */
    private static final Logger LOG = LoggerFactory.getLogger(ModuleTabItem.class);
    
    /** Padding between percentage Gauge and tab contents */
    private static final int PADDING = 5;
    
    /** Percentage Gauge Width */
    private static final int PERCENTAGE_WIDTH = 5;
    
    /** Percentage value */
    private int percentage;
    
    /** Reference to ThemeEngine */
	private ThemeEngine themeEngine;    

	/** Indicates busy data screen properties */
	protected BusyScreenData busyScreenData;    
    
    public ModuleTabItem(Composite parent, int style, TabOptions options, String text, String imagePath, String protocol) {
        super(parent, style, options, text, imagePath, false);        
        // Display the human-readable acronym in a tooltip
        setToolTipText( Translator.getAcronymDescription(text, protocol) );
        
        this.themeEngine = ThemeEngine.getInstance();
    }
    
    /*
     * Paint component
     */
    public void paintControl(PaintEvent e) {
        boolean enabled = getEnabled();
                        
        Rectangle clientRect = getClientArea();
        // The fill covers the whole client area, so no parent background shows through the
        // margins.
        Rectangle fillRect = new Rectangle(clientRect.x, clientRect.y, clientRect.width, clientRect.height);
        GC gc = e.gc;

        // The GC comes from the paint event, so colours and alpha are saved here and put back at
        // the end of the method.
        Color oldBgCol = gc.getBackground();
        Color oldFgCol = gc.getForeground();
        int oldAlpha = gc.getAlpha();
        
        if ( !enabled ) {
            // Alpha 75 of 255 draws everything that follows faded, which marks the tab as
            // disabled.
            gc.setAlpha(75);
        }
        
        int leftMargin = options.getTabItemMargin(SWT.LEFT);
        int rightMargin = options.getTabItemMargin(SWT.RIGHT);
        int topMargin = options.getTabItemMargin(SWT.TOP);
        int bottomMargin = options.getTabItemMargin(SWT.BOTTOM);
        
        int contentXOffset = leftMargin;
        int contentYOffset = topMargin;
        
        // Draw the simple background       
        if(selected) {
            gc.setBackground(getTabItemSelectedBackgroundColor());
        }
        else {
            gc.setBackground(getTabItemBackgroundColor());
        }        
        gc.fillRectangle(fillRect);        
        
        // Draw the image (optional)
        Rectangle imageRect = null;
        if ( image != null ) {                      
            imageRect = image.getBounds();            
            gc.drawImage(image, contentXOffset, contentYOffset);           
        }
        else {
            // With no image, a zero-width rectangle lets the title start directly at the left
            // margin without a null check.
            imageRect = new Rectangle(0, 0, 0, 0);            
        }

        // Draw the text (optional)
        if ( title != null ) {
            if(selected) {
                gc.setForeground(getTabItemSelectedForegroundColor());
            }
            else {
                gc.setForeground(getTabItemForegroundColor());
            }
       
            int titleX;
            titleX = contentXOffset + imageRect.width;
            Point extent = gc.stringExtent(title);
            // Centres the text on the client height; for example, height 30 and text height 14
            // give y = 8. The top margin is not used here.
            gc.drawString(title, titleX, (clientRect.height-extent.y)/2);
        }
        
        // Draw the percentage gauge
        if(PropertyManager.getIntProperty("SignalSelectTable.useModuleTabGuage",0)==1) {
            // Thresholds work out as 0 to 49 green, 50 to 74 yellow, 75 to 100 orange, and above
            // 100 red, so 100 is still orange and 101 is red.
            if( percentage < 50) {               
                gc.setBackground(themeEngine.getColor(ThemeColor.GREEN));
            } else if (percentage < 75) {
                gc.setBackground(themeEngine.getColor(ThemeColor.YELLOW));
            } else if (percentage <= 100) {
                gc.setBackground(themeEngine.getColor(ThemeColor.ORANGE));
            } else {
                gc.setBackground(themeEngine.getColor(ThemeColor.RED));
            }       
            // The strip sits just inside the right margin; for example, width 120 with right
            // margin 4 gives x = 111 and a 5-pixel-wide bar.
            int x = clientRect.width-rightMargin-PERCENTAGE_WIDTH;
            int y = contentYOffset;
            int width = PERCENTAGE_WIDTH;
            // The bar spans only the area between the top and bottom margins.
            int height = clientRect.height-topMargin-bottomMargin;
            gc.fillRectangle(x, y, width, height);
        }
        
        // draw the outline
        if(options.isTabOutlineEnabled()) {
            drawTabOutline(gc, clientRect);
        }
        
        // restore the GC back to its original state
        gc.setBackground(oldBgCol);
        gc.setForeground(oldFgCol);
        gc.setAlpha(oldAlpha);        
    }       

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        // The natural size is taken with default hints, so the caller's hints are applied only
        // afterwards, below.
        Point size = super.computeSize(-1, -1, changed);            
        int width = size.x;
        int height = size.y;
       
        // The extra padding and gauge width are added even when the gauge property is off, so tab
        // width does not depend on that setting.
        width += PADDING + PERCENTAGE_WIDTH;            
              
        // A hint can only enlarge the tab and never shrinks it below the computed size.
        if (wHint != SWT.DEFAULT) {
            width = Math.max(wHint, width);
        }
        if (hHint != SWT.DEFAULT) {
            height = Math.max(hHint, height);
        }
        
        return new Point(width, height);
    }	
    
    public void setPidsInUsePercentage( int percentage) {
    	this.percentage = percentage;
    	// The new value is only used in paintControl, so the repaint is needed for the gauge
    	// colour to change.
    	redraw();
    }
    
    @Override
	public void setSelected(boolean isSelected) {
		super.setSelected(isSelected);
		LOG.debug("Module tab select : {}", title);
	}
}
