package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element DidsSupportedBySnapshot, as read from an ECU's MDX description.
 */
public interface DidsSupportedBySnapshot extends MdxObject {

    List<Did> getDidRefs();

    void setDidRefs(List<Did> didRefs);
}
