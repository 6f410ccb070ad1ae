/*
 * Prepares a remote recording setup for the current vehicle: it builds a recording session from
 * the selected signals, saves recording metadata, lays out configuration, Lua script and metadata
 * folders on disk, then zips them and sends the archives as auxiliary session data. The work runs
 * on one background thread started by showScreen, and run drives the steps in a fixed order:
 * session and metadata creation, file moves, script copies, Lua configuration, zipping and upload.
 * Session and metadata creation set savedConfig and metaDataFileName, and run sets
 * cfrDataDirectoryToZip. These fields are shared state that every later step reads, so the later
 * helpers assume run has already set them. A separate path writes four files to a connected
 * device, enables autostart and stores a setup event, and it returns to a retry popup on device
 * errors.
 */
package com.melbevan.fdt.application.cfr.parameterselect;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolver;
import com.melbevan.etis.runtime.measurement.Activator;
import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.etis.runtime.services.vehicle.comms.servicelet.odx.OdxService;
import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.fdt.application.cfr.CFR;
import com.melbevan.fdt.application.cfr.CFRRdImpl;
import com.melbevan.fdt.application.cfr.ECGCheck;
import com.melbevan.fdt.application.cfr.hookup.CFRHookupHelperRd;
import com.melbevan.fdt.application.cfr.lua.ConfigLuaResource;
import com.melbevan.fdt.application.cfr.lua.SetupConfig;
import com.melbevan.fdt.application.cfr.lua.WriteDescriptor;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.tools.framework.ModulesAndSystems;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.datalogger.SendDataToCfrSingleton;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplaySignalConfig;
import com.melbevan.fdt.hmi.tools.common.CaptureEngineModel;
import com.melbevan.fdt.mdx.pojo.impl.AbstractMdxObject;
import com.melbevan.fdt.mdx.pojo.impl.AsciiParametersImpl;
import com.melbevan.fdt.mdx.pojo.impl.BcdParametersImpl;
import com.melbevan.fdt.mdx.pojo.impl.DataDefinitionImpl;
import com.melbevan.fdt.mdx.pojo.impl.DidImpl;
import com.melbevan.fdt.mdx.pojo.impl.EnumMemberImpl;
import com.melbevan.fdt.mdx.pojo.impl.EnumeratedParametersImpl;
import com.melbevan.fdt.mdx.pojo.impl.NumericParametersImpl;
import com.melbevan.fdt.mdx.pojo.impl.NumericRangesImpl;
import com.melbevan.fdt.mdx.pojo.impl.ResolutionImpl;
import com.melbevan.fdt.mdx.pojo.impl.SubFieldImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.CommsSignalImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.channel.ChannelConfigurationImpl;
import com.melbevan.fdt.services.vcmii.core.ApiCallException;
import com.melbevan.fdt.services.vcmii.device.DeviceException;
import com.melbevan.otx.api.complextool.command.GetModuleSignals;
import com.melbevan.otx.api.complextool.command.GetSignal;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.osgi.utils.json.OsgiJsonSerializerDeserializer;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.session.AuxiliaryDataType;
import com.melbevan.otx.services.session.SessionException;
import com.melbevan.otx.services.session.command.SendAuxiliaryData;
import com.melbevan.otx.services.session.command.StoreEvent;
import com.melbevan.otx.services.session.feedback.AuxiliaryServiceException;
import com.melbevan.otx.services.session.feedback.model.event.EventBuilder;
import com.melbevan.otx.services.session.feedback.model_.fdrs.Event;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.CFRSetupResultType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.IDSTools;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ObjectFactory;
import com.melbevan.otx.services.soap.client.exception.ClientException;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetCfrDataDirectory;
import com.melbevan.otx.services.vehicle.command.SaveCfrRecordingMetadata;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.WidgetType;
import com.melbevan.otx.services.vehicle.model.mdx.TransmissionModeSupported;
import com.melbevan.utils.io.SerializerDeserializer;

import java.awt.Desktop;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.apache.commons.io.FileUtils;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CFR setup class responsible to create the CFR recording files, the lua
 * configuration and the supporting files in the embedded directory, and to
 * upload the setup files.
 *
 */
