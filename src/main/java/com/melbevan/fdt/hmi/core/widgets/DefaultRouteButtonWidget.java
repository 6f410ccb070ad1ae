/*
 * Styles a ButtonWidget from the default-route theme entries, while keeping its own background,
 * foreground and hover colours in fields that overrideDefaults can switch to the primary palette,
 * enabled or disabled. The getter overrides at the end report these fields instead of the
 * inherited state. themeChanged reloads the default-route colours, so any earlier override is lost
 * until overrideDefaults is called again.
 */
package com.melbevan.fdt.hmi.core.widgets;

import com.melbevan.fdt.hmi.core.theme.ThemeAttribute;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

public class DefaultRouteButtonWidget extends ButtonWidget
{
	private ThemeEngine themeEngine = null;
	/**
	 * The colours reported by the three getter overrides below; they start as the default-route
	 * colours.
	 */
	private org.eclipse.swt.graphics.Color currentBackgroundColor = null;
	private org.eclipse.swt.graphics.Color currentForegroundColor = null;
	private org.eclipse.swt.graphics.Color currentHoverColor = null;

	public DefaultRouteButtonWidget( Composite parent, int style )
    {
        super(parent, style);
        
        themeEngine = ThemeEngine.getInstance();
        
        currentBackgroundColor = themeEngine.getColor( ThemeColor.BUTTON_DEFAULT_ROUTE_BACKGROUND );
        currentForegroundColor = themeEngine.getColor( ThemeColor.BUTTON_DEFAULT_ROUTE_FOREGROUND );
        // Uses the same theme key as the inherited hoverColor set below, so both start out equal.
        currentHoverColor = themeEngine.getColor( ThemeColor.BUTTON_DEFAULT_ROUTE_HOVER_BACKGROUND );
        
        this.setBackground(currentBackgroundColor);
        this.setForeground(currentForegroundColor);

		this.borderColor = themeEngine.getColor( ThemeColor.BUTTON_DEFAULT_ROUTE_BORDER );
		this.borderEnabled = themeEngine.getBooleanAttribute( ThemeAttribute.BUTTON_DEFAULT_ROUTE_BORDER_SHOW, false );
		this.borderWidth = themeEngine.getIntegerAttribute( ThemeAttribute.BUTTON_DEFAULT_ROUTE_BORDER_WIDTH, 0 );
		
		// Border and gradient defaults are all off here: hidden, width 0, no gradient.
		this.showGradient = themeEngine.getBooleanAttribute(ThemeAttribute.BUTTON_DEFAULT_ROUTE_SHOW_GRADIENT, false);
        this.selectedColor = themeEngine.getColor(ThemeColor.BUTTON_DEFAULT_ROUTE_SELECTED_BACKGROUND);
        this.hoverColor = themeEngine.getColor(ThemeColor.BUTTON_DEFAULT_ROUTE_HOVER_BACKGROUND);
        this.progressColor = themeEngine.getColor(ThemeColor.BUTTON_DEFAULT_ROUTE_PROGRESS_BACKGROUND );
        this.depressedColor = themeEngine.getColor(ThemeColor.BUTTON_DEFAULT_ROUTE_DEPRESSED_BACKGROUND );
        this.gradientBackgroundColor1 = themeEngine.getColor( ThemeColor.BUTTON_DEFAULT_ROUTE_GRADIENT_BACKGROUND_1 );
        this.gradientBackgroundColor2 = themeEngine.getColor( ThemeColor.BUTTON_DEFAULT_ROUTE_GRADIENT_BACKGROUND_2 );
    }
	
	@Override
    public void themeChanged( ThemeEngineEvent themeEngineEvent )
    {
		// Resets the current colours to the default-route set, replacing anything overrideDefaults
		// chose.
		currentBackgroundColor = themeEngine.getColor( ThemeColor.BUTTON_DEFAULT_ROUTE_BACKGROUND );
        currentForegroundColor = themeEngine.getColor( ThemeColor.BUTTON_DEFAULT_ROUTE_FOREGROUND );
        this.setBackground( currentBackgroundColor );
        this.setForeground( currentForegroundColor );

		this.borderColor = themeEngine.getColor( ThemeColor.BUTTON_DEFAULT_ROUTE_BORDER );
		this.borderEnabled = themeEngine.getBooleanAttribute( ThemeAttribute.BUTTON_DEFAULT_ROUTE_BORDER_SHOW, false );
		this.borderWidth = themeEngine.getIntegerAttribute( ThemeAttribute.BUTTON_DEFAULT_ROUTE_BORDER_WIDTH, 0 );
		
		this.showGradient = themeEngine.getBooleanAttribute(ThemeAttribute.BUTTON_DEFAULT_ROUTE_SHOW_GRADIENT, false);
        this.selectedColor = themeEngine.getColor(ThemeColor.BUTTON_DEFAULT_ROUTE_SELECTED_BACKGROUND );
        this.hoverColor = themeEngine.getColor(ThemeColor.BUTTON_DEFAULT_ROUTE_HOVER_BACKGROUND);
        // Keeps getHoverColor, which returns currentHoverColor, in step with the reloaded theme
        // hover colour.
        this.currentHoverColor = this.hoverColor;
        this.progressColor = themeEngine.getColor(ThemeColor.BUTTON_DEFAULT_ROUTE_PROGRESS_BACKGROUND );
        this.depressedColor = themeEngine.getColor(ThemeColor.BUTTON_DEFAULT_ROUTE_DEPRESSED_BACKGROUND );
        this.gradientBackgroundColor1 = themeEngine.getColor( ThemeColor.BUTTON_DEFAULT_ROUTE_GRADIENT_BACKGROUND_1 );
        this.gradientBackgroundColor2 = themeEngine.getColor( ThemeColor.BUTTON_DEFAULT_ROUTE_GRADIENT_BACKGROUND_2 );

        // layout(true, true) re-lays out the parent and every descendant with cached sizes
        // flushed.
        this.getParent().layout(true,true);
    }
	
	/**
	 * true selects the primary colours and false selects the primary disabled set. Only the
	 * background is pushed with setBackground; the foreground and hover choices take effect
	 * through the getters below, and the inherited hoverColor field is left unchanged.
	 */
	public void overrideDefaults(boolean isPrimary)
	{
		if (isPrimary)
		{
			currentBackgroundColor = themeEngine.getColor( ThemeColor.BUTTON_PRIMARY_BACKGROUND );
			currentForegroundColor = themeEngine.getColor( ThemeColor.BUTTON_PRIMARY_FOREGROUND );
			currentHoverColor = themeEngine.getColor( ThemeColor.BUTTON_PRIMARY_HOVER );
		}
		else
		{
			currentBackgroundColor = themeEngine.getColor( ThemeColor.BUTTON_PRIMARY_BACKGROUND_DISABLED );
        	currentForegroundColor = themeEngine.getColor( ThemeColor.BUTTON_PRIMARY_FOREGROUND_DISABLED );
			currentHoverColor = themeEngine.getColor( ThemeColor.BUTTON_PRIMARY_HOVER_DISABLED );
		}
       
        this.setBackground(currentBackgroundColor);
	}
	
	/**
	 * Reports the field chosen by the constructor, themeChanged or overrideDefaults, not the
	 * inherited background.
	 */
	@Override
	protected Color getCurrentBackGround()
	{
		return currentBackgroundColor;
	}
	
	@Override
	protected Color getCurrentForeGround()
	{
		return currentForegroundColor;
	}
	
	@Override
	protected Color getHoverColor()
	{
		return currentHoverColor;
	}
}
