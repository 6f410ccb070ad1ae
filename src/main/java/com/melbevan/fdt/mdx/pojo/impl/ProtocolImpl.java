/*
 * Groups the layers of one protocol: a list of physical and link layers, one network layer, one
 * application layer, and a ProtocolIdentifiers value used as its id. Each setter guards its write
 * with checkImmutable(), and the getters return the stored references unchanged.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.ApplicationLayer;
import com.melbevan.etis.runtime.mdx.NetworkLayer;
import com.melbevan.etis.runtime.mdx.PhysicalAndLinkLayer;
import com.melbevan.etis.runtime.mdx.Protocol;
import com.melbevan.etis.runtime.mdx.ProtocolIdentifiers;

import java.util.List;

public class ProtocolImpl extends AbstractMdxObject implements Protocol {

    private static final long serialVersionUID = -4953561472700146582L;
    
    /**
     * Holds the caller's list, and the getter returns that same list, so its contents can change
     * without the setter's checkImmutable() call.
     */
    private List<PhysicalAndLinkLayer> physicalAndLinkLayer;
    private NetworkLayer networkLayer;
    private ApplicationLayer applicationLayer;
    /**
     * Unlike the String id fields of PhysicalAndLinkLayerImpl or RoutineImpl, this id is a
     * ProtocolIdentifiers object.
     */
    private ProtocolIdentifiers id;

    public List<PhysicalAndLinkLayer> getPhysicalAndLinkLayer() {
        return this.physicalAndLinkLayer;
    }

    public void setPhysicalAndLinkLayer(List<PhysicalAndLinkLayer> physicalAndLinkLayer) {
        checkImmutable();
        this.physicalAndLinkLayer = physicalAndLinkLayer;
    }

    public NetworkLayer getNetworkLayer() { return this.networkLayer; }

    public void setNetworkLayer(NetworkLayer networkLayer) {
        checkImmutable();
        this.networkLayer = networkLayer;
    }

    public ApplicationLayer getApplicationLayer() { return this.applicationLayer; }

    public void setApplicationLayer(ApplicationLayer applicationLayer) {
        checkImmutable();
        this.applicationLayer = applicationLayer;
    }

    public ProtocolIdentifiers getId() { return this.id; }

    public void setId(ProtocolIdentifiers id) {
        checkImmutable();
        this.id = id;
    }
}
