/*
 * Bean implementation of CmdAccessParameters holding only a Writeable reference, which
 * setWriteable may replace until the object is made immutable.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.CmdAccessParameters;
import com.melbevan.etis.runtime.mdx.Writeable;

public class CmdAccessParametersImpl extends AbstractMdxObject implements CmdAccessParameters {

    private static final long serialVersionUID = 4478994169808390605L;

    /**
     * Null until set.
     */
    private Writeable writeable;

    public Writeable getWriteable() {
        return writeable;
    }

    public void setWriteable(final Writeable writeable) {
        checkImmutable();
        this.writeable = writeable;
    }

}
