/*
 * Wraps a list of DataFormatIdentifier entries for DataFormatIdentifiersSupported; the setter
 * calls checkImmutable before replacing the list.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.DataFormatIdentifier;
import com.melbevan.etis.runtime.mdx.DataFormatIdentifiersSupported;

import java.util.List;

public class DataFormatIdentifiersSupportedImpl extends AbstractMdxObject implements DataFormatIdentifiersSupported {

    private static final long serialVersionUID = -1639827088807257553L;

    private List<DataFormatIdentifier> dataFormatIdentifier;

    public List<DataFormatIdentifier> getDataFormatIdentifier() {
        return dataFormatIdentifier;
    }

    /**
     * Stores the given list reference directly, so the getter returns that same object, or null if
     * the setter never ran.
     */
    public void setDataFormatIdentifier(List<DataFormatIdentifier> value) {
        checkImmutable();
        this.dataFormatIdentifier = value;
    }

}
