/*
 * Selection keeps each VIN in an insertion-ordered map, with the same VIN's last use in a second
 * map, so both maps always hold the same keys and are written together to selected.json after
 * every change. The current vehicle is the very object stored in that map for its VIN, so
 * applications and trouble codes set on it are still there when the VIN is selected again. Vehicle
 * files, CFR folders and live display configurations are plain files, located by paths built from
 * their ids, so listing, deleting and restoring work by renaming and filtering names. Methods that
 * touch the selection or the current vehicle are synchronized on the instance.
 */
package com.melbevan.otx.services.vehicle.dflt;

import com.melbevan.otx.services.vehicle.exception.VehicleSubmitException;
import com.melbevan.service.vehicle.topology.did.DidResponse;
import com.melbevan.otx.services.vehicle.exception.NoVehicleSelectedException;
import com.melbevan.etis.vehicle.beans.PhysicalVehicle;
import com.melbevan.etis.vehicle.beans.Vehicle;
import com.melbevan.etis.vehicle.beans.VehicleFeatures;
import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.etis.vehicle.beans.evis.DTCList;
import com.melbevan.etis.vehicle.beans.evis.EvisData;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.ModuleNeutralApplication;
import com.melbevan.otx.services.vehicle.Article;
import com.melbevan.otx.services.vehicle.model.CVMetaData;
import com.melbevan.otx.services.soap.client.exception.ClientException;
import com.melbevan.otx.services.soap.client.exception.InvalidVINException;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.ProgrammingMode;
import com.melbevan.otx.services.vehicle.VINUsageData;
import com.melbevan.otx.services.vehicle.VehicleIDService;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.exception.VehicleFileServiceException;
import com.melbevan.otx.services.vehicle.exception.VehicleIDServiceException;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.file.VehicleFile;
import com.melbevan.otx.services.vehicle.file.VehicleFileId;
import com.melbevan.otx.services.vehicle.file.VehicleFileType;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.VehicleConsent;
import com.melbevan.otx.services.vehicle.utils.DiagnosticDeliverableHelper;
import com.melbevan.otx.services.vehicle.warnings.model_.WarningsConfiguration;
import com.melbevan.service.vehicle.topology.exceptions.TopologyDataException;
import com.melbevan.service.vehicle.topology.node.NodeResponse;

import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.otx.services.user.UserService;
import com.melbevan.otx.services.user.UserServiceException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the selected vehicle and the vehicles selected before, and stores vehicle files on disk
 * under the directory named by the system property "fdt.vehicle.files" (default
 * ~/.fdt/vehicles), one folder per VIN ("_" for files made without a vehicle), then per tool and
 * file type, each file named by its time. A newly selected VIN is decoded by the vehicle model
 * service ({@link VehicleModelClient}); the vehicle identification reads its modules. What needs
 * the other back-end services (module updates, consent, programming, network test history,
 * applications of the vehicle model) is not known here and stays empty.
 */
