package com.melbevan.fdt.hmi.core.widgets;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides utility for handling DPI scaling.
 */
public class DisplayScaling
{
	private static final Logger LOG = LoggerFactory.getLogger(DisplayScaling.class);

	/**
	 * 96 DPI is the baseline where both scale factors are 1.0; for example, 144 DPI gives 1.5.
	 */
	private static final double DEFAULT_DPI = 96.0;
	
	/**
	 * Created on the first getInstance call. The DPI is read once and never recomputed afterwards.
	 */
	private static DisplayScaling ds = null;
	
	private Point dpi;
	
	private double scaleX = 1.0;
	private double scaleY = 1.0;
	
	private DisplayScaling()
	{
		dpi = Display.getDefault().getDPI();
		
		// For example, 120 DPI on x gives 120 / 96 = 1.25.
		scaleX = (double) dpi.x / DEFAULT_DPI;
		scaleY = (double) dpi.y / DEFAULT_DPI;
	}
	
	/**
	 * Synchronized so that concurrent first calls create and log only one instance.
	 */
	public static synchronized DisplayScaling getInstance()
	{
		if (ds == null)
		{
			ds = new DisplayScaling();
			
			LOG.info("Current display settings: {}", ds);
		}
		
		return ds;
	}
	
	/**
	 * The cast truncates toward zero: 10 at scale 1.25 gives 12 (12.5), and -10 gives -12.
	 */
	public static int scaleToDpiX( int value )
	{
		return (int) ( value * getInstance().scaleX );
	}
	
	public static int scaleToDpiY( int value )
	{
		return (int) ( value * getInstance().scaleY );
	}

	/**
	 * Scales the unrounded double, so fractions are only dropped once, after scaling.
	 */
	public static int scaleToDpiX( double d )
	{
		return (int) ( d * getInstance().scaleX );
	}
	
	public static int scaleToDpiY( double d )
	{
		return (int) ( d * getInstance().scaleY );
	}
	
	/**
	 * Draws the specified string into the graphics context, using the specified point as a basis for the text placement.
	 * If the text is too large to fit within the maximum horizontal or vertical dimension,
	 * the text will be scaled-to-fit.
	 * 
	 * @param gc    the drawing gc
	 * @param text  the text to draw
	 * @param x     the x coordinate of the text draw point
	 * @param y     the y coordinate of the text draw point
	 * @param maxHorizontal  the maximum horizontal dimension
	 * @param maxVertical    the maximum vertical dimension
	 * @param centeredText   if true, draw text centered about the x, y point specified
	 */
	public static void drawFittedText( GC gc, String text, int x, int y, int maxHorizontal, int maxVertical, boolean centeredText )
	{
		// Measured with the caller's font, before any size change.
		final Point extent = gc.textExtent(text);
		Font currentFont = gc.getFont();
		Font adjustedFont = null;
		Point adjustedExtent = null;

		// determine whether text exceeds limits
		final boolean overHorizontal = (maxHorizontal > 0) && (extent.x > maxHorizontal);
		// A limit of zero or less disables the check on that axis.
		final boolean overVertical = (maxVertical > 0) && (extent.y > maxVertical);
		
		if (overHorizontal || overVertical)
		{
			// text exceeds limits, compute adjustment factor required to fit limits
			double adjustFactor = 1.0;
			if (overHorizontal)
			{
				adjustFactor = (double) maxHorizontal / extent.x;
			}
			// An axis within its limit keeps 1.0, so the minimum below picks the tighter
			// constraint. For example, extent 200x20 with limits 100x15 gives min(0.5, 0.75) =
			// 0.5.
			double horizontalAdjustFactor = adjustFactor;
			if (overVertical)
			{
				adjustFactor = (double) maxVertical / extent.y;
			}
			double verticalAdjustFactor = adjustFactor;
			
			// adjustment factor is the minimum of all adjustment factors applied
			adjustFactor = Math.min(horizontalAdjustFactor, verticalAdjustFactor);
			
			FontData oldFontData[] = currentFont.getFontData();
			// Only the first FontData entry is used for the name, height and style.
			FontData fd = oldFontData[0];
			
			// compute new font size, and ensure size is never set to 0 (or less)
			final int newHeight = Math.max( 1, (int)( fd.getHeight() * adjustFactor ) );

			// create new adjusted font, set font into graphics context
			adjustedFont = new Font( gc.getDevice(), fd.getName(), newHeight, fd.getStyle() );
			// Set before re-measuring so that centring uses the shrunken width.
			gc.setFont( adjustedFont );
			
			// Font heights are whole points, so the fitted extent can differ slightly from the
			// factor's target.
			adjustedExtent = gc.textExtent(text);
		}
		
		// center text if required.  size is adjusted text size if adjusted, otherwise original text size
		gc.drawText( text, centeredText ? x - ( adjustedExtent == null ? extent.x : adjustedExtent.x ) / 2 : x, y, true );

		// if we had to adjust font to fit input text, dispose of adjusted font
		// and restore original font to graphics context
		if ( adjustedFont != null )
		{
			// This temporary font is owned by this method and is released after drawing. The
			// caller's font is put back so the gc leaves as it came in.
			adjustedFont.dispose();
			gc.setFont( currentFont );
		}
	}
	
	@Override
	public String toString()
	{
		return "DisplayScaling [dpi=" + dpi + ", scaleX=" + scaleX + ", scaleY="
				+ scaleY + "]";
	}
}
