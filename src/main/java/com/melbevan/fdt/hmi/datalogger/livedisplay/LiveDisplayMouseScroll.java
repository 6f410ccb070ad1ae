/*
 * Scrolls the live display's plot or digital area vertically in response to mouse wheel and
 * arrow-key events. For each event it first picks a target ScrolledComposite. That is the one
 * whose enclosing sash child is under the cursor, found by walking the SashForm's widget tree, or
 * else the one matching the screen's selected widget. It then moves that composite's vertical
 * origin by 50 pixels per step, clamped to the scroll bar's range. isInRegion lets callers check
 * whether the cursor lies over the whole sash form.
 */
package com.melbevan.fdt.hmi.datalogger.livedisplay;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

public class LiveDisplayMouseScroll
{

    private LiveDisplayScreen livedisplayScreen = null;

    /**
     * Key codes are compared directly with Event.keyCode; up and left scroll up, while down and
     * right scroll down.
     */
    private static final int UP_ARROW_KEY_EVENT_KEYCODE = 16777217;
    private static final int LEFT_ARROW_KEY_EVENT_KEYCODE = 16777219;
    private static final int DOWN_ARROW_KEY_EVENT_KEYCODE = 16777218;
    private static final int RIGHT_ARROW_KEY_EVENT_KEYCODE = 16777220;

    /**
     * Create the mouse and key scroll handler for the given live display screen
     **/
    public LiveDisplayMouseScroll(LiveDisplayScreen livedisplayScreen)
    {
        this.livedisplayScreen = livedisplayScreen;
    }

    /**
     * Define the region for the Sash Form
     */
    public boolean isInRegion()
    {

        Point compositeLocation = this.livedisplayScreen.getSashForm().getLocation();
        Rectangle compositeBounds = this.livedisplayScreen.getSashForm().getBounds();

        Point relativeCompositeLocation = this.livedisplayScreen.toDisplay(compositeLocation);

        Point relativeXyLocation = this.livedisplayScreen.getDisplay().getCursorLocation();

        int compositeWidth = compositeBounds.width;
        int compositeHeight = compositeBounds.height;

        // The cursor and the sash form location are both in display coordinates here, and all four
        // edges count as inside.
        if (relativeXyLocation.x >= relativeCompositeLocation.x
                && relativeXyLocation.x <= relativeCompositeLocation.x + compositeWidth
                && relativeXyLocation.y >= relativeCompositeLocation.y
                && relativeXyLocation.y <= relativeCompositeLocation.y + compositeHeight)
        {
            return true;
        }
        else
        {
            return false;
        }

    }

    /**
     * This function will be captured using mouse scroll wheel vertically on the
     * sash form
     * 
     */
    public void mouseScroll(Event event)
    {
        int wheelCount = event.count;
        // Three wheel units make one scroll step, rounded toward positive infinity: 3 gives 1, 4
        // gives 2, -3 and -4 give -1, and -1 or -2 give 0, so no scroll.
        wheelCount = (int) Math.ceil(wheelCount / 3.0f);
        wheelCount(wheelCount);
    }

    /**
     * Selection of Scrolled Composite based on the widget type(Plot/Digital)
     */
    public ScrolledComposite selectedScrolledComposite()
    {
        ScrolledComposite composite;
        // A null selection, or any selection that is not a digital widget, falls to the plot
        // composite.
        if (livedisplayScreen.getSelectedWidget() instanceof LiveDisplayDigitalWidget)
        {
            composite = livedisplayScreen.getDigitalScroll();
        }
        else
        {
            composite = livedisplayScreen.getPlotScrolledComposite();
        }
        return composite;
    }

    /**
     * Logic to scroll up and down with Mouse scrolling
     * 
     * @param count - Passed as Wheel count from scrolling
     */
    private void wheelCount(int count)
    {
        int wheelCount = count;
        // The target is chosen once, so every step of one event scrolls the same composite.
        ScrolledComposite scrolledComposite = getScrolledComposite();
        // Positive counts scroll up and negative counts scroll down, one 50-pixel step per unit; a
        // count of zero does nothing.
        while (wheelCount > 0)
        {
            scrollUp(scrolledComposite);
            wheelCount--;

        }

        while (wheelCount < 0)
        {
            scrollDown(scrolledComposite);
            wheelCount++;

        }
    }

