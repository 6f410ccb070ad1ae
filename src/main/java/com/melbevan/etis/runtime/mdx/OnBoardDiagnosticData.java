package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element OnBoardDiagnosticData, as read from an ECU's MDX description.
 */
public interface OnBoardDiagnosticData extends MdxObject {

    Monitors getMonitors();

    void setMonitors(Monitors monitors);

    Tests getTests();

    void setTests(Tests tests);

    UnitsAndScaling getUnitsAndScaling();

    void setUnitsAndScaling(UnitsAndScaling unitsAndScaling);
}
