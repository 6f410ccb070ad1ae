/*
 * Bean implementation of CdpMsb with an arbitrary-size BigInteger value, a string id and a list of
 * Dependency references, each setter checking the immutable flag first.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.CdpMsb;
import com.melbevan.etis.runtime.mdx.Dependency;

import java.math.BigInteger;
import java.util.List;

public class CdpMsbImpl extends AbstractMdxObject implements CdpMsb {

    private static final long serialVersionUID = -1385731516684655897L;

    /**
     * BigInteger holds values wider than a long without overflow, and an unset value stays null
     * rather than 0.
     */
    private BigInteger value;

    private List<Dependency> depRef;

    private String id;

    public BigInteger getValue() {
        return value;
    }

    public void setValue(final BigInteger value) {
        checkImmutable();
        this.value = value;
    }

    public List<Dependency> getDepRef() {
        return depRef;
    }

    public void setDepRef(final List<Dependency> depRef) {
        checkImmutable();
        this.depRef = depRef;
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        checkImmutable();
        this.id = id;
    }

}
