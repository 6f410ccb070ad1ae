/*
 * Holds a single SubfunctionParameter reference, null by default. Its setter runs the inherited
 * checkImmutable() before replacing it, and its getter returns it unchanged.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.SendKeySf;
import com.melbevan.etis.runtime.mdx.SubfunctionParameter;

/**
 * Implementation of the interface
 */
public class SendKeySfImpl extends AbstractMdxObject implements SendKeySf {
    
    private static final long serialVersionUID = 3569850981315504039L;
    private SubfunctionParameter seedRef;

    /**
     * @see com.melbevan.etis.runtime.mdx.SendKeySf#getSeedRef()
     */
    public SubfunctionParameter getSeedRef() {
        return seedRef;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.SendKeySf#setSeedRef(com.melbevan.etis.runtime.mdx.SubfunctionParameter)
     */
    public void setSeedRef(SubfunctionParameter seedRef) {
        // The check comes before the assignment, so the old reference is untouched if the check
        // throws.
        checkImmutable();
        this.seedRef = seedRef;
    }
}
