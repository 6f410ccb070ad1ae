/*
 * Wraps one SubfunctionParameter, the seed reference, behind a getter and a setter that first
 * calls checkImmutable(); the field is null until set.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.RequestSeedSf;
import com.melbevan.etis.runtime.mdx.SubfunctionParameter;

public class RequestSeedSfImpl extends AbstractMdxObject implements RequestSeedSf {

    private static final long serialVersionUID = 9059590017656564822L;
    
    private SubfunctionParameter seedRef;

    public SubfunctionParameter getSeedRef() { return this.seedRef; }

    public void setSeedRef(SubfunctionParameter seedRef) {
        checkImmutable();
        this.seedRef = seedRef;
    }
}
