/*
 * Mutable bean for one procedure step with a name, number, description and id, and setters that
 * call checkImmutable() before writing.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.ProcedureStep;

public class ProcedureStepImpl extends AbstractMdxObject implements ProcedureStep {

    private static final long serialVersionUID = 8850714856412044330L;
    
	private String name;
	/**
	 * This is a primitive long, so an unset step number reads as 0 and cannot be told apart from
	 * step 0; nothing here keeps numbers unique or ordered.
	 */
	private long number;
	private String description;
	private String id;

	public String getName() {
        return this.name;
    }

	public void setName(String name) {
        checkImmutable();
        this.name = name;
    }

	public long getNumber() {
        return this.number;
    }

	public void setNumber(long number) {
        checkImmutable();
        this.number = number;
    }

	public String getDescription() {
        return this.description;
    }

	public void setDescription(String description) {
        checkImmutable();
        this.description = description;
    }

	public String getId() {
        return this.id;
    }

	public void setId(String id) {
        checkImmutable();
        this.id = id;
    }
}
