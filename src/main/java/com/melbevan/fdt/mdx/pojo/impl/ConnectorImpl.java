package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Connector;
import com.melbevan.etis.runtime.mdx.ConnectorName;
import com.melbevan.etis.runtime.mdx.Pin;

import java.util.List;

public class ConnectorImpl extends AbstractMdxObject implements Connector {

    private static final long serialVersionUID = -5975230882828111375L;

    /**
     * Null until set. Nothing here checks that the pins belong to this name.
     */
    private ConnectorName name;
    private List<Pin> pin;

    /**
     * Gets the value of the name property.
     *
     * @return possible object is {@link ConnectorName }
     */
    public ConnectorName getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is {@link ConnectorName }
     */
    public void setName(ConnectorName value) {
        checkImmutable();
        this.name = value;
    }

    public List<Pin> getPin() {
        return pin;
    }

    /**
     * The caller's list is kept without a copy, so later edits to it are seen here.
     */
    public void setPin(List<Pin> value) {
        checkImmutable();
        this.pin = value;
    }

}
