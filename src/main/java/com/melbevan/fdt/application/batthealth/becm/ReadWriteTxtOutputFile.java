/*
 * Stores a vehicle's battery health results as a text file named after its VIN in the installation
 * data directory, parses that file back into ModuleData, and moves it to and from an auxiliary
 * data service. To write, callers set an AllArrays and call writeTxtLocaleFile, which builds the
 * text through writeContent and writeCellsThermistors. To read, checkIfFileExists finds the file
 * and readContentScan rebuilds listArrayData, allCellVoltages, the date, the phase and the
 * excluded and included lists; findNumCellsFromTxtFile reads only the header's cell count. Writer
 * and reader share one line format, so a change to either side must be made on both. The VIN read
 * in the constructor keys both the file name and the service id.
 */
package com.melbevan.fdt.application.batthealth.becm;

import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.fdt.application.batthealth.BattHealthImpl;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.complextools.healthbatt.AllArrays;
import com.melbevan.fdt.hmi.complextools.healthbatt.IndvModuleCellData;
import com.melbevan.fdt.hmi.complextools.healthbatt.ModuleData;
import com.melbevan.fdt.hmi.complextools.healthbatt.ThermistorData;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.session.AuxiliaryDataType;
import com.melbevan.otx.services.session.command.DeleteAuxiliaryData;
import com.melbevan.otx.services.session.command.DownloadAuxiliaryData;
import com.melbevan.otx.services.session.command.SendAuxiliaryData;
import com.melbevan.otx.services.session.feedback.AuxiliaryServiceException;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ReadWriteTxtOutputFile:
 * Read In or Write Out the Text File for phase 2 and phase 3.
 */
public class ReadWriteTxtOutputFile {
    private static final Logger LOG = LoggerFactory.getLogger(ReadWriteTxtOutputFile.class);
    private AllArrays allArrays = null;
    private List<ModuleData> listArrayData = null;
    /**
     * Cell voltages in millivolts, appended by setListArrayCells; readContentScan does not clear
     * it, so reading twice on one instance adds the second file's voltages after the first.
     */
    private List<Integer>  allCellVoltages = new ArrayList<Integer> ();
    private StringBuilder message = new StringBuilder();
    private String vin;
    /**
     * Date taken from the header line by readContentScan.
     */
    private String previousDate;
    /**
     * Cell count written into the header; it is set only through setNumCells, never derived from
     * allArrays.
     */
    private int numCells;
    /**
     * Phase read from the header; setChecked acts only when it is 3.
     */
    private int phaseVersion;
    /**
     * Comma-joined module numbers such as "1,2"; an empty string means none, and writeContent then
     * writes no Included line.
     */
    private String includedModules = "";
    private String excludedModules = "";
    /**
     * Last exception caught by the general handler in downloadFromFDSP; a later successful
     * download does not clear it.
     */
    private Exception fdspException = null;
    /**
     * Module numbers parsed from Excluded lines; entries are only ever added, never removed.
     */
    private Set<Integer> excluded = new HashSet<Integer>();

    /**
     * Needs a current vehicle at construction; the VIN stays fixed for the life of the instance,
     * even if the current vehicle changes.
     */
    public ReadWriteTxtOutputFile() {
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        Vin vID = vehicleData.getVehicle().getVin();
        vin = vID.getVin();

    }

    public void setAllArrays(AllArrays allArrays) {
        this.allArrays =  allArrays;
    }

    public AllArrays getAllArrays(){
        return allArrays;
    }

