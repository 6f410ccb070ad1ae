package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element Protocol, as read from an ECU's MDX description.
 */
public interface Protocol extends MdxObject {

    List<PhysicalAndLinkLayer> getPhysicalAndLinkLayer();

    void setPhysicalAndLinkLayer(List<PhysicalAndLinkLayer> physicalAndLinkLayer);

    NetworkLayer getNetworkLayer();

    void setNetworkLayer(NetworkLayer networkLayer);

    ApplicationLayer getApplicationLayer();

    void setApplicationLayer(ApplicationLayer applicationLayer);

    ProtocolIdentifiers getId();

    void setId(ProtocolIdentifiers id);
}
