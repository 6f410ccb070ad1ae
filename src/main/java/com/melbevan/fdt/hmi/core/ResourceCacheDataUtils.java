/*
 * Builds the rows of an on-screen resource report, each a ResourceCacheData holding module, type,
 * id, version and date, from files under the installation directory and from command-invoker
 * services. Two public entry points each fill a fresh list: one with vehicle-bound rows (vehicle
 * cache, application manifests, MDX/ODX pairs, OTX apps, complex tools), the other with the MML
 * and MDL2 list files. Each report step appends to the list it is given and calls GetCurrentVin
 * itself to see whether a vehicle is loaded. For MDX, ODX, MML and MDL2 files, an FdrsFiles
 * last-updated date replaces the file creation time when present, and every IOException is logged
 * rather than thrown.
 */
package com.melbevan.fdt.hmi.core;

import com.melbevan.dsp.domain.vehicle.VirtualNetwork;
import com.melbevan.dsp.domain.vehicle.module.BaseModule;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.resource.data.ResourceMetadata;
import com.melbevan.otx.resource.data.ResourceType;
import com.melbevan.otx.resource.provider.FdrsFileAttribute;
import com.melbevan.otx.resource.provider.FdrsFiles;
import com.melbevan.otx.services.application.manifest.ApplicationManifestServiceException;
import com.melbevan.otx.services.application.manifest.command.GetApplicationManifest;
import com.melbevan.otx.services.application.manifest.model.ApplicationManifest;
import com.melbevan.otx.services.application.manifest.model.MdxOdxMappings;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.ApplicationBuilder;
import com.melbevan.otx.services.application.model.VehicleIDApplication;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetAllApplications;
import com.melbevan.otx.services.vehicle.command.GetCurrentVin;
import com.melbevan.otx.services.vehicle.command.GetVehicleData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for resources.
 */
public class ResourceCacheDataUtils {

    private static final Logger LOG = LoggerFactory.getLogger(ResourceCacheDataUtils.class);

    /**
     * This method is for the reporting on screen all available Vehicle resources.
     *
     * @return a list of ResourceCacheData
     */
    public static List<ResourceCacheData> getAvailableVehicleResourceData() {
        // The call order sets the row order: vehicle row, manifests, MDX/ODX rows, OTX apps, then
        // complex tools. Each step decides alone whether to add rows, so the list may come back
        // empty.
        List<ResourceCacheData> data = new ArrayList<>();
        vehicleResourceReport(data);
        applicationManifestResourceReport(data);
        oDXResourceReport(data);
        // OTX app rows are gathered in a HashSet, so their order among themselves is unspecified.
        data.addAll(vehicleOTXAppResourceReport());
        complexToolResourcesReport(data);
        return data;
    }

    /**
     * This method is for the reporting on screen all available Vehicle independent resources.
     *
     * @return a list of ResourceCacheData.
     */
    public static List<ResourceCacheData> getAvailableBaseResourceData() {
        // Unlike most vehicle steps, both of these also add rows with no vehicle loaded, as long
        // as the data directory has entries.
        List<ResourceCacheData> baseData = new ArrayList<>();
        mmlResourceReport(baseData);
        mdl2ResourceReport(baseData);
        return baseData;
    }

