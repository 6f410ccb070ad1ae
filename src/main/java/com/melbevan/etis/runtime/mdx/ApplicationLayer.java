/*
 * Declares get/set pairs for the application-layer settings of an MDX description: timing
 * parameters and the supported negative response codes, sessions, security levels and services.
 * Each member is a single object, and any lists live inside those types, as
 * ApplicationLayerTimingParameters shows.
 */
package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element ApplicationLayer, as read from an ECU's MDX description.
 */
public interface ApplicationLayer extends MdxObject {

    ApplicationLayerTimingParameters getApplicationLayerTimingParameters();

    void setApplicationLayerTimingParameters(ApplicationLayerTimingParameters applicationLayerTimingParameters);

    NegativeResponseCodesSupported getNegativeResponseCodesSupported();

    void setNegativeResponseCodesSupported(NegativeResponseCodesSupported negativeResponseCodesSupported);

    SessionsSupported getSessionsSupported();

    void setSessionsSupported(SessionsSupported sessionsSupported);

    SecurityLevelsSupported getSecurityLevelsSupported();

    void setSecurityLevelsSupported(SecurityLevelsSupported securityLevelsSupported);

    ServicesSupported getServicesSupported();

    void setServicesSupported(ServicesSupported servicesSupported);
}