    /**
     * Write the Text file out for Phase 2 and Phase 3, replacing an already existing file.
     */
    public void writeTxtLocaleFile() {
        LOG.info("Attempt to write file");

        BufferedWriter bufWriteOut = null;
        try {
            File file = getFullFilePath();

            // A new file gets its parent directories first; if they already exist, mkdirs returns
            // false and createNewFile is skipped, but the FileOutputStream below still creates the
            // file.
            if (file != null && !file.exists()) {
                if (file.getParentFile().mkdirs() && file.createNewFile()) {
                    LOG.info("File created");
                }
            } else if (file != null) {
                // An existing file is deleted and recreated, so the new report replaces it rather
                // than extending it.
                boolean deleteSuccessful = file.delete();
                if (deleteSuccessful) {
                    boolean fileCreated = file.createNewFile();
                    if (fileCreated) {
                        LOG.info("File created");
                    }
                }
            }

            // The text is built from the allArrays field, so setAllArrays must have been called
            // before this.
            writeContent(allArrays);

            if (file != null) {
                // FileOutputStream truncates the file, and UTF-8 matches the charset that both
                // readers use.
                bufWriteOut = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file.getPath()),
                        StandardCharsets.UTF_8));
                bufWriteOut.write(message.toString());
                bufWriteOut.close();
            }


        } catch (IOException ioe) {
            LOG.error("Fail to write", ioe);
        } finally {
            try {
                // Closing a BufferedWriter a second time has no effect, so this only matters when
                // the write above failed before its own close.
                bufWriteOut.close();
            } catch (Exception ex) {
                System.out.println("Error in closing the BufferedWriter" + ex);
            }
        }
        LOG.info("Finish write file");
    }

    public void writeContent(AllArrays allArrays) {
        // Clears the shared buffer so that the file holds only this report.
        message.setLength(0);
        String date = allArrays.getPreviousDate();
        // Header tokens, split on spaces, are "Date:d", VIN, "Phase:n", "Cells:c", "Checksum:k";
        // readContentScan takes the phase from token 2, and findNumCellsFromTxtFile needs "Cells:"
        // to sit right before " Checksum".
        message.append("Date:" + date + " ");
        message.append(vin);
        message.append(" Phase:");
        message.append(allArrays.getPhaseVersion());
        message.append(" Cells:");
        message.append(numCells);
        message.append(" Checksum:");
        message.append(allArrays.getChecksum());
        // The "0x4038" text marks this as the header line; every other reader branch excludes
        // lines that contain it.
        message.append(" CellVoltage(0x4038), CellCapacity, CellStateOfCharge ,Thermistor " + '\n');
        // Excluded and Included lines are written only for phase 3; the reader recognises them by
        // "Excluded" and "Included " and takes the list after the first colon.
        if (allArrays.getPhaseVersion() == 3) {
            if (!getExcludedModules().equals("")) {
                message.append("Excluded Modules :");
                message.append(getExcludedModules() + '\n');
            }

            if (!getIncludedModules().equals("")) {
                message.append("Included Modules :");
                message.append(getIncludedModules() + '\n');
            }
        }

        // Lines containing "**" are skipped by the reader, except for the module terminator.
        message.append("****************************************************************************\n");

        for (ModuleData module : allArrays.getCombinedTests()) {
            writeCellsThermistors(module);
            // This x-bracketed line ends a module; readContentScan assembles the module when it
            // sees "x*", so every module needs it, the last one included.
            message.append("x****************************************************************************x\n");
        }
    }

    public void writeCellsThermistors(ModuleData module) {
        // Parsed by the reader as token 0 = module number and token 1 = tier; for example,
        // "Module:4 Tier:1" gives 4 and 1.
        message.append("Module:" + module.getArrayNumber() + " Tier:" + module.getTierLevel());
        message.append('\n');
        for (IndvModuleCellData cells : module.getModuleCell()) {
            // Six space-separated key:value tokens; the reader treats any line with more than two
            // tokens as a cell line and reads the values by position, so their order must not
            // change.
            message.append("Cell#:" + cells.getCellNumber() + " CellVoltage:" + cells.getVoltage() + " CellCapacity:" +
                    cells.getCapacity() + " CellStateOfCharge:" + cells.getStateOfCharge() +
                    " IsStateOfChargeBelowModAverage:" + cells.isStateOfChargeBelowModuleAverage() +
                    " IsCapacityBelowModAverage:" + cells.isCapacityBelowModuleAverage() + '\n');
        }

        // Exactly two tokens, which steers the reader to its thermistor branch by the
        // "ThermistorValue" key.
        for (ThermistorData thermistorData : module.getThermistorData()) {
            message.append("Thermistor#:" + thermistorData.getThermNum() + " ThermistorValue:" +
                    thermistorData.getThermVal() + '\n');
        }

        // Written only for a non-zero number; a module read back without this line gets 0, which
        // keeps it omitted on the next write.
        if (module.getUpperThermNum() != 0) {
            message.append("UpperTherm#:" + module.getUpperThermNum() + " UpperThermValue:" +
                    module.getUpperThermVal() + '\n');
        }
    }

    /**
     * Check if the Text file exists.
     * @return the file or null if no file
     */
    public File checkIfFileExists() {
        // Null covers both a missing file and a path that could not be built.
        File filePath = getFullFilePath();

        if (filePath != null && filePath.exists()) {
            LOG.info("Txt file exists, attempt to read");
            return filePath;
        } else {
            LOG.info("No file to read");
            return null;
        }
    }

    /**
     * Checks if the module was excluded in the last test is so then a value is placed in the
     * set for each module excluded
     * @param modules Is it the excluded or included list
     * @param txt the TXT that contains the modules that are included or excluded
     */
    private void setExcludedAndIncludedData(String modules, String[] txt) {
        // The list text for an Excluded line such as "Excluded Modules :1,2" arrives as ["1","2"];
        // 1 and 2 go into the excluded set and "1,2" becomes excludedModules. Entries must be
        // plain integers, or parseInt throws.
        StringBuilder excludedArrays = new StringBuilder();
        StringBuilder includedArrays = new StringBuilder();

        // Any label other than "Excluded" is handled as the included list, which is kept only as
        // text and not as a set.
        if (modules.equals("Excluded")) {
            for (String module : txt) {
                excluded.add(Integer.parseInt(module));
                if (excludedArrays.length() == 0) {
                    excludedArrays.append(module);
                } else {
                    excludedArrays.append(",").append(module);
                }
            }
            LOG.info("excluded modules " + excludedArrays);
            setExcludedModules(excludedArrays.toString());
        } else {
            for (String module : txt) {
                if (includedArrays.length() == 0) {
                    includedArrays.append(module);
                } else {
                    includedArrays.append(",").append(module);
                }
            }
            LOG.info("included modules " + includedArrays);
            setIncludedModules(includedArrays.toString());
        }
    }

    /**
     * Read in the Text file and rebuild the module data from it.
     * @param filePath Path for the file in the file system
     * @throws IOException If there is a error reading from the file
     */
    public void readContentScan(File filePath) throws IOException {
        // Lines are classified by what they contain, in a fixed order: Excluded and Included lines
        // contain "Module", so they must be tested before the module-start branch. Cell,
        // thermistor and upper thermistor values gather in locals until a terminator line turns
        // them into one ModuleData.
        Scanner scan = null;
        String txt;
        try {
            scan = new Scanner(filePath, "utf-8");
            int moduleNum = 0;
            int tier = 0;
            // The module list is replaced on each read, unlike allCellVoltages and excluded.
            listArrayData = new ArrayList<ModuleData>();
            List<IndvModuleCellData> listArrayCells = new ArrayList<IndvModuleCellData>();
            ModuleData moduleData = new ModuleData();
            int thermNum = 0;
            double thermVal = 0.0;
            int upperThermNum = 0;
            double upperThermVal = 0.0;
            List<ThermistorData> thermistorDataList = new ArrayList<ThermistorData>();

            // hasNext looks for a token, so the loop also stops when only blank lines remain.
            while (scan.hasNext()) {
                txt = scan.nextLine();
                // if Excluded test is on
                if (txt != null && txt.contains("Excluded")) {
                    String[] arraySt = txt.substring((txt.indexOf(':') + 1)).split(",");
                    setExcludedAndIncludedData("Excluded", arraySt);
                // else get included list
                } else if (txt != null && txt.contains("Included ")) {
                    String[] arraySt = txt.substring((txt.indexOf(':') + 1)).split(",");
                    setExcludedAndIncludedData("Included", arraySt);
                // Start of a module
                } else if (txt != null && txt.contains("Module") && !txt.contains("0x4038")) {
                    String[] arraySt = txt.split(" ");
                    moduleNum = Integer.parseInt(arraySt[0].substring((arraySt[0].indexOf(':') + 1)));
                    tier = Integer.parseInt(arraySt[1].substring((arraySt[1].indexOf(':') + 1)));
                } else if (txt != null && !txt.contains("**") && !txt.contains("0x4038")) {
                    String[] arraySt = txt.split(" ");
                    // Cell lines have six tokens, while thermistor and upper thermistor lines have
                    // two.
                    if (arraySt.length > 2) {
                        setListArrayCells(arraySt, listArrayCells);
                     // Thermistor values
                    } else if (txt.contains("ThermistorValue")) {
                        // For example, "Thermistor#:2 ThermistorValue:25.5" gives number 2 and
                        // value 25.5.
                        thermNum = Integer.parseInt(arraySt[0].substring((arraySt[0].indexOf(':') + 1)));
                        thermVal = Double.parseDouble(arraySt[1].substring((arraySt[1].indexOf(':') + 1)));
                        ThermistorData thermistorData = new ThermistorData(thermNum, thermVal);
                        thermistorDataList.add(thermistorData);
                    } else if (txt.contains("UpperThermValue")) {
                        // Upper thermistor values are held until the terminator, because
                        // ModuleData keeps them as single fields, not as a list.
                        upperThermNum = Integer.parseInt(arraySt[0].substring((arraySt[0].indexOf(':') + 1)));
                        upperThermVal = Double.parseDouble(arraySt[1].substring((arraySt[1].indexOf(':') + 1)));
                    }
                // End of a module
                } else if (txt != null && txt.contains("x*") && !txt.contains("0x4038")) {
                    moduleData.setArrayNumber(moduleNum);
                    moduleData.setThermistorData(thermistorDataList);
                    moduleData.setUpperThermNum(upperThermNum);
                    moduleData.setUpperThermVal(upperThermVal);
                    moduleData.setTierLevel(tier);
                    moduleData.setModuleCell(listArrayCells); // set Module cells here
                    listArrayData.add(moduleData);
                    // Fresh lists are needed because the finished module keeps the old ones;
                    // clearing them instead would empty that module's data.
                    listArrayCells = new ArrayList<IndvModuleCellData>(); // clear for next module
                    thermistorDataList = new ArrayList<ThermistorData>(); // clear for next module
                    moduleData = new ModuleData();
                    // Resets the values so that a module without an upper thermistor line gets 0
                    // rather than the previous module's reading.
                    thermNum = 0;
                    thermVal = 0.0;
                    upperThermNum = 0;
                    upperThermVal = 0.0;
                // header line of the file
                } else if (txt != null && txt.contains("0x4038")) {
                    // For example, "Date:d VIN Phase:3 Cells:96 ..." gives previousDate d and
                    // phaseVersion 3; a header without "Phase" leaves phaseVersion as it was.
                    String[] splTxt = txt.split(" ");
                    String date = splTxt[0].substring((splTxt[0].indexOf(':') + 1));
                    previousDate = date;
                    if (txt.contains("Phase")) {
                        String phaseVer = splTxt[2].substring((splTxt[2].indexOf(':') + 1));
                        phaseVersion = Integer.parseInt(phaseVer);
                        LOG.info("Phase Version is" + phaseVersion);
                    }
                }

            }

            // Runs after the whole file has been read, because it needs the complete module list,
            // the phase and the excluded set.
            setChecked();
        } finally {
            if (scan != null) {
                scan.close();
            }
        }
    }

    /**
     * Set the list of cells for each module
     *
     * @param arraySt Array of the values read in
     * @param listArrayCells List of Cells for a module created as read in
     */
    private void setListArrayCells(String[] arraySt, List<IndvModuleCellData> listArrayCells) {
        // Values are read by token position, and a missing token keeps its default of zero or
        // false.
        int cellNumber = 0;
        double cellVolt = 0.0;
        double cellCap = 0.0;
        double cellSOC = 0.0;
        boolean isStateOfChargeBelowModuleAverage = false;
        boolean isCapacityBelowModuleAverage = false;

        for (int i = 0; i < arraySt.length; i++) {
            switch (i) {
                case 0:
                    // The text after the first colon is parsed; a token without a colon is parsed
                    // whole, since indexOf returns -1.
                    cellNumber = Integer.parseInt(arraySt[i].substring((arraySt[i].indexOf(':') + 1)));
                    break;
                case 1:
                    cellVolt = Double.parseDouble(arraySt[i].substring((arraySt[i].indexOf(':') + 1)));
                    break;
                case 2:
                    cellCap = Double.parseDouble(arraySt[i].substring((arraySt[i].indexOf(':') + 1)));
                    break;
                case 3:
                    cellSOC = Double.parseDouble(arraySt[i].substring((arraySt[i].indexOf(':') + 1)));
                    break;
                case 4:
                    isStateOfChargeBelowModuleAverage = Boolean.parseBoolean(arraySt[i]
                            .substring((arraySt[i].indexOf(':') + 1)));
                    break;
                case 5:
                    isCapacityBelowModuleAverage = Boolean.parseBoolean(arraySt[i]
                            .substring((arraySt[i].indexOf(':') + 1)));
                    break;
                default:
                    // Tokens past the sixth are only logged.
                    LOG.info("Default");
            }
        }

        IndvModuleCellData indvArrayData = new IndvModuleCellData(cellNumber, cellVolt, cellCap,
                cellSOC, isStateOfChargeBelowModuleAverage, isCapacityBelowModuleAverage);
        listArrayCells.add(indvArrayData);
        // cell voltage in millivolts
        allCellVoltages.add((int)(1000 * cellVolt));
    }

    private void setChecked() {
        // Only phase 3 sets flags: modules whose number is in the excluded set are marked checked
        // and the rest unchecked, while other phases leave every flag as read.
        if (phaseVersion == 3) {
            for (ModuleData module : listArrayData) {
                if (excluded.contains(module.getArrayNumber())) {
                    module.setChecked(true);
                } else {
                    module.setChecked(false);
                }
            }
        }
    }

    public List<ModuleData> getListArrayData() {
        return listArrayData;
    }

    public void setListArrayData(List<ModuleData> listArrayData) {
        this.listArrayData = listArrayData;
    }

    public List<Integer>  getAllCellVoltages() {
        return allCellVoltages;
    }

    public void setAllCellVoltages(List<Integer> allCellVoltages) {
        this.allCellVoltages = allCellVoltages;
    }


    /**
     * Get the Full path for the Directory where the files will be stored
     *
     * @return pathName or null
     */
    public File getFullFilePath() {

        File pathName;
        try {
            // The file path is built as directory\batthealth_results\<vin>_batt_hlth.txt with
            // backslash separators.
            pathName = new File(Installation.getDataDirectory().toString()
                    + "\\batthealth_results\\" + vin + "_batt_hlth.txt");
        } catch (NullPointerException e) {
            LOG.info("Exception is ", e);
            return null;
        }
        return pathName;
    }

    public String getPreviousDate() {
        return previousDate;
    }

    public void setNumCells(int numCells) {
        this.numCells = numCells;
    }

    public int getNumCells() {
        return numCells;
    }

    public String getIncludedModules() {
        return includedModules;
    }

    public void setIncludedModules(String includedModules) {
        this.includedModules = includedModules;
    }

    public String getExcludedModules() {
        return excludedModules;
    }

    public void setExcludedModules(String excludedModules) {
        this.excludedModules = excludedModules;
    }

    /**
     * Read the number of cells from the first line of the txt file.
     *
     * @return Number of Cells
     * @throws IOException if errors with reading the file.
     */
    public int findNumCellsFromTxtFile() throws IOException {
        Scanner scan = null;
        String txt;

        // Returns 0 when there is no file, an empty file, or a first line without "Cells".
        File filePath = checkIfFileExists();
        int numCellsInTxtFile = 0;
        if (filePath == null) {
            return numCellsInTxtFile;
        }

        try {
            scan = new Scanner(filePath, "utf-8");
            txt = scan.hasNextLine() ? scan.nextLine() : "";
            if (txt.contains("Cells")) {
                // In "... Cells:96 Checksum:..." the index of "ls" plus 3 skips "ls:" to the first
                // digit, and the index of "Ch" minus 1 stops at the space before "Checksum", which
                // yields "96".
                numCellsInTxtFile = Integer.parseInt(txt.substring((txt.indexOf("ls") + 3), (txt.indexOf("Ch") - 1)));
            } else {
                numCellsInTxtFile = 0;
            }
        } catch (NumberFormatException e) {
            // On a parse failure, numCellsInTxtFile keeps 0, because the assignment never
            // completed.
            LOG.error("Unable to read num of cells from text file", e);
        } finally {
            if (scan != null) {
                scan.close();
            }
        }

        return numCellsInTxtFile;
    }

    public int getPhaseVersion() {
        return phaseVersion;
    }


    public void uploadToFDSP() {
        LOG.info("Attempt to upload file to FDSP");
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        try {
            File file = getFullFilePath();
            if (file != null) {
                // Upload, download and delete all use this same id, so a file is found again only
                // under the same VIN.
                String id = "BatteryHealth_" + vin;
                // The local file is passed by URI; a service failure is only logged, and the
                // caller is not told.
                commandInvoker.invoke(
                        new SendAuxiliaryData(file.toURI(), AuxiliaryDataType.BATTERY_HEALTH,
                                id));
            }
        } catch (AuxiliaryServiceException ae) {
            LOG.error("Fail to send auxiliary data", ae);
        }
    }

    /**
     * Download the file from FDSP and write it to the file system
     * @param impl Instance of the BattHealthImpl
     * @param isReentry if in not the first time through this part.
     * @return Was the file successfully downloaded from FDSP
     */
    public boolean downloadFromFDSP(BattHealthImpl impl, boolean isReentry) {
        boolean isDownloaded = false;

        LOG.info("Attempt to download file from FDSP");
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        try {
            File downloadFile = getFullFilePath();
            String id = "BatteryHealth_" + vin;
            byte[] auxiliaryData = commandInvoker
                    .invoke(new DownloadAuxiliaryData(AuxiliaryDataType.BATTERY_HEALTH, id));
            // An empty payload leaves any local file untouched and returns false.
            if (auxiliaryData.length != 0) {
                if (!downloadFile.exists()) {
                    if (downloadFile.getParentFile().mkdirs() && downloadFile.createNewFile()) {
                        LOG.info("File created");
                    }
                }

                // Overwrites any existing local file; isDownloaded becomes true only after the
                // write completes.
                try (FileOutputStream fos = new FileOutputStream(downloadFile)) {
                    fos.write(auxiliaryData);
                    isDownloaded = true;
                }
            }
        } catch (IOException ex) {
            LOG.error("Fail to write file", ex);
            AuthorLogUtil.createAuthorErrorLogSnapshot(impl.getApplication(), "Fail to Write File...", ex);
            fdspErrorPopup();
        } catch (Exception e) {
            LOG.error("Fail to download auxiliary data, checking FDSP connection...", e);
            AuthorLogUtil.createAuthorErrorLogSnapshot(impl.getApplication(),
                    "Fail to download auxiliary data, checking FDSP connection...", e);
            // Stored for getFdspError so that callers can inspect the failure after false is
            // returned.
            fdspException = e;
            // Only on reentry does a service failure also record a high-severity data error and
            // close the application; on a first attempt, only the log entry and the popup follow.
            if (e instanceof AuxiliaryServiceException && isReentry) {
                AuthorLogUtil.createAuthorErrorLogSnapshot(impl.getApplication(),
                        "Failed to download auxiliary data", e);
                AuthorLogUtil.storeApplicationError(impl.getApplication(), e, ApplicationState.DATA_FATAL_ERROR,
                        Severity.HIGH, ApplicationStateSubtype.BATT_HEALTH_DATA);
                AuthorLogUtil.closeApplication(impl.getApplication());
            }
            fdspErrorPopup();
        }
        return isDownloaded;
    }

    /**
     * create popup if exception connection to FDSP
     */
    private void fdspErrorPopup() {
        LOG.info("SHOWING ERROR POPUP FOR FDSP PREVIOUS DATA.");
        // The title and message are looked up through Translator, and the popup shows one message
        // line.
        SimplePopupRunnable.showPopup(Translator.getMessage("batt.health.title"),
                new String[] {Translator.getMessage("batt.health.session.file.msg")}, "fdt.ok", true);
    }

    public void deleteFromFDSP(Application application) {
        LOG.info("Attempting to delete from FDSP");
        AuthorLogUtil.createAuthorLogInfo(application, "Attempting to delete TVC Codes from FDSP");
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        try {
            File deleteFile = getFullFilePath();
            if (deleteFile != null) {
                String id = "BatteryHealth_" + vin;
                commandInvoker.invoke(new DeleteAuxiliaryData(AuxiliaryDataType.BATTERY_HEALTH, id));

            }
            // This success entry is written whenever no service exception occurs, including when
            // the path is null and no delete command was sent.
            AuthorLogUtil.createAuthorLogInfo(application, "FDSP data deleted Successfully");
        } catch (AuxiliaryServiceException e) {
            AuthorLogUtil.createAuthorErrorLogSnapshot(application, "Fail to delete auxiliary data", e);
            LOG.error("Fail to delete auxiliary data", e);
        }
    }

    /**
     * Returns null if no download has failed on this instance.
     */
    public Exception getFdspError() {
        return fdspException;
    }
}
