package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element ApplicationDiagnostics, as read from an ECU's MDX description.
 */
public interface ApplicationDiagnostics extends MdxObject {

    List<PhysicalAndLinkLayer> getPllRefs();

    void setPllRefs(List<PhysicalAndLinkLayer> pllRefs);
}
