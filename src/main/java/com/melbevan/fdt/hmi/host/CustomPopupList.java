/*
 * Shows suggestion strings in a borderless, on-top tool shell owned by a text field's shell,
 * right-aligned directly below or above that field. A display-wide MouseDown filter disposes the
 * list when a press lands outside it. Disposing the list removes that filter and disposes the
 * shell, after which isDisposed reports true and the owner has to build a new instance. open and
 * setItems both recompute bounds through getLocation, which also records popupSize for setupBound.
 * A mouse selection is written into the field, and moveUp and moveDown step the selection from the
 * keyboard.
 */
package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomPopupList {

    private Shell shell;
    private org.eclipse.swt.widgets.List listValue;
    /**
     * Zero by default, so the popup matches the text field's width unless this is set larger.
     */
    private int minimumWidth;
    private Text parentText;
    /**
     * Written by getLocation and read by setupBound; it stays null until getLocation has run once.
     */
    private Point popupSize;

    /**
     * Logger for class.
     */
    private static final transient Logger LOG = LoggerFactory.getLogger(CustomPopupList.class);

    /**
     * Disposes the popup control when a mouse press happens outside of it.
     */
    private static class DisplayMouseListener implements Listener {

        /**
         * Presses on this control or on any of its descendants count as inside.
         */
        private Control popupControl;

        public DisplayMouseListener(Control popupControl) {
            this.popupControl = popupControl;
        }

        @Override
        public void handleEvent(Event event) {
            boolean outside = true;
            // A widget that is not a Control always counts as outside.
            if (event.widget instanceof Control) {
                Control control = (Control) event.widget;

                // Walks up the parent chain from the pressed control. A press in the text field is
                // outside the list, so it disposes the popup; AutoCompleteText then creates a new
                // one on the next key.
                while (control != null) {
                    if (control == popupControl) {
                        outside = false;
                        break;
                    }
                    control = control.getParent();
                }
            }

            if (outside == true) {
                popupControl.dispose();
            }
        }
    }

    private DisplayMouseListener displayMouseListener = null;

    public CustomPopupList(Text parent, final Control anchor) {

        this.parentText = parent;

        Theme theme = ThemeFactory.getDefaultTheme();

        // NO_FOCUS keeps keyboard focus in the text field while the popup is showing.
        int style = SWT.NO_FOCUS | SWT.ON_TOP | SWT.TOOL;
        shell = new Shell(parent.getShell(), style);
        FillLayout fillLayout = new FillLayout();
        fillLayout.marginWidth = 0;
        shell.setLayout(fillLayout);

        listValue = new org.eclipse.swt.widgets.List(shell, 20);

        listValue.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        listValue.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));

        // Only the location is reapplied on resize. The new size that getLocation computes takes
        // effect at the next setupBound.
        anchor.addControlListener(new ControlListener() {

            @Override
            public void controlMoved(ControlEvent event) {
                LOG.debug("anchor ControlMoved");
            }

            @Override
            public void controlResized(ControlEvent event) {
                if(listValue != null && !listValue.isDisposed()) {
                    Point location = getLocation();
                    shell.setLocation(location);
                }
            }
        });

        listValue.addMouseListener(new MouseListener() {

            @Override
            public void mouseDoubleClick(MouseEvent e) {
            }

            @Override
            public void mouseDown(MouseEvent e) {
            }

            @Override
            public void mouseUp(MouseEvent e) {
                // Only the first selected row is used.
                String selections[] = listValue.getSelection();
                if (selections.length != 0) {
                    CustomPopupList.this.parentText.setText(selections[0]);
                    CustomPopupList.this.parentText.setSelection(CustomPopupList.this.parentText.getText().length());
                }
                // Hidden rather than disposed, so the same popup can be refilled and reopened.
                shell.setVisible(false);
            }
        });

        listValue.addKeyListener(new KeyListener() {

            @Override
            public void keyReleased(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                // Enter inside the list only hides the popup and writes nothing into the field.
                if (e.character == '\r') {
                    shell.setVisible(false);
                }
            }
        });

        listValue.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                CustomPopupList.this.widgetDisposed(e);
            }
        });

        // The filter stays on the display for as long as the list exists and is removed in
        // widgetDisposed.
        displayMouseListener = new DisplayMouseListener(listValue);
        int eventType = SWT.MouseDown;
        shell.getDisplay().addFilter(eventType, displayMouseListener);
    }

    private void widgetDisposed(DisposeEvent e) {
        // Removing the filter here stops it from running against a disposed control. Disposing the
        // shell ensures the list and its shell go away together.
        e.display.removeFilter(SWT.MouseDown, displayMouseListener);
        if (shell != null) {
            shell.dispose();
        }
    }

    public Font getFont() throws SWTException {
        return listValue.getFont();
    }

    public String[] getItems() {
        return listValue.getItems();
    }

    public int getMinimumWidth() {
        return minimumWidth;
    }

    /**
     * Converts the field's parent-relative bounds to display coordinates using the parent's
     * toDisplay.
     */
    private Rectangle getParentRect() {
        Rectangle rectangle = parentText.getBounds();
        Point location = parentText.getParent().toDisplay(rectangle.x, rectangle.y);
        rectangle.x = location.x;
        rectangle.y = location.y;
        return rectangle;
    }

    public void open() {

        // Bounds are set before opening so the shell first appears in its final place.
        setupBound();

        shell.open();

        shell.setVisible(true);

        listValue.setTopIndex(0);
    }

    public void select(String text) {
        String[] items = listValue.getItems();
        if (text != null) {
            for (int i = 0; i < items.length; i++) {
                // Selects the first item that starts with the text (case-sensitive). A null text
                // or no match leaves the current selection as it is.
                if (items[i].startsWith(text)) {
                    final int index = listValue.indexOf(items[i]);
                    listValue.select(index);
                    return;
                }
            }
        }
    }

    public void setFont(Font font) {
        listValue.setFont(font);
    }

    public void setItems(String[] items) {
        listValue.setItems(items);
        // A single match is preselected so that Enter in AutoCompleteText accepts it right away.
        if (items.length == 1) {
            listValue.setSelection(0);
        }
        setupBound();
    }

    public void setMinimumWidth(int minimumWidth) {
        // A negative width is rejected through SWT.error before anything is stored.
        if (minimumWidth < 0)
            SWT.error(5);
        this.minimumWidth = minimumWidth;
    }

    public void setVisible(final boolean visible) {
        if (shell != null && !shell.isDisposed()) {
            shell.setVisible(visible);
        }
    }

    public void moveUp() {
        // getSelectionIndex is -1 when nothing is selected, so Up then selects row 0, and Up on
        // row 0 stays there.
        int selectionIndex = listValue.getSelectionIndex();
        if (selectionIndex > 0) {
            selectionIndex--;
        } else {
            selectionIndex = 0;
        }
        listValue.setSelection(selectionIndex);
    }

    public void moveDown() {
        // With nothing selected, -1 becomes 0. On the last row, the index stays at itemCount - 1.
        final int itemCount = listValue.getItemCount();
        int selectionIndex = listValue.getSelectionIndex();
        if (selectionIndex < itemCount - 1) {
            selectionIndex++;
        } else {
            selectionIndex = itemCount - 1;
        }
        listValue.setSelection(selectionIndex);
    }

    /**
     * Returns the empty string when the list is disposed, empty or has no selection.
     */
    public String getSelectedText() {
        if(!listValue.isDisposed()) {
            if (listValue.getItemCount() > 0) {
                String[] selectedText = listValue.getSelection();
                if (selectedText.length > 0) {
                    return selectedText[0];
                }
            }
        }
        return "";
    }

    private void setupBound() {
        // getLocation must run first, because it fills popupSize.
        Point location = getLocation();
        shell.setBounds(location.x, location.y, popupSize.x, popupSize.y);
    }

    /**
     * Places the list on the side with more room, keeping a 30-pixel margin from the display
     * edges. Example: display height 1000, field at y = 900 with height 20: below = 50, above =
     * 870. A preferred height of 200 does not fit below, so it goes above as 202 px at y = 698.
     */
    private Point getLocation() {
        Rectangle parentRect = getParentRect();
        Display display = shell.getDisplay();
        Rectangle bounds = display.getBounds();
        // The preferred height is measured at the field's width, with a default height hint.
        Point prefSize = listValue.computeSize(parentRect.width, -1, true);
        int spaceUnderControl = bounds.height - (parentRect.y + parentRect.height) - 30;
        int spaceOverControl = parentRect.y - 30;

        int y = 0;
        if (spaceOverControl > spaceUnderControl && prefSize.y > spaceUnderControl) {
            if (prefSize.y > spaceOverControl) {

                // Can't fit into space above control so go as big as available.
                prefSize.y = spaceOverControl;
            } else {
                // Two extra pixels are added only when the list fits without being cut short.
                prefSize.y += 2;
            }
            y = parentRect.y - prefSize.y;
        } else {
            if (prefSize.y > spaceUnderControl) {

                // Won't fit below control so go as big as available.
                prefSize.y = spaceUnderControl;
            } else {
                prefSize.y += 2;
            }
            y = parentRect.y + parentRect.height;
        }

        int width;

        prefSize.x = parentRect.width;
        // If minimumWidth is larger, the popup widens to the left. A field at x = 100 with width
        // 150 and a minimum of 200 gives x = 50, so the right edges line up.
        if (prefSize.x < minimumWidth) {
            prefSize.x = minimumWidth;
        }

        width = prefSize.x;

        // Align to right edge of the parent
        int x = parentRect.x + parentRect.width - width;

        // Side effect: popupSize is read by setupBound.
        popupSize = prefSize;
        return new Point(x, y);
    }

    public boolean isDisposed() {
        // An instance with no list counts as disposed.
        if (listValue != null) {
            return listValue.isDisposed();
        } else {
            return true;
        }
    }

    public org.eclipse.swt.widgets.List getListValue() {
        return listValue;
    }
}
