/*
 * Bean implementation of ApplicationDiagnostics holding a list of PhysicalAndLinkLayer references,
 * which can be replaced only while the object is not yet immutable.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.ApplicationDiagnostics;
import com.melbevan.etis.runtime.mdx.PhysicalAndLinkLayer;

import java.util.List;

public class ApplicationDiagnosticsImpl extends AbstractMdxObject implements ApplicationDiagnostics {

    private static final long serialVersionUID = 5708631380593655318L;

    private List<PhysicalAndLinkLayer> pllRefs;

    public List<PhysicalAndLinkLayer> getPllRefs() {
        return pllRefs;
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setPllRefs(final List<PhysicalAndLinkLayer> pllRefs) {
        checkImmutable();
        this.pllRefs = pllRefs;
    }
    
}
