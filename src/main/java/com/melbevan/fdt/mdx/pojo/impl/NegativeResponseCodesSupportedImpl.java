/*
 * Wraps one list that holds NegativeResponseCode objects directly, not Nrc entries.
 * setNegativeResponseCode runs checkImmutable before the assignment.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.NegativeResponseCode;
import com.melbevan.etis.runtime.mdx.NegativeResponseCodesSupported;

import java.util.List;

public class NegativeResponseCodesSupportedImpl extends AbstractMdxObject implements NegativeResponseCodesSupported {

    private static final long serialVersionUID = -7874507375091027689L;

    private List<NegativeResponseCode> negativeResponseCode;

    @Override
    public List<NegativeResponseCode> getNegativeResponseCode() {
        return negativeResponseCode;
    }

    /**
     * @param negativeResponseCode the negativeResponseCode to set
     */
    public void setNegativeResponseCode(List<NegativeResponseCode> negativeResponseCode) {
        checkImmutable();
        // The list is kept by reference, so edits the caller makes to it after this call are
        // visible through getNegativeResponseCode.
        this.negativeResponseCode = negativeResponseCode;
    }

}
