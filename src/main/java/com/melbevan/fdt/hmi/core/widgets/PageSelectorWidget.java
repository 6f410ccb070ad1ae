/*
 * Pages a Pageable with arrow buttons and a centered label. Each button calls turn, which asks the
 * Pageable to move one page and then calls refresh. refresh reads the page and the page count back
 * from the Pageable to set the label text and the button states. Nothing is cached here, so
 * refresh must be called whenever the item changes outside this widget.
 */
package com.melbevan.fdt.hmi.core.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Previous and next buttons with a "page n of m" label, paging a {@link Pageable}.
 */
public class PageSelectorWidget extends Composite {

    private final Button previousButton;
    private final Label pageLabel;
    private final Button nextButton;
    private Pageable pageableItem;

    public PageSelectorWidget(Composite parent, int style) {
        super(parent, style);
        setBackground(parent.getBackground());
        setLayout(new GridLayout(3, false));
        previousButton = new Button(this, SWT.ARROW | SWT.LEFT);
        pageLabel = new Label(this, SWT.CENTER);
        pageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        nextButton = new Button(this, SWT.ARROW | SWT.RIGHT);
        previousButton.addListener(SWT.Selection, e -> turn(-1));
        nextButton.addListener(SWT.Selection, e -> turn(1));
        refresh();
    }

    /** Pages through {@code pageable} from now on. */
    public void setPageableItem(Pageable pageable) {
        // Refreshes at once, so the label and buttons reflect the new item before any click.
        this.pageableItem = pageable;
        refresh();
    }

    @Override
    public void setForeground(Color color) {
        super.setForeground(color);
        pageLabel.setForeground(color);
    }

    /** Shows the page and page count of the item again, after its content changed. */
    public void refresh() {
        // No item reads as zero pages at page 0: empty label, both buttons disabled.
        int pageCount = pageableItem == null ? 0 : pageableItem.getPageCount();
        int page = pageableItem == null ? 0 : pageableItem.getPage();
        // Pages count from 0 but show from 1, so page 0 of 3 shows "1 / 3".
        pageLabel.setText(pageCount == 0 ? "" : (page + 1) + " / " + pageCount);
        previousButton.setEnabled(page > 0);
        // On page 2 of 3, 2 < 2 is false, so next is disabled.
        nextButton.setEnabled(page < pageCount - 1);
        layout(true);
    }

    private void turn(int step) {
        if (pageableItem != null) {
            // The new page is passed to setPage without clamping.
            pageableItem.setPage(pageableItem.getPage() + step);
            refresh();
        }
    }
}