    /**
     * Define the region for the Mouse cursor
     * 
     * @return mouse cursor scrolled composite
     */
    private ScrolledComposite mouseCursorIsInScrolledComposite()
    {

        // Walks from each sash child to its ScrolledComposite children and then to their contents.
        // The cursor test in isRegion is always made against the outer sash child, not the inner
        // container.
        Control[] children = livedisplayScreen.getSashForm().getChildren();
        ScrolledComposite scrolledComposite = null;

        boolean searching = true;
        if (children != null)
        {
            for (Control child : children)
            {
                if ((child instanceof Composite) && searching == true)
                {
                    Composite composite = (Composite) child;
                    Control[] controls = composite.getChildren();

                    if (controls != null)
                    {

                        for (Control control : controls)
                        {

                            if ((control instanceof ScrolledComposite) && searching == true)
                            {
                                ScrolledComposite scrollComposite = (ScrolledComposite) control;

                                Control[] scrolledChildren = scrollComposite.getChildren();

                                if (scrolledChildren != null)
                                {

                                    for (Control scrolledChild : scrolledChildren)
                                    {
                                        // A DigitalWidgetsContainer is checked before the generic
                                        // Composite branch, so it is never searched for plot
                                        // containers.
                                        if ((scrolledChild instanceof DigitalWidgetsContainer) && searching == true)
                                        {
                                            if (isRegion(child))
                                            {
                                                scrolledComposite = livedisplayScreen.getDigitalScroll();
                                                searching = false;
                                                break;
                                            }

                                        }
                                        else if ((scrolledChild instanceof Composite) && searching == true)
                                        {
                                            Composite comp = (Composite) scrolledChild;
                                            Control[] innerChildren = comp.getChildren();
                                            if (innerChildren != null)
                                            {
                                                for (Control innerChild : innerChildren)
                                                {
                                                    // Plot containers sit one level deeper, inside a
                                                    // composite held by the ScrolledComposite.
                                                    if ((innerChild instanceof PlotWidgetsContainer))
                                                    {
                                                        if (isRegion(child))
                                                        {
                                                            scrolledComposite = livedisplayScreen
                                                                    .getPlotScrolledComposite();
                                                            searching = false;
                                                            break;
                                                        }

                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Stops at the first sash child the cursor is in. If none matches, null is
                // returned and getScrolledComposite falls back to the selected widget.
                if (searching == false)
                {
                    return scrolledComposite;
                }

            }
        }
        return scrolledComposite;
    }

    /**
     * Define the region for the Mouse cursor
     * 
     * @return mouse region[t/f]
     */
    private boolean isRegion(Control child)
    {

        Point relativeXyLocation = this.livedisplayScreen.getDisplay().getCursorLocation();

        Point compositeLocation = child.getLocation();
        Rectangle compositeBounds = child.getBounds();
        // The child's location is relative to its parent, so it is converted through the parent to
        // display coordinates before it is compared with the cursor.
        Point relativeCompositeLocation = child.getParent().toDisplay(compositeLocation);

        int compositeWidth = compositeBounds.width;
        int compositeHeight = compositeBounds.height;

        if (relativeXyLocation.x >= relativeCompositeLocation.x
                && relativeXyLocation.x <= relativeCompositeLocation.x + compositeWidth
                && relativeXyLocation.y >= relativeCompositeLocation.y
                && relativeXyLocation.y <= relativeCompositeLocation.y + compositeHeight)
        {
            return true;
        }
        else
        {
            return false;
        }

    }

    /**
     * This function will be captured using the arrow keys while focus on the
     * sash form
     *
     */
    public void keyPressed(Event e)
    {
        ScrolledComposite scrolledComposite = getScrolledComposite();

        // Other keys are ignored, though the target composite is still resolved first.
        if (e.keyCode == UP_ARROW_KEY_EVENT_KEYCODE || e.keyCode == LEFT_ARROW_KEY_EVENT_KEYCODE)
        {
            scrollUp(scrolledComposite);

        }
        else if (e.keyCode == DOWN_ARROW_KEY_EVENT_KEYCODE || e.keyCode == RIGHT_ARROW_KEY_EVENT_KEYCODE)
        {
            scrollDown(scrolledComposite);
        }
    }

    /**
     * Get ScrolledComposite based on mouse or focus scroll
     *
     * @return scrolled composite
     */
    private ScrolledComposite getScrolledComposite()
    {
        ScrolledComposite scrolledComposite = mouseCursorIsInScrolledComposite();

        if (scrolledComposite == null)
        {
            scrolledComposite = selectedScrolledComposite();
        }

        return scrolledComposite;
    }

    /**
     * Scroll down functionality with mouse scroll vertically or key down/right.
     *
     */
    private void scrollDown(ScrolledComposite scrolledComposite)
    {

        // The new origin is based on the bar's current selection, so steps add up: from 100, two
        // down steps give 200, capped at the bar maximum.
        int selection = scrolledComposite.getVerticalBar().getSelection();
        selection = selection + 50;
        if (selection > scrolledComposite.getVerticalBar().getMaximum())
        {
            selection = scrolledComposite.getVerticalBar().getMaximum();
        }
        // The horizontal origin is always reset to 0.
        scrolledComposite.setOrigin(0, selection);

    }

    /**
     * Scroll Up functionality with mouse scroll vertically or key up/left.
     *
     */
    private void scrollUp(ScrolledComposite scrolledComposite)
    {

        int selection = scrolledComposite.getVerticalBar().getSelection();
        selection = selection - 50;
        // Clamped at the bar minimum: from 30 with a minimum of 0, one up step gives 0 rather than
        // -20.
        if (selection < scrolledComposite.getVerticalBar().getMinimum())
        {

            selection = scrolledComposite.getVerticalBar().getMinimum();
        }

        scrolledComposite.setOrigin(0, selection);
    }
}
