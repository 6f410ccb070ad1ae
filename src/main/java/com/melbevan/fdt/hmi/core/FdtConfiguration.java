/*
 * Static accessors for HMI settings, each reading its source afresh on every call with no caching,
 * so a changed property takes effect on the next call. Values come from three places: the
 * SystemProperties service keyed by SystemPropertyType, plain JVM system properties with inline
 * defaults, and PropertyManager integers.
 */
package com.melbevan.fdt.hmi.core;

import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;

/** Various configuration settings for HMI Application. */
public class FdtConfiguration {

    /**
     * Private so the class is used only through its static methods.
     */
    private FdtConfiguration() {}

    public static boolean isSimulationMode() {
        // Boolean.parseBoolean returns true only for "true" in any letter case. Null, empty or any
        // other text such as "yes" gives false, and the same holds for every boolean getter here.
        return Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION));
    }

    public static boolean isValidationClientEnabled() {
        return Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.VALIDATION_CLIENT));
    }

    public static boolean isMeasurementEmulationEnabled() {
        return Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.ENABLE_MEASUREMENT_MANAGEMENT));
    }

    public static boolean isAnalyzeLogDisabled() {
        return Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.DISABLE_ANALYZE_LOG));
    }

    public static boolean isDebugConsoleEnabled() {
        return Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.ENABLED_DEBUG_CONSOLE));
    }

    public static String getFdspLocation() {
        return SystemProperties.getProperty(SystemPropertyType.FORD_FDSP_LOCATION);
    }

    public static int getDebufConsoleBufferSize() {
        // Integer.parseInt throws NumberFormatException for a value like "100k", so a bad setting
        // fails here instead of falling back to 100000.
        return Integer.parseInt(System.getProperty("debug.console.buffersize", "100000"));
    }

    public static int getValClientConsoleBufferSize() {
        return Integer.parseInt(System.getProperty("valclient.console.buffersize", "100000"));
    }

    public static int getWebappsPort() {
        // A non-numeric port value likewise throws NumberFormatException out of this method.
        return Integer.parseInt(SystemProperties.getProperty(SystemPropertyType.HMI_WEBAPPS_PORT, "8080"));
    }

    public static String getLicenseActivationId() {
        return System.getProperty("license.activation.id", "FDRS-TEMP-CODE-1111");
    }

    public static String getCustomWindowName() {
        String customWindowName = System.getProperty("fdrs.window.name", null);
        // Blank names count as unset: "   " returns null, while " Main " is returned untrimmed.
        if ((customWindowName != null) && !customWindowName.trim().isEmpty()) {
            return customWindowName;
        }
        return null;
    }

    public static boolean isForceAverageMode() {
        return Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.VCMM_FORCE_AVERAGE_MODE));
    }

    public static boolean isUseOfflineEnabled() {
        // Any nonzero integer enables the feature, so both 1 and -1 give true and only 0 gives
        // false.
        return PropertyManager.getIntProperty("use.onlineOffline", 0) != 0;
    }

    public static boolean isHelpCarouselEnabled() {
        return PropertyManager.getIntProperty("use.helpCarousel", 0) != 0;
    }

    public static boolean isUseFakeSDSCServiceResponseEnabled() {
        return Boolean.parseBoolean(System.getProperty("use.fake.sdsc.service.response", "false"));
    }
    
    public static boolean isDownloadManagerSupported() {
        return Boolean.parseBoolean(System.getProperty("download.manager.supported", "false"));	    
    }
}
