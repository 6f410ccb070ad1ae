/*
 * Declares get/set pairs for an ECU's identity and its diagnostic stacks: lists of names and short
 * names, plus one entry each for application, bootloader and legislated diagnostics.
 */
package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element Administration, as read from an ECU's MDX description.
 */
public interface Administration extends MdxObject {

    List<EcuName> getEcuName();

    void setEcuName(List<EcuName> ecuName);

    /**
     * Lists, so more than one short name can be held, while each diagnostics entry is single.
     */
    List<EcuShortName> getShortname();

    void setShortname(List<EcuShortName> shortname);

    ApplicationDiagnostics getApplicationDiagnostics();

    void setApplicationDiagnostics(ApplicationDiagnostics applicationDiagnostics);

    BootloaderDiagnostics getBootloaderDiagnostics();

    void setBootloaderDiagnostics(BootloaderDiagnostics bootloaderDiagnostics);

    LegislatedDiagnostics getLegislatedDiagnostics();

    void setLegislatedDiagnostics(LegislatedDiagnostics legislatedDiagnostics);
}
