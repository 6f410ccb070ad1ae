/*
 * Pairs a string value with a CONDITIONType condition; both are stored as given after
 * checkImmutable() and are null until set.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.CONDITIONType;
import com.melbevan.etis.runtime.mdx.ResultsInvalidationConditions;

public class ResultsInvalidationConditionsImpl extends AbstractMdxObject implements ResultsInvalidationConditions {

    private static final long serialVersionUID = -4907685071736799585L;
    
	/**
	 * Kept as plain text; nothing here parses it or checks it against the condition.
	 */
	private String value;
	private CONDITIONType condition;

	public String getValue() {
        return this.value;
    }

	public void setValue(String value) {
        checkImmutable();
        this.value = value;
    }

	public CONDITIONType getCondition() {
        return this.condition;
    }

	public void setCondition(CONDITIONType condition) {
        checkImmutable();
        this.condition = condition;
    }
}