    /**
     * Reports OTX applications that have a jar in the OTX app folder. Folder names are stripped of
     * their locale suffix and matched against the application map keys from GetAllApplications.
     * Each match becomes a row dated by the jar's creation time.
     */
    private static Set<ResourceCacheData> vehicleOTXAppResourceReport() {
        Set<ResourceCacheData> otxAppData = new HashSet<>();

        File otxAppFolder = Installation.getOtxappDirectory();
        Path pathfile = Paths.get(otxAppFolder.getPath());
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        File otxDir = new File(otxAppFolder.getPath());
        String[] otxFileNames = otxDir.list();
        Set<String> otxAppFileSet = new HashSet<>();

        if (otxFileNames != null) {
            for (String otxfileName : otxFileNames) {
                // Example: "ABC_en_US.jar" becomes "ABC", so it can match an application key. A
                // name without that suffix is kept whole.
                otxAppFileSet.add(otxfileName.replace("_en_US.jar", ""));
            }
        }

        // With no vehicle loaded, no applications are read and the set stays empty.
        if (CommandHelper.getCommandInvoker().invoke(new GetCurrentVin()) != null) {
            Map<String, Application> applicationMap = commandInvoker.invoke(new GetAllApplications());

            for (Map.Entry<String, Application> application : applicationMap.entrySet()) {
                // Both conditions must hold: the key has a file in the folder, and the application
                // is flagged as OTX.
                if (otxAppFileSet.contains(application.getKey()) && application.getValue().isOtx()) {

                    // Each application has its own try, so a failure skips that application only
                    // and the loop goes on.
                    try {
                        ApplicationManifest manifest = commandInvoker.invoke(new GetApplicationManifest(application.getValue(), true));
                        String version = "";
                        // The version comes from the first application resource whose uid equals
                        // the key, ignoring case. If none matches, the version stays "".
                        for (ResourceMetadata resourceMetadata : manifest.getApplicationResources()) {
                            String uid = resourceMetadata.getResourceKey().getUid();
                            if (application.getKey().equalsIgnoreCase(uid)) {
                                version = resourceMetadata.getVersion();
                                break;
                            }

                        }
                        // The suffixed jar is tried first and the bare key second. If neither
                        // exists, readAttributes throws an IOException, which the handler below
                        // logs and then skips the row.
                        File otxAppfile = new File(Installation.getOtxappDirectory() + File.separator + application.getKey() + "_en_US.jar");
                        if (!otxAppfile.exists()) {
                            otxAppfile = new File(Installation.getOtxappDirectory() + File.separator + application.getKey());
                        }
                        BasicFileAttributes attrs = Files.readAttributes(otxAppfile.toPath(), BasicFileAttributes.class);

                        Date otxResourceDate = new Date(attrs.creationTime().toMillis());
                        otxAppData.add(new ResourceCacheData("", application.getValue().getResourceType().name(), application.getKey(),
                                version, otxResourceDate));
                        LOG.debug("resource creation date access for OTX_app " + otxAppfile.getName()
                                + "- " + attrs.creationTime());
                    } catch (RuntimeException ex) {
                        LOG.error("fail to get timestamp ", ex);
                    } catch (IOException ex) {
                        LOG.error("fail to get oxtresource report ", ex);
                    } catch (ApplicationManifestServiceException ex) {
                        LOG.error("fail to get application manifest ", ex);
                    }

                }
            }
        }
        return otxAppData;
    }

