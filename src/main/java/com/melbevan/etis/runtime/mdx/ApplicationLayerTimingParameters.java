/*
 * Declares get/set pairs for five timing values. Each is held as a list of entries rather than as
 * one number, so a description can give several values for a single timing parameter.
 */
package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element ApplicationLayerTimingParameters, as read from an ECU's MDX description.
 */
public interface ApplicationLayerTimingParameters extends MdxObject {

    List<P2Max> getP2Max();

    void setP2Max(List<P2Max> p2Max);

    List<P2StarMax> getP2StarMax();

    void setP2StarMax(List<P2StarMax> p2StarMax);

    List<P3Min> getP3Min();

    void setP3Min(List<P3Min> p3Min);

    List<S3ServerTimeout> getS3ServerTimeout();

    void setS3ServerTimeout(List<S3ServerTimeout> s3ServerTimeout);

    List<P4Min> getP4Min();

    void setP4Min(List<P4Min> p4Min);
}
