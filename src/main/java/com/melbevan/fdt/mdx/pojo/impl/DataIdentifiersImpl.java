/*
 * Holds the list of Did entries for DataIdentifiers, replaced only through a setter that calls
 * checkImmutable first.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.DataIdentifiers;
import com.melbevan.etis.runtime.mdx.Did;

import java.util.List;

public class DataIdentifiersImpl extends AbstractMdxObject implements DataIdentifiers {

    private static final long serialVersionUID = -3323076839805223936L;

    private List<Did> did;

    /**
     * Returns null until setDid runs.
     */
    public List<Did> getDid() {
        return did;
    }

    public void setDid(List<Did> value) {
        checkImmutable();
        this.did = value;
    }

}
