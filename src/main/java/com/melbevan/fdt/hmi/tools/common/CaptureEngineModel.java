/*
 * Builds short display texts. One comes from the current vehicle's translated features and model
 * year, the other from the tool type of the running applications. Both read state through static
 * calls and return empty or blank text when there is nothing to describe.
 */
package com.melbevan.fdt.hmi.tools.common;

import com.melbevan.etis.vehicle.beans.VehicleFeatures;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.core.vehicle.HmiVehicleInformation;
import com.melbevan.fdt.hmi.host.moduletoolbox.Tool;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxUtils;
import com.melbevan.otx.services.application.command.GetRunningApplications;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.file.ToolType;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Helper class to describe the current vehicle and running tool.
 */
public class CaptureEngineModel {

    public static String getEngineDetails() {
        String model = "";
        String engine = "";
        final VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();

        if (vehicleData != null) {
            HmiVehicleInformation hmiVehicleInformation = new HmiVehicleInformation();
            // processRequestSuccess fills the helper from the vehicle data, and it must run before
            // the translated features are read.
            hmiVehicleInformation.processRequestSuccess(vehicleData);
            Map<VehicleFeatures.FeatureKey, String> translatedFeatures = hmiVehicleInformation.getTranslatedFeatures();
            // A feature missing from the map comes back from get as null and is concatenated as
            // the text null.
            model = translatedFeatures.get(VehicleFeatures.FeatureKey.VEHICLE_LINE) + " " + vehicleData.getVehicle().getFeatures().getModelYear();
            engine = translatedFeatures.get(VehicleFeatures.FeatureKey.ENGINE);
        }
        // The result is the engine, a space, then the vehicle line and model year: engine E, line
        // L and year Y give "E L Y". With no current vehicle both parts are empty, so the result
        // is a single space.
        return engine + " " + model;
    }

    public static String getRunningToolType() {
        String toolSn = "";
        final List<Application> currentApplicationList = CommandUtil.invokeCommand(new GetRunningApplications());

        String toolid;
        Tool tool;
        String toolTitle;
        if (!currentApplicationList.isEmpty()) {
            // Each pass overwrites toolSn, so with several running applications the last one in
            // the list decides. The type is looked up from the first letter of the tool title,
            // lowercased with the English locale so the result does not depend on the default
            // locale.
            for (Application application : currentApplicationList) {
                toolid = application.getProcUid();
                tool = ToolboxUtils.getToolfromProcUid(toolid);
                toolTitle = tool.getApp().getTitle();
                toolSn = ToolType.from(toolTitle.substring(0, 1).toLowerCase(Locale.ENGLISH)).toString();
            }
        }
        return toolSn;
    }

}
