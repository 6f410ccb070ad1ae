/*
 * Runs a CFR upload by asking DetermineCFRUploadStrategy for remote or in-person mode, then
 * configuring and starting the matching upload implementation. When Common.checkFakeConnection is
 * true, each run method first clears matching files from the recording working directory. It then
 * copies bundled class path simulation files there with the current VIN in their names, and
 * rewrites the VIN inside the copied .cjson file. The same getStrategy flag decides which file set
 * is copied and which implementation stopApplication stops. Errors from file copying, author
 * logging, topology reads and startCFR are caught and logged rather than rethrown.
 */
package com.melbevan.fdt.application.cfr.upload;

import com.melbevan.etis.vehicle.beans.Vehicle;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.services.vcmii.device.DeviceException;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.services.user.command.GetRecordingWorkingDirectory;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.service.vehicle.topology.VehicleTopology;
import com.melbevan.service.vehicle.topology.did.DidResponse;
import com.melbevan.service.vehicle.topology.exceptions.TopologyDataException;
import com.melbevan.service.vehicle.topology.node.NodeResponse;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts the Cfr Upload Application.
 *
 */
public class CFR extends HmiComplexToolApplication {

    private static final Logger LOG = LoggerFactory.getLogger(CFR.class);
    /**
     * Remote upload implementation; it gets remote status and this application before startCFR,
     * and stopApplication stops it when getStrategy is true.
     */
    private final CFRRdUploadImpl cfrRdImpl = new CFRRdUploadImpl();
    /**
     * In-person implementation; it receives only this application before startCFR, and
     * stopApplication stops it when getStrategy is false.
     */
    private final CFRUploadImpl cfrInpersonImpl = new CFRUploadImpl();
    /**
     * Strategy selector; getStrategy returns true in remote mode (the branch that logs Remote
     * Mode) and is read again in the remote simulation branch and in stopApplication.
     */
    private final DetermineCFRUploadStrategy determineCFRStrat = new DetermineCFRUploadStrategy();

	/*
	 * Execute the CFR Upload App.
	 */
	@Override
	protected void runApplication() throws Exception {

		// The strategy is resolved first; its executor then runs the upload with this instance as
		// the application.
		this.determineCFRStrat.getStrategy();
		this.determineCFRStrat.getCFRExecuteStrategy().runCfrUploadApp(this);
	}


