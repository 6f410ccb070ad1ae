package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element BootloaderDiagnostics, as read from an ECU's MDX description.
 */
public interface BootloaderDiagnostics extends MdxObject {

    List<PhysicalAndLinkLayer> getPllRefs();

    void setPllRefs(List<PhysicalAndLinkLayer> pllRefs);
}
