/*
 * Routes mouse-wheel events on the data logger playback screen to either its digital widget pane
 * or its plot pane, and scrolls that pane vertically in 50-pixel steps. mouseScroll scales the
 * wheel count, then getScrolledComposite picks the pane. It first looks for the pane whose
 * enclosing sash section lies under the cursor, and otherwise takes the pane matching the selected
 * widget. The searching flag is shared by the three search helpers: it is reset at the start of
 * each search and cleared on the first match to stop every loop.
 */
package com.melbevan.fdt.hmi.datalogger.playback;

import com.melbevan.fdt.hmi.datalogger.livedisplay.DigitalWidgetsContainer;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayDigitalWidget;
import com.melbevan.fdt.hmi.datalogger.livedisplay.PlotWidgetsContainer;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

public class DLPlayBackMouseScroll {

    private DlPlaybackScreenImpl dlPlaybackScreen;

    private boolean searching = true;

    public DLPlayBackMouseScroll(DlPlaybackScreenImpl dlPlaybackScreenImpl) {
        dlPlaybackScreen = dlPlaybackScreenImpl;
    }

    public boolean isInRegion() {

        // Location of Composite - SashForm Region
        final Point compositeLocation = dlPlaybackScreen.getSashForm().getLocation();

        // getBounds() -- > height & width of the Composite - SashForm Region
        final Rectangle compositeBounds = dlPlaybackScreen.getSashForm().getBounds();

        // The sash form's location is relative to its parent, so it is converted to display
        // coordinates through the playback screen to match the cursor position, which is already
        // in display coordinates.
        final Point relativeCompositeLocation = dlPlaybackScreen.toDisplay(compositeLocation);

        // X/Y location of the mouse cursor relative to the display.
        final Point relativeXyLocation = dlPlaybackScreen.getDisplay().getCursorLocation();

        final int compositeWidth = compositeBounds.width;
        final int compositeHeight = compositeBounds.height;

        // Both edges are inclusive, so a cursor exactly on the right or bottom border still counts
        // as inside.
        return (relativeXyLocation.x >= relativeCompositeLocation.x && relativeXyLocation.x
                <= (relativeCompositeLocation.x + compositeWidth))
                && (relativeXyLocation.y >= relativeCompositeLocation.y && relativeXyLocation.y  
                <= (relativeCompositeLocation.y + compositeHeight));

    }

    public void mouseScroll(Event event) {

        double wheelCount = event.count;
        // Every three wheel units make one 50-pixel step, rounded up: a count of 3 gives one step,
        // 4 gives ceil(1.33) = 2, and -6 gives two steps the other way.
        wheelCount = Math.ceil(wheelCount / 3);
        wheelCount(wheelCount);

    }

    public ScrolledComposite selectedScrolledComposite() {

        ScrolledComposite composite;

        // Used when the cursor is over neither pane: a selected digital widget picks the digital
        // pane, and anything else, including no selection, picks the plot pane.
        if (dlPlaybackScreen.getSelectedWidget() instanceof LiveDisplayDigitalWidget) {
            composite = dlPlaybackScreen.getDigitalScroll();
        } else {
            composite = dlPlaybackScreen.getPlotScrolledComposite();
        }
        return composite;
    }

    private void wheelCount(double amount) {

        double wheelCount = amount;
        ScrolledComposite scrolledComposite = getScrolledComposite();

        // A positive amount scrolls toward the top and a negative one toward the bottom; the pane
        // is chosen once before any step, so all steps of one event go to the same pane.
        while (wheelCount > 0) {
            scrollUp(scrolledComposite);
            wheelCount--;
        }

        while (wheelCount < 0) {
            scrollDown(scrolledComposite);
            wheelCount++;

        }
    }

    private ScrolledComposite mouseCursorIsInScrolledComposite() {

        Control[] children = dlPlaybackScreen.getSashForm().getChildren();
        ScrolledComposite scrolledComposite = null;

        searching = true;

        if (children != null) {
            for (Control child : children) {

                if (child instanceof Composite && searching) {
                    Composite composite = (Composite) child;
                    Control[] compositeChildren = composite.getChildren();
                    if (compositeChildren != null) {
                        scrolledComposite = checkForScrolledComposite(compositeChildren, scrolledComposite, child);

                    }
                }

                // Stop the loop once a matching scrolled composite was found
                if (!searching) {
                    break;
                }
            }
        }
        return scrolledComposite;
    }

