/*
 * Defines a tab item type that forwards all of its constructor arguments unchanged to TabItem and
 * adds no behaviour of its own.
 */
package com.melbevan.fdt.hmi.core.widgets.tabbedview;

import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomColorTabItem extends TabItem {
    private static final Logger LOG = LoggerFactory.getLogger(CustomColorTabItem.class);

    public CustomColorTabItem(Composite parent, int id, TabOptions options, String value, String tooltip,
                              boolean closeEnabled) {
        super(parent, id, options, value, tooltip, closeEnabled);
    }

}