    /**
     * Appends MDX and ODX rows for the loaded vehicle, using the node-to-MDX and MDX-to-ODX
     * mappings held in an application manifest. The MDX rows are built and sorted by module first.
     * The nested loop then emits, for each MDX row with a mapping, the MDX row, an optional
     * Raw_MDX row, the ODX row, and an optional Raw_ODX row.
     */
    private static void oDXResourceReport(List<ResourceCacheData> oDXData) {
        try {
            //Check if vehicle is loaded or not
            if (CommandHelper.getCommandInvoker().invoke(new GetCurrentVin()) != null) {
                // The application exists only to fetch its manifest. Its id is passed as is and
                // the other two builder arguments are null.
                VehicleIDApplication autoUpdateConfigurationResource = new ApplicationBuilder("G1906396", null, null).buildVehicleIDApplication();

                ApplicationManifest applicationManifest = CommandHelper.getCommandInvoker()
                        .invoke(new GetApplicationManifest(autoUpdateConfigurationResource));

                MdxOdxMappings mdxOdxMappings = applicationManifest.getMdxOdxMappings();

                Map<String, String> nodeToMdxMapping = applicationManifest.getNodeToMdxMappings();

                Map<String, String> mdxodxMapping = mdxOdxMappings.getAllMdxOdxMappings();
                List<ResourceCacheData> mdxData = new ArrayList<>();

                // If any MDX file cannot be read, this throws before anything is added to oDXData,
                // so the whole MDX/ODX section is left out.
                getUnsortedMDXresourcedataList(nodeToMdxMapping, mdxodxMapping, mdxData);
                createsortedListforMDX(mdxData);

                // Mapping keys are matched to MDX uids ignoring case. An IOException here stops
                // both loops, but rows already appended stay in the list.
                for (ResourceCacheData data : mdxData) {
                    for (Map.Entry<String, String> entry : mdxodxMapping.entrySet()) {

                        if (data.getUid().equalsIgnoreCase(entry.getKey())) {
                            oDXData.add(data);
                            // Path is <installation>/data/rnd/ODX/<mapped value>.odx.
                            File odxfile = new File(Installation.getInstallationDirectory().toString() + File.separator + "data" + File.separator
                                        + "rnd" + File.separator + "ODX"
                                        + File.separator + entry.getValue() + ".odx");
                            Path odxfilePath = Paths.get(odxfile.getPath());

                            BasicFileAttributes odxfileattrs = Files.readAttributes(odxfilePath, BasicFileAttributes.class);
                            Date rawodxResourceDate = null;
                            // Creation time is the default. A non-null FDRS last-updated date
                            // overrides it, and the version stays "" unless FDRS gives an rnd
                            // version.
                            Date odxResourceDate = new Date(odxfileattrs.creationTime().toMillis());
                            FdrsFileAttribute fdrsFileAttribute = FdrsFiles.getFileAttribute(odxfilePath);
                            String version = "";

                            if (fdrsFileAttribute != null) {
                                rawodxResourceDate = fdrsFileAttribute.getRawFileLastUpdated();
                                 if (fdrsFileAttribute.getLastUpdated() != null){
                                  odxResourceDate = fdrsFileAttribute.getLastUpdated();}
                                   if(fdrsFileAttribute.getRndVersion() != null){
                                version = fdrsFileAttribute.getRndVersion();
                                }
                            }

                            // The raw row is written only when FDRS supplied a raw date. That is
                            // why this call and the one after the ODX row may add nothing.
                            getRawFileData(ResourceType.MDX.name(), oDXData, rawodxResourceDate);

                            ResourceCacheData odxResourceReport = new ResourceCacheData("", ResourceType.ODX.name(),
                                    entry.getValue(), version, odxResourceDate);
                            LOG.info("resource creation date access for ODX " + odxfile.getName() + "- "
                                    + odxfileattrs.creationTime());
                            oDXData.add(odxResourceReport);

                            getRawFileData(ResourceType.ODX.name(), oDXData, rawodxResourceDate);

                        }
                    }
                }
            }
        } catch (IOException ex) {
            LOG.error("fail to get timestamp ", ex);
        } catch (ApplicationManifestServiceException ex) {
            LOG.error("fail to get application manifest  ", ex);
        }
    }

    /**
     * Adds a row typed "Raw_" plus the given type, for example "Raw_ODX", with empty module, id
     * and version. Nothing is added when the date is null.
     */
    private static void getRawFileData(String mdxFileType, List<ResourceCacheData> oDXData, Date rawodxResourceDate) {

        if (rawodxResourceDate != null) {
            ResourceCacheData odxRawResourceReport = new ResourceCacheData("",
                    "Raw_" + mdxFileType, "", "", rawodxResourceDate);
            oDXData.add(odxRawResourceReport);
        }
    }

