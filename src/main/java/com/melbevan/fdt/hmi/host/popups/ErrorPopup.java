/*
 * Error message dialog with a header. Its options set the title from text, either used as given or
 * looked up as a translation key. The constructors only configure the base dialog, at a DPI-scaled
 * width of 300. Callers or subclasses add a body with one of the protected createContent methods,
 * then call finalisePopup to pack and position it. userSelection and userAction hold results that
 * callers or subclasses store through the final setters.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.images.ImageResource;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxPreferencesHelper;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ErrorPopup extends DialogPopup {
    public static final int FIELD_LABEL_WIDTH = 350;
    public static final int FIELD_LABEL_HEIGHT = 180;
    
    private static final int ICON_LABEL_WIDTH = 80;

    /**
     * Starting value returned by getUserSelection until setUserSelection changes it.
     */
    private int userSelection = 256;
    
    private int userAction = 0;

    /**
     * Only createContent stores its label here; the bold, left-aligned and marked variants keep
     * theirs local, so this field stays null after them.
     */
    protected Label label = null;
    
    /**
     * Set only by the wireless-failure constructor; setGridData then adds a minimum label height.
     */
    private boolean isWirelessFailure;
    
    /**
     * Each constructor passes text and literal to ErrorPopupOptions, which decides whether text is
     * the title itself or a translation key.
     */
    public ErrorPopup(String text, Control parent, boolean literal) {
        super(new ErrorPopupOptions(text, literal), DisplayScaling.scaleToDpiX(300));

    }
    
    public ErrorPopup(boolean isWirelessFailure, String text, Control parent, boolean literal) {
        super(new ErrorPopupOptions(text, literal), DisplayScaling.scaleToDpiX(300));
        this.isWirelessFailure = isWirelessFailure;
    }


    public ErrorPopup(String text, Control parent, boolean literal, boolean closeVissible ) {
        super( new ErrorPopupOptions(text, literal, closeVissible ), DisplayScaling.scaleToDpiX(300));
    }
    
    public ErrorPopup(String text, Control parent, boolean literal, boolean closeVissible, ThemeFonts fontSize ) {
        super( new ErrorPopupOptions(text, literal, closeVissible, fontSize), DisplayScaling.scaleToDpiX(300));
    }

    /**
     * Same options as the close-button constructor, with ementPopup passed on to the base dialog's
     * three-argument constructor.
     */
    public ErrorPopup(String text, Control parent, boolean literal, boolean closeVissible, boolean ementPopup) {
        super( new ErrorPopupOptions(text, literal, closeVissible ), DisplayScaling.scaleToDpiX(300), ementPopup);
    }

    /**
     * Call after the content has been created, because pack sizes the popup from its children and
     * reposition uses that size.
     */
    public void finalisePopup( Control parent ){
        pack();

        // Position the popup above the given control
        moveAbove( parent );
        reposition();
    }
    
    /**
     * Installs a one-column grid on the content area and, if textId is not null, adds a centred
     * wrapping label. Despite the parameter name, textId is shown as given, not translated.
     */
    protected void createContent(String textId) {
        Composite contents = getDialogClientArea().getContentsArea();

        if (contents != null) {
            // Create the layout for the panel
            GridLayout fieldsLayout = new GridLayout();
            fieldsLayout.numColumns = 1;
            fieldsLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
            fieldsLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
            fieldsLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
            fieldsLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
            contents.setLayout(fieldsLayout);

            // Create the label using the formatted text
            if (textId != null) {
                label = new Label(contents, SWT.WRAP);
                label.setText(textId);
                // The body font follows the toolbox preference for popup text size rather than a
                // fixed theme font.
                label.setFont(ThemeEngine.getInstance().getFont( ToolboxPreferencesHelper.getInstance().getPopupTextSize()));
                label.setForeground( theme.getColor( ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1 ) );
                setGridData( label );
            }
        }
    }
    
    protected void createContentInBold(String textId) {
        Composite contents = getDialogClientArea().getContentsArea();

        if (contents != null) {
            // Create the layout for the panel
            GridLayout fieldsLayout = new GridLayout();
            fieldsLayout.numColumns = 1;
            fieldsLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
            fieldsLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
            fieldsLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
            fieldsLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
            contents.setLayout(fieldsLayout);

            // Create the label using the formatted text
            if (textId != null) {
                Label label = new Label( contents, SWT.WRAP );
                label.setText(textId);
                label.setFont(ThemeEngine.getInstance().getFont( ThemeFonts.REGULAR_BOLD));
                label.setForeground( theme.getColor( ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1 ) );
                setGridData( label );
            }
        }
    }
    
    /**
     * Unlike the other variants, the label starts at the left edge with no minimum width, and the
     * caller chooses its colour and font.
     */
    protected void createContentInWithLeftAlign(String textId,ThemeItem themeItem,ThemeFonts themeFont) {
        Composite contents = getDialogClientArea().getContentsArea();

        if (contents != null) {
            // Create the layout for the panel
            GridLayout fieldsLayout = new GridLayout();
            fieldsLayout.numColumns = 1;
            fieldsLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
            fieldsLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
            fieldsLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
            fieldsLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
            contents.setLayout(fieldsLayout);

            // Create the label using the formatted text
            if (textId != null) {
                Label label = new Label( contents, SWT.WRAP );
                label.setText(textId);
                label.setFont(ThemeEngine.getInstance().getFont( themeFont));
                label.setForeground( theme.getColor( themeItem ) );
                GridData labelLayoutData = new GridData( SWT.BEGINNING, SWT.CENTER, true, false);
                label.setLayoutData( labelLayoutData );
            }
        }
    }
    
    /**
     * Builds a two-column row: a bold text label and a small composite holding an icon. The
     * wireless flag picks which image is drawn. The margins and spacing are tightened to 1 unit.
     */
    protected void createContentInMark(String textId , boolean isWireless) {
    	Composite contents = getDialogClientArea().getContentsArea();

    	if (contents != null) {
    		// Create the layout for the panel
    		GridLayout fieldsLayout = new GridLayout();
    		fieldsLayout.numColumns = 2;
    		fieldsLayout.marginHeight = DisplayScaling.scaleToDpiY(1);
			fieldsLayout.marginWidth = DisplayScaling.scaleToDpiX(1);
    		fieldsLayout.verticalSpacing = DisplayScaling.scaleToDpiY(1);
    		fieldsLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(1);
    		contents.setLayout(fieldsLayout);

    		// Create the label using the formatted text
    		if (textId != null) {
    			Label label = new Label( contents, SWT.WRAP );
    			label.setText(textId);
    			label.setFont(ThemeEngine.getInstance().getFont( ThemeFonts.REGULAR_BOLD));
    			label.setForeground( theme.getColor( ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1 ) );
    			setGridData( label );
    			
    			Composite iconComposite = new Composite(contents, SWT.NONE);

    			GridLayout fieldsLayout2 = new GridLayout();
    			fieldsLayout2.numColumns = 1;
    			fieldsLayout2.marginHeight = DisplayScaling.scaleToDpiY(1);
    			fieldsLayout2.marginWidth = DisplayScaling.scaleToDpiX(1);
    			fieldsLayout2.verticalSpacing = DisplayScaling.scaleToDpiY(1);
    			fieldsLayout2.horizontalSpacing = DisplayScaling.scaleToDpiX(1);
    			iconComposite.setLayout(fieldsLayout2);
    			if(isWireless) {
    				createImage(iconComposite, "fdt-wireless-connected.png");
    			}else{
    				createImage(iconComposite, "fdt-send-to-ford-cross.png");
    			}
    		}
    	}
    }
    
    /**
     * Loads the image from a resource stream and draws it on a transparent canvas. The stream is
     * closed in finally even if decoding throws. The image is owned by the canvas and disposed
     * when the canvas is.
     */
    private void createImage(Composite parent, String imagePath){
    	 InputStream stream = ImageResource.getResourceAsStream(imagePath);
    	 Image image;
    	 try {
    	     image = new Image(getDisplay(), stream);
    	 } finally {
    	     closeStream(stream);
    	 }
         
         Canvas canvas = new Canvas(parent, SWT.TRANSPARENT);
         canvas.addDisposeListener(new DisposeListener() {
             @Override
             public void widgetDisposed(DisposeEvent de) {
                 image.dispose();
             }
         });
         // Each paint redraws the image at the canvas origin at its natural size.
         canvas.addPaintListener(new PaintListener() {
             @Override
             public void paintControl(PaintEvent pe) {
                 drawImage(pe, image);
             }
         });
         	GridData imageLayoutData = new GridData();
         	imageLayoutData.grabExcessVerticalSpace = true;
         	imageLayoutData.grabExcessHorizontalSpace = true;
         	imageLayoutData.horizontalAlignment = GridData.CENTER;
 		    // The icon cell is 80 units wide, scaled, while it still grabs spare space in both
 		    // directions.
 		    imageLayoutData.widthHint = DisplayScaling.scaleToDpiX(ICON_LABEL_WIDTH);
 		    canvas.setLayoutData(imageLayoutData);
    }
    
    /**
     * Null-tolerant; a failure while closing is swallowed because the image has already been read
     * or has failed.
     */
    private static void closeStream(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // nothing more can be done with the stream
            }
        }
    }

    private void drawImage(PaintEvent pe, Image bitmap) {
		GC graphicsContext = pe.gc;
		graphicsContext.drawImage(bitmap, 0, 0);	
    }

    /**
     * Centres the label in its cell with a minimum width of 350 units, scaled. For a wireless
     * failure it also gets a minimum height of 180 units.
     */
    protected void setGridData( Label label ) {
        GridData labelLayoutData = new GridData();
        labelLayoutData.grabExcessVerticalSpace = true;
        labelLayoutData.grabExcessHorizontalSpace = true;
        labelLayoutData.horizontalAlignment = GridData.CENTER;
        labelLayoutData.minimumWidth = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
        if(isWirelessFailure) {
        	labelLayoutData.minimumHeight = DisplayScaling.scaleToDpiY(FIELD_LABEL_HEIGHT);
        }
        label.setLayoutData( labelLayoutData );
    }

    public int getUserSelection() {
        return userSelection;
    }

    /**
     * Final so subclasses cannot change how the selection is stored.
     */
    public final void setUserSelection( int selection ) {
        this.userSelection = selection;
    }

    public int getUserAction() {
        return userAction;
    }

    public final void setUserAction( int action ) {
        this.userAction = action;
    }
}