    /**
     * Runs the remote Cfr upload.
     *
     */
    @SuppressFBWarnings(value = "REC_CATCH_EXCEPTION")
    public void runRemoteCfrUpload() {

    	// DID 8060 indicates scripting support.
        checkIfScriptingSupported();

        //START: SIMULATE WHOLE FILES
        if (Common.checkFakeConnection()) {

            // All simulated files are written into the recording working directory returned by
            // this command.
            File recordingDir = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());

            // Obtain the Vehicle Data
            final VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
            // Current VIN, used below to rename the copies so they match the connected vehicle.
            final String currentVin = vehicleData.getVehicle().getVin().getVin();

            // A backslash is appended so file names can be concatenated directly; a directory path
            // ending in rec becomes rec\ and each target is rec\ plus the destination name.
            final String cfrDataDirectory = recordingDir.getPath() + "\\";

            //Source files
            String strCSavName          = "1FTEX1EP8GFA00073_20200401_150245_REC0.csav";
            String strCJsonName         = "1FTEX1EP8GFA00073_20200401_150435_REC0.cjson";
            String strDat1              = "1FTEX1EP8GFA00073_20200401_150435_REC1.dat";
            String strDat2              = "1FTEX1EP8GFA00073_20200401_150435_REC2.dat";
            String strSum               = "CFRDataSummary.sum";
            String strvehicleModel      = "vehicle_model";
            String strSource = "/cfrsimulationFiles/";

            // In remote mode the source folder and three names are switched, and the first data
            // file becomes a .csv; the summary and second data names keep their in-person values
            // but are not copied in this mode.
            if(determineCFRStrat.getStrategy()) {
            	LOG.info("Remote Mode");
            	strSource           = "/remote/";
            	strCSavName          = "1FTEX1EP8GFA00073_20220321_152805_REC0.csav";
            	strCJsonName         = "1FTEX1EP8GFA00073_20220321_152805_REC0.cjson";
            	strDat1              = "1FTEX1EP8GFA00073_20220321_152805_REC1.csv";
            }

            //Destination files
            String strDestCSavName      = strCSavName.replace("1FTEX1EP8GFA00073", currentVin);
            // Each destination name swaps the fixed placeholder VIN for the current one, so with
            // current VIN V the .cjson target is V followed by the same timestamp and suffix.
            String strDestCJsonName     = strCJsonName.replace("1FTEX1EP8GFA00073", currentVin);
            String strDestDat1          = strDat1.replace("1FTEX1EP8GFA00073", currentVin);
            String strDestDat2          = strDat2.replace("1FTEX1EP8GFA00073", currentVin);

            // Clearing runs before copying so leftovers from an earlier simulated run are gone;
            // the .cjson must be copied before replaceCurrentVin rewrites it.
            try {

            	//Clear recordings folder
            	clearrecfolder();
                //Copy data files to the target folder
                copyFile(this.getClass(), strSource + strCSavName, 		cfrDataDirectory + strDestCSavName);
                copyFile(this.getClass(), strSource + strCJsonName,   	cfrDataDirectory + strDestCJsonName);
                copyFile(this.getClass(), strSource + strvehicleModel, 	cfrDataDirectory + strvehicleModel);
                copyFile(this.getClass(), strSource + strDat1, 			cfrDataDirectory + strDestDat1);

                // Only the in-person set adds the summary file and second data file; remote mode
                // copies four files, in-person six.
                if(!determineCFRStrat.getStrategy()) {
                	copyFile(this.getClass(), strSource + strSum, 			cfrDataDirectory + strSum);
                	copyFile(this.getClass(), strSource + strDat2,			cfrDataDirectory + strDestDat2);
                }

                // Input and output are the same path; this works because every line is read into
                // memory before the writer truncates the file.
                replaceCurrentVin(cfrDataDirectory + strDestCJsonName,  cfrDataDirectory + strDestCJsonName);

            } catch (Exception ex) {
                // Any copy failure skips the remaining copies and the VIN rewrite, but the upload
                // below still starts.
                LOG.error("CFR simulation file copy exception ", ex);
            }
          // END: SIMULATE WHOLE FILES
        }

