/*
 * Bean implementation of Administration that groups ECU naming lists with the application,
 * bootloader and legislated diagnostics objects, and is created through ObjectFactoryImpl's
 * name-based lookup. Each setter checks the inherited immutable flag before assigning, so the
 * object must be fully populated before setImmutable(true) is called. Unset fields stay null, and
 * nothing here fills in defaults.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Administration;
import com.melbevan.etis.runtime.mdx.ApplicationDiagnostics;
import com.melbevan.etis.runtime.mdx.BootloaderDiagnostics;
import com.melbevan.etis.runtime.mdx.EcuName;
import com.melbevan.etis.runtime.mdx.EcuShortName;
import com.melbevan.etis.runtime.mdx.LegislatedDiagnostics;

import java.util.List;

public class AdministrationImpl extends AbstractMdxObject implements Administration {

    private static final long serialVersionUID = -4789972323619458394L;

    private List<EcuName> ecuName;

    /**
     * The field is named shortname, so the bean property is shortname as well, and any mapping by
     * property name must use that spelling.
     */
    private List<EcuShortName> shortname;

    private ApplicationDiagnostics applicationDiagnostics;

    private BootloaderDiagnostics bootloaderDiagnostics;

    private LegislatedDiagnostics legislatedDiagnostics;

    public List<EcuName> getEcuName() {
        return ecuName;
    }

    /**
     * The caller's list is kept as is, so later edits to that list show through getEcuName even
     * after the object is made immutable.
     */
    public void setEcuName(final List<EcuName> ecuName) {
        checkImmutable();
        this.ecuName = ecuName;
    }

    public List<EcuShortName> getShortname() {
        return shortname;
    }

    public void setShortname(final List<EcuShortName> shortname) {
        checkImmutable();
        this.shortname = shortname;
    }

    public ApplicationDiagnostics getApplicationDiagnostics() {
        return applicationDiagnostics;
    }

    public void setApplicationDiagnostics(final ApplicationDiagnostics applicationDiagnostics) {
        checkImmutable();
        this.applicationDiagnostics = applicationDiagnostics;
    }

    public BootloaderDiagnostics getBootloaderDiagnostics() {
        return bootloaderDiagnostics;
    }

    public void setBootloaderDiagnostics(final BootloaderDiagnostics bootloaderDiagnostics) {
        checkImmutable();
        this.bootloaderDiagnostics = bootloaderDiagnostics;
    }

    public LegislatedDiagnostics getLegislatedDiagnostics() {
        return legislatedDiagnostics;
    }

    public void setLegislatedDiagnostics(final LegislatedDiagnostics legislatedDiagnostics) {
        checkImmutable();
        this.legislatedDiagnostics = legislatedDiagnostics;
    }
    
}