    /**
     * Builds one MDX row per key of the MDX-to-ODX map. The module name comes from the node-to-MDX
     * entries whose value equals that key, and the date and version come from the .mdx file and
     * its FDRS attributes. An unreadable file throws IOException to the caller.
     */
    private static void getUnsortedMDXresourcedataList(Map<String, String> nodeToMdxMapping, Map<String, String> mdxodxMapping,
                                                       List<ResourceCacheData> mdxData) throws IOException {

        for (Map.Entry<String, String> entry : mdxodxMapping.entrySet()) {
            String moduleName = "";

            // The loop never breaks, so when several nodes map to the same MDX key, the last
            // matching one in iteration order sets the name.
            for (Map.Entry<String, String> nodeEntry : nodeToMdxMapping.entrySet()) {

                if (nodeEntry.getValue().equals(entry.getKey())) {
                    // Node keys are parsed as integers to look up the module in the VirtualNetwork
                    // singleton.
                    BaseModule module = VirtualNetwork.getInstance().getModule(Integer.parseInt(nodeEntry.getKey()));
                    if (module != null && module.getName() != null) {
                        moduleName = module.getName();
                    } else if (nodeEntry.getKey().equals("2015")) {
                        moduleName = "OBD";
                    }
                }

            }

                // Path is <installation>/data/rnd/MDX/<key>.mdx. The enum constant name supplies
                // the "MDX" folder.
                File mdxfile = new File(Installation.getInstallationDirectory().toString() + File.separator + "data" + File.separator
                        + "rnd" + File.separator + ResourceType.MDX.name()
                        + File.separator + entry.getKey() + ".mdx");
                Path mdxfilePath = Paths.get(mdxfile.getPath());
                BasicFileAttributes mdxfileattrs = Files.readAttributes(mdxfilePath, BasicFileAttributes.class);
                FdrsFileAttribute fdrsFileAttribute = FdrsFiles.getFileAttribute(mdxfilePath);

                Date mdxResourceDate = new Date(mdxfileattrs.creationTime().toMillis());
                String version = "";
                if (fdrsFileAttribute != null) {
                    if (fdrsFileAttribute.getLastUpdated() != null) {
                        mdxResourceDate = fdrsFileAttribute.getLastUpdated();
                    }
                if(fdrsFileAttribute.getRndVersion()!= null){
                        version = fdrsFileAttribute.getRndVersion();
                    }
                }

                ResourceCacheData mdxResourceReport = new ResourceCacheData(moduleName, ResourceType.MDX.name(),
                        entry.getKey(), version, mdxResourceDate);
                LOG.info("resource creation date access for MDX " + mdxfile.getName() + "- "
                        + mdxfileattrs.creationTime());

                mdxData.add(mdxResourceReport);

            }
        }

    
    /**
     * Sorts in place by module name, so rows with an empty module come first. Collections.sort is
     * stable, so equal modules keep the map's iteration order.
     */
    private static void createsortedListforMDX(List<ResourceCacheData> mdxData) {
        Collections.sort(mdxData, new Comparator<ResourceCacheData>() {
            @Override
            public int compare(ResourceCacheData data1, ResourceCacheData data2) {

                return data1.getModule().compareTo(data2.getModule());
            }
        });

    }

    /**
     * Walks each subfolder of <installation>/data/application_manifest and passes every file in it
     * to displayApplicationManifestDetails, which keeps only files whose path yields the current
     * VIN.
     */
    private static void applicationManifestResourceReport(List<ResourceCacheData> applicationManifestData) {

        File applicationManifestFolder = new File(Installation.getInstallationDirectory() + File.separator + "data"
                + File.separator + "application_manifest");
        String[] applicationsß = applicationManifestFolder.list();

        String vin = CommandHelper.getCommandInvoker().invoke(new GetCurrentVin());

        // Nothing is reported when the folder cannot be listed or no vehicle is loaded. A null
        // from listFiles (an entry that is not a directory) skips that entry.
        if (applicationsß != null && vin != null) {
            for (String application : applicationsß) {
                File appFolder = new File(Installation.getInstallationDirectory() + File.separator + "data" + File.separator
                        + "application_manifest" + File.separator + application);
                File[] manifestFiles = appFolder.listFiles();

                if (manifestFiles != null) {
                    for (File file : manifestFiles) {
                        displayApplicationManifestDetails(applicationManifestFolder, file, appFolder, vin, applicationManifestData);
                    }
                }
            }
        }
    }

    /**
     * Adds one APPLICATION_MANIFEST row for a manifest file tied to the given VIN. The row is
     * dated by the file's creation time and carries an id cut from the application folder path.
     */
    private static void displayApplicationManifestDetails(File applicationManifestFolder, File file,
                                                          File appFolder, String vin, List<ResourceCacheData> applicationManifestData) {

        String vinFile = getVinFromJson(applicationManifestFolder, file);

        // getVinFromJson returns null for short paths, which never equals the VIN, so those files
        // are skipped silently.
        if ((vin != null) && vin.equals(vinFile)) {

            try {
                BasicFileAttributes attrs = Files.readAttributes(Paths.get(file.getPath()), BasicFileAttributes.class);

                Date applicationManifestResourceDate = new Date(attrs.creationTime().toMillis());

                String apptype = getAppGnumer(applicationManifestFolder, appFolder);
                ResourceCacheData resourceReport = new ResourceCacheData("", ResourceType.APPLICATION_MANIFEST.name(), apptype,
                        "", applicationManifestResourceDate);
                applicationManifestData.add(resourceReport);

            } catch (RuntimeException ex) {
                LOG.error("Fail to get timestamp ", ex);
            } catch (IOException ex) {
                LOG.error("Fail to get Application manifest resource report ", ex);
            }
        }

    }