    private ScrolledComposite checkForScrolledComposite(Control[] compositeChildren, ScrolledComposite scrolledComposite,
            Control child) {
        // Returns on the first ScrolledComposite found, so any later ScrolledComposite in the same
        // sash section is not examined; without one, the incoming value comes back unchanged.
        for (Control compositeChild : compositeChildren) {
            if (compositeChild instanceof ScrolledComposite && searching) {
                ScrolledComposite scrollComposite = (ScrolledComposite) compositeChild;
                Control[] scrollCompositeChildren = scrollComposite.getChildren();

                if (scrollCompositeChildren != null) {
                    return checkForContainer(scrollCompositeChildren, scrolledComposite, child);
                }
            }
        }
        return scrolledComposite;
    }

    /**
     * The suppressed warning is the instanceof Composite test below, which always holds once the
     * outer Composite test passed.
     */
    @SuppressFBWarnings("BC_VACUOUS_INSTANCEOF")
    private ScrolledComposite checkForContainer(Control[] scrollCompositeChildren, ScrolledComposite scrolledComposite,
            Control child) {
        for (Control scrollCompositeChild : scrollCompositeChildren) {
            if (scrollCompositeChild instanceof Composite && searching) {

                // The cursor test uses the bounds of the sash section, not of the container, so a
                // pane is chosen whenever the cursor is anywhere in the section holding it. A
                // DigitalWidgetsContainer is matched as a direct child of the scrolled composite,
                // and a PlotWidgetsContainer one level deeper.
                if (scrollCompositeChild instanceof DigitalWidgetsContainer && isRegion(child)) {
                    searching = false;
                    return dlPlaybackScreen.getDigitalScroll();
                }
                if (scrollCompositeChild instanceof Composite && searching) {

                    Composite comp = (Composite) scrollCompositeChild;
                    Control[] compChildren = comp.getChildren();

                    if (compChildren != null) {

                        for (Control compChild : compChildren) {

                            if (compChild instanceof PlotWidgetsContainer) {

                                if (isRegion(child)) {
                                    searching = false;
                                    return dlPlaybackScreen.getPlotScrolledComposite();

                                }
                            }
                        }
                    }
                }
            }
        }
        return scrolledComposite;
    }

    private boolean isRegion(Control child) {
        // X/Y location of the mouse cursor relative to the display.
        Point relativeXyLocation = dlPlaybackScreen.getDisplay().getCursorLocation();
        // Location of the child control
        Point compositeLocation = child.getLocation();

        // getBounds() -- > height & width of the child control
        Rectangle compositeBounds = child.getBounds();
        // getLocation is relative to the parent, so the parent converts it to display coordinates
        // before the inclusive comparison with the cursor.
        Point relativeCompositeLocation = child.getParent().toDisplay(compositeLocation);

        int compositeWidth = compositeBounds.width;
        int compositeHeight = compositeBounds.height;

        return (relativeXyLocation.x >= relativeCompositeLocation.x && relativeXyLocation.x <= (
                relativeCompositeLocation.x + compositeWidth))
                && (relativeXyLocation.y >= relativeCompositeLocation.y && relativeXyLocation.y  <= (  
                relativeCompositeLocation.y + compositeHeight));

    }

    private ScrolledComposite getScrolledComposite() {

        ScrolledComposite scrolledComposite = mouseCursorIsInScrolledComposite();
        // A null result means the cursor is over neither pane, because the search hands back its
        // null starting value when nothing matched.
        if (scrolledComposite == null) {
            scrolledComposite = selectedScrolledComposite();
        }
        return scrolledComposite;
    }

    private void scrollDown(ScrolledComposite scrolledComposite) {

        // Clamped to the bar's maximum: selection 980 with maximum 1000 gives 1030, cut to 1000.
        // setOrigin also resets the horizontal origin to 0.
        int selection = scrolledComposite.getVerticalBar().getSelection() + 50;

        if (selection > scrolledComposite.getVerticalBar().getMaximum()) {
            selection = scrolledComposite.getVerticalBar().getMaximum();
        }
        scrolledComposite.setOrigin(0, selection);
    }

    private void scrollUp(ScrolledComposite scrolledComposite) {

        // Mirrors scrollDown: selection 30 with minimum 0 gives -20, raised to 0.
        int selection = scrolledComposite.getVerticalBar().getSelection() - 50;

        if (selection < scrolledComposite.getVerticalBar().getMinimum()) {
            selection = scrolledComposite.getVerticalBar().getMinimum();
        }
        scrolledComposite.setOrigin(0, selection);
    }
}
