package com.melbevan.fdt.hmi.core.widgets;

import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Widget for a search bar.  This may be embedded into other screen to filter
 * items.  This searchbar includes a search/cancel icon on the right, which
 * changes appearance based on whether the user has entered some text in its
 * text field.
 *
 */
public class SearchBarWidget extends Composite implements FdtWidget, ThemeEngineListener {

    private ThemeEngine themeEngine = null;
    private Image searchImage;
    private Image searchCancelImage;
    private Image searchCancelHoverImage;
    private Text searchTextField;
    private Label searchIconLabel;
    private boolean mouseIconHover;
    private Cursor handCursor;
    private Cursor arrowCursor;

    /**
     * Constructor.
     *
     * @param parent
     *            container widget
     * @param style
     *            style bitmask
     */
    public SearchBarWidget(Composite parent, int style) {
        // SWT.BORDER is always added to the caller's style, so the composite draws a single border
        // around both the text field and the icon.
        super(parent, style | SWT.BORDER);

        // Register for theme updates.
        themeEngine = ThemeEngine.getInstance();
        // Paired with removeThemeEngineListener in widgetDisposed; the two calls must stay
        // matched.
        themeEngine.addThemeEngineListener(this);

        // Set up colors.
        setBackground(themeEngine.getColor(ThemeColor.WHITE));
        setForeground(themeEngine.getColor(ThemeColor.BLACK));

        // Set up a grid layout with 2 columns (search text and button).
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginHeight = DisplayScaling.scaleToDpiY(2);
        layout.marginWidth = DisplayScaling.scaleToDpiX(2);
        // Zero spacing keeps the icon directly beside the text, inside the shared border.
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        this.setLayout(layout);

        // Create a Text search box (no border of course).
        searchTextField = new Text(this, SWT.NONE);
        GridData textData = new GridData();
        textData.grabExcessHorizontalSpace = true;
        textData.horizontalAlignment = SWT.FILL;
        textData.grabExcessVerticalSpace = true;
        textData.verticalAlignment = SWT.CENTER;
        searchTextField.setLayoutData(textData);
        searchTextField.setBackground(themeEngine
                .getColor(ThemeColor.WHITE));
        searchTextField.setForeground(themeEngine
                .getColor(ThemeColor.BLACK));

        // Trap modifications of the text so we can change the icon between
        // search and cancel.
        searchTextField.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // Fires on every edit, typed or set in code, so the icon switches as soon as the
                // text becomes empty or non-empty.
                updateSearchIcon();
            }
        });

        // Create a label to hold the search icon and clear text button.  This
        // is a plain label.  Observe however that the image is actually
        // drawn into a 16-wide by full-height space.  The label will snuggle
        // up against the right border.
        searchIconLabel = new Label(this, SWT.TRANSPARENT);
        GridData iconLabelData = new GridData();
        iconLabelData.grabExcessHorizontalSpace = false;
        iconLabelData.horizontalAlignment = SWT.END;
        // The icon column is a fixed 16 DPI-scaled pixels and takes no spare space, so the text
        // field gets all the extra width.
        iconLabelData.widthHint = DisplayScaling.scaleToDpiX(16);
        searchIconLabel.setLayoutData(iconLabelData);

        // Load search icons.
        searchImage = ScaledImage.createDpiScaledImage("fdt-search.png");
        searchCancelImage = ScaledImage
                .createDpiScaledImage("fdt-search-cancel.png");
        searchCancelHoverImage = ScaledImage
                .createDpiScaledImage("fdt-search-cancel-hover.png");

        // Clear the search box on click.
        searchIconLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                // Clears the text whichever icon is showing; with empty text the field simply
                // stays empty.
                setSearchText("");
            }
        });

        // Listen for entry and exit on the label.  We like to set the
        // pointer cursor when over the cancel icon.
        searchIconLabel.addMouseTrackListener(new MouseTrackAdapter() {
            @Override
            public void mouseEnter(MouseEvent e) {
                // Hover changes only the image shown while there is text. With empty text the
                // search icon and arrow cursor stay.
                setMouseIconHover(true);
            }

            @Override
            public void mouseExit(MouseEvent e) {
                setMouseIconHover(false);
            }
        });

        // Listen for dispose.
        this.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                SearchBarWidget.this.widgetDisposed();
            }
        });

        // Reusable cursors to set when the mouse enters and exits the
        // cancel icon label.
        handCursor = new Cursor(this.getDisplay(), SWT.CURSOR_HAND);
        arrowCursor = new Cursor(this.getDisplay(), SWT.CURSOR_ARROW);

        // The widget is ready.  Tickle our icon image.
        updateSearchIcon();
    }

    /**
     * See SWT doc on Text.setMessage().
     */
    public void setMessage(String text) {
        searchTextField.setMessage(text);
    }

    /**
     * See SWT doc on Text.getText().
     */
    public String getSearchText() {
        return searchTextField.getText();
    }

    /**
     * See SWT doc on Text.setText().
     */
    public void setSearchText(String text) {
        searchTextField.setText(text);
        // The repeat update is harmless because updateSearchIcon touches the label only when the
        // chosen image or cursor differs.
        updateSearchIcon();
    }

    /**
     * Set a modify listener for the search text field.
     */
    public void addModifyListener(ModifyListener listener) {
        searchTextField.addModifyListener(listener);
    }

    /**
     * Disconnect the listener.
     */
    public void removeModifyListener(ModifyListener listener) {
        searchTextField.removeModifyListener(listener);
    }

    /**
     * Called when the mouse enters or exits the icon label.
     */
    private void setMouseIconHover(boolean hover) {
        mouseIconHover = hover;
        updateSearchIcon();
    }

    /**
     * Update the search icon and cursor based on the state of the text
     * field.
     */
    private void updateSearchIcon() {
        // Empty text shows the search image with the arrow cursor. Otherwise it shows the cancel
        // or cancel-hover image with the hand cursor.
        Image currentImage = searchIconLabel.getImage();
        Cursor currentCursor = searchIconLabel.getCursor();
        Image newImage;
        Cursor newCursor;

        // The default state is to show the search icon, which isn't
        // clickable.
        if (searchTextField.getText().isEmpty()) {
            newImage = searchImage;
            newCursor = arrowCursor;

        } else {
            // The cancel icon is clickable.  Use the hover image if the
            // mouse is over the label.  Set the pointer cursor.
            if (mouseIconHover) {
                newImage = searchCancelHoverImage;
            } else {
                newImage = searchCancelImage;
            }

            newCursor = handCursor;
        }

        // Update the label.
        if (currentImage != newImage) {
            searchIconLabel.setImage(newImage);
        }
        if (currentCursor != newCursor) {
            searchIconLabel.setCursor(newCursor);
        }
    }

    /**
     * Set the focus in the text field.
     */
    @Override
    public boolean setFocus() {
        return searchTextField.setFocus();
    }

    /**
     * Release resources.
     */
    private void widgetDisposed() {
        // Remove ourself as a theme listener.
        themeEngine.removeThemeEngineListener(this);

        // Release images.
        searchImage.dispose();
        searchCancelImage.dispose();
        searchCancelHoverImage.dispose();

        // Release child controls.
        searchTextField.dispose();
        searchIconLabel.dispose();

        // Release cursors.
        handCursor.dispose();
        arrowCursor.dispose();
    }

    @Override
    public void themeChanged(ThemeEngineEvent themeEngineEvent) {
        setBackground(themeEngine.getColor(ThemeColor.WHITE));
        setForeground(themeEngine.getColor(ThemeColor.BLACK));
        searchTextField.setBackground(themeEngine
                .getColor(ThemeColor.WHITE));
        searchTextField.setForeground(themeEngine
                .getColor(ThemeColor.BLACK));

        // Each old image is disposed before its replacement is made. The label may still hold it
        // until the updateSearchIcon call below, so that call must stay last.
        if (searchImage != null) {
            searchImage.dispose();
        }
        searchImage = ScaledImage.createDpiScaledImage("fdt-search.png");

        if (searchCancelImage != null) {
            searchCancelImage.dispose();
        }
        searchCancelImage = ScaledImage
                .createDpiScaledImage("fdt-search-cancel.png");

        if (searchCancelHoverImage != null) {
            searchCancelHoverImage.dispose();
        }
        searchCancelHoverImage = ScaledImage
                .createDpiScaledImage("fdt-search-cancel-hover.png");

        updateSearchIcon();
    }
}
