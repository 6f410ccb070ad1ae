package com.melbevan.fdt.application.core.utils;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetVehicleFileURI;
import com.melbevan.otx.services.vehicle.command.GetVehicleFiles;
import com.melbevan.otx.services.vehicle.command.SaveVehicleFiles;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.file.VehicleFile;
import com.melbevan.otx.services.vehicle.file.VehicleFileId;
import com.melbevan.otx.services.vehicle.file.VehicleFileType;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Saves each recording's metadata as a vehicle file of type REC_META (JSON) and reads the
 * recordings of a tool back from the vehicle file service.
 */
public final class RecordingMetadataHelper {

    private static final Logger LOG = LoggerFactory.getLogger(RecordingMetadataHelper.class);

    private static volatile boolean cfrUploadPlayback;

    private RecordingMetadataHelper() {
    }

    /** @return true when tools run from the toolbox with no vehicle selected */
    public static boolean isGenericToolBoxActivated() {
        return GetCurrentVehicle.getCurrentVehicle() == null;
    }

    public static boolean isCFRUploadPlayback() {
        return cfrUploadPlayback;
    }

    public static void setCFRUplaodPlayback(final boolean value) {
        cfrUploadPlayback = value;
    }

    /**
     * Saves the metadata of a recording.
     *
     * @param metaDataFileName the metadata file's name; its extension (such as ".djson") names
     *            the tool
     * @param mixIns Jackson mix-ins that keep parts of the metadata out of the file
     * @return true when the metadata was stored
     */
    public static boolean saveMetadata(final String metaDataFileName, final RecordingMetadata metadata,
            final Map<Class<?>, Class<?>> mixIns) {
        try {
            final ObjectMapper mapper = new ObjectMapper();
            for (final Map.Entry<Class<?>, Class<?>> mixIn : mixIns.entrySet()) {
                mapper.addMixIn(mixIn.getKey(), mixIn.getValue());
            }
            final byte[] json = mapper.writeValueAsBytes(metadata);
            final VehicleFileId fileId = new VehicleFileId(metadata.getVin().getVin(), metadata.getRecordingDate(),
                    VehicleFileType.REC_META, toolTypeOf(metaDataFileName));
            final Map<VehicleFile, InputStream> files = new HashMap<>();
            files.put(new VehicleFile(fileId), new ByteArrayInputStream(json));
            CommandUtil.invokeCommand(new SaveVehicleFiles(files), true);
            return true;
        } catch (Exception e) {
            LOG.error("Could not save recording metadata {}", metaDataFileName, e);
            return false;
        }
    }

    /** @return the tool whose metadata files end in "&lt;prefix&gt;json" */
    private static ToolType toolTypeOf(final String fileName) {
        final String extension = fileName.substring(fileName.lastIndexOf('.') + 1);
        for (final ToolType toolType : ToolType.values()) {
            if (toolType.getExtensionPrefix() != null && extension.equals(toolType.getExtensionPrefix() + "json")) {
                return toolType;
            }
        }
        return ToolType.NONE;
    }

    /** @return the metadata held in the vehicle file, or null when it cannot be read */
    public static RecordingMetadata loadMetadata(final VehicleFile vehicleFile) {
        try {
            final URI uri = CommandUtil.invokeCommand(new GetVehicleFileURI(vehicleFile.getVehicleFileId()), true);
            return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
                    .addMixIn(Vin.class, VinMixIn.class)
                    .readValue(Paths.get(uri).toFile(), RecordingMetadata.class);
        } catch (Exception e) {
            LOG.error("Could not read recording metadata {}", vehicleFile.getVehicleFileId(), e);
            return null;
        }
    }

    /** Reads a VIN back through its constructor. */
    private abstract static class VinMixIn {
        @JsonCreator
        VinMixIn(@JsonProperty("vin") final String vin, @JsonProperty("description") final String description) {
        }
    }

    /** Adds the recordings of the current vehicle that the tool made, with their metadata. */
    public static void loadVehicleRecordings(final ToolType toolType, final Set<RecordingMetaVehicleFile> recordings,
            final VehicleData vehicleData) {
        loadVehicleRecordings(toolType, recordings, true, false, vehicleData);
    }

    /**
     * Adds the recordings the tool made (every tool's, for NONE).
     *
     * @param includeMetaData false lists the files only; their metadata is read later
     * @param allVehicles true lists the recordings of every vehicle, false of the current one
     */
    public static void loadVehicleRecordings(final ToolType toolType, final Set<RecordingMetaVehicleFile> recordings,
            final boolean includeMetaData, final boolean allVehicles, final VehicleData vehicleData) {
        final List<ToolType> toolTypes = toolType == ToolType.NONE ? Arrays.asList(ToolType.values())
                : Collections.singletonList(toolType);
        for (final ToolType type : toolTypes) {
            final Map<String, List<VehicleFile>> files = CommandUtil.invokeCommand(new GetVehicleFiles(
                    Collections.singletonList(VehicleFileType.REC_META), type, !allVehicles && vehicleData != null));
            if (files == null) {
                continue;
            }
            for (final List<VehicleFile> vinFiles : files.values()) {
                for (final VehicleFile file : vinFiles) {
                    recordings.add(new RecordingMetaVehicleFile(file, includeMetaData ? loadMetadata(file) : null));
                }
            }
        }
    }

    /** Adds the metadata of the recordings the tool made for the current vehicle. */
    public static void loadMetadata(final ToolType toolType, final Set<RecordingMetadata> metadata,
            final VehicleData vehicleData) {
        final Set<RecordingMetaVehicleFile> recordings = new java.util.HashSet<>();
        loadVehicleRecordings(toolType, recordings, true, false, vehicleData);
        for (final RecordingMetaVehicleFile recording : recordings) {
            if (recording.getMetaData() != null) {
                metadata.add(recording.getMetaData());
            }
        }
    }

    /** Adds the metadata of the tool's recordings of the vehicle with that VIN. */
    public static void loadMetadataWithVin(final ToolType toolType, final Set<RecordingMetadata> metadata,
            final String vin, final VehicleData vehicleData) {
        final Set<RecordingMetaVehicleFile> recordings = new java.util.HashSet<>();
        loadVehicleRecordings(toolType, recordings, true, true, vehicleData);
        for (final RecordingMetaVehicleFile recording : recordings) {
            if (recording.getMetaData() != null && vin.equals(recording.getVehicleFile().getVehicleFileId().getVin())) {
                metadata.add(recording.getMetaData());
            }
        }
    }
}
