/*
 * Applies the command-bar entries of the shared ThemeEngine to a ButtonWidget. The constructor
 * reads background and foreground colours, border settings, gradient settings and state colours
 * into the widget and its inherited fields, and themeChanged reads the same keys with the same
 * defaults again, then re-lays out the parent. The keys and default values in the two methods must
 * stay in step, or a theme switch would style the button differently from a freshly created one.
 */
package com.melbevan.fdt.hmi.core.widgets;

import com.melbevan.fdt.hmi.core.theme.ThemeAttribute;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;

public class CommandBarButtonWidget extends ButtonWidget
{

     /**
      * Cached singleton so that themeChanged reads from the same engine the constructor used.
      */
     private ThemeEngine themeEngine = null;

    public CommandBarButtonWidget( Composite parent, int style )
    {
        super(parent, style);
        
        themeEngine = ThemeEngine.getInstance();

        // Only background and foreground go through SWT setters; the remaining values are stored
        // in fields inherited from ButtonWidget.
        this.setBackground(themeEngine.getColor(ThemeColor.BUTTON_CMD_BAR_BACKGROUND ));
        this.setForeground(themeEngine.getColor(ThemeColor.BUTTON_CMD_BAR_FOREGROUND));

		this.borderColor = themeEngine.getColor(ThemeColor.BUTTON_CMD_BAR_BORDER);
		// Defaults passed here are border hidden, width 0, and gradient shown.
		this.borderEnabled = themeEngine.getBooleanAttribute( ThemeAttribute.BUTTON_CMD_BAR_BORDER_SHOW, false);
		this.borderWidth = themeEngine.getIntegerAttribute( ThemeAttribute.BUTTON_CMD_BAR_BORDER_WIDTH, 0);
		
		this.showGradient = themeEngine.getBooleanAttribute(ThemeAttribute.BUTTON_CMD_BAR_SHOW_GRADIENT, true);
        this.selectedColor = themeEngine.getColor(ThemeColor.BUTTON_CMD_BAR_SELECTED_BACKGROUND);
        this.hoverColor = themeEngine.getColor(ThemeColor.BUTTON_CMD_BAR_HOVER_BACKGROUND);
        this.progressColor = themeEngine.getColor(ThemeColor.BUTTON_CMD_BAR_PROGRESS_BACKGROUND);
        this.depressedColor = themeEngine.getColor(ThemeColor.BUTTON_CMD_BAR_DEPRESSED_BACKGROUND);
        this.gradientBackgroundColor1 = themeEngine.getColor( ThemeColor.BUTTON_CMD_BAR_GRADIENT_BACKGROUND_1 );
        this.gradientBackgroundColor2 = themeEngine.getColor( ThemeColor.BUTTON_CMD_BAR_GRADIENT_BACKGROUND_2 );

        this.addDisposeListener( new DisposeListener() 
        {

            public void widgetDisposed( DisposeEvent e)
            {
                CommandBarButtonWidget.this.widgetDisposed(e);
            }

        } );
    	
    }

	private void widgetDisposed(DisposeEvent e)
	{
	}
	
	/**
	 * Rebuilds every themed value from the current theme rather than patching the old ones.
	 */
	@Override
    public void themeChanged( ThemeEngineEvent themeEngineEvent )
    
    {
		this.setBackground(themeEngine.getColor(ThemeColor.BUTTON_CMD_BAR_BACKGROUND));
        this.setForeground(themeEngine.getColor(ThemeColor.BUTTON_CMD_BAR_FOREGROUND ));

		this.borderColor = themeEngine.getColor(ThemeColor.BUTTON_CMD_BAR_BORDER);
		this.borderEnabled = themeEngine.getBooleanAttribute( ThemeAttribute.BUTTON_CMD_BAR_BORDER_SHOW,  false);
		this.borderWidth = themeEngine.getIntegerAttribute( ThemeAttribute.BUTTON_CMD_BAR_BORDER_WIDTH, 0);
		
		this.showGradient = themeEngine.getBooleanAttribute( ThemeAttribute.BUTTON_CMD_BAR_SHOW_GRADIENT, true);
        this.selectedColor = themeEngine.getColor(ThemeColor.BUTTON_CMD_BAR_SELECTED_BACKGROUND );
        this.hoverColor = themeEngine.getColor(ThemeColor.BUTTON_CMD_BAR_HOVER_BACKGROUND);
        this.progressColor = themeEngine.getColor(ThemeColor.BUTTON_CMD_BAR_PROGRESS_BACKGROUND );
        this.depressedColor = themeEngine.getColor(ThemeColor.BUTTON_CMD_BAR_DEPRESSED_BACKGROUND );
        this.gradientBackgroundColor1 = themeEngine.getColor( ThemeColor.BUTTON_CMD_BAR_GRADIENT_BACKGROUND_1 );
        this.gradientBackgroundColor2 = themeEngine.getColor( ThemeColor.BUTTON_CMD_BAR_GRADIENT_BACKGROUND_2 );

        // layout(true, true) flushes cached sizes and lays out the parent and all its descendants,
        // so siblings pick up the restyled button.
        this.getParent().layout(true,true);
    }

}