    /**
     * Cuts eight characters at fixed positions of the application folder path. The start offset is
     * 12 higher when the manifest folder path contains "ProgramData" (70 instead of 58), so the
     * result depends on the exact installation path length.
     */
    private static String getAppGnumer(File applicationManifestFolder, File appFolder) {
        String apptype;
        if (applicationManifestFolder.toString().contains("ProgramData")) {
            apptype = appFolder.toString().substring(70, 78);
        } else {

            apptype = appFolder.toString().substring(58, 66);
        }

        return apptype;
    }

    /**
     * This uses the same offset scheme as getAppGnumer and cuts 17 characters. A path shorter
     * than the end offset gives null, so that file is not reported.
     */
    private static String getVinFromJson(File applicationManifestFolder, File currentJsonFilePath) {
        String vinfile;
        if (applicationManifestFolder.toString().contains("ProgramData")) {
            vinfile = currentJsonFilePath.toString().length() >= 96 ? currentJsonFilePath.toString().substring(79, 96) : null;
        } else {

            vinfile = currentJsonFilePath.toString().length() >= 84 ? currentJsonFilePath.toString().substring(67, 84) : null;
        }
        return vinfile;
    }

    /**
     * Adds one VEHICLE row dated by the cache creation time from GetVehicleData. No row is added
     * when no vehicle is loaded.
     */
    private static void vehicleResourceReport(List<ResourceCacheData> vehicleData) {
        
        try {
            //Check if vehicle is loaded or not
            if (CommandHelper.getCommandInvoker().invoke(new GetCurrentVin()) != null) {

                VehicleData vehData = CommandHelper.getCommandInvoker().invoke(new GetVehicleData());
                String timestamp = vehData.getCacheCreated();

                // The timestamp must match this pattern exactly. A parse failure, or a null
                // timestamp, is caught by the broad handler below and no row is added.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                Date vehicleCreationDate = sdf.parse(timestamp);

                ResourceCacheData vehicleDetails = new ResourceCacheData("", ResourceType.VEHICLE.name(),
                        "Vehicle Model", "", vehicleCreationDate);

                vehicleData.add(vehicleDetails);
            }
        } catch (Exception ex) {
            LOG.error("fail to get timestamp ", ex);
        }

    }

    /**
     * Adds a MASTER_MODULE_LIST row for the .mml file, followed by a Raw_MASTER_MODULE_LIST row
     * when FDRS gives a raw date.
     */
    private static void mmlResourceReport(List<ResourceCacheData> mmlData) {

        try {
            // Runs when a vehicle is loaded or when the data directory lists at least one entry. A
            // missing directory counts as zero.
            if (CommandHelper.getCommandInvoker().invoke(new GetCurrentVin()) != null
                    || getDataDirectoryListLength() > 0) {
                File MmlFile = new File(Installation.getInstallationDirectory().toString() + File.separator + "data" + File.separator
                            + "rnd" + File.separator + "MASTER_MODULE_LIST"
                            + File.separator + "MASTER_MODULE_LIST.mml");
                Path mmlfilePath = Paths.get(MmlFile.getPath());
                // If the file is missing, this throws IOException, which is logged, and no MML row
                // is added.
                BasicFileAttributes mmlfileattrs = Files.readAttributes(mmlfilePath, BasicFileAttributes.class);
                Date rawmmlResourceDate = null;
                Date mdxResourceDate = new Date(mmlfileattrs.creationTime().toMillis());
                FdrsFileAttribute fdrsFileAttribute = FdrsFiles.getFileAttribute(mmlfilePath);
                String version = "";

                if (fdrsFileAttribute != null) {
                    rawmmlResourceDate = fdrsFileAttribute.getRawFileLastUpdated();
                if(fdrsFileAttribute.getLastUpdated() != null)  {

                    mdxResourceDate = fdrsFileAttribute.getLastUpdated();
                }
                    if(fdrsFileAttribute.getRndVersion()!= null){
                        version = fdrsFileAttribute.getRndVersion();
                    }
                }
                // The type and the id are both the enum name, because this list is a single fixed
                // file.
                ResourceCacheData mmlResourceReport = new ResourceCacheData("",
                        ResourceType.MASTER_MODULE_LIST.name(), ResourceType.MASTER_MODULE_LIST.name(), version, mdxResourceDate);
                LOG.info("resource creation date access for MML " + MmlFile.getName() + "- "
                        + mmlfileattrs.creationTime());
                mmlData.add(mmlResourceReport);

                getRawFileData(ResourceType.MASTER_MODULE_LIST.name(), mmlData, rawmmlResourceDate);
            }
        } catch (IOException ex) {
            LOG.error("fail to get MML file ", ex);
        }

    }