public class CfrRdSetup extends Common implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger(CfrRdSetup.class);

    /**
     * Fixed names of two of the four files that writeCFRfilesToDevice sends. run also deletes any
     * VEHICLE_MODEL_FILENAME file in the data subdirectory before it creates a new session.
     */
    private static final String CFR_DATA_FILENAME = "cfr_data";
    private static final String VEHICLE_MODEL_FILENAME = "vehicle_model";

    /**
     * Stays null until showScreen starts the setup thread and is never cleared afterwards, which
     * lets showScreen start at most one thread per instance.
     */
    private Thread thread = null;
    private final CFRRdImpl cfr;
    /**
     * Name of the recording configuration file. It is null until createMetaDataFile sets it to the
     * VIN-prefixed name. The move, copy and device-write steps all build paths from it.
     */
    private String savedConfig;
    private CFRHookupHelperRd hookupHelper;
    /**
     * Both are created fresh at the start of run. getCFRDataToStoreEvent builds the setup result
     * with the factory and uses idsTools as the event content, so it relies on run having set
     * them.
     */
    private ObjectFactory idsToolsFactory;
    private IDSTools idsTools;
    /**
     * Stays null if DatatypeFactory.newInstance fails in run. getCFRDataToStoreEvent uses it for
     * the event timestamp.
     */
    private DatatypeFactory dataTypeFactory = null;
    /**
     * Full path of the data subdirectory for the current CFR id, set in run. It is the parent of
     * the Lua folder, the upload folder and the batch and descriptor files, and openCfrFolder
     * opens it.
     */
    private String cfrDataDirectoryToZip;
    /**
     * The .cjson name derived from savedConfig in createMetaDataFile. run reads its characters
     * from index 11 up to '_REC' for the Lua setup, and moveCopytoUploadDir moves the file of this
     * name.
     */
    private String metaDataFileName;
    private ECGCheck ecgCheck = new ECGCheck();
    /**
     * Pattern is day.month.year, then hour of day 1 to 24 (kk), minutes, seconds, milliseconds
     * padded to four digits and the zone abbreviation. The US locale keeps names the same whatever
     * the default locale is. SimpleDateFormat is not thread-safe, so this shared instance suits
     * only one formatting thread at a time.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy-kk-mm-ss-SSSS-z", Locale.US);
    private final Date date = new Date();

    /**
     * Constructor for CFR setup to initialize the CFR objects.
     *
     * @param cfrImpl CFR implementation class
     */
    public CfrRdSetup(final CFRRdImpl cfrImpl) {
        cfr = cfrImpl;
        // When SendDataToCfrSingleton reports isInvokeFromDL, cfr gets a new CFR complex tool
        // application before anything reads it; run's busy screen is later built from that
        // application.
        if (SendDataToCfrSingleton.getInstance().isInvokeFromDL()) {
            cfr.setComplexToolApplication(new CFR());
        }
    }

    /**
     * Creates and starts the thread to upload the CFR required files.
     */
    public void showScreen() {
        LOG.info("Starting CFR setup Screen...");
        // Because of the null check, repeated calls do nothing, even after the first thread has
        // finished.
        if (thread == null) {
            LOG.info("Creating CFR setup thread...");
            thread = new Thread(this);
            thread.start();
        }
    }

    public Thread getThread() {
        return thread;
    }

    /**
     * Nothing to close.
     */
    public void closeScreen() {
    }

    /**
     * Blocks the caller until the setup thread ends, and returns at once if showScreen was never
     * called. An interrupt is only logged, and the wait then ends early.
     */
    public void waitForThread() {
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                LOG.error("waitForThread was interrupted");
            }

        }
    }

    /**
     * Creates the CFR recording files, the lua configuration and the upload
     * folders, notifies the user with a popup and uploads the setup files.
     */
    @Override
    public void run() {
        // The busy screen is shown before any file work, and each of the three normal exits closes
        // it: the missing-directory branch, the failed-session return and the end of the success
        // path.
        final BusyScreen busyScreen = new BusyScreen(cfr.getComplexToolApplication());
        busyScreen.showBusyScreen(Translator.getMessage("cfr.title"), Translator.getMessage("cfr.busy.uploading"));
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        Vin vin = vehicleData.getVehicle().getVin();

        long luatime= System.currentTimeMillis();
        Date d = new Date(luatime);
        // The Lua folder name is the full VIN, an underscore and a dateFormat timestamp. The
        // upload folder below gets the same shape from a second, later clock reading.
        String LuaFileName = vin.getVin() + "_" + dateFormat.format(d);

        idsToolsFactory = new ObjectFactory();
        idsTools = new IDSTools();
        // A failure here is logged and setup carries on; only the device-event path uses the
        // factory.
        try {
            dataTypeFactory = DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException e) {
            LOG.error("!!DatatypeFactory could not be created!!");
            LOG.error("" + e);
        }

        // Closes parameter selection and starts the converter thread before the session is built.
        // createMetaDataFile starts the converter thread a second time.
        cfr.getCfrRdImplHelper().closeSystemParamSelect();
        cfr.getCfrRdImplHelper2().startConverterThread();

        String cfrDataDirectory = CommandUtil.invokeCommand(new GetCfrDataDirectory());
        // Every later step depends on the framework returning a non-empty base directory; for null
        // or empty, only the else branch runs.
        if (cfrDataDirectory != null && !cfrDataDirectory.isEmpty()) {
            String cfrTestFileDirectory = cfrDataDirectory;
            // The base directory is kept as cfrTestFileDirectory because createMetaDataFile
            // renames the configuration file there. The data directory is a subfolder named after
            // the current CFR id, joined with backslashes as Windows paths.
            cfrDataDirectory = cfrDataDirectory + "\\" + cfr.getCfrRdImplHelper().getCurrentCfrId().getDirectoryName();
            LOG.info("EMBEDDED CFR DIR IS: {}", cfrDataDirectory);
            cfrDataDirectoryToZip = cfrDataDirectory;

            // Copies the current rapid-rate node addresses into the pre value before
            // createCFRRecordingFiles reads them to choose transmission modes.
            cfr.setPreRapidRateNodeAdds(cfr.getRapidRateNodeAdds());

            // Removes any vehicle_model file already in the data subdirectory. If the path is
            // missing or is a directory, nothing is deleted.
            File vehicleModel = new File(cfrDataDirectoryToZip + "\\" + VEHICLE_MODEL_FILENAME);
            deleteVehicleModel(vehicleModel);

            createCFRRecordingFiles();
            // savedConfig is set only inside createMetaDataFile, which runs only after
            // createSessionRCfr returns normally. Null here therefore means setup never got that
            // far, and no later step could name its files.
            if (savedConfig == null) {
                LOG.error("CFR setup could not create the recording files.");
                busyScreen.closeBusyScreen();
                return;
            }
            // createMetaDataFile renamed the configuration inside the base directory, so it is
            // moved into the data subdirectory, where moveCopytoUploadDir looks for it.
            moveCsavFile(cfrTestFileDirectory, cfrDataDirectory);
            File luaDir = new File(cfrDataDirectoryToZip + "\\" + LuaFileName);

            LOG.info("Lua directory created: " + luaDir.mkdir());

            //directory for upload zip
            long cfruploadtime= System.currentTimeMillis();
            Date d1 = new Date(cfruploadtime);
            // This folder collects the configuration and metadata files that become the metadata
            // zip.
            String cfrUploadFileName = vin.getVin() + "_" + dateFormat.format(d1);
            File uploadDir = new File(cfrDataDirectoryToZip + "\\" + cfrUploadFileName);
            LOG.info("Upload directory created: " + uploadDir.mkdir());

            LOG.info("PY Install Path: " + Installation.getDataDirectory().toString());
            // mkdir results are only logged; an existing folder returns false and is reused as it
            // is.
            File resolveRecDir = new File(Installation.getDataDirectory().toString() + "\\" + "resolve_rec" + "\\");
            LOG.info("resolveRecDir directory created: " + resolveRecDir.mkdir());
            // The subfolder is named by savedConfig up to '_REC'. If that marker is absent,
            // indexOf returns -1 and substring throws StringIndexOutOfBoundsException, so the
            // configuration name must contain it.
            File spResolveRecDir = new File(Installation.getDataDirectory().toString() + "\\" + "resolve_rec" + "\\" + savedConfig.substring(0, savedConfig.indexOf("_REC")));
            LOG.info("spResolveRecDir directory created: " + spResolveRecDir.mkdir());

            // Moves the configuration and metadata files from the data subdirectory into the
            // upload folder and copies both into the resolve_rec subfolder.
            moveCopytoUploadDir(cfrDataDirectory, cfrDataDirectoryToZip + "\\" + cfrUploadFileName, spResolveRecDir.toString());

            String dirLoc = cfrDataDirectoryToZip + "\\" + LuaFileName;

            //copies the lua files into the new folder created
            ConfigLuaResource configLua = new ConfigLuaResource();
            // The nine scripts copied here go into the Lua folder, which getLuaFilesZip later
            // archives along with the plain files at the top of the data subdirectory.
            configLua.copyFileFromResource(dirLoc,"cfr.lua");
            configLua.copyFileFromResource(dirLoc,"circularbuffer.lua");
            configLua.copyFileFromResource(dirLoc,"did.lua");
            configLua.copyFileFromResource(dirLoc,"frame.lua");
            configLua.copyFileFromResource(dirLoc,"output.lua");
            configLua.copyFileFromResource(dirLoc,"rapid.lua");
            configLua.copyFileFromResource(dirLoc,"state.lua");
            configLua.copyFileFromResource(dirLoc,"time.lua");
            configLua.copyFileFromResource(dirLoc,"trigger.lua");
            // ecgCheck.isECG2() picks which pair of batch files is copied. Either pair lands in
            // the data subdirectory itself, not in the Lua folder, so it ends up in the Lua zip as
            // top-level files.
            if (ecgCheck.isECG2()) {
                LOG.info("we are in ecg2 pemching coping ecg2 bat files");
                configLua.copyFileFromResource(cfrDataDirectoryToZip,"ECG2_putty.bat");
                configLua.copyFileFromResource(cfrDataDirectoryToZip,"ECG2_pull.bat");
            } else {
                configLua.copyFileFromResource(cfrDataDirectoryToZip,"ECG1_putty.bat");
                configLua.copyFileFromResource(cfrDataDirectoryToZip, "ECG1_pull.bat");
            }
            // The path returned for the copied descriptor.xml is the file that writeVinXML writes
            // into below.
            String desFile = configLua.copyFileFromResource(cfrDataDirectoryToZip, "descriptor.xml");

            //write the lua configuration
            SetupConfig writeLuaJson = new SetupConfig(metaDataFileName.substring(11, metaDataFileName.indexOf("_REC")));
            // The SetupConfig built just above takes metaDataFileName from index 11 up to '_REC'.
            // The name starts with ten VIN characters, so this skips those and one more; for
            // example, with '_REC' at index 20 it passes the nine characters at 11 to 19.
            writeLuaJson.setLocationRemoteFiles(cfrDataDirectoryToZip);
            writeLuaJson.setConfigLuaLocation(dirLoc);

            // The selected signals, the whole cfr object and the trigger list all feed the Lua
            // configuration written into dirLoc.
            writeLuaJson.setup(cfr.getSelectedSignals(), cfr, cfr.getTriggerList());

            WriteDescriptor writeDesc = new WriteDescriptor();
            writeDesc.writeVinXML(desFile);

            LOG.info("Finish Lua Config");

            printOutModuleSignals();

            // The busy screen closes before the completion popup. The zip upload that follows runs
            // without it and reports its result through a popup of its own.
            busyScreen.closeBusyScreen();
            String[] mess = {"cfr.remote.complete"};
            SimplePopupRunnable.showPopup("tools.cfr",mess, "fdt.exit");
            //opens the upload cfr perminant folder
            openCfrFolder();

            //packages data and writes it to the FDSP
            createAndUploadSetupFiles(uploadDir, dirLoc, cfrDataDirectoryToZip);

            LOG.info("Finish CFR Setup Thread");

        } else {
            // Reached when GetCfrDataDirectory returns null or an empty string; no files are
            // created.
            LOG.error("Could not get cfr data directory from framework!! :");
            busyScreen.closeBusyScreen();
            LOG.error("CFR setup - upload to device failed.");
        }
    }

    /**
     * metaDataDir is the upload folder, luaFileDir the Lua folder path and parentDir the data
     * subdirectory. Both zips are written into parentDir and then uploaded.
     */
    private void createAndUploadSetupFiles(File metaDataDir, String luaFileDir, String parentDir) {
        // The metadata zip is written into parentDir first. getLuaFilesZip then lists parentDir
        // but skips .zip names, so this archive is not swept into the Lua zip.
        File metadataZipFile = getMetaDataZip(parentDir, metaDataDir);
        File luaFilesZipFile = getLuaFilesZip(parentDir, new File(luaFileDir));

        uploadFilesToFdsp(metadataZipFile, luaFilesZipFile);
    }

    /**
     * Sends the metadata zip and then the Lua zip as auxiliary data of types CFR_META and CFR_LUA,
     * each named after its zip file. If the first send throws, the second is never attempted.
     */
    private void uploadFilesToFdsp(File metadataZipFile, File luaFilesZipFile) {
        try {
            CommandUtil.invokeCommand(new SendAuxiliaryData(Files.newInputStream(Paths.get(metadataZipFile.getPath())), AuxiliaryDataType.CFR_META, metadataZipFile.getName()), true);
            CommandUtil.invokeCommand(new SendAuxiliaryData(Files.newInputStream(Paths.get(luaFilesZipFile.getPath())), AuxiliaryDataType.CFR_LUA, luaFilesZipFile.getName()), true);

            // Shown only when both sends return without an exception.
            SimplePopupRunnable.showPopup(Translator.getMessage("rd.cfr.upload.success.title"), new String[] { Translator.getMessage("rd.cfr.upload.success.message")}, "fdt.exit", true);
        } catch (IllegalStateException | FileNotFoundException | ClientException e) {
            // A zip that was never created, because its source folder could not be listed, fails
            // to open in Files.newInputStream. The resulting IOException reaches the second
            // handler, which shows the same failure popup.
            LOG.error("Failed to upload CFR setup files to FDSP", e);
            SimplePopupRunnable.showPopup(Translator.getMessage("rd.cfr.upload.failure.title"), new String[] { Translator.getMessage("rd.cfr.upload.failure.message") }, "fdt.exit", true);
        } catch (IOException e) {
            LOG.error("Failed to upload CFR setup files to FDSP", e);
            SimplePopupRunnable.showPopup(Translator.getMessage("rd.cfr.upload.failure.title"), new String[] { Translator.getMessage("rd.cfr.upload.failure.message") }, "fdt.exit", true);
        }
    }

    /**
     * Builds <Lua folder name>.zip in parentDir. It holds every plain, non-zip file directly in
     * parentDir, followed by every plain file in the Lua folder. Entries use bare file names, so a
     * name present in both places makes ZipOutputStream throw a duplicate-entry ZipException. That
     * exception is logged and leaves a partial zip.
     */
    @SuppressWarnings("squid:S2095")
    private File getLuaFilesZip(String parentDir, File luaFileDir) {
        String luaFilesDirName = luaFileDir.getName();
        File luaFilesZipFile = new File(parentDir, luaFilesDirName + ".zip");
        File luaFilesZipDir = new File(parentDir + File.separator + luaFilesDirName);

        String[] luaFilesDirList = luaFilesZipDir.list();
        String[] configFileList = new File(parentDir).list();

        // File.list returns null for a path that is not a listable directory. The method then
        // returns the File without creating it.
        if (configFileList == null || luaFilesDirList == null) { return luaFilesZipFile; }

        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(luaFilesZipFile.toPath()))) {
            // parentDir was listed before the zip file was opened, and .zip names are skipped
            // anyway, so the archive never tries to include itself.
            archiveFiles(configFileList, parentDir, out);
            archiveFiles(luaFilesDirList, luaFileDir.getPath(), out);
        } catch (IOException e) {
            LOG.error("IOException occured while creating CFR lua files zip file", e);
        }

        return luaFilesZipFile;
    }

    /**
     * Adds each named file under parentDir to the open zip as one entry; subfolders are not
     * descended into.
     */
    @SuppressWarnings("squid:S2095")
    private void archiveFiles(String[] fileList, String parentDir, ZipOutputStream out) throws IOException {
        for (String configFile : fileList) {
            File file = new File(parentDir, configFile);
            // Skips names that have vanished since listing, subfolders and existing .zip archives.
            if (!file.exists() || file.isDirectory() || file.getName().endsWith(".zip")) {
                continue;
            }

            try (InputStream in = new BufferedInputStream(Files.newInputStream(file.toPath()))) {
                archiveStream(in, out, file);
            }
        }
    }

    /**
     * Builds <upload folder name>.zip in parentDir from the plain files directly inside the upload
     * folder, which are the configuration and metadata files moved there by moveCopytoUploadDir.
     * If the folder cannot be listed, the File is returned uncreated. An IOException while zipping
     * is only logged.
     */
    @SuppressWarnings("squid:S2095")
    private File getMetaDataZip(String parentDir, File metaDataDir) {
        String metaDataDirName = metaDataDir.getName();
        File metaDataZipFile = new File(parentDir, metaDataDirName + ".zip");
        File metadataZipDir = new File(parentDir + File.separator + metaDataDirName);

        String[] metadataDirList = metadataZipDir.list();

        if (metadataDirList == null) { return metaDataZipFile; }

        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(metaDataZipFile.toPath()))) {
            archiveFiles(metadataDirList, metaDataDir.getPath(), out);
        } catch (IOException e) {
            LOG.error("IOException occured while creating CFR metadata zip file", e);
        }

        return metaDataZipFile;
    }

    /**
     * Writes one file into a new zip entry named after the file alone, not its path. Because the
     * buffer is sized to the whole file, a typical file copies in a single read before the next
     * read returns -1.
     */
    @SuppressWarnings("squid:S2095")
    private void archiveStream(InputStream in, ZipOutputStream out, File file) throws IOException {
        long fileSize = file.length();
        // at least one byte, so that reading an empty file reaches the end of the stream
        byte[] buffer = new byte[(int) Math.max(fileSize, 1L)];

        try {
            out.putNextEntry(new ZipEntry(file.getName()));

            // read may return fewer bytes than the buffer holds, so the loop keeps going until -1
            // and writes only bytesRead bytes each time.
            for (int bytesRead = in.read(buffer); bytesRead != -1; bytesRead = in.read(buffer)) {
                out.write(buffer, 0, bytesRead);
            }
        } finally {
            // closeEntry runs even when reading throws; the exception still propagates to the
            // caller's handler.
            out.closeEntry();
        }
    }

    /**
     * Checks if the vehicle model file exists and deletes it.
     *
     * @param vehicleModel require a vehicle model file
     */
    private void deleteVehicleModel(final File vehicleModel) {
        // A failed delete is only logged at info level, and setup continues.
        boolean isExist;
        isExist = vehicleModel.exists() && vehicleModel.isFile();
        if (isExist) {
            boolean fileDeleted = vehicleModel.delete();
            if (!fileDeleted) {
                LOG.info("Couldn't delete the Vehicle Model file");
            }
        }
    }

    /**
     * Logs each selected signal's id, name and node address in upper-case hex; for example, name
     * 0x1a2b and address 0x7e0 appear as 0x1A2B and 0x7E0.
     */
    public void printOutModuleSignals() {
        for (Signal cfrSignal : cfr.getSelectedSignals()) {
            LOG.info("PY Signal ID: " + cfrSignal.getSignalId()
                    + " name 0x" + Integer.toHexString(cfrSignal.getName()).toUpperCase(Locale.ENGLISH) // NOSONAR
                    + " module 0x" + Integer.toHexString(cfrSignal.getNodeAddress()).toUpperCase(Locale.ENGLISH)); // NOSONAR
        }
    }

    /**
     * Writes the files to the device and sends a result class to be processed
     * for reporting purposes if CFR device setup is successful.
     *
     * @param busyScreen           instance of current busy screen
     * @param cfrDataDirectoryToZip directory path of cfr data
     */
    @SuppressWarnings("squid:S1142")
    private void writeCFRfilesToDevice(final BusyScreen busyScreen, String cfrDataDirectoryToZip) {
        try {
            cfr.getCfrRdImplHelper().getDeviceComms().setBusyScreen(busyScreen);
            // The device's old recording files must be deleted first. If deleteCFRrecordingFiles
            // returns false, nothing is written and the retry popup flow takes over.
            if (cfr.getCfrRdImplHelper().deleteCFRrecordingFiles()) {
                AuthorLogUtil.createAuthorLogInfo(cfr.getApplication(),
                        "CFR Setup: Need to Transfer these 4 files to device:" + CFR_DATA_FILENAME + "," + VEHICLE_MODEL_FILENAME + "," + savedConfig + "," + metaDataFileName);
                // The && chain writes cfr_data, vehicle_model, the configuration and the metadata
                // in that order, and stops at the first write that returns false. The event is
                // stored only when all four writes succeed.
                if (cfr.getCfrRdImplHelper().getDeviceComms().writeFileToDevice(cfrDataDirectoryToZip, CFR_DATA_FILENAME)
                        && cfr.getCfrRdImplHelper().getDeviceComms().writeFileToDevice(cfrDataDirectoryToZip, VEHICLE_MODEL_FILENAME)
                        && cfr.getCfrRdImplHelper().getDeviceComms().writeFileToDevice(cfrDataDirectoryToZip, savedConfig)
                        && cfr.getCfrRdImplHelper().getDeviceComms().writeFileToDevice(cfrDataDirectoryToZip, metaDataFileName)) {
                    getCFRDataToStoreEvent(busyScreen);
                } else {
                    LOG.warn("CFR could not write files to device, setting autostart = false");
                    // Any failed write leaves autostart disabled on the device.
                    cfr.getCfrRdImplHelper().getDeviceComms().setCfrVciAppAutoStart(false);
                }

            } else {
                LOG.info("Deleting files of device failed !! Retrying for connection");
                checkForDeviceConnectionAndRewriteFiles(busyScreen, cfrDataDirectoryToZip);
            }
        } catch (DeviceException e) {
            // A DeviceException from the delete, the writes or the autostart call inside
            // getCFRDataToStoreEvent leads to the retry popup.
            LOG.error("Excpetion is ", e);
            checkForDeviceConnectionAndRewriteFiles(busyScreen, cfrDataDirectoryToZip);
        } catch (RuntimeException e) {
            // Other runtime exceptions are only logged: there is no retry popup, and the busy
            // screen is not closed here.
            LOG.error("Excpetion is ", e);
        }
    }

    /**
     * When the CFR device setup is successful it will populate a CFRSetupResultType class
     * with the setup information and store it as an event.
     *
     * @param busyScreen instance of current busy screen
     * @throws DeviceException if autostart could not be enabled on the device
     */
    private void getCFRDataToStoreEvent(final BusyScreen busyScreen) throws DeviceException {
        // Autostart is enabled before anything is reported. If enabling it throws, no event is
        // stored and the caller's DeviceException handler runs.
        cfr.getCfrRdImplHelper().getDeviceComms().setCfrVciAppAutoStart(true);
        LOG.info("Successfully enabled autostart on device!!");
        AuthorLogUtil.createAuthorLogInfo(cfr.getApplication(), "Successfully enabled autostart on device!!");
        List<String> moduleAcronym = new ArrayList<>(), signalAcronym = new ArrayList<>(),
                signalConfigAcronym = new ArrayList<>();
        for (Module cfrModule : cfr.getSelectedModules()) {
            moduleAcronym.add(cfrModule.getAcronym());
        }
        for (Signal cfrSignal : cfr.getSelectedSignals()) {
            signalAcronym.add(cfrSignal.getSignalId());
        }
        // Each configured signal adds its id, then its trigger type name if one is set, then its
        // upper and lower limits as text. For example, a config with a trigger type and limits 5.0
        // and 1.0 adds id, type name, "5.0" and "1.0".
        for (Map.Entry<SignalId, SignalLiveDisplayConfiguration> sigConfig : cfr.getSignalConfigMap().entrySet()) {
            signalConfigAcronym.add(sigConfig.getKey().getId());
            if (sigConfig.getValue().getTriggerType() != null) {
                signalConfigAcronym.add(sigConfig.getValue().getTriggerType().name());
            }
            Double ul = sigConfig.getValue().getUpperLimit();
            Double ll = sigConfig.getValue().getLowerLimit();
            // toString is called directly, so both limits must be non-null for every configured
            // signal.
            signalConfigAcronym.add(ul.toString());
            signalConfigAcronym.add(ll.toString());
        }
        Double preTriggerValue = cfr.getCfrRdImplHelper2().getCaptureSetting().getPreTriggerDuration();
        // Post-trigger time is the total capture duration minus the pre-trigger time; for example,
        // 60 and 10.0 give 50.0.
        Double postTriggerValue = cfr.getCfrRdImplHelper2().getCaptureSetting().getDuration().getDuration() - preTriggerValue;

        // create the setup result from the ObjectFactory
        CFRSetupResultType cfrSetupResultType = idsToolsFactory.createCFRSetupResultType();

        // add timestamp
        GregorianCalendar calendar = new GregorianCalendar();
        cfrSetupResultType.setTimestamp(dataTypeFactory.newXMLGregorianCalendar(calendar));

        //add interesting information
        //Selected Module (s)
        cfrSetupResultType.getCFRCategory()
                .add("Module (s) : " + moduleAcronym);
        //Selected Parameter (s),
        cfrSetupResultType.getCFRCategory()
                .add("Parameter (s) : " + signalAcronym);
        //Selected Trigger (s)
        cfrSetupResultType.getCFRCategory()
                .add("Trigger (s) : " + signalConfigAcronym);
        //Pre & Post Trigger Time Values
        cfrSetupResultType.getCFRCategory()
                .add("Pre/Post Trigger Time Values : " + preTriggerValue + ", " + postTriggerValue);

        try {
            // Clearing first keeps exactly one setup result in idsTools, which this instance
            // reuses on every call.
            idsTools.getContents().clear();
            idsTools.getContents().add(idsToolsFactory.createCFRSetup(cfrSetupResultType));
            final Application application = cfr.getApplication();
            final Event event = new EventBuilder().setContent(idsTools).setApplicationId(application.getProcUid())
                    .createEvent();
            LOG.info("application ID for CFRSETUP" + application);
            // Only a SessionException from building or dispatching the event is caught, and the
            // busy screen is closed either way.
            CommandUtil.invokeCommandAsync(new StoreEvent(event));
        } catch (SessionException e) {
            LOG.error("SessionException when trying to store an event", e);
        }

        busyScreen.closeBusyScreen();
    }

    /**
     * Checks for USB connected device. Popup displays if the user wants to
     * retry connecting and rewriting files to the device.
     *
     * @param busyScreen           instance of current busy screen
     * @param cfrDataDirectoryToZip cfrDataDirectory for the writing files methods
     */
    public void checkForDeviceConnectionAndRewriteFiles(final BusyScreen busyScreen,
                                                        String cfrDataDirectoryToZip) {
        final String title = "cfr.usb.connection.error";
        final String[] messages = { Translator.getMessage("cfr.device.notconnected") };

        // The busy screen closes before the choice popup and is shown again only on retry.
        busyScreen.closeBusyScreen();
        boolean isRetry = SimplePopupRunnable.showPopup(
                Translator.getMessage("cfr.usb.connection.error"), messages,
                "fdt.exit", "fdt.retry", true);
        // Retry deletes the device files and then calls writeCFRfilesToDevice. That call can come
        // back here after a failed delete or a DeviceException, so each failure adds another popup
        // and another stack frame until the user exits or the write path ends another way.
        if (isRetry) {
            try {
                busyScreen.showBusyScreen(Translator.getMessage("cfr.title"),
                        Translator.getMessage("cfr.busy.uploading"));
                // deleteFilesInDevice returning false and ApiCallException have the same effect:
                // the busy screen closes and the popup appears again through a recursive call.
                if (cfr.getCfrRdImplHelper().getDeviceComms().deleteFilesInDevice()) {
                    LOG.info("Retrying for the connection and writing files to device.");
                    busyScreen.showBusyScreen(Translator.getMessage("cfr.title"),
                            Translator.getMessage("cfr.busy.uploading"));
                    writeCFRfilesToDevice(busyScreen, cfrDataDirectoryToZip);

                } else {
                    busyScreen.closeBusyScreen();
                    checkForDeviceConnectionAndRewriteFiles(busyScreen, cfrDataDirectoryToZip);
                }
            } catch (ApiCallException e) {
                LOG.info("Rewriting files to the device failed.Retrying for the connection:{} ", e);
                busyScreen.closeBusyScreen();
                checkForDeviceConnectionAndRewriteFiles(busyScreen, cfrDataDirectoryToZip);
            }
        } else {
            LOG.info("closing the cfr application");
            // Choosing exit stops the application instead of retrying.
            cfr.getCfrRdImplHelper().stopApp();
        }
    }

    /**
     * Creates the CFR recording files for the embedded support and reporting
     * purposes.
     */
    @SuppressWarnings("squid:S3776")
    private void createCFRRecordingFiles() {

        Map<Module, TransmissionModeSupported> transmissionModes;
        // The mode depends on how many rapid-rate node addresses exist. More than one gives byte
        // 0x02 to every module; one or none gives 0x03. With two addresses, for example, both
        // modules map to TransmissionModeSupported.of(0x02).
        if (cfr.getRapidRateNodeAdds().size() > 1) { //if there are signals from more than one module
            transmissionModes = getTransmissionMode("sendAtMediumRate", (byte) 0x02,
                    "16.2", "sendAtMediumRate");
        } else {
            transmissionModes = getTransmissionMode("sendAtFastRate", (byte) 0x03,
                    "8.1", "sendAtFastRate");
        }

        try {
            // The session uses the selected signals, the rapid-rate packets, a 5-second time and
            // the modes above. Metadata is built only if this call returns normally.
            this.cfr.getCommsService().createSessionRCfr(cfr.getSelectedSignals(), cfr.getRapidRatePackets(), new Time(5L, TimeUnit.SECONDS), 0, transmissionModes, false, null, null);
            this.createMetaDataFile();
        } catch (FdtCommsException | ComplexToolException e) {
            // Both exception types are only logged. run notices the failure only when savedConfig
            // was never set.
            LOG.error("Error while creating Session", e);
        }
    }

    private void moveCsavFile(final String cfrTestFileDirectory,
                               final String cfrDataDirectory) {
        try {
            // Replaces any file of the same name in the subdirectory. An IOException, for example
            // from a missing source file, is logged, and setup continues.
            Files.move(Paths.get(cfrTestFileDirectory + "\\" + savedConfig), Paths.get(cfrDataDirectory + "\\" + savedConfig), StandardCopyOption.REPLACE_EXISTING);
        }catch (IOException e) {
            LOG.error("Error while moving csav file", e);
        }
    }

    /**
     * Creates the meta data for the CFR selections.
     */
    @SuppressWarnings("squid:S1141")
    private void createMetaDataFile() throws ComplexToolException {

        // start converter threads
        cfr.getCfrRdImplHelper2().startConverterThread();

        // The VIN is read again here, and the recording date is taken when the metadata is built.
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        Vin vin = vehicleData.getVehicle().getVin();

        Date recordingDate = new Date();

        // retrieveCurrentConfiguration is called twice, and a null result becomes an empty string.
        savedConfig = (cfr.getCommsService().retrieveCurrentConfiguration() != null) ? cfr.getCommsService().retrieveCurrentConfiguration() : "";
        LOG.info("PY REMOTE MODE savedConfig: " + savedConfig);

        // The first 17 characters of the configuration name are replaced by the first 10 of the
        // VIN, both on disk and in savedConfig; a 30-character name, for example, becomes 10 + 13
        // = 23 characters. The VIN needs at least 10 characters and the name at least 17, or
        // substring throws StringIndexOutOfBoundsException.
        String vinTruncate = vehicleData.getVehicle().getVin().getVin().substring(0, 10);
        final String cfrTestFileDirectory = CommandUtil.invokeCommand(new GetCfrDataDirectory());

        File oldFile = new File(cfrTestFileDirectory + "\\" + savedConfig);
        File newFile = new File(cfrTestFileDirectory + "\\" + vinTruncate + savedConfig.substring(17, savedConfig.length()));

        // The rename result is only logged; savedConfig takes the new name below even when
        // renameTo returns false.
        boolean fileRenamed = oldFile.renameTo(newFile);
        LOG.info("file Renamed: "+fileRenamed);

        savedConfig = vinTruncate + savedConfig.substring(17, savedConfig.length());

        // The metadata name is savedConfig up to its first dot plus .cjson, so ab.cd gives
        // ab.cjson. A name with no dot makes indexOf return -1, and substring then throws.
        metaDataFileName = savedConfig.substring(0, savedConfig.indexOf('.')) + ".cjson";
        LOG.info("PY REMOTE MODE: " + metaDataFileName);


        List<com.melbevan.otx.services.vehicle.model.System> systemsList = new ArrayList<>();
        // SignalId-keyed configs become Signal-keyed ones, which then get default widget types and
        // fresh order indices.
        Map<Signal, SignalLiveDisplayConfiguration> signalLiveDisplayConfigurations = getSignalConfigMap();
        /* Use signals default display and order */
        Map<Signal, SignalLiveDisplayConfiguration> updatedsignalLiveDisplayConfigurations = updateSignalLiveDisplayConfig(signalLiveDisplayConfigurations);

        // Playback length is the capture duration. The pre-trigger duration is cast to int, which
        // truncates, so 2.9 becomes 2.
        int playbackDuration = cfr.getCfrRdImplHelper2().getCaptureSetting().getDuration().getDuration();
        int preTriggerDuration = (int) cfr.getCfrRdImplHelper2().getCaptureSetting().getPreTriggerDuration();

        // The display configuration is keyed by the current CFR id's directory name and carries
        // the engine details, both durations and the updated signal configs.
        LiveDisplayConfiguration liveDisplayConfiguration = new LiveDisplayConfiguration(cfr.getCfrRdImplHelper().getCurrentCfrId().getDirectoryName(), "groupId", "systemId", CaptureEngineModel.getEngineDetails(), "CFR",playbackDuration, preTriggerDuration, updatedsignalLiveDisplayConfigurations);
        // The system list is passed empty; the VIN-prefixed configuration name and the metadata
        // name go in with the recording date.
        RecordingMetadata recordingMetadata = new RecordingMetadata(recordingDate, liveDisplayConfiguration, vin, savedConfig, systemsList, metaDataFileName);
        try {
            // If addMixins throws IOException, SaveCfrRecordingMetadata is never invoked and only
            // a log entry remains.
            CommandUtil.invokeCommand(new SaveCfrRecordingMetadata(cfr.getCfrRdImplHelper().getCurrentCfrId(), addMixins(recordingMetadata)));
        } catch (IOException e) {
            LOG.error("Exception while adding mixins :", e);
        }
    }

    /*Update signal config map order (index) based on updated list */
    private Map<Signal, SignalLiveDisplayConfiguration> updateSignalLiveDisplayConfig(Map<Signal, SignalLiveDisplayConfiguration> signalLiveDisplayConfigurations) {
        // Rebuilds each config with the signal's DATALOGGER_DEFAULT_DISPLAY_TYPE parameter as its
        // widget type and a new order index, copying every other setting across.
        Map<Signal, SignalLiveDisplayConfiguration> updatedsignalLiveDisplayConfigurations = new HashMap<>();
        int order = 0;
        for (Map.Entry<Signal, SignalLiveDisplayConfiguration> currentLiveDispConf : signalLiveDisplayConfigurations.entrySet()) {
            Signal sig = currentLiveDispConf.getKey();
            SignalLiveDisplayConfiguration sigLivConf = currentLiveDispConf.getValue();
            String param = CommonParamUtils.getSignalParameter(sig, "DATALOGGER_DEFAULT_DISPLAY_TYPE");
            String dispType = param.isEmpty() ? "DIGITAL" : param;
            // valueOf needs the parameter text to match a WidgetType constant name exactly. Any
            // other text throws IllegalArgumentException, which escapes both catch blocks in
            // createCFRRecordingFiles.
            WidgetType wtype = WidgetType.valueOf(dispType);
            // order counts 0, 1, 2 and so on in the input HashMap's iteration order, not in
            // selection order. The result is also a HashMap, so only the index carries the order.
            SignalLiveDisplayConfiguration newSigLiveDispConf = new SignalLiveDisplayConfiguration(wtype, order++/* order updated */,
                    sigLivConf.getAreaHeight(), sigLivConf.getMinRange(), sigLivConf.getMaxRange(),
                    sigLivConf.isFilled(), sigLivConf.getTriggerType(), sigLivConf.getLowerLimit(),
                    sigLivConf.getUpperLimit(), sigLivConf.isTransition(), sigLivConf.getSelectedState(),
                    sigLivConf.isStateNotEqualTo(), sigLivConf.getInstrumentationConfiguration(),
                    sigLivConf.getMdxUnit(), sigLivConf.getConverter());
            updatedsignalLiveDisplayConfigurations.put(sig, newSigLiveDispConf);
        }
        return updatedsignalLiveDisplayConfigurations;
    }

    /**
     * Serializes the metadata to a string and reads it back with the same serializer, so the saved
     * object holds only what survives that round trip. Each mix-in pairs a model or runtime class
     * with an ignore class from LiveDisplaySignalConfig.
     */
    private RecordingMetadata addMixins(RecordingMetadata recordingMetadata) throws IOException {
        Map<Class<?>, Class<?>> mixInsMap = new HashMap<>();
        mixInsMap.put(DidImpl.class, LiveDisplaySignalConfig.RndDidImplIgnore.class);
        mixInsMap.put(SubFieldImpl.class, LiveDisplaySignalConfig.RndSubFieldImplIgnore.class);
        mixInsMap.put(DataDefinitionImpl.class, LiveDisplaySignalConfig.RndDataDefinitionImplIgnore.class);
        mixInsMap.put(NumericParametersImpl.class, LiveDisplaySignalConfig.RndNumericImplIgnore.class);
        mixInsMap.put(EnumeratedParametersImpl.class, LiveDisplaySignalConfig.RndEnumeratedImplIgnore.class);
        mixInsMap.put(AsciiParametersImpl.class, LiveDisplaySignalConfig.RndAsciiImplIgnore.class);
        mixInsMap.put(BcdParametersImpl.class, LiveDisplaySignalConfig.RndBcdImplIgnore.class);
        mixInsMap.put(ResolutionImpl.class, LiveDisplaySignalConfig.RndResolutionImplIgnore.class);
        mixInsMap.put(EnumMemberImpl.class, LiveDisplaySignalConfig.RndEnumMemberImplIgnore.class);
        mixInsMap.put(NumericRangesImpl.class, LiveDisplaySignalConfig.RndNumericRangesImplIgnore.class);
        mixInsMap.put(OdxService.class, LiveDisplaySignalConfig.OdxServiceIgnore.class);
        mixInsMap.put(MdxResolver.class, LiveDisplaySignalConfig.MdxResolverIgnore.class);
        mixInsMap.put(CommsSignalImpl.class, LiveDisplaySignalConfig.CommsSignalImplIgnore.class);
        mixInsMap.put(AbstractMdxObject.class, LiveDisplaySignalConfig.AbstractMdxObjectIgnore.class);
        mixInsMap.put(ChannelConfigurationImpl.class, LiveDisplaySignalConfig.ChannelConfigurationImplIgnore.class);
        // The serializer is built from the bundle context of the bundle that contains Activator.
        BundleContext context = FrameworkUtil.getBundle(Activator.class).getBundleContext();
        SerializerDeserializer readerWriter = new OsgiJsonSerializerDeserializer(context);
        readerWriter.setMixIns(mixInsMap);
        String input = readerWriter.writeValueAsString(recordingMetadata);
        return readerWriter.readValue(input, RecordingMetadata.class);
    }

    /**
     * Gets the selected signals and their configurations from the CFR object.
     *
     * @return A Map with each signal and its live display configuration.
     */
    @SuppressWarnings("unchecked")
    private Map<Signal, SignalLiveDisplayConfiguration> getSignalConfigMap() throws ComplexToolException {
        // Each entry's signal is looked up among all modules; a null or empty source map gives an
        // empty result.
        Map<SignalId, SignalLiveDisplayConfiguration> signalIdLiveDisplayConfigurations = cfr.getSignalConfigMap();
        Map<Signal, SignalLiveDisplayConfiguration> signalLiveDisplayConfigurations = new HashMap<>();
        //Converts the signalID configs to signal Configs

        final ModulesAndSystems modulesAndSystems = cfr.getModulesAndSystems();
        final ListVariable<Module> modulesListVariable = modulesAndSystems.getAllModules();
        ListWrapper<Module> modules = modulesListVariable.getValue();

        if (!(signalIdLiveDisplayConfigurations == null || signalIdLiveDisplayConfigurations.isEmpty())) {
            for (Map.Entry<SignalId, SignalLiveDisplayConfiguration> signalId : signalIdLiveDisplayConfigurations.entrySet()
            ) {
                // A failed lookup returns null, and HashMap accepts null as a key, so several
                // failed lookups share one null entry and only the last config put there is kept.
                signalLiveDisplayConfigurations.put(getSignalFromSignalID(modules, signalId.getKey()), signalId.getValue());
            }
        }
        return signalLiveDisplayConfigurations;
    }


    /**
     * Finds the module whose node address matches, then asks GetSignal for the signal by DID id.
     * If that throws with a cause two levels deep whose message contains the "more than one
     * result" text, and a module was found, it scans that module's signals instead. Any other
     * exception is logged, and null is returned.
     */
    private Signal getSignalFromSignalID(ListWrapper<Module> modules, SignalId signalId) throws ComplexToolException {
        Signal signal = null;
        Module searchModule = null;
        // There is no break, so if several modules share the address the last one wins; if none
        // matches, null goes to GetSignal.
        for (Module module : modules) {
            if (module.getNodeAddress() == signalId.getNodeAddress()) {
                searchModule = module;
            }
        }
        try {
            signal = CommandHelper.getCommandInvoker().invoke(new GetSignal(signalId.getDidId(), signalId, searchModule, cfr.getComplexToolApplication().getApplication()));
        } catch (Exception e) {
            if (e.getCause() != null && e.getCause().getCause() != null && e.getCause().getCause().getMessage().contains("MDL query returned more than one result for xpath: ") && searchModule != null) {
                signal = getSignal(searchModule, signalId, cfr.getComplexToolApplication().getApplication());
            } else {
                LOG.error("CFR : Failed to getSignals", e);
            }
        }
        return signal;
    }


    /**
     * The hookup helper is used to obtain the proper hookup instructions and
     * installation characteristics for the specified vehicle
     *
     * @return The helper to obtain the hookup instructions for this vehicle
     */
    public CFRHookupHelperRd getHookupHelper() {
        // Created on the first call and reused on every later call.
        if (hookupHelper == null) {
            hookupHelper = new CFRHookupHelperRd(cfr);
        }

        return hookupHelper;
    }

    /**
     * Returns the first signal of the module whose id, LSB, MSB and spec all match, with spec
     * compared against the module's own spec. A null signal list is treated as empty, and no match
     * gives null.
     */
    @SuppressWarnings("unchecked")
    private Signal getSignal(Module module, SignalId signalId, Application application) {

        List<Signal> signalList = CommandUtil.invokeCommand(
                new GetModuleSignals(module, application));
        Signal signal = null;

        if (signalList == null) {
            signalList = new ArrayList<>();
        }

        for (Signal signal1 : signalList) {
            if (signal1.getSignalId().equals(signalId.getId())
                    && signal1.getLsb() == signalId.getLsb()
                    && signal1.getMsb() == signalId.getMsb()
                    && signal1.getSpec().equals(module.getSpec())) {
                signal = signal1;
                break;
            }
        }
        return signal;
    }


    @SuppressWarnings("unchecked")
    private HashMap<Module, TransmissionModeSupported> getTransmissionMode(final String name, final byte number,
                                                                           final String transmissionRate, final String description) {
        HashMap<Module, TransmissionModeSupported> transmissionModes = new HashMap<>();
        // The node address set goes through an unchecked double cast; a non-Integer element would
        // throw ClassCastException when the loop unboxes it.
        for (int nodeAddress : (Set<Integer>) (Set<?>) cfr.getRapidRateNodeAdds()) {
            final Module module = cfr.getModuleBasedOnAddr(nodeAddress);
            // Each key is a new Module with the looked-up module's fields but the loop's node
            // address. getModuleBasedOnAddr must return a module for every address, or the
            // getMoidref call throws.
            transmissionModes.put(new Module(module.getMoidref(), module.getTitle(), module.getTitleref(), module.getUid(), nodeAddress, module.getSpec(), module.isOnCdl()),
                    TransmissionModeSupported.of(number));
        }
        return transmissionModes;
    }

    /**
     * deletes cfr temp directory
     */
    public void deleteCFRTempDirectory(String cfrdir) {
        // Deletes the directory and its contents with commons-io; a failure is logged at info
        // level and not rethrown.
        try {
            FileUtils.deleteDirectory(new File(cfrdir));
        } catch (IOException e) {
            LOG.info("cfr directory deletion failed", e);
        }
    }

    //opens the cfr data folder
    public void openCfrFolder() {
        // Opens cfrDataDirectoryToZip in the desktop file browser, so run must have set that path
        // first; only IOException is caught.
        try{
            Desktop.getDesktop().open(new File(cfrDataDirectoryToZip));
        }catch(IOException e) {
            LOG.error("Unable to open folder:", e);
        }
    }

    /**
     * Moves savedConfig and then metaDataFileName from input to output, copying each into
     * outputDestinationTwo straight after its move and replacing existing files. All four steps
     * share one try, so the first IOException skips the rest; a missing metadata file, for
     * example, leaves only the configuration moved and copied.
     */
    private void moveCopytoUploadDir(String input, String output, String outputDestinationTwo) {
        try {
            //send data to upload folder
            Files.move(Paths.get(input + "\\" + savedConfig), Paths.get(output + "\\" + savedConfig), StandardCopyOption.REPLACE_EXISTING);
            //copies the configuration into the second destination folder
            Files.copy(Paths.get(output + "\\" + savedConfig), Paths.get(outputDestinationTwo + "\\" + savedConfig), StandardCopyOption.REPLACE_EXISTING);

            Files.move(Paths.get(input + "\\" + metaDataFileName), Paths.get(output + "\\" + metaDataFileName), StandardCopyOption.REPLACE_EXISTING);
            Files.copy(Paths.get(output + "\\" + metaDataFileName), Paths.get(outputDestinationTwo + "\\" + metaDataFileName), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            LOG.error("Error while moving csav file", e);
        }
    }
}