public class DefaultVehicleService implements VehicleService {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultVehicleService.class);

    /**
     * Folder used in place of a VIN for files whose id has no VIN; listing and import turn it back
     * into a null VIN or use it as the map key.
     */
    private static final String NO_VEHICLE = "_";

    /**
     * Stored file names carry the time to the second, so two files of the same VIN, tool and type
     * made in the same second share one path and the later write replaces the earlier.
     */
    private static final String TIME_FORMAT = "yyyyMMdd_HHmmss";

    private static final String LIVE_DISPLAY = "livedisplay";

    private static final String JSON = ".json";

    /**
     * Lives directly in the base directory, beside the VIN folders.
     */
    private static final String SELECTED = "selected" + JSON;

    /**
     * Read once when the instance is made; setting the property later does not move an existing
     * service's files.
     */
    private final Path baseDirectory = Paths.get(System.getProperty("fdt.vehicle.files",
            System.getProperty("user.home") + File.separator + ".fdt" + File.separator + "vehicles"));

    /**
     * The vehicles selected so far, least recent first, kept with their usage in "selected.json";
     * one stored by an earlier run is described again when first asked for.
     */
    private final Map<String, VehicleData> selectedVehicles = new LinkedHashMap<>();

    /**
     * Last access per VIN; every method that adds or removes a key of selectedVehicles does the
     * same here, which saveSelectedVehicles relies on when it looks each VIN up.
     */
    private final Map<String, VINUsageData> usage = new HashMap<>();

    /**
     * Decodes VINs, lists applications, describes vehicle models and receives submissions.
     */
    private final VehicleModelClient vehicleModel;

    private final ServiceInformationClient serviceInformation = new ServiceInformationClient();

    /**
     * Null until setVehicleIdentification is called; until then runVehicleIDApplications throws.
     */
    private VehicleIDService vehicleIdentification;

    /**
     * Null when no vehicle is selected; otherwise the same object held in selectedVehicles under
     * its VIN.
     */
    private VehicleData current;

    public DefaultVehicleService() {
        this(new VehicleModelClient());
    }

    /**
     * A null value marks a VIN known only from the file: selectVehicle and
     * getLastSelectedVehicleData describe it through the vehicle model service when it is first
     * needed.
     */
    public DefaultVehicleService(VehicleModelClient vehicleModel) {
        this.vehicleModel = vehicleModel;
        try {
            if (Files.exists(baseDirectory.resolve(SELECTED))) {
                // Each element of the stored array gives one VIN, taken in file order so the least
                // recent stays first in the linked map.
                for (JsonNode vin : new ObjectMapper().readTree(baseDirectory.resolve(SELECTED).toFile())) {
                    selectedVehicles.put(vin.path("vin").asText(), null);
                    // A missing lastAccessed reads as zero milliseconds; a missing or null user
                    // reads as null.
                    usage.put(vin.path("vin").asText(), new VINUsageData(vin.path("vin").asText(),
                            new Date(vin.path("lastAccessed").asLong()), vin.path("user").asText(null)));
                }
            }
        } catch (IOException e) {
            // The file is parsed whole before the loop, so a read failure leaves both maps empty
            // and the service starts with no earlier vehicles.
            LOG.error("Vehicles selected before not read", e);
        }
    }

    /** Writes the usage of the vehicles selected so far, least recent first. */
    private void saveSelectedVehicles() {
        List<VINUsageData> vins = new ArrayList<>();
        for (String vin : selectedVehicles.keySet()) {
            // Follows the map's order, so the file is written least recent first and read back in
            // that order.
            vins.add(usage.get(vin));
        }
        try {
            // The base directory may not exist yet when the first vehicle is selected.
            Files.createDirectories(baseDirectory);
            // The constructor reads back the keys vin, lastAccessed (as milliseconds) and user, so
            // the fields written here must carry those names.
            mapper(Collections.emptyMap()).writeValue(baseDirectory.resolve(SELECTED).toFile(), vins);
        } catch (IOException e) {
            LOG.error("Vehicles selected before not saved", e);
        }
    }

    /**
     * The vehicle the VIN decodes to at the vehicle model service; a vehicle known by its VIN
     * alone when the service cannot be reached.
     *
     * @throws InvalidVINException when the VIN is malformed or unknown to the service
     */
    private VehicleData describe(String vin) {
        try {
            return vehicleModel.resolve(vin);
        } catch (InvalidVINException e) {
            // Passed on as it is, so a bad VIN is reported rather than taken as an unreachable
            // service.
            throw e;
        } catch (ClientException e) {
            LOG.warn("Vehicle model service not reached, {} selected by VIN only", vin, e);
            // The fallback vehicle has empty features and no modules read; its applications still
            // need the service later.
            Vehicle vehicle = new PhysicalVehicle(new Vin(vin));
            vehicle.setFeatures(new VehicleFeatures());
            return new VehicleData(vehicle);
        }
    }

    @Override
    public synchronized VehicleData getVehicleData() {
        // Null when no vehicle is selected or after clearVehicleData.
        return current;
    }

    @Override
    public synchronized void selectVehicle(String vin) {
        // Removing and putting again moves the VIN to the end of the linked map, since a plain put
        // on an existing key keeps its place; a cached vehicle is reused with its modules and
        // applications.
        VehicleData data = selectedVehicles.remove(vin);
        if (data == null) {
            data = describe(vin);
        }
        selectedVehicles.put(vin, data);
        // The access is stamped with the current time and the operating system user.
        usage.put(vin, new VINUsageData(vin, new Date(), System.getProperty("user.name")));
        // The history is saved before the vehicle becomes current.
        saveSelectedVehicles();
        current = data;
        LOG.info("Selected vehicle {}", vin);
    }

    @Override
    public synchronized String getCurrentVin() {
        // Null when nothing is selected.
        return current == null ? null : current.getVehicle().getVin().getVin();
    }

    @Override
    public synchronized void clearVehicleData() {
        // Only the current vehicle is dropped; the history and its stored vehicles stay.
        current = null;
    }

    @Override
    public void checkModuleUpdates() {
        // Does nothing else; getUpdateModuleData stays empty.
        LOG.info("No module update service available");
    }

    /** True when the selected vehicle's modules have been read. */
    @Override
    public synchronized boolean checkNetworkTestRan() {
        return current != null && current.getVehicle().getTopology() != null;
    }

    /**
     * When the vehicle's modules were last read: the latest read time of its modules.
     *
     * @throws VehicleIDServiceException when they have not been read
     */
    @Override
    public synchronized Date getLastNetworkTestRan(String vin) throws VehicleIDServiceException {
        // Looks in the history rather than the current vehicle, so any VIN selected in this run
        // can be asked; one known only from selected.json has no stored vehicle and ends in the
        // exception below.
        VehicleData data = selectedVehicles.get(vin);
        Date last = null;
        try {
            if (data != null && data.getVehicle().getTopology() != null) {
                for (NodeResponse node : data.getVehicle().getTopology().getCurrentDidList()) {
                    // Keeps the latest read time; for modules read at times 3, 7 and 5 the loop
                    // keeps 3, then 7, and returns 7; equal times keep the first.
                    if (last == null || node.getNode().getDate().after(last)) {
                        last = node.getNode().getDate();
                    }
                }
            }
        } catch (TopologyDataException e) {
            throw new VehicleIDServiceException("Modules of " + vin + " not known", e);
        }
        if (last == null) {
            throw new VehicleIDServiceException("No network test of " + vin);
        }
        return last;
    }

    @Override
    public synchronized void deleteVehicles(List<String> vins, boolean deleteFiles, boolean deleteHistory)
            throws VehicleServiceException {
        // A VIN not in the history is simply not found in the maps; its files may still be
        // deleted.
        for (String vin : vins) {
            selectedVehicles.remove(vin);
            usage.remove(vin);
            // Dropping the current vehicle when it is deleted keeps getCurrentVin from naming a
            // VIN no longer in the history.
            if (current != null && vin.equals(getCurrentVin())) {
                current = null;
            }
            if (deleteFiles) {
                try {
                    // Removes the VIN's whole folder with every tool and type below it.
                    deleteTree(baseDirectory.resolve(vin));
                } catch (IOException e) {
                    // The first failure stops the loop, so later VINs stay and the save below is
                    // skipped; selected.json then still lists the VINs removed in memory until the
                    // next save.
                    throw new VehicleServiceException("Files of " + vin + " not deleted", e);
                }
            }
        }
        saveSelectedVehicles();
    }

    @Override
    public synchronized Map<String, Application> getAllApplications() {
        // Empty when no vehicle is selected; otherwise the current vehicle's own map, filled by
        // populateApplicationsAndComplexTools.
        return current == null ? Collections.<String, Application>emptyMap() : current.getApplicationsMap();
    }

    /**
     * Fills the selected vehicle's applications, and its module neutral ones, from the vehicle
     * model service.
     *
     * @throws VehicleServiceException when no vehicle is selected or the service cannot be asked
     */
    @Override
    public synchronized void populateApplicationsAndComplexTools() throws VehicleServiceException {
        if (current == null) {
            throw new VehicleServiceException("No vehicle selected to list the applications of");
        }
        List<Application> applications;
        try {
            // The service is asked before anything is cleared, so a failure leaves the earlier
            // lists as they were.
            applications = vehicleModel.applications(getCurrentVin());
        } catch (ClientException e) {
            throw new VehicleServiceException("Applications of " + getCurrentVin() + " not listed", e);
        }
        current.getApplicationsMap().clear();
        current.getFilteredModuleNeutralApplications().clear();
        for (Application application : applications) {
            // Keyed by procUid: two applications with the same procUid leave only the later in the
            // map, while the module neutral list keeps both.
            current.getApplicationsMap().put(application.getProcUid(), application);
            if (application instanceof ModuleNeutralApplication) {
                current.getFilteredModuleNeutralApplications().add((ModuleNeutralApplication) application);
            }
        }
        LOG.info("{} applications listed for {}", applications.size(), getCurrentVin());
    }

    /**
     * "data/cfr" below the installation directory: a working directory that CFR setup empties, so
     * it holds none of the stored vehicle files.
     */
    @Override
    public String getCfrDataDirectory() {
        // The installation directory defaults to ".", the process's working directory, and is read
        // again on each call.
        return Paths.get(SystemProperties.getProperty(SystemPropertyType.INSTALLATION_DIRECTORY, "."), "data", "cfr")
                .toString();
    }

    /** The folder is named by the time it is made. */
    @Override
    public synchronized com.melbevan.otx.services.vehicle.model.CfrId createCfr() throws VehicleServiceException {
        // Named to the millisecond; two calls in the same millisecond get the same name, and
        // createDirectories does not fail on an existing folder, so both get the same id.
        String name = "CFR_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
        try {
            Files.createDirectories(Paths.get(getCfrDataDirectory(), name));
        } catch (IOException e) {
            throw new VehicleServiceException("CFR folder not created", e);
        }
        return new com.melbevan.otx.services.vehicle.model.CfrId(name);
    }

    @Override
    public void saveCfrConfiguration(com.melbevan.otx.services.vehicle.model.CfrId cfrId, InputStream configuration)
            throws VehicleServiceException {
        try {
            // The folder must already exist, as made by createCfr, because Files.copy does not
            // create parent folders; a second call replaces "cfr_data". The stream is read to its
            // end here but not closed.
            Files.copy(configuration, Paths.get(getCfrDataDirectory(), cfrId.getDirectoryName(), "cfr_data"),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new VehicleServiceException("CFR configuration not saved", e);
        }
    }

    /**
     * Written into the CFR folder, for the setup to send to the recorder, under the metadata's
     * recording file name, beside "vehicle_model": what the vehicle model service holds for its VIN
     * (empty when the service is not reached). Also kept as the vehicle's CFR recording metadata,
     * in the form the recording metadata is read back from when the recordings are uploaded.
     */
    @Override
    public void saveCfrRecordingMetadata(com.melbevan.otx.services.vehicle.model.CfrId cfrId,
            com.melbevan.otx.services.vehicle.model.RecordingMetadata metadata) throws VehicleServiceException {
        try {
            // A plain mapper, so the metadata is written through its getters, unlike the
            // field-based mapper used for live display configurations.
            byte[] json = new ObjectMapper().writeValueAsBytes(metadata);
            Path folder = Paths.get(getCfrDataDirectory(), cfrId.getDirectoryName());
            Files.write(folder.resolve(metadata.getRecordingFileName()), json);
            // Stays empty when the service fails, so "vehicle_model" is always written once the
            // metadata file is.
            byte[] model = new byte[0];
            try {
                model = new ObjectMapper().writeValueAsBytes(vehicleModel.describe(metadata.getVin().getVin()));
            } catch (ClientException e) {
                LOG.warn("Vehicle model of {} not known, written empty", metadata.getVin().getVin(), e);
            }
            Files.write(folder.resolve("vehicle_model"), model);
            // Stored under the CFR tool and recording metadata type, at the path of the VIN and
            // recording date; exportVehicleFiles reads commsConfigurationFileName back from such
            // files.
            VehicleFileId id = new VehicleFileId(metadata.getVin().getVin(), metadata.getRecordingDate(),
                    VehicleFileType.REC_META, ToolType.CFR);
            // The same bytes as the CFR folder copy.
            saveVehicleFiles(Collections.singletonMap(new VehicleFile(id), new java.io.ByteArrayInputStream(json)));
        } catch (IOException | VehicleFileServiceException e) {
            throw new VehicleServiceException("CFR recording metadata of " + cfrId + " not saved", e);
        }
    }

    @Override
    public DiagnosticDeliverableHelper getDiagnosticDeliverableHelper() {
        // A new helper on each call.
        return new DiagnosticDeliverableHelper();
    }

    @Override
    public synchronized VehicleData getLastSelectedVehicleData(String vin) {
        // Only a VIN known from selected.json and not yet described is described here; its place
        // in the history and its usage stay unchanged, and an invalid VIN throws.
        if (selectedVehicles.containsKey(vin) && selectedVehicles.get(vin) == null) {
            selectedVehicles.put(vin, describe(vin));
        }
        // Null for a VIN never selected.
        return selectedVehicles.get(vin);
    }

    /** Most recent first. */
    @Override
    public synchronized List<VINUsageData> getLastSelectedVehicles() {
        List<VINUsageData> vins = new ArrayList<>();
        for (String vin : selectedVehicles.keySet()) {
            // Adding at the front reverses the map's order: selected in the order A, B, C, the
            // list is C, B, A.
            vins.add(0, usage.get(vin));
        }
        return vins;
    }

    @Override
    public Set<?> getUpdateModuleData() {
        // No module update service is used here.
        return Collections.emptySet();
    }

    @Override
    public VehicleConsent getVehicleConsent(String vin) {
        // No consent service is used here.
        return null;
    }

    @Override
    public URI getVehicleFileURI(VehicleFileId fileId) throws VehicleFileServiceException {
        // A file marked deleted has a trailing "_" and so is not found at this path.
        Path path = pathOf(fileId);
        if (!Files.exists(path)) {
            throw new VehicleFileServiceException("No vehicle file " + path);
        }
        return path.toUri();
    }

    @Override
    public synchronized Map<String, List<VehicleFile>> getVehicleFiles(List<VehicleFileType> types, ToolType toolType,
            boolean currentVehicleOnly) throws VehicleFileServiceException {
        Map<String, List<VehicleFile>> files = new HashMap<>();
        List<String> vins = new ArrayList<>();
        if (currentVehicleOnly) {
            // With no vehicle selected, only the files made without a vehicle are listed.
            vins.add(current == null ? NO_VEHICLE : getCurrentVin());
        } else if (Files.isDirectory(baseDirectory)) {
            // Every entry of the base directory is taken as a VIN; entries without the tool and
            // type folders, such as selected.json, are skipped by the folder check below.
            try (Stream<Path> folders = Files.list(baseDirectory)) {
                folders.forEach(folder -> vins.add(folder.getFileName().toString()));
            } catch (IOException e) {
                throw new VehicleFileServiceException("Vehicle files not listed", e);
            }
        }
        for (String vin : vins) {
            for (VehicleFileType type : types) {
                Path folder = baseDirectory.resolve(vin).resolve(toolType.name()).resolve(type.name());
                if (!Files.isDirectory(folder)) {
                    continue;
                }
                try (Stream<Path> stored = Files.list(folder)) {
                    // Leaves out files marked deleted and description files, which lie beside the
                    // files they describe.
                    for (Path file : (Iterable<Path>) stored.filter(f -> !f.toString().endsWith("_")
                            && !f.toString().endsWith(".info"))::iterator) {
                        // The name is parsed from its start in the time format; a name that does
                        // not begin that way raises ParseException and ends the whole listing with
                        // an exception.
                        Date date = new SimpleDateFormat(TIME_FORMAT).parse(file.getFileName().toString());
                        files.computeIfAbsent(vin, k -> new ArrayList<>()).add(new VehicleFile(
                                new VehicleFileId(NO_VEHICLE.equals(vin) ? null : vin, date, type, toolType)));
                    }
                } catch (IOException | ParseException e) {
                    throw new VehicleFileServiceException("Vehicle files not listed in " + folder, e);
                }
            }
        }
        return files;
    }

    @Override
    public void saveVehicleFiles(Map<VehicleFile, InputStream> files) throws VehicleFileServiceException {
        for (Map.Entry<VehicleFile, InputStream> file : files.entrySet()) {
            Path path = pathOf(file.getKey().getVehicleFileId());
            // Each stream is closed after it is copied, even when the copy fails; the first
            // failure stops the loop, so later entries are not written.
            try (InputStream in = file.getValue()) {
                // The VIN, tool and type folders may not exist yet.
                Files.createDirectories(path.getParent());
                // A file at the same path, one with the same VIN, tool, type and second, is
                // replaced.
                Files.copy(in, path, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new VehicleFileServiceException("Vehicle file " + path + " not saved", e);
            }
        }
    }

    /** Marks each file deleted: it stays, under its name with a trailing "_", until restored. */
    @Override
    public void deleteVehicleFiles(List<VehicleFileId> fileIds) throws VehicleFileServiceException {
        for (VehicleFileId id : fileIds) {
            // An earlier deleted file of the same name is replaced; a missing file stops the loop
            // with an exception, leaving earlier ids already renamed.
            move(pathOf(id), pathOf(id).resolveSibling(pathOf(id).getFileName() + "_"));
        }
    }

    @Override
    public void restoreVehicleFiles(List<VehicleFileId> fileIds) throws VehicleFileServiceException {
        for (VehicleFileId id : fileIds) {
            // The reverse rename: a live file of the same name is replaced by the deleted one.
            move(pathOf(id).resolveSibling(pathOf(id).getFileName() + "_"), pathOf(id));
        }
    }

    private static void move(Path from, Path to) throws VehicleFileServiceException {
        try {
            Files.move(from, to, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new VehicleFileServiceException("Vehicle file " + from + " not moved", e);
        }
    }

    /**
     * Writes the files into the archive at the target, each under its file name; a recording's
     * metadata brings its configuration file and recording from the user's recordings folder.
     */
    @Override
    public void exportVehicleFiles(List<VehicleFile> files, URI target, boolean overwrite)
            throws VehicleFileServiceException {
        // Paths.get needs a URI whose scheme has an installed file system provider, such as file.
        Path archive = Paths.get(target);
        // With overwrite set, an existing archive is truncated by newOutputStream and rewritten.
        if (!overwrite && Files.exists(archive)) {
            throw new VehicleFileServiceException("Archive " + archive + " exists", null);
        }
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(archive))) {
            for (VehicleFile file : files) {
                Path from = pathOf(file.getVehicleFileId());
                // Entries are named by the id's file name, not by the stored time name.
                out.putNextEntry(new ZipEntry(file.getVehicleFileId().getFileName()));
                Files.copy(from, out);
                out.closeEntry();
                if (file.getVehicleFileId().getFileType() == VehicleFileType.REC_META) {
                    // The recording metadata stored by saveCfrRecordingMetadata names its
                    // configuration file.
                    String config = new ObjectMapper().readTree(from.toFile()).path("commsConfigurationFileName").asText();
                    File recordings = ServiceHelper.getService(UserService.class).getRecordingWorkingDirectory();
                    // The recording is named by the configuration name with a trailing "sav"
                    // turned into "rec", so "x.sav" brings "x.rec"; a name without that ending is
                    // unchanged, the same entry is put twice, and ZipOutputStream's duplicate
                    // entry ZipException ends the export.
                    for (String name : new String[] {config, config.replaceAll("sav$", "rec")}) {
                        out.putNextEntry(new ZipEntry(name));
                        Files.copy(new File(recordings, name).toPath(), out);
                        out.closeEntry();
                    }
                }
            }
        } catch (IOException | UserServiceException e) {
            throw new VehicleFileServiceException("Vehicle files not exported to " + archive, e);
        }
    }

    /** Stores the vehicle files found in the source folder, returning them by VIN. */
    @Override
    public Map<String, List<VehicleFile>> importVehicleFiles(URI source) throws VehicleFileServiceException {
        Map<String, List<VehicleFile>> imported = new HashMap<>();
        // Only the top level of the source folder is read.
        try (Stream<Path> stored = Files.list(Paths.get(source))) {
            for (Path file : (Iterable<Path>) stored::iterator) {
                VehicleFile vehicleFile;
                try {
                    // The name must parse as a vehicle file id; any other file is skipped.
                    vehicleFile = new VehicleFile(new VehicleFileId(file.getFileName().toString()));
                } catch (IllegalArgumentException e) {
                    LOG.debug("Not a vehicle file: {}", file);
                    continue;
                }
                // Stored at the path its id gives, replacing a file already there;
                // saveVehicleFiles closes the stream.
                saveVehicleFiles(Collections.singletonMap(vehicleFile, Files.newInputStream(file)));
                String vin = vehicleFile.getVehicleFileId().getVin();
                // Keyed like getVehicleFiles, with "_" for files made without a vehicle.
                imported.computeIfAbsent(vin == null ? NO_VEHICLE : vin, k -> new ArrayList<>()).add(vehicleFile);
            }
        } catch (IOException e) {
            throw new VehicleFileServiceException("Vehicle files not imported from " + source, e);
        }
        return imported;
    }

    /** Writes the file's description into its info file beside it. */
    @Override
    public void setVehicleFileDescription(VehicleFile file) throws VehicleFileServiceException {
        // The ".info" ending keeps the description out of getVehicleFiles' listing.
        Path info = pathOf(file.getVehicleFileId()).resolveSibling(pathOf(file.getVehicleFileId()).getFileName() + ".info");
        try {
            Files.createDirectories(info.getParent());
            // A plain mapper, written through the info object's getters.
            new ObjectMapper().writeValue(info.toFile(), file.getVehicleFileInfo());
        } catch (IOException e) {
            throw new VehicleFileServiceException("Description of " + info + " not saved", e);
        }
    }

    /** No upload service is known here: sending always fails. */
    @Override
    public void sendVehicleFiles(String name, Collection<?> files) throws VehicleFileServiceException {
        throw new VehicleFileServiceException("No upload service for " + name);
    }

    @Override
    public WarningsConfiguration getWarningsConfiguration() {
        // A new default configuration on each call.
        return new WarningsConfiguration();
    }

    @Override
    public String readBatterySOC() throws NoVehicleSelectedException {
        // Only the selection is checked; no charge is read, so the result is null.
        if (getCurrentVin() == null) {
            throw new NoVehicleSelectedException("No vehicle selected to read the battery charge of");
        }
        return null;
    }

    @Override
    public void runVehicleIDApplications(boolean fullNetworkTest) throws VehicleIDServiceException {
        String vin = getCurrentVin();
        // Both a selected vehicle and an identification service set through
        // setVehicleIdentification are needed.
        if (vin == null || vehicleIdentification == null) {
            throw new VehicleIDServiceException("No vehicle selected to identify");
        }
        // Runs outside the instance lock, with the VIN read when the call began.
        vehicleIdentification.performVehicleIDProcess(vin, fullNetworkTest);
    }

    /** The identification that reads the selected vehicle's modules. */
    public void setVehicleIdentification(VehicleIDService vehicleIdentification) {
        this.vehicleIdentification = vehicleIdentification;
    }

    @Override
    public void startPrograming(ProgrammingMode mode) {
        // Nothing is programmed.
        LOG.info("No programming service available for {}", mode);
    }

    @Override
    public void verifyVCISupport() {
        // No support check is made.
        LOG.debug("Every VCI supports the selected vehicle");
    }

    @Override
    public void saveLiveDisplayConfiguration(LiveDisplayConfiguration configuration, Map<Class<?>, Class<?>> mixIns)
            throws VehicleServiceException {
        if (configuration.getId() == null) {
            // Configurations without an id are named from their time; two such with the same time
            // share a file and the later replaces the earlier.
            configuration.setId("ld_" + configuration.getTime());
        }
        try {
            Files.createDirectories(liveDisplayDirectory());
            // The id set above also names the file, as id plus ".json".
            mapper(mixIns).writeValue(liveDisplayDirectory().resolve(configuration.getId() + JSON).toFile(),
                    configuration);
        } catch (IOException e) {
            throw new VehicleServiceException("Live display configuration not saved", e);
        }
    }

    @Override
    public Set<LiveDisplayConfiguration> retrieveLiveDisplayConfigurations(Map<Class<?>, Class<?>> mixIns)
            throws VehicleServiceException {
        Set<LiveDisplayConfiguration> configurations = new HashSet<>();
        // No configurations have been saved yet.
        if (!Files.isDirectory(liveDisplayDirectory())) {
            return configurations;
        }
        // Built once, with the caller's mix-ins, for every file read.
        ObjectMapper mapper = mapper(mixIns);
        try (Stream<Path> files = Files.list(liveDisplayDirectory())) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // A file that cannot be read ends the whole read with an exception.
                LiveDisplayConfiguration configuration = mapper.readValue(file.toFile(), LiveDisplayConfiguration.class);
                String name = file.getFileName().toString();
                // The id is taken from the file name, replacing any id stored in the file:
                // "ld_A.json" gives "ld_A".
                configuration.setId(name.substring(0, name.length() - JSON.length()));
                configurations.add(configuration);
            }
        } catch (IOException e) {
            throw new VehicleServiceException("Live display configurations not read", e);
        }
        return configurations;
    }

    @Override
    public void deleteLiveDisplayConfigurations(List<String> ids) {
        for (String id : ids) {
            try {
                // A missing file is not an error; a failure is logged and the remaining ids are
                // still deleted.
                Files.deleteIfExists(liveDisplayDirectory().resolve(id + JSON));
            } catch (IOException e) {
                LOG.error("Live display configuration {} not deleted", id, e);
            }
        }
    }

    @Override
    public void exportLiveDisplayConfigurations(Set<LiveDisplayConfiguration> configurations, URI target) {
        try {
            // The set is written as a JSON array, the form importLiveDisplayConfigurations reads
            // back as a list; a failure is only logged.
            mapper(Collections.emptyMap()).writeValue(new File(target), configurations);
        } catch (IOException e) {
            LOG.error("Live display configurations not exported to {}", target, e);
        }
    }

    @Override
    public List<String> importLiveDisplayConfigurations(URI source) throws VehicleServiceException {
        List<LiveDisplayConfiguration> configurations;
        try {
            // Read with the field-based mapper, without mix-ins.
            configurations = mapper(Collections.emptyMap()).readValue(new File(source),
                    new TypeReference<List<LiveDisplayConfiguration>>() { });
        } catch (IOException e) {
            throw new VehicleServiceException("Live display configurations not imported from " + source, e);
        }
        List<String> ids = new ArrayList<>();
        for (LiveDisplayConfiguration configuration : configurations) {
            // A new id is made when there is none or a stored file already has it; the suffix is
            // the count saved so far in this import, so a third configuration of time T gets
            // "ld_T_2".
            if (configuration.getId() == null || Files.exists(liveDisplayDirectory().resolve(configuration.getId() + JSON))) {
                configuration.setId("ld_" + configuration.getTime() + "_" + ids.size());
            }
            // A failure stops the import, leaving the configurations saved so far.
            saveLiveDisplayConfiguration(configuration, Collections.emptyMap());
            ids.add(configuration.getId());
        }
        return ids;
    }

    private Path liveDisplayDirectory() {
        // Lies in the base directory beside the VIN folders.
        return baseDirectory.resolve(LIVE_DISPLAY);
    }

    /** Reads and writes the fields of the model objects, as stored, rather than their derived getters. */
    private static ObjectMapper mapper(Map<Class<?>, Class<?>> mixIns) {
        // Keys that no field matches are ignored on reading rather than failing.
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .setVisibility(PropertyAccessor.ALL, Visibility.NONE).setVisibility(PropertyAccessor.FIELD, Visibility.ANY);
        // Each mix-in pair adjusts how the first class is written or read.
        mixIns.forEach(mapper::addMixIn);
        return mapper;
    }

    private Path pathOf(VehicleFileId id) {
        // A file of no VIN, tool CFR and type REC_META lies at base/_/CFR/REC_META, named by its
        // time in the time format.
        return baseDirectory.resolve(id.getVin() == null ? NO_VEHICLE : id.getVin()).resolve(id.getToolType().name())
                .resolve(id.getFileType().name()).resolve(new SimpleDateFormat(TIME_FORMAT).format(id.getDate()));
    }

    private static void deleteTree(Path root) throws IOException {
        if (!Files.exists(root)) {
            return;
        }
        // Files.walk yields each folder before its contents; reversing the list deletes contents
        // first, as Files.delete fails on a folder that is not empty.
        try (Stream<Path> paths = Files.walk(root)) {
            List<Path> all = new ArrayList<>();
            paths.forEach(all::add);
            Collections.reverse(all);
            for (Path path : all) {
                Files.delete(path);
            }
        }
    }

    @Override
    public Map<DTC, List<Article>> getServiceBulletinsForDTCs(List<DTC> dtcs) {
        // Delegates the lookup for the given trouble codes.
        return serviceInformation.getServiceBulletins(dtcs);
    }

    @Override
    public CVMetaData getCVMetadata() {
        // The VIN is null when no vehicle is selected.
        return serviceInformation.getCVMetadata(getCurrentVin());
    }

    @Override
    public synchronized DTCList getVehicleDTCs() {
        // Null when no vehicle is selected or no trouble code data has been set.
        return current == null || current.getEvisData() == null ? null : current.getEvisData().getDTCList();
    }

    @Override
    public synchronized void setVehicleDTCs(DTCList dtcs) {
        // Ignored when no vehicle is selected; the holder is made when first needed.
        if (current != null) {
            if (current.getEvisData() == null) {
                current.setEvisData(new EvisData());
            }
            current.getEvisData().setDTCList(dtcs);
        }
    }

    @Override
    public synchronized void submitVehicle(Vehicle vehicle, Application application, boolean sendToBackEnd)
            throws VehicleSubmitException {
        // Compared by identity: only the current vehicle's own journaled object is accepted.
        if (current == null || vehicle != current.getJournaledVehicle()) {
            throw new VehicleSubmitException("Not the selected vehicle");
        }
        // Without sending, only the check above is made.
        if (!sendToBackEnd) {
            return;
        }
        Map<String, Object> submission = new LinkedHashMap<>();
        // The submission is {"application": procUid or null, "dids": {...}}.
        submission.put("application", application == null ? null : application.getProcUid());
        Map<String, String> dids = new LinkedHashMap<>();
        try {
            if (vehicle.getTopology() != null && vehicle.getTopology().getCurrentDidList() != null) {
                for (NodeResponse node : vehicle.getTopology().getCurrentDidList()) {
                    for (DidResponse did : node.getDidResponses()) {
                        // Identifiers without a response are left out; a node address A and
                        // identifier B give the key "A_B", and a repeated key keeps the later
                        // response.
                        if (did.getResponse() != null) {
                            dids.put(node.getNode().getAddressAsString() + "_" + did.getDid().getIdentifier(),
                                    did.getResponse().getResponseAsString());
                        }
                    }
                }
            }
            submission.put("dids", dids);
            // The VIN is the current one, which the identity check ties to the submitted vehicle.
            vehicleModel.submit(getCurrentVin(), submission);
            LOG.info("Submitted {} DID values of {}", dids.size(), getCurrentVin());
        } catch (TopologyDataException | ClientException e) {
            throw new VehicleSubmitException("Vehicle not submitted", e);
        }
    }

    @Override
    public void writeDataValueToEngineeringData(Map<String, String> value) {
        // A copy, so the caller's map is not changed; a "vin" key in it is replaced by the current
        // VIN, null when none is selected.
        Map<String, String> record = new LinkedHashMap<>(value);
        record.put("vin", getCurrentVin());
        serviceInformation.writeEngineeringData(record);
    }

    @Override
    public String getConnectedVehicleData(String vin) {
        // Delegates for the given VIN.
        return serviceInformation.getConnectedVehicleData(vin);
    }

    @Override
    public String getLatestConnectedVehicleData(String vin) {
        // Delegates for the given VIN.
        return serviceInformation.getLatestConnectedVehicleData(vin);
    }

    @Override
    public String getOTAVehicleData(String vin) {
        // Delegates for the given VIN.
        return serviceInformation.getOTAVehicleData(vin);
    }

    @Override
    public void dumpSnapshotBuffer(String nodeAddress, String saeCode, String bufferDump, String protocol) {
        // The current VIN is added, null when no vehicle is selected.
        serviceInformation.dumpSnapshotBuffer(getCurrentVin(), nodeAddress, saeCode, bufferDump, protocol);
    }
}