    /**
     * Same steps as the MML report, applied to
     * <installation>/data/rnd/MASTER_DID_LIST2/MASTER_DID_LIST2.mdl2.
     */
    private static void mdl2ResourceReport(List<ResourceCacheData> mdl2Data) {

        try {
            if (CommandHelper.getCommandInvoker().invoke(new GetCurrentVin()) != null
                    || getDataDirectoryListLength() > 0) {
                File Mdl2File = new File(Installation.getInstallationDirectory().toString() + File.separator + "data" + File.separator
                            + "rnd" + File.separator + "MASTER_DID_LIST2"
                            + File.separator + "MASTER_DID_LIST2.mdl2");
                Path mdl2filePath = Paths.get(Mdl2File.getPath());
                BasicFileAttributes mdl2fileattrs = Files.readAttributes(mdl2filePath, BasicFileAttributes.class);
                Date rawmdl2ResourceDate = null;
                Date mdxResourceDate = new Date(mdl2fileattrs.creationTime().toMillis());
                FdrsFileAttribute fdrsFileAttribute = FdrsFiles.getFileAttribute(mdl2filePath);
                String version = "";
                if (fdrsFileAttribute != null) {

                    rawmdl2ResourceDate = fdrsFileAttribute.getRawFileLastUpdated();
                    if (fdrsFileAttribute.getLastUpdated() != null){

                    mdxResourceDate = fdrsFileAttribute.getLastUpdated();
                    }
                    if(fdrsFileAttribute.getRndVersion()!= null){
                        version = fdrsFileAttribute.getRndVersion();
                    }
                }
                // Row order is main row first, then the optional raw row.
                ResourceCacheData mdl2ResourceReport = new ResourceCacheData("",
                        ResourceType.MASTER_DID_LIST2.name(), ResourceType.MASTER_DID_LIST2.name(), version, mdxResourceDate);
                LOG.info("resource creation date access for MDL2 " + Mdl2File.getName() + "- "
                        + mdl2fileattrs.creationTime());
                mdl2Data.add(mdl2ResourceReport);

                getRawFileData(ResourceType.MASTER_DID_LIST2.name(), mdl2Data, rawmdl2ResourceDate);
            }
        } catch (IOException ex) {
            LOG.error("fail to get MDL2 file ", ex);
        }

    }

    /**
     * Adds one row per recognised tool jar in the complex tools directory. The row type is the
     * tool name, the id is the text before the first underscore, and the date is the jar's
     * creation time.
     */
    private static void complexToolResourcesReport(List<ResourceCacheData> data) {
        
        String[] files = Installation.getComplexToolsDirectory().list();

        // A null listing adds nothing. Otherwise rows are built when a vehicle is loaded or when
        // the directory has at least one entry.
        if (files != null && (CommandHelper.getCommandInvoker().invoke(new GetCurrentVin()) != null
                || getComplexToolsDirectoryListLength() > 0)) {
            for (String file : files) {
                try {
                    // The test is a plain suffix check on "jar"; no dot is required.
                    if (file.endsWith("jar")) {
                        File complexToolResource = new File(Installation.getComplexToolsDirectory() + File.separator + file);

                        // Each file has its own try, so an unreadable jar is logged and the loop
                        // goes on.
                        BasicFileAttributes attrs = Files.readAttributes(Paths.get(complexToolResource.getPath()), BasicFileAttributes.class);

                        Date complexToolJarDate = new Date(attrs.creationTime().toMillis());
                        // The id is the text before the first '_'. A jar name with no '_' keeps
                        // its whole name as the id, which getToolName does not know.
                        String g_number = file.indexOf('_') >= 0 ? file.substring(0, file.indexOf('_')) : file;

                        // Example: "G1823197_x.jar" gives id "G1823197", which maps to
                        // "Datalogger".
                        String complexToolName = getToolName(g_number);

                        // Jars whose id has no known name produce no row.
                        if (complexToolName != null && !complexToolName.isEmpty()) {
                            ResourceCacheData resourceReport = new ResourceCacheData("", complexToolName, g_number, "", complexToolJarDate);

                            data.add(resourceReport);
                            LOG.debug("resource creation date access for CT jar_app " + complexToolResource.getName() + "- "
                                    + attrs.creationTime());
                        }
                    }
                } catch (IOException e) {
                    LOG.error("Cannot get the last modified time for complex tool - ", e);
                }
            }
        }

    }

