package com.melbevan.otx.services.vehicle;

import com.melbevan.etis.vehicle.beans.Vehicle;
import com.melbevan.otx.services.vehicle.exception.VehicleSubmitException;
import com.melbevan.otx.services.vehicle.exception.NoVehicleSelectedException;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.etis.vehicle.beans.evis.DTCList;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.vehicle.exception.FDCANRequiredException;
import com.melbevan.otx.services.vehicle.exception.VehicleFileServiceException;
import com.melbevan.otx.services.vehicle.exception.VehicleIDServiceException;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.file.VehicleFile;
import com.melbevan.otx.services.vehicle.file.VehicleFileId;
import com.melbevan.otx.services.vehicle.file.VehicleFileType;
import com.melbevan.otx.services.vehicle.model.CVMetaData;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.VehicleConsent;
import com.melbevan.otx.services.vehicle.utils.DiagnosticDeliverableHelper;
import com.melbevan.otx.services.vehicle.warnings.model_.WarningsConfiguration;

import java.io.InputStream;
import java.net.URI;
import java.util.Date;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Receiver of the vehicle commands: the selected vehicle, the vehicles selected before and their
 * stored files.
 */
public interface VehicleService {

    VehicleData getVehicleData() throws VehicleServiceException;

    void selectVehicle(String vin);

    String getCurrentVin();

    void clearVehicleData();

    void checkModuleUpdates();

    boolean checkNetworkTestRan() throws VehicleIDServiceException;

    Date getLastNetworkTestRan(String vin) throws VehicleIDServiceException;

    void deleteVehicles(List<String> vins, boolean deleteFiles, boolean deleteHistory) throws VehicleServiceException;

    Map<String, Application> getAllApplications();

    void populateApplicationsAndComplexTools() throws VehicleServiceException;

    /** The working directory of CFR setup, where its CFR folders are made. */
    String getCfrDataDirectory();

    /** Creates a new CFR folder under the CFR data directory. */
    com.melbevan.otx.services.vehicle.model.CfrId createCfr() throws VehicleServiceException;

    /** Stores the recorder configuration, as cfr_data, in the CFR folder. */
    void saveCfrConfiguration(com.melbevan.otx.services.vehicle.model.CfrId cfrId, InputStream configuration)
            throws VehicleServiceException;

    /**
     * Writes the metadata of the recordings of the CFR setup, and the vehicle model of its VIN as
     * vehicle_model, into the CFR folder, and stores the metadata as the vehicle's CFR recording
     * metadata.
     */
    void saveCfrRecordingMetadata(com.melbevan.otx.services.vehicle.model.CfrId cfrId,
            com.melbevan.otx.services.vehicle.model.RecordingMetadata metadata) throws VehicleServiceException;

    DiagnosticDeliverableHelper getDiagnosticDeliverableHelper();

    VehicleData getLastSelectedVehicleData(String vin) throws VehicleServiceException;

    List<VINUsageData> getLastSelectedVehicles();

    Set<?> getUpdateModuleData();

    VehicleConsent getVehicleConsent(String vin);

    URI getVehicleFileURI(VehicleFileId fileId) throws VehicleFileServiceException;

    Map<String, List<VehicleFile>> getVehicleFiles(List<VehicleFileType> types, ToolType toolType,
            boolean currentVehicleOnly) throws VehicleFileServiceException;

    void saveVehicleFiles(Map<VehicleFile, InputStream> files) throws VehicleFileServiceException;

    void deleteVehicleFiles(List<VehicleFileId> fileIds) throws VehicleFileServiceException;

    void restoreVehicleFiles(List<VehicleFileId> fileIds) throws VehicleFileServiceException;

    void exportVehicleFiles(List<VehicleFile> files, URI target, boolean overwrite) throws VehicleFileServiceException;

    Map<String, List<VehicleFile>> importVehicleFiles(URI source) throws VehicleFileServiceException;

    void setVehicleFileDescription(VehicleFile file) throws VehicleFileServiceException;

    void sendVehicleFiles(String name, Collection<?> files) throws VehicleFileServiceException;

    WarningsConfiguration getWarningsConfiguration();

    /**
     * @throws NoVehicleSelectedException when no vehicle is selected
     */
    String readBatterySOC() throws NoVehicleSelectedException;

    void runVehicleIDApplications(boolean fullNetworkTest) throws VehicleIDServiceException;

    void startPrograming(ProgrammingMode mode);

    void verifyVCISupport() throws FDCANRequiredException;

    /** Stores a live display configuration as JSON, written with the Jackson mix-ins. */
    void saveLiveDisplayConfiguration(LiveDisplayConfiguration configuration, Map<Class<?>, Class<?>> mixIns)
            throws VehicleServiceException;

    /** All stored live display configurations, read with the Jackson mix-ins. */
    Set<LiveDisplayConfiguration> retrieveLiveDisplayConfigurations(Map<Class<?>, Class<?>> mixIns)
            throws VehicleServiceException;

    void deleteLiveDisplayConfigurations(List<String> ids);

    void exportLiveDisplayConfigurations(Set<LiveDisplayConfiguration> configurations, URI target);

    /** Stores the configurations of an exported file; returns the ids they are stored under. */
    List<String> importLiveDisplayConfigurations(URI source) throws VehicleServiceException;

    /** The service articles of each DTC that has any; see {@link Article}. */
    Map<DTC, List<Article>> getServiceBulletinsForDTCs(List<DTC> dtcs);

    /** What the connected vehicle service knows of the selected vehicle. */
    CVMetaData getCVMetadata();

    /** The DTCs the vehicle model holds for the selected vehicle; null when none is selected. */
    DTCList getVehicleDTCs();

    /** Replaces the DTCs the vehicle model holds for the selected vehicle. */
    void setVehicleDTCs(DTCList dtcs);

    /**
     * Keeps the changed vehicle model as the selected vehicle's and, when asked, sends its module
     * DID values to the back end.
     *
     * @throws VehicleSubmitException when it is not the selected vehicle or the back end refuses it
     */
    void submitVehicle(Vehicle vehicle, Application application, boolean sendToBackEnd) throws VehicleSubmitException;

    /** Sends one value a tool read (its names and value by key) to the vehicle's engineering data. */
    void writeDataValueToEngineeringData(Map<String, String> value);

    /** The connected vehicle events of the VIN as JSON. */
    String getConnectedVehicleData(String vin);

    /** The latest connected vehicle data of the VIN as JSON. */
    String getLatestConnectedVehicleData(String vin);

    /** The over-the-air update events of the VIN as JSON. */
    String getOTAVehicleData(String vin);

    /** Sends the snapshot bytes of a DTC of the selected vehicle that could not be read. */
    void dumpSnapshotBuffer(String nodeAddress, String saeCode, String bufferDump, String protocol);
}
