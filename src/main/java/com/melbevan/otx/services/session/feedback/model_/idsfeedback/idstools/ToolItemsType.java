package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The items a tool action was taken on.
 */
public class ToolItemsType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<ToolItemType> toolItem = new ArrayList<ToolItemType>();

    /**
     * @return the live list of items
     */
    public List<ToolItemType> getToolItem() {
        return toolItem;
    }
}