    /**
     * Maps a tool id to its display name, ignoring case, and returns null for any id not listed.
     * Four ids share the name "Battery Health".
     */
    private static String getToolName(String g_number) {
        if (g_number.compareToIgnoreCase("G2269510") == 0) {
            return "VCT Shudder";
        } else if (g_number.compareToIgnoreCase("G1823197") == 0) {
            return "Datalogger";
        } else if (g_number.compareToIgnoreCase("G1823198") == 0) {
            return "Self-Test";
        } else if (g_number.compareToIgnoreCase("G1823199") == 0) {
            return "Power Balance";
        } else if (g_number.compareToIgnoreCase("G1823200") == 0) {
            return "Relative Compression";
        } else if (g_number.compareToIgnoreCase("G1823201") == 0) {
            return "Gas High Pressure Fuel Test - Direct Injection";
        } else if (g_number.compareToIgnoreCase("G1828988") == 0) {
            return "Gas Low Pressure Fuel Test - Direct Injection";
        } else if (g_number.compareToIgnoreCase("G1840660") == 0) {
            return "Fuel System Test";
        } else if (g_number.compareToIgnoreCase("G1847348") == 0) {
            return "Customer Flight Recorder - Setup";
        } else if (g_number.compareToIgnoreCase("G1847349") == 0) {
            return "Customer Flight Recorder - Upload";
        } else if (g_number.compareToIgnoreCase("G1886073") == 0) {
            return "Mode 06 On-Board Test Results";
        } else if (g_number.compareToIgnoreCase("G1886074") == 0) {
            return "Mode 09 Vehicle Information";
        } else if (g_number.compareToIgnoreCase("G1908287") == 0) {
            return "Network Monitor";
        } else if (g_number.compareToIgnoreCase("G1913058") == 0) {
            return "Misfire Monitor";
        } else if (g_number.compareToIgnoreCase("G1962104") == 0) {
            return "Diesel High Pressure Fuel Test - Direct Injection";
        } else if (g_number.compareToIgnoreCase("G2124959") == 0) {
            return "Reset";
        } else if (g_number.compareToIgnoreCase("G2123875") == 0) {
            return "Evaporative System Emissions System Test";
        } else if (g_number.compareToIgnoreCase("G2276768") == 0 || g_number.compareToIgnoreCase("G2379360") == 0
                || g_number.compareToIgnoreCase("G2444949") == 0 || g_number.compareToIgnoreCase("G2544180") == 0) {
            return "Battery Health";
        } else if (g_number.compareToIgnoreCase("G2291077") == 0) {
            return "Programmable Parameters";
        } else if (g_number.compareToIgnoreCase("G2551329") == 0) {
            return "C-Clutch Adaptive Diagnostic Check ";
        } else if (g_number.compareToIgnoreCase("G2556883") == 0) {
            return "All-Clutch";
        } 
        else {
            return null;
        }

    }

    /**
     * Returns the entry count of the complex tools directory. When list() returns null (a missing
     * or non-directory path), requireNonNull throws, the exception is logged, and 0 is returned.
     */
    private static int getComplexToolsDirectoryListLength() {

        int length = 0;
        try {
            File complexToolsDirectory = Installation.getComplexToolsDirectory();
            length = Objects.requireNonNull(complexToolsDirectory.list()).length;
        } catch (NullPointerException e) {
            LOG.error("Complex Tools Directory does not exist", e);
        }
        return length;
    }
    
    /**
     * Same approach for the data directory: an unlistable directory gives 0 after logging.
     */
    private static int getDataDirectoryListLength() {
        int length = 0;
        try {
            File dataDirectory = Installation.getDataDirectory();
            length = Objects.requireNonNull(dataDirectory.list()).length;
        } catch (NullPointerException e) {
            LOG.error("No data files exist", e);
        }
        return length;
    }

    
}