        try {
            // A failure to write the author log is only logged; the upload continues.
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "CFR Upload App : CFR Application has Started.");
        } catch (ComplexToolException e) {
            LOG.info("ComplexToool Exception", e);
        }
        LOG.info("CFR Upload application has started.");

        // Remote status and the owning application are set before startCFR; a DeviceException from
        // startCFR is logged and the method returns normally.
        cfrRdImpl.setRemoteStatus(true);
        cfrRdImpl.setComplexToolApplication(this);
        try {
            this.cfrRdImpl.startCFR();
        } catch (DeviceException e) {
            LOG.info("Exception", e);
        }
    }

    /**
     * Runs the in-person Cfr upload.
     *
     */
    public void runFordCfrUpload() {

        // The in-person simulation copies the full six-file set whatever the strategy flag is.
        if (Common.checkFakeConnection()) {
            copySimulationFilesCFR();
        }
        try {
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "CFR Upload App : CFR Application has Started.");
        } catch (ComplexToolException e1) {
            LOG.info("ComplexTool Exception", e1);
        }
        LOG.info("CFR Upload application has started.");

        // Unlike the remote path, no remote status is set on this implementation.
        this.cfrInpersonImpl.setComplexToolApplication(this);

        try {
            this.cfrInpersonImpl.startCFR();
        } catch (DeviceException e) {
            LOG.info("Device Exception", e);
        }
    }

    /**
     * Simulating the files
     *
     */
    private void copySimulationFilesCFR() {
        // Same directory, VIN and placeholder renaming as the remote simulation branch, always
        // with the in-person sources.
        File recordingDir = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());

        // Obtain the Vehicle Data
        final VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        final String currentVin = vehicleData.getVehicle().getVin().getVin();

        final String cfrDataDirectory = recordingDir.getPath() + "\\";

        //Source files
        String strCSavName          = "1FTEX1EP8GFA00073_20200401_150245_REC0.csav";
        String strCJsonName         = "1FTEX1EP8GFA00073_20200401_150435_REC0.cjson";
        String strDat1              = "1FTEX1EP8GFA00073_20200401_150435_REC1.dat";
        String strDat2              = "1FTEX1EP8GFA00073_20200401_150435_REC2.dat";
        String strSum               = "CFRDataSummary.sum";
        String strvehicleModel      = "vehicle_model";
        String strSource 			= "/cfrsimulationFiles/";

        //Destination files
        String strDestCSavName      = strCSavName.replace("1FTEX1EP8GFA00073", currentVin);
        String strDestCJsonName 	= strCJsonName.replace("1FTEX1EP8GFA00073", currentVin);
        String strDestDat1			= strDat1.replace("1FTEX1EP8GFA00073", currentVin);
        String strDestDat2 			= strDat2.replace("1FTEX1EP8GFA00073", currentVin);

        try {

        	// Old matching files are removed before the fresh copies are written.
        	clearrecfolder();
            //Copy data files to the target folder
            copyFile(this.getClass(), strSource + strCSavName, 			cfrDataDirectory + strDestCSavName);
            copyFile(this.getClass(), strSource + strCJsonName,   		cfrDataDirectory + strDestCJsonName);
            copyFile(this.getClass(), strSource + strvehicleModel, 		cfrDataDirectory + strvehicleModel);
            // The summary file and second data file are part of the in-person set.
            copyFile(this.getClass(), strSource + strSum , 				cfrDataDirectory + strSum);
            copyFile(this.getClass(), strSource + strDat1, 				cfrDataDirectory + strDestDat1);
            copyFile(this.getClass(), strSource + strDat2, 				cfrDataDirectory + strDestDat2);


            // Same-path rewrite; safe only because replaceVin reads the whole file first.
            replaceCurrentVin(cfrDataDirectory + strDestCJsonName,  cfrDataDirectory + strDestCJsonName);

        } catch (Exception ex) {
            LOG.error("CFR simulation file copy exception ", ex);
        }
    }

    /**
     * Copies a class path resource to a file.
     *
     */
    public static void copyFile(final Class classObj, final String inputPath, final String outputPath) {

        // The resource is looked up relative to classObj, so the leading slash used by callers
        // resolves from the class path root; an output file that cannot be opened or written is
        // logged, not rethrown.
        try (InputStream inputStream = classObj.getResourceAsStream(inputPath);
                FileOutputStream outputStream = new FileOutputStream(outputPath)) {
            final byte[] buf = new byte[1024];
            int bytesRead;
            // Copies in 1024-byte chunks until read returns -1; a 2500-byte resource is read as
            // 1024, 1024 and 452 bytes.
            while ((bytesRead = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, bytesRead);
            }
            outputStream.flush();

        } catch (IOException e) {
            LOG.error("IOexception occurred ", e);
        }
    }

    /**
     * replace the vin with current vin
     *
     * @param inputFile  - String
     * @param outputFile - String
     *
     */
    public static void replaceCurrentVin(final String inputFile, final String outputFile) {

        // Obtain the Vehicle Data
        final VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        // The VIN is fetched again rather than passed in, so the text uses the vehicle current at
        // call time.
        final String currentVin = vehicleData.getVehicle().getVin().getVin();
        String line = null;
        final List<String> lines = new ArrayList<>();
        try {
            // All lines are collected before the output stream is opened; opening it truncates the
            // file, so this order lets inputFile and outputFile be the same path.
            replaceVin(inputFile, currentVin, lines);

            try (Writer fileWriter = new OutputStreamWriter(new FileOutputStream(outputFile), StandardCharsets.UTF_8)) {

                for (String s : lines) {
                    fileWriter.write(s);
                    // Lines are joined with \n whatever the original endings were, and each line,
                    // including the last, gets one; an empty input yields an empty file.
                    fileWriter.write("\n");
                }
            }
        } catch (IOException e) {
            LOG.error("Error reading file: ", e);
        }
    }

    /**
     * Method to replace vin with current vin
     * @param inputFile
     * @param currentVin
     * @param lines
     * @throws FileNotFoundException
     * @throws IOException
     */
    private static void replaceVin(final String inputFile, final String currentVin, final List<String> lines) throws FileNotFoundException, IOException {

        // Fills the caller's list with every line of the UTF-8 file; closing the BufferedReader in
        // finally also closes the wrapped reader and stream.
        Reader fileReader = new InputStreamReader(new FileInputStream(inputFile), StandardCharsets.UTF_8);
        BufferedReader bufferReader = new BufferedReader(fileReader);
        try {

            String line;
            while ((line = bufferReader.readLine()) != null) {
                String newLine = line;
                if (line.contains("1FTEX1EP8GFA00073")) {
                    // replace changes every occurrence of the placeholder on the line, not just
                    // the first.
                    newLine = newLine.replace("1FTEX1EP8GFA00073", currentVin);
                }
                lines.add(newLine);
            }
        } finally {
            bufferReader.close();
        }
    }

    /**
     * Clear recording folder
     *
     */
    public static void clearrecfolder() {

        // A file is deleted only if its name contains the fixed simulation fragment or the current
        // VIN and also ends with an underscore.
        File recordingDir = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());

        // listFiles returns null for a missing or unreadable directory; both null and empty arrays
        // just log that nothing is deleted.
        File[] allFiles = recordingDir.listFiles();
      	// Obtain the Vehicle Data
      	  final VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
      	  final String currentVin = vehicleData.getVehicle().getVin().getVin();

        if(allFiles != null && allFiles.length > 0) {

        	for (File file : allFiles)
        	{
        	  String name = file.getName();
        	  if ((name.contains("_20200401_")) || (name.contains(currentVin)))
        	  {
        		  if((name.endsWith("_"))){
        		   	  // A failed delete is logged and the loop moves on to the next file.
        		   	  boolean fileDeleted = file.delete();
        		   	  if(!fileDeleted) {
        		   			LOG.info("Couldn't delete the file: " + name);
        		   	  }
        		  }
        	  }
        	}
        }
        else {
        	LOG.info("No Files to delete");
        }

    }

    /**
     * Stops only the implementation that matches the current strategy flag, then lets the
     * superclass finish stopping.
     */
    @Override
    public void stopApplication() {
        LOG.info("CFR Upload : CFR Upload application has stopped.");
        if(this.determineCFRStrat.getStrategy() == true) {
        	if(cfrRdImpl != null) {
        		this.cfrRdImpl.stopApp();
        	}
        } else if(cfrInpersonImpl != null) {
        	this.cfrInpersonImpl.stopApp();
        }
        super.stopApplication();
    }

    /**
     * Looks for DID 8060 among the DID responses of the node at address 1814 in the vehicle's
     * current topology; a TopologyDataException leaves the result false.
     */
    public boolean checkIfScriptingSupported() {
        final VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        final Vehicle vehicle = vehicleData.getVehicle();
        boolean didFound = false;
        LOG.info("CFR UPLOAD: Init was 80601 found?: "+didFound);
        VehicleTopology topology;
        try {
            topology = vehicle.getTopology();
            Set<NodeResponse> currentDidList = topology.getCurrentDidList();
            for (NodeResponse rsp : currentDidList) {
                if (rsp.getNode().getAddress() == 1814) {
                    Iterator<DidResponse> didResp = rsp.getDidResponses().iterator();
                    while (didResp.hasNext()) {
                        // break leaves only the inner DID loop; the outer loop keeps scanning
                        // nodes, but didFound never returns to false.
                        if (didResp.next().getDid().getIdentifier().equals("8060")) {
                            didFound = true;
                            break;
                        }
                    }
                }
            }
        } catch (TopologyDataException e1) {
            LOG.error("failed to read topology", e1);
        }

        LOG.info("After 8060 DID FOUND: "+didFound);
        return didFound;

    }
}
