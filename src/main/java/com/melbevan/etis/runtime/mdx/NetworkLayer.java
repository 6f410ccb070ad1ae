/*
 * Mutable network-layer settings of an ECU: a delta P2 value, a gateway flag, a sub-node number,
 * and lists of MaxMsgSize, StMin, Bs, NBsTimeout and NCrTimeout entries.
 */
package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element NetworkLayer, as read from an ECU's MDX description.
 */
public interface NetworkLayer extends MdxObject {

    long getDeltaP2();

    void setDeltaP2(long deltaP2);

    boolean isGateway();

    void setGateway(boolean gateway);

    long getSubNode();

    void setSubNode(long subNode);

    List<MaxMsgSize> getMaxMsgSize();

    void setMaxMsgSize(List<MaxMsgSize> maxMsgSize);

    List<StMin> getStMin();

    void setStMin(List<StMin> stMin);

    List<Bs> getBs();

    void setBs(List<Bs> bs);

    /**
     * Each timeout entry holds its own value and session references, so one list can give
     * different values for different sessions.
     */
    List<NBsTimeout> getNBsTimeout();

    void setNBsTimeout(List<NBsTimeout> nBsTimeout);

    List<NCrTimeout> getNCrTimeout();

    void setNCrTimeout(List<NCrTimeout> nCrTimeout);
}
