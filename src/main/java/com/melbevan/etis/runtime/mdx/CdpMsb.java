package com.melbevan.etis.runtime.mdx;

import java.math.BigInteger;
import java.util.List;

/**
 * MDX model element CdpMsb, as read from an ECU's MDX description.
 */
public interface CdpMsb extends MdxObject {

    BigInteger getValue();

    void setValue(BigInteger value);

    List<Dependency> getDepRef();

    void setDepRef(List<Dependency> depRef);

    String getId();

    void setId(String id);
}
