/*
 * Mutable bean holding three free-text strings for a possible cause: a description, a test and a
 * repair, each null until set. Every setter calls checkImmutable() and then stores the string as
 * given, with no trimming or validation.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.PossibleCause;

public class PossibleCauseImpl extends AbstractMdxObject implements PossibleCause {

    private static final long serialVersionUID = -604481727105253839L;
    
	private String description;
	private String test;
	private String repair;

	public String getDescription() {
        return this.description;
    }

	public void setDescription(String description) {
        checkImmutable();
        this.description = description;
    }

	public String getTest() {
        return this.test;
    }

	public void setTest(String test) {
        checkImmutable();
        this.test = test;
    }

	public String getRepair() {
        return this.repair;
    }

	public void setRepair(String repair) {
        checkImmutable();
        this.repair = repair;
    }
}
