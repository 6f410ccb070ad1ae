package com.melbevan.fdt.hmi.core.widgets;

/**
 * A list shown one page at a time, paged through by a {@link PageSelectorWidget}.
 */
public interface Pageable {

    /**
     * @return the number of pages
     */
    int getPageCount();

    /**
     * @return the page shown, counted from 0
     */
    int getPage();

    /**
     * Shows another page.
     *
     * @param page the page to show, counted from 0
     */
    void setPage(int page);
}
