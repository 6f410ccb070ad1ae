package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element LegislatedDiagnostics, as read from an ECU's MDX description.
 */
public interface LegislatedDiagnostics extends MdxObject {

    List<PhysicalAndLinkLayer> getPllRefs();

    void setPllRefs(List<PhysicalAndLinkLayer> pllRefs);
}
