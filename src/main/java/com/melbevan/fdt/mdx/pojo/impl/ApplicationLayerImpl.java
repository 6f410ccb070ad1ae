/*
 * Bean implementation of ApplicationLayer that gathers five child objects: the timing parameters
 * and the supported negative response codes, sessions, security levels and services.
 * ObjectFactoryImpl finds it by the interface's simple name with the Impl suffix, so renaming or
 * moving the class breaks that lookup, and createInstance then returns null. Every setter calls
 * checkImmutable before writing, so children must be attached before setImmutable(true); later
 * calls throw ImmutableMdxException. Getters return whatever was set, and null when nothing was.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.ApplicationLayer;
import com.melbevan.etis.runtime.mdx.ApplicationLayerTimingParameters;
import com.melbevan.etis.runtime.mdx.NegativeResponseCodesSupported;
import com.melbevan.etis.runtime.mdx.SecurityLevelsSupported;
import com.melbevan.etis.runtime.mdx.ServicesSupported;
import com.melbevan.etis.runtime.mdx.SessionsSupported;

public class ApplicationLayerImpl extends AbstractMdxObject implements ApplicationLayer {

    private static final long serialVersionUID = -2606019486622010610L;

    private ApplicationLayerTimingParameters applicationLayerTimingParameters;

    private NegativeResponseCodesSupported negativeResponseCodesSupported;

    private SessionsSupported sessionsSupported;

    private SecurityLevelsSupported securityLevelsSupported;

    private ServicesSupported servicesSupported;

    /**
     * The setters do not make this object the child's parent, so setParent must be called
     * elsewhere if a child should inherit this object's resolver through getMdxResolver.
     */
    public ApplicationLayerTimingParameters getApplicationLayerTimingParameters() {
        return applicationLayerTimingParameters;
    }

    public void setApplicationLayerTimingParameters(
            final ApplicationLayerTimingParameters applicationLayerTimingParameters) {
        // The check runs before the assignment, so a refused call leaves the old value in place.
        checkImmutable();
        this.applicationLayerTimingParameters = applicationLayerTimingParameters;
    }

    public NegativeResponseCodesSupported getNegativeResponseCodesSupported() {
        return negativeResponseCodesSupported;
    }

    public void setNegativeResponseCodesSupported(
            final NegativeResponseCodesSupported negativeResponseCodesSupported) {
        checkImmutable();
        this.negativeResponseCodesSupported = negativeResponseCodesSupported;
    }

    public SessionsSupported getSessionsSupported() {
        return sessionsSupported;
    }

    public void setSessionsSupported(final SessionsSupported sessionsSupported) {
        checkImmutable();
        this.sessionsSupported = sessionsSupported;
    }

    public SecurityLevelsSupported getSecurityLevelsSupported() {
        return securityLevelsSupported;
    }

    public void setSecurityLevelsSupported(
            final SecurityLevelsSupported securityLevelsSupported) {
        checkImmutable();
        this.securityLevelsSupported = securityLevelsSupported;
    }

    public ServicesSupported getServicesSupported() {
        return servicesSupported;
    }

    public void setServicesSupported(final ServicesSupported servicesSupported) {
        checkImmutable();
        this.servicesSupported = servicesSupported;
    }
    
}
