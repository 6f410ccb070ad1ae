package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element DataIdentifiers, as read from an ECU's MDX description.
 */
public interface DataIdentifiers extends MdxObject {

    List<Did> getDid();

    void setDid(List<Did> value);
}
