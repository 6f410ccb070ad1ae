/*
 * Names one item of a tool action by its module and test type, both free strings that stay null
 * until set; ToolItemsType collects these in its list.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import java.io.Serializable;

/**
 * The module and test a tool action was taken on.
 */
public class ToolItemType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String module;
    private String testType;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getTestType() {
        return testType;
    }

    public void setTestType(String testType) {
        this.testType = testType;
    }
}
