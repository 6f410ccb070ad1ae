package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.ConfigurationData;
import com.melbevan.etis.runtime.mdx.EcccData;
import com.melbevan.etis.runtime.mdx.GccData;

/**
 * Carries at most one GccData and one EcccData. Both are null until set, and nothing here requires
 * either.
 */
public class ConfigurationDataImpl extends AbstractMdxObject implements ConfigurationData {

    private static final long serialVersionUID = 1543204295893967598L;

    private GccData gccData;
    private EcccData ecccData;

    /**
     * Gets the value of the gccData property.
     *
     * @return possible object is {@link GccData }
     */
    public GccData getGccData() {
        return gccData;
    }

    /**
     * Sets the value of the gccData property.
     *
     * @param value allowed object is {@link GccData }
     */
    public void setGccData(GccData value) {
        // checkImmutable runs before the write, so if it throws, the earlier value is kept.
        checkImmutable();
        this.gccData = value;
    }

    /**
     * Gets the value of the ecccData property.
     *
     * @return possible object is {@link EcccData }
     */
    public EcccData getEcccData() {
        return ecccData;
    }

    /**
     * Sets the value of the ecccData property.
     *
     * @param value allowed object is {@link EcccData }
     */
    public void setEcccData(EcccData value) {
        checkImmutable();
        this.ecccData = value;
    }

}
