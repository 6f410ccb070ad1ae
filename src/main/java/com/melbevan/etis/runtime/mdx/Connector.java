package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element Connector, as read from an ECU's MDX description.
 */
public interface Connector extends MdxObject {

    ConnectorName getName();

    void setName(ConnectorName value);

    List<Pin> getPin();

    void setPin(List<Pin> value);
}
