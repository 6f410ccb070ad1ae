/*
 * Returns the toolbox model as a pretty-printed JSON array of ToolboxDataSet entries for a web
 * app. The toolbox data is reloaded first. It then picks the full list or the module list based on
 * the flag and serializes it with Jackson. Any topology, vehicle service or I/O failure becomes a
 * RuntimeException.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.web.WebAppToolboxService;
import com.melbevan.service.vehicle.topology.exceptions.TopologyDataException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation for WebAppToolboxService
 */
public class DefaultWebAppToolboxService implements WebAppToolboxService {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultWebAppToolboxService.class);

    @Override
    public String retrieveToolboxModel(boolean showAllModules) {

        String jsonValue = null;
        List<ToolboxDataSet> toolBoxDataList = null;
        ObjectMapper mapper = new ObjectMapper();
        JsonFactory jsonFactory = new JsonFactory();

        try {
            //Reloading the toolbox data before serializing it
            ToolboxUtils.reloadToolBoxData();
            StringWriter resultsWriter = new StringWriter();
            JsonGenerator generator = jsonFactory.createGenerator(resultsWriter);
            generator.useDefaultPrettyPrinter();

            // True serializes getToolBoxData. False serializes getToolBoxDataModules.
            if (showAllModules) {
                toolBoxDataList = ToolboxUtils.getToolBoxData();
            } else {
                toolBoxDataList = ToolboxUtils.getToolBoxDataModules();
            }
            mapper.writeValue(generator, toolBoxDataList);
            jsonValue = resultsWriter.toString();
            LOG.trace(jsonValue);
        } catch (TopologyDataException | VehicleServiceException | IOException e) {
            LOG.error("DefaultWebAppToolboxService failed", e);
            throw new RuntimeException("Unable to get ToolboxModel", e);
        }
        return jsonValue;
    }

}
