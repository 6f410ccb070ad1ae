/*
 * Wraps a list of EcccParamNumber entries, stored by reference after the inherited
 * checkImmutable() guard passes.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.EcccData;
import com.melbevan.etis.runtime.mdx.EcccParamNumber;

import java.util.List;

public class EcccDataImpl extends AbstractMdxObject implements EcccData {

    private static final long serialVersionUID = -6169985871290343278L;

    /**
     * Null until set; an empty list stays empty, and no copy is taken of the caller's list.
     */
    private List<EcccParamNumber> ecccParamNumber;

    public EcccDataImpl() { 
        // default constructor
    }

    
    public List<EcccParamNumber> getEcccParamNumber() {
        return ecccParamNumber;
    }

    
    public void setEcccParamNumber(List<EcccParamNumber> ecccParamNumber) {
        checkImmutable();
        this.ecccParamNumber = ecccParamNumber;
    }

}
