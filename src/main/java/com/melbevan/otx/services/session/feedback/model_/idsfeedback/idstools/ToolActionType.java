/*
 * Records one tool action as a tool name, an action type string and the items it touched. The
 * setter keeps the items object by reference, so later additions to its live list show up here
 * too. It uses plain Java serialisation rather than the JAXBSerialisable interface used by the
 * sibling beans.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import java.io.Serializable;

/**
 * An action the user took in a tool, as recorded in the session feedback.
 */
public class ToolActionType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String toolName;
    private String actionType;
    private ToolItemsType toolItems;

    public String getToolName() {
        return toolName;
    }

    public void setToolName(String toolName) {
        this.toolName = toolName;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public ToolItemsType getToolItems() {
        return toolItems;
    }

    public void setToolItems(ToolItemsType toolItems) {
        this.toolItems = toolItems;
    }
}
