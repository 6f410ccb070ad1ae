/*
 * Bean implementation of ApplicationLayerTimingParameters holding five lists of timing entries,
 * one per parameter kind, each of which may carry several values. Setters go through
 * checkImmutable, so the lists must be set before the object is frozen, and every list is kept by
 * reference rather than copied.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.ApplicationLayerTimingParameters;
import com.melbevan.etis.runtime.mdx.P2Max;
import com.melbevan.etis.runtime.mdx.P2StarMax;
import com.melbevan.etis.runtime.mdx.P3Min;
import com.melbevan.etis.runtime.mdx.P4Min;
import com.melbevan.etis.runtime.mdx.S3ServerTimeout;

import java.util.List;

public class ApplicationLayerTimingParametersImpl extends AbstractMdxObject implements
        ApplicationLayerTimingParameters {

    private static final long serialVersionUID = 8868341206648652320L;

    /**
     * Null until set, so callers must check for null as well as for an empty list.
     */
    private List<P2Max> p2Max;

    private List<P2StarMax> p2StarMax;

    private List<P3Min> p3Min;

    private List<S3ServerTimeout> s3ServerTimeout;

    private List<P4Min> p4Min;

    public List<P2Max> getP2Max() {
        return p2Max;
    }

    /**
     * Accepts null or an empty list without any check, and getP2Max then returns exactly that
     * value.
     */
    public void setP2Max(final List<P2Max> p2Max) {
        checkImmutable();
        this.p2Max = p2Max;
    }

    public List<P2StarMax> getP2StarMax() {
        return p2StarMax;
    }

    public void setP2StarMax(final List<P2StarMax> p2StarMax) {
        checkImmutable();
        this.p2StarMax = p2StarMax;
    }

    public List<P3Min> getP3Min() {
        return p3Min;
    }

    public void setP3Min(final List<P3Min> p3Min) {
        checkImmutable();
        this.p3Min = p3Min;
    }

    public List<S3ServerTimeout> getS3ServerTimeout() {
        return s3ServerTimeout;
    }

    public void setS3ServerTimeout(final List<S3ServerTimeout> s3ServerTimeout) {
        checkImmutable();
        this.s3ServerTimeout = s3ServerTimeout;
    }

    public List<P4Min> getP4Min() {
        return p4Min;
    }

    public void setP4Min(final List<P4Min> p4Min) {
        checkImmutable();
        this.p4Min = p4Min;
    }

}
