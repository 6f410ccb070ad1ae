/*
 * Bean implementation of BootloaderDiagnostics with one list of PhysicalAndLinkLayer references,
 * which can be replaced only until setImmutable(true) is called.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.BootloaderDiagnostics;
import com.melbevan.etis.runtime.mdx.PhysicalAndLinkLayer;

import java.util.List;

public class BootloaderDiagnosticsImpl extends AbstractMdxObject implements BootloaderDiagnostics {

    private static final long serialVersionUID = -3262965998635254181L;

    private List<PhysicalAndLinkLayer> pllRefs;

    public List<PhysicalAndLinkLayer> getPllRefs() {
        return pllRefs;
    }

    /**
     * Keeps the caller's list reference, and null is stored as given.
     */
    public void setPllRefs(final List<PhysicalAndLinkLayer> pllRefs) {
        checkImmutable();
        this.pllRefs = pllRefs;
    }
    
}
