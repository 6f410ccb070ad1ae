/*
 * Bean implementation of Cdid holding an int number, a string id and a list of CdpMsb entries, all
 * settable only before the object is made immutable.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Cdid;
import com.melbevan.etis.runtime.mdx.CdpMsb;

import java.util.List;

public class CdidImpl extends AbstractMdxObject implements Cdid {

    private static final long serialVersionUID = 4554969558033540009L;

    /**
     * Primitive int, so it reads as 0 until set and cannot represent an absent number.
     */
    private int number;

    private List<CdpMsb> cdpMsb;

    private String id;

    public int getNumber() {
        return number;
    }

    public void setNumber(final int number) {
        checkImmutable();
        this.number = number;
    }

    public List<CdpMsb> getCdpMsb() {
        return cdpMsb;
    }

    public void setCdpMsb(final List<CdpMsb> cdpMsb) {
        checkImmutable();
        this.cdpMsb = cdpMsb;
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        checkImmutable();
        this.id = id;
    }

}
