/*
 * Assembles a summary of a vehicle and returns it as JSON to the embedded browser: VIN, model year
 * and line, build date, odometer, wheelbase and sync version. Each call reads either the cached or
 * the selected vehicle information, depending on a static flag shared by all instances. It maps
 * that information into a VehicleDetailData through one helper per field, serializes it, and then
 * clears the MDX helper cache and resets the PCM node address. Missing values become translated
 * placeholder texts. When no vehicle is available, null is handed to the serializer. Any I/O or
 * runtime failure is logged and makes the call return null.
 */
package com.melbevan.fdt.hmi.vehicleid;

import com.melbevan.etis.vehicle.beans.VehicleFeatures;
import com.melbevan.etis.vehicle.beans.evis.OdometerReading;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.UnitsConverter;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.HmiVehicleInformation;
import com.melbevan.utils.io.SerializerDeserializer;
import com.melbevan.utils.io.json.JsonSerializerDeserializer;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Set;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetVehicleDetail extends BrowserFunction {
    private static final transient Logger LOG = LoggerFactory.getLogger(GetVehicleDetail.class);
    private static final String JS_FUNCTION_NAME = "__fdtVehicleIdGetVehicleDetail";
    /**
     * The three family constants are prefixes matched by findMinorFeature; the wheelbase lookup
     * tries the primary family before the secondary one.
     */
    private static final String SYNC_VERSION_FAMILY = "IEV";
    private static final String WHEELBASE_PRIMARY_FAMILY = "A2W";
    private static final String WHEELBASE_SECONDARY_FAMILY = "AA5";
    private VehicleIdTabbedApplicationView applicationView;
    private SerializerDeserializer readerWriter;
    /**
     * The flag is static, so setting it changes which source every instance reads on later calls
     * until it is set again.
     */
    private static boolean useCachedVehicleInfo = false;

    public GetVehicleDetail(Browser browser, VehicleIdTabbedApplicationView applicationView) {
        super(browser, JS_FUNCTION_NAME);
        this.applicationView = applicationView;
        this.readerWriter = new JsonSerializerDeserializer(false);
    }

    @Override
    public Object function(Object[] arguments) {
        LOG.info("Attempting to get Selected vehicle details...");
        String jsonString = null;
        try {
            jsonString = readerWriter.writeValueAsString(getVehicleDetail());
            // These resets run only after serialization succeeds; if it throws, the cache and node
            // address are left as they were.
            Common.clearMdxHelperCache();
            Common.resetCommsServicePcmNodeAddress();
            LOG.info(jsonString);
        } catch (IOException | RuntimeException e) {
            LOG.error("{} failed", JS_FUNCTION_NAME, e);
        }

        return jsonString;
    }

    private VehicleDetailData getVehicleDetail() {
        final HmiVehicleInformation hmiVehicleInformation = isUseCachedVehicleInfo() ? HmiVehicleInformation.getCachedVehicleInfo()
                : HmiVehicleInformation.getSelectedVehicle();
        // Both the information and its vehicle data must be present, because getModelYear
        // dereferences the vehicle data.
        if (hmiVehicleInformation != null && hmiVehicleInformation.getVehicleData() != null) {
            return createVehicleDetail(hmiVehicleInformation);
        }

        return null;
    }

    private VehicleDetailData createVehicleDetail(HmiVehicleInformation hmiVehicleInformation) {
        VehicleDetailData vehicleDetail = new VehicleDetailData();
        vehicleDetail.setVin(hmiVehicleInformation.getVin());
        // Last accessed is the current date in the default locale's date format, not a stored
        // timestamp.
        vehicleDetail.setLastAccessed(DateFormat.getDateInstance().format(new Date()));
        vehicleDetail.setModelYear(getModelYear(hmiVehicleInformation));
        vehicleDetail.setUser("");
        vehicleDetail.setTranslatedFeatures(hmiVehicleInformation.getTranslatedFeatures());
        vehicleDetail.setImageUri(hmiVehicleInformation.getVehicleGraphicURI().toASCIIString());
        vehicleDetail.setBuildDate(getBuildDate(hmiVehicleInformation.getBuildDate()));
        vehicleDetail.setOdometerReading(getOdometerReading(hmiVehicleInformation.getOdometerReading()));
        vehicleDetail.setWheelbase(getWheelbase(hmiVehicleInformation));
        vehicleDetail.setSyncVersion(getSyncVersion(hmiVehicleInformation));
        return vehicleDetail;
    }

    private String getModelYear(HmiVehicleInformation hmiVehicleInformation) {
        String vehicleLine;
        // The template's first description wins, and the translated vehicle-line feature is used
        // only when no template is set; for example, model year 2020 with line "X" gives "2020 X".
        if (applicationView.getVehTemplate() != null) {
            vehicleLine = applicationView.getVehTemplate().getDescription1();
        } else {
            vehicleLine = hmiVehicleInformation.getTranslatedFeatures().get(VehicleFeatures.FeatureKey.VEHICLE_LINE);
        }
        return hmiVehicleInformation.getVehicleData().getVehicle().getFeatures().getModelYear() + " " + vehicleLine;
    }

    private String getBuildDate(Date buildDate) {
        // In offline mode the placeholder is returned even when a build date is present.
        if (Common.checkOfflineMode()) {
            return Translator.getMessage("not.available.offline");
        }

        return buildDate != null ? DateFormat.getDateInstance().format(buildDate)
                : Translator.getMessage("workflow.notavailable");
    }

    private String getOdometerReading(OdometerReading odometerReading) {
        if (odometerReading == null) {
            return Translator.getMessage("workflow.notread");
        }
        
        // The decoded reading is taken as kilometres, parsed as a double and converted to the
        // user's units; a non-numeric reading throws NumberFormatException, which function
        // catches.
        final UnitsConverter unitsConverter = new UnitsConverter("km");
        double odometerConvertedVal = unitsConverter.convertToUserUnits(Double.parseDouble(odometerReading.getDecodedValue()));
        String odometerUnit = unitsConverter.getUserUnitName().equals("mi")
                ? Translator.getMessage("settings.user.units.unit.Length-mi")
                : Translator.getMessage("settings.user.units.unit.Length-km");

        // The value is rounded to whole units, so 12345.6 becomes "12346" followed by the
        // translated unit name.
        return (String.format("%.0f", odometerConvertedVal) + " " + odometerUnit);
    }

    private String getWheelbase(HmiVehicleInformation hmiVehicleInformation) {
        String wheelbaseMinorFeature = findMinorFeature(WHEELBASE_PRIMARY_FAMILY, hmiVehicleInformation.getMinorFeatures());
        if (wheelbaseMinorFeature == null) {
            wheelbaseMinorFeature = findMinorFeature(WHEELBASE_SECONDARY_FAMILY, hmiVehicleInformation.getMinorFeatures());
        }
        if (wheelbaseMinorFeature == null) {
            return Translator.getMessage("downloads.unknown");
        }

        return Translator.getPFCDescription(hmiVehicleInformation.getVin(), wheelbaseMinorFeature);
    }

    private String getSyncVersion(HmiVehicleInformation hmiVehicleInformation) {
        String syncVersionMinorFeature = findMinorFeature(SYNC_VERSION_FAMILY, hmiVehicleInformation.getMinorFeatures());
        if (syncVersionMinorFeature == null) {
            return Translator.getMessage("downloads.unknown");
        }

        return Translator.getPFCDescription(hmiVehicleInformation.getVin(), syncVersionMinorFeature);
    }

    /**
     * Returns the first entry that starts with the given prefix, in the set's iteration order, or
     * null when the set is null or nothing matches; if several entries match, that order decides
     * which one is returned.
     */
    private String findMinorFeature(String minorFeature, Set<String> minorFeatures) {
        String minorFeatureFound = null;
        if (minorFeatures != null) {
            for (String feature: minorFeatures) {
                if (feature.startsWith(minorFeature)) {
                    minorFeatureFound = feature;
                    break;
                }
            }
        }

        return minorFeatureFound;
    }

    public static boolean isUseCachedVehicleInfo() {
        return useCachedVehicleInfo;
    }

    public static void setUseCachedVehicleInfo(boolean useCachedVehicleInfo) {
        GetVehicleDetail.useCachedVehicleInfo = useCachedVehicleInfo;
    }
}
