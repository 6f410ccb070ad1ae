/*
 * Carries one list of Nrc entries behind the NegativeResponseCodes interface. setNrc writes it
 * only after checkImmutable has run.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.NegativeResponseCodes;
import com.melbevan.etis.runtime.mdx.Nrc;

import java.util.List;

public class NegativeResponseCodesImpl extends AbstractMdxObject implements NegativeResponseCodes {

    private static final long serialVersionUID = -7575644841135448165L;

    private List<Nrc> nrc;

    @Override
    public List<Nrc> getNrc() {
        return nrc;
    }

    /**
     * @param nrc the nrc to set
     */
    public void setNrc(List<Nrc> nrc) {
        checkImmutable();
        // The caller's list object itself is stored. nrc stays null until this setter is called.
        this.nrc = nrc;
    }

}
