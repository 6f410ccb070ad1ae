package com.melbevan.fdt;

import java.util.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.connect.FrameworkUtilHelper;

/**
 * Tells FrameworkUtil.getBundle the bundle of a class of this one class path: every part runs in
 * the system bundle of the framework that {@link Main} starts, so that bundle, and its context,
 * is the answer. FrameworkUtil finds this class through
 * META-INF/services/org.osgi.framework.connect.FrameworkUtilHelper.
 */
public final class ClassPathFrameworkUtilHelper implements FrameworkUtilHelper {

    private static volatile Bundle systemBundle;

    /**
     * @param bundle the system bundle of the started framework; null once it has stopped
     */
    public static void setSystemBundle(Bundle bundle) {
        systemBundle = bundle;
    }

    @Override
    public Optional<Bundle> getBundle(Class<?> classFromBundle) {
        return Optional.ofNullable(systemBundle);
    }
}
