/*
 * Groups the settings read through NetworkLayer: three scalar values (deltaP2, the gateway flag
 * and subNode) and five lists of per-parameter objects. Every setter first calls checkImmutable
 * and only then writes its field, so a throwing check leaves that field unchanged. Nothing here
 * links the lists to each other or to the scalars. They are independent fields, filled by whatever
 * code builds the object.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Bs;
import com.melbevan.etis.runtime.mdx.MaxMsgSize;
import com.melbevan.etis.runtime.mdx.NBsTimeout;
import com.melbevan.etis.runtime.mdx.NCrTimeout;
import com.melbevan.etis.runtime.mdx.NetworkLayer;
import com.melbevan.etis.runtime.mdx.StMin;

import java.util.List;

public class NetworkLayerImpl extends AbstractMdxObject implements NetworkLayer {

    private static final long serialVersionUID = 7561379476863795965L;

    /**
     * Primitive fields default to 0 or false when their setter is never called, so a reader cannot
     * tell an unset value from an explicit zero or false.
     */
    private long deltaP2;
    private boolean gateway;
    private long subNode;
    /**
     * The list fields start as null, not as empty lists, until they are set.
     */
    private List<MaxMsgSize> maxMsgSize;
    private List<StMin> stMin;
    private List<Bs> bs;
    private List<NBsTimeout> nBsTimeout;
    private List<NCrTimeout> nCrTimeout;

    @Override
    public long getDeltaP2() {
        return deltaP2;
    }

    /**
     * @param deltaP2 the deltaP2 to set
     */
    public void setDeltaP2(long deltaP2) {
        checkImmutable();
        this.deltaP2 = deltaP2;
    }

    @Override
    public boolean isGateway() {
        return gateway;
    }

    /**
     * @param gateway the gateway to set
     */
    public void setGateway(boolean gateway) {
        checkImmutable();
        this.gateway = gateway;
    }

    @Override
    public long getSubNode() {
        return subNode;
    }

    /**
     * @param subNode the subNode to set
     */
    public void setSubNode(long subNode) {
        checkImmutable();
        this.subNode = subNode;
    }

    @Override
    public List<MaxMsgSize> getMaxMsgSize() {
        return maxMsgSize;
    }

    /**
     * @param maxMsgSize the maxMsgSize to set
     */
    public void setMaxMsgSize(List<MaxMsgSize> maxMsgSize) {
        checkImmutable();
        // The given list reference is stored without copying. The same holds for the stMin, bs,
        // nBsTimeout and nCrTimeout setters below.
        this.maxMsgSize = maxMsgSize;
    }

    @Override
    public List<StMin> getStMin() {
        return stMin;
    }

    /**
     * @param stMin the stMin to set
     */
    public void setStMin(List<StMin> stMin) {
        checkImmutable();
        this.stMin = stMin;
    }

    @Override
    public List<Bs> getBs() {
        return bs;
    }

    /**
     * @param bs the bs to set
     */
    public void setBs(List<Bs> bs) {
        checkImmutable();
        this.bs = bs;
    }

    /**
     * The getter spells the name with an upper-case N after get, matching the NetworkLayer method
     * it overrides rather than the field name nBsTimeout.
     */
    @Override
    public List<NBsTimeout> getNBsTimeout() {
        return nBsTimeout;
    }

    /**
     * @param nBsTimeout the nBsTimeout to set
     */
    public void setNBsTimeout(List<NBsTimeout> nBsTimeout) {
        checkImmutable();
        this.nBsTimeout = nBsTimeout;
    }

    @Override
    public List<NCrTimeout> getNCrTimeout() {
        return nCrTimeout;
    }

    /**
     * @param nCrTimeout the nCrTimeout to set
     */
    public void setNCrTimeout(List<NCrTimeout> nCrTimeout) {
        checkImmutable();
        this.nCrTimeout = nCrTimeout;
    }

}
