/*
 * Bundles three sub-objects, Monitors, Tests and UnitsAndScaling, behind the OnBoardDiagnosticData
 * interface, so callers reach all three through one object. Each setter calls checkImmutable and
 * then replaces the stored reference. The sub-objects are held as given, not copied.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Monitors;
import com.melbevan.etis.runtime.mdx.OnBoardDiagnosticData;
import com.melbevan.etis.runtime.mdx.Tests;
import com.melbevan.etis.runtime.mdx.UnitsAndScaling;

public class OnBoardDiagnosticDataImpl extends AbstractMdxObject implements OnBoardDiagnosticData  {

    private static final long serialVersionUID = -2376635301312330766L;

    /**
     * All three fields start as null and stay null unless their setter is called.
     */
    private Monitors monitors;
    private Tests tests;
    private UnitsAndScaling unitsAndScaling;

    @Override
    public Monitors getMonitors() {
        return monitors;
    }

    /**
     * @param monitors the monitors to set
     */
    public void setMonitors(Monitors monitors) {
        checkImmutable();
        this.monitors = monitors;
    }

    @Override
    public Tests getTests() {
        return tests;
    }

    /**
     * @param tests the tests to set
     */
    public void setTests(Tests tests) {
        checkImmutable();
        this.tests = tests;
    }

    @Override
	public UnitsAndScaling getUnitsAndScaling() {
        return unitsAndScaling;
    }

    /**
     * @param unitsAndScaling the unitsAndScaling to set
     */
    public void setUnitsAndScaling(UnitsAndScaling unitsAndScaling) {
        checkImmutable();
        this.unitsAndScaling = unitsAndScaling;
    }

}
