/*
 * Converts recording exports found in the recording working directory into per-recording CSV data
 * and passes each one to RemoteCFRUploadConvertHelper. startCsvConversion picks the input: a TSV
 * export, or a CSV whose name contains "gcp" or "bqu", is first split by parseTSVFile and
 * tsvtoCsvFormat into cfrN.csv files, while other CSV files are used as they are. convertCSV then
 * reads each CSV through one BufferedReader in a fixed order. The single preamble lines fill a
 * RemoteCFRFilePreamble, the module and DID tree is built from it, and setPayloadData appends
 * timestamped DidPoints to that tree. Record-status keys in the shared CFRRdUploadImpl are
 * registered while files are found or split, and a key is marked true when its recording has no
 * CSAV to convert with. Rapid-rate recordings, flagged by a frame count in the first line, take a
 * separate path where each payload row is sliced by frame layout.
 */
package com.melbevan.fdt.application.cfr.upload.remote;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.application.cfr.upload.CFRRdUploadImpl;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.otx.services.user.command.GetRecordingWorkingDirectory;
import com.melbevan.otx.services.vehicle.VehicleData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadCSVFile {
    private static final Logger LOG = LoggerFactory.getLogger(ReadCSVFile.class);
    
    /**
     * Shared upload state: setRecStatus registers a recording key, getRecStatus().put(key, true)
     * marks it done, and the same object is handed to each convert helper.
     */
    private CFRRdUploadImpl cfr;
    /**
     * Recording working directory path, read once in the constructor; input files are found,
     * split, renamed and deleted here, mostly by appending a backslash and the file name.
     */
    private String cfrDataDirectory;
    /**
     * Set from the second preamble line of the file convertCSV is reading, so it always belongs to
     * the last file read; setPayloadData combines it with the first 10 VIN characters to name the
     * resolve_rec folder.
     */
    private String cSavcJsonID;
    
    /**
     * Resolves the directory through the GetRecordingWorkingDirectory command only at
     * construction; findCsavCjsonFile and writeCsvFile query the command again on their own
     * instead of using this field.
     */
    public ReadCSVFile(CFRRdUploadImpl cfrimpl) {
        File recordingDir = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());
        this.cfrDataDirectory = recordingDir.getPath();
        LOG.info("PY: cfrDataDirectory  " + cfrDataDirectory);
        this.cfr = cfrimpl;
   }
    
    /**
     * Chooses the input format, converts every resulting CSV in order, then deletes the split
     * source file. A TSV file wins over CSV files, and only the first TSV found is split. Without
     * a TSV, only the first CSV's name is tested for "gcp" or "bqu"; if it has neither, every CSV
     * found is converted directly.
     */
    public void startCsvConversion() {
        List<String> tsvFile = findFile("tsv");
        List<String> csvFiles = null;
        String gcpCSVFile = null;
        // Never null: findFile returns an empty list even when the directory cannot be listed.
        if (tsvFile.size() > 0) {
            LOG.info("TSV File found, parse out recs");
            csvFiles = parseTSVFile(tsvFile.get(0));
        } else {
            LOG.info("CSV File check if it's GCP format.");
            csvFiles = findFile("csv");
            // The isEmpty test comes first so get(0) is never called on an empty list; a match
            // replaces the whole list with the cfrN.csv names split out of that one export.
            if (!csvFiles.isEmpty() && (csvFiles.get(0).contains("gcp") || csvFiles.get(0).contains("bqu"))) {
                LOG.info("Parse GCP file");
                gcpCSVFile = csvFiles.get(0);
                csvFiles = parseTSVFile(gcpCSVFile);
            }
        }
        
        
        LOG.info("PY Number of CSV Files Found: " + csvFiles.size());
        
        // Reached when nothing was found or splitting kept no "CFR" lines; the popup reports it
        // and nothing is deleted.
        if (csvFiles.size() < 1) {
            LOG.error("No Recordings Found ABORT ABORT");
            String[] mess = {"fdt.no", "cfr.recordings.detected"};
            SimplePopupRunnable.showPopup("vcmm.error", mess, "framework.status.done");
            return;
        }
        
        // convertCSV logs and swallows IOExceptions, so one unreadable file does not stop the
        // remaining ones.
        for (String csv : csvFiles) {
            convertCSV(csv);
        }
        LOG.info("Delete  CSV File");
        // forceDelete throws IOException when the file is missing or cannot be removed; either
        // case is only logged.
        try {
            FileUtils.forceDelete(new File(cfrDataDirectory + "\\" + gcpCSVFile));
        } catch (IOException e) {
            LOG.info("cfr directory deletion failed", e);
        }
        LOG.info("Finished Deleting CSV");
    }
    
  /**
   * The preamble readers below each consume one line from the same BufferedReader (setDidMapping
   * one line, or one per rapid-rate frame), so their call order must match the line order of the
   * file; swapping two calls would parse the wrong line. After the preamble it builds one
   * RemoteCFRModule per module-list entry, and setPayloadData fills them from the rows that
   * follow.
   */
  private void convertCSV(String csvFile) {
      
      LOG.info("PY Start Conversion for : " + csvFile);
      String fileLocation = this.cfrDataDirectory + "\\" + csvFile;
      
      RemoteCFRFilePreamble filePreamble = new RemoteCFRFilePreamble();
      
      try (InputStream inputStream = new FileInputStream(fileLocation);
              Reader fileReader = new InputStreamReader(inputStream, "UTF-8");
                 BufferedReader br = new BufferedReader(fileReader)){
          
          //Get VIN and Epoch time
          setVinEpoch(br, filePreamble);
          
          //Get CSAV/CJSON ID
          this.cSavcJsonID = setCsavCjson(br);

          //Start reading line by line for CFR file for mapping table
          setModuleMapping(br, filePreamble);
          
          // Fourth line: triggering module, parameter and hexadecimal trigger timestamp.
          setModulesTriggers(br, filePreamble);
              
          // Fifth and sixth lines: DTCs before and after the trigger, each keyed by 1-based module
          // number.
          setpreTrigDtc(br, filePreamble);
          
          setpostTrigDtc(br, filePreamble);
          
          // Seventh line: DIDs the modules do not support, keyed the same way.
          setUnsupportedDids(br, filePreamble);
          
          // Must come after setVinEpoch, because the frame count it stored decides whether one
          // line or one line per frame is read.
          setDidMapping(br, filePreamble);
          
          //Parse Mapping table into DTC, Trigger, and DID list
          for(int i = 0; i < filePreamble.getModuleMapping().size(); i++) {
              // Module i of the sorted module list is module number i + 1 in the DTC,
              // unsupported-DID and single-rate DID maps, which is why every lookup below uses i +
              // 1.
              RemoteCFRModule modulePackage = new RemoteCFRModule();
              modulePackage.setModule(filePreamble.getModuleMapping().get(i));
              
              // parseData gives an empty list for a module with no entry, so modules without DTCs
              // still get non-null lists.
              List<String> preDtcs = parseData(i+1, filePreamble.getPreTriggerDtc());
              List<String> postDtcs = parseData(i+1, filePreamble.getPostTriggerDtc());
              List<String> unsupportDids = parseData(i+1, filePreamble.getUnsupportedModuleDids());
              
              modulePackage.setPreDtcs(preDtcs);
              modulePackage.setPostDtcs(postDtcs);
              LOG.info("PY unsupported DIDs size: " + unsupportDids.size());
              modulePackage.setUnsupportDids(unsupportDids);
              
              List<RemoteCFRDid> dids = new ArrayList<>();
              
              String [] didName = null;
              StringBuilder fullDidList = new StringBuilder();
              // Rapid rate: every module gets the same list, the entries of frames 0 to
              // numRRFrames - 1 joined in frame order; the offsets from getDidMappingOffset count
              // DIDs in that same order.
              if (filePreamble.getNumRRFrames() > 0) {
                  LOG.info("rr This is Rapid Rate build DID List Size " + filePreamble.getDidMapping().size());
                  for (int x = 0; x < filePreamble.getNumRRFrames(); x++) {
                      LOG.info("rr loop " + x + " " + filePreamble.getDidMapping().get(x));
                      fullDidList.append(filePreamble.getDidMapping().get(x) + ",");
                  }
                  
                  didName = (fullDidList.toString()).split(",");
                  LOG.info("rr  DID List size: " + didName.length);
              } else {
                  LOG.info("Single Rate DID List didName Mapping: " + filePreamble.getDidMapping().get(i+1));
                  // Sorting is by string, so the order follows the leading index before the '-'
                  // only when the indexes have equal width ("02" before "10", but "10" before
                  // "2"); setPayloadData addresses DIDs by that index minus one.
                  didName = filePreamble.getDidMapping().get(i + 1).split(",");
                  Arrays.sort(didName);
              }
              
              for (int z = 0; z < didName.length; z++) {
                  RemoteCFRDid did = new RemoteCFRDid();
                  // Rapid-rate names are the text between the first '-' and the final two
                  // characters; single-rate names keep all text after the first '-'.
                  if (filePreamble.getNumRRFrames() > 0) {
                      did.setDidName(didName[z].substring(didName[z].indexOf('-') + 1, didName[z].length() - 2));
                  } else {
                      did.setDidName(didName[z].substring(didName[z].indexOf('-') + 1, didName[z].length()));
                  }
                  dids.add(did);
              }
              
              LOG.info(modulePackage.getModule() + " Total num of DIDs: " + dids.size());
              
              modulePackage.setDids(dids);
              // Modules are added in module-list order, so supportedModule index equals module
              // number minus one, as setPayloadData expects.
              filePreamble.getSupportedModule().add(modulePackage);
              
          }
          
          //Get triggerstamp, sample payload, module, and associated DID data
        setPayloadData(csvFile, br, filePreamble);
          
        } catch (IOException e) {
            LOG.error("Exception thrown: ", e);
        }
  }
  
  /**
   * Reads the first line as comma-separated name=value fields: field 0 gives the VIN, and field 1
   * gives the epoch seconds later used for the file name. When there are more than two fields,
   * field 3 gives the rapid-rate frame count; field 2 is not read. With two fields, numRRFrames
   * keeps whatever value RemoteCFRFilePreamble already holds. A missing line leaves everything
   * unset.
   */
  public void setVinEpoch(BufferedReader br, RemoteCFRFilePreamble filePreamble) throws IOException {
      String line = br.readLine();
      
      if(line != null) {
          String[] firstRecEntry = line.split(","); 
         
          // A field without '=' yields the whole field, because indexOf returns -1 and the
          // substring then starts at 0.
          filePreamble.setVin(firstRecEntry[0].substring(firstRecEntry[0].indexOf('=') + 1, firstRecEntry[0].length()));
          filePreamble.setEpochTime(firstRecEntry[1].substring(firstRecEntry[1].indexOf('=') + 1, firstRecEntry[1].length()));
          
          //Checking number of frames present
          LOG.info("1st entry size: " + firstRecEntry.length + "greater than 2 is rapid rate recording");
          if (firstRecEntry.length > 2) {
              // A non-numeric count throws NumberFormatException, which is not an IOException and
              // so is not caught in convertCSV.
              int numFrames = Integer.parseInt(firstRecEntry[3].substring(firstRecEntry[3].indexOf('=') + 1, firstRecEntry[3].length()));
              LOG.info("rr recording, numFrames:" + numFrames);
              
              filePreamble.setNumRRFrames(numFrames);
          } 
      }
  }

  /**
   * Returns the value after '=' in the first field of the second line, ignoring the rest of the
   * line, or null at end of stream.
   */
  private String setCsavCjson(BufferedReader br) throws IOException {
      String line = br.readLine();
      String [] array;
      
      if(line != null) {
          array = line.split(",");
         
          return array[0].substring(array[0].indexOf('=') + 1, array[0].length());         
      }
      return null;
  }

  private void setModulesTriggers(BufferedReader br, RemoteCFRFilePreamble filePreamble) throws IOException {
      String line = br.readLine();
      String [] array;
      
      if(line != null)
      {
          array = line.split(",");
         
          filePreamble.setTrigModule(array[0].substring(array[0].indexOf('=') + 1, array[0].length()));
          filePreamble.setTrigParameter(array[1].substring(array[1].indexOf('=') + 1, array[1].length()));
          // Parsed in base 16, so a value of 1F4 becomes 500.
          filePreamble.setTrigTimeStamp(Long.parseLong(array[2].substring(array[2].indexOf('=') + 1, array[2].length()), 16));
        
      }
  }

  /**
   * The line uses the same layout as the DTC lines. A first value of exactly "0" means none and
   * leaves the map empty. Otherwise each field is split at its first '-' into module number and
   * value, and the first field's number also carries a name= prefix. Values of one module are
   * joined with commas in reading order: fields "U=1-A", "1-B", "2-C" give {1: "A,B", 2: "C"}.
   * Because the split is at the first '-', a value may itself contain '-'.
   */
  private void setUnsupportedDids(BufferedReader br, RemoteCFRFilePreamble filePreamble) throws IOException {
      LinkedHashMap<Integer, String> unsupportedModuleDids = new LinkedHashMap<>();
      String key;
      String unsupportedDID;
      String line = br.readLine();
      String [] array;
      
      if (line != null) {
          array = line.split(",");
          
          String testVal = array[0].substring(array[0].indexOf('=') + 1, array[0].length());
          
          if (!testVal.equals("0")) {
              for(int i = 0; i < array.length; i++)
              {
                  key = array[i].substring(0, array[i].indexOf('-'));
                  
                  unsupportedDID = array[i].substring(array[i].indexOf('-')+1, array[i].length());
                  
                  if (key.contains("=")) {
                      key = key.substring(key.indexOf('=') + 1, key.length());
                  }
                  
                  int keyVal = Integer.parseInt(key);
                  
                  if(unsupportedModuleDids.containsKey(keyVal)) {
                      unsupportedModuleDids.put(keyVal, unsupportedModuleDids.get(keyVal) + "," + unsupportedDID);
                  } else {
                      unsupportedModuleDids.put(keyVal, unsupportedDID); 
                  }
              }
          }
      }
      
      filePreamble.setUnsupportedModuleDids(unsupportedModuleDids);
  }

  /**
   * Builds the pre-trigger DTC map with the grouping described for setUnsupportedDids; an empty
   * map is still set when the line is missing or reads "0".
   */
  private void setpreTrigDtc(BufferedReader br, RemoteCFRFilePreamble filePreamble) throws IOException {
      LinkedHashMap<Integer, String> preTriggerDtc = new LinkedHashMap<>();
      
      String key;
      String dtc;
      String line = br.readLine();
      String [] array;
      
      if (line != null) {
          array = line.split(",");
          
          String testVal = array[0].substring(array[0].indexOf('=') + 1, array[0].length());
          
          if (!testVal.equals("0")) {
              
              for(int i = 0; i < array.length; i++)
              {
                  key = array[i].substring(0, array[i].indexOf('-'));
                  
                  dtc = array[i].substring(array[i].indexOf('-')+1, array[i].length());
                  
                  if (key.contains("=")) {
                      key = key.substring(key.indexOf('=') + 1, key.length());
                  }
                  
                  int keyVal = Integer.parseInt(key);
                  
                  if(preTriggerDtc.containsKey(keyVal)) {
                      preTriggerDtc.put(keyVal, preTriggerDtc.get(keyVal) + "," + dtc);
                  } else {
                      preTriggerDtc.put(keyVal, dtc); 
                  }
              }
          }
      }
      
      filePreamble.setPreTriggerDtc(preTriggerDtc);
      
  }

  /**
   * Same grouping for the post-trigger DTC line, which is read right after the pre-trigger one.
   */
  private void setpostTrigDtc(BufferedReader br, RemoteCFRFilePreamble filePreamble) throws IOException {
      LinkedHashMap<Integer, String> postTriggerDtc = new LinkedHashMap<>();
      
      String key;
      String dtc;
      String line = br.readLine();
      String [] array;
      
      if (line != null) {
          array = line.split(",");
          
          String testVal = array[0].substring(array[0].indexOf('=') + 1, array[0].length());
          
          if (!testVal.equals("0")) {
              
              for(int i = 0; i < array.length; i++)
              {
                  key = array[i].substring(0, array[i].indexOf('-'));
                  
                  dtc = array[i].substring(array[i].indexOf('-')+1, array[i].length());
                  
                  if (key.contains("=")) {
                      key = key.substring(key.indexOf('=') + 1, key.length());
                  }
                  
                  int keyVal = Integer.parseInt(key);
                  
                  if(postTriggerDtc.containsKey(keyVal)) {
                      postTriggerDtc.put(keyVal, postTriggerDtc.get(keyVal) + "," + dtc);
                  } else {
                      postTriggerDtc.put(keyVal, dtc); 
                  }
              }
          }
      }
      
      filePreamble.setPostTriggerDtc(postTriggerDtc);
      
  }

  /**
   * Takes everything after the first '=' of the third line, sorts the comma-separated entries as
   * strings, and keeps the text after each entry's first '-' as the module name. For example,
   * "M=02-Y,01-X" sorts to 01-X, 02-Y and gives [X, Y]; list position plus one is the module
   * number used by the other maps and by payload rows.
   */
  private void setModuleMapping(BufferedReader br, RemoteCFRFilePreamble filePreamble) throws IOException {
      List<String> moduleMapping = new ArrayList<>();
      String line = br.readLine();
      String [] array;
      
      if (line != null) {
          array = line.substring(line.indexOf('=') + 1, line.length()).split(",");
          
          Arrays.sort(array);
          
          for (int i = 0; i < array.length; i++) {
              LOG.info(line + " line PY module: " + array[i].substring(array[i].indexOf('-') + 1, array[i].length()));
              moduleMapping.add(array[i].substring(array[i].indexOf('-')+ 1, array[i].length()));
          }
      }
      
      filePreamble.setModuleMapping(moduleMapping);
  }
  
  /**
   * Rapid rate reads exactly numRRFrames lines through readFrameMapping, and a null line is
   * skipped but still counts as one frame. Single rate reads one line grouped by module number
   * like the DTC lines, but without the "0" test, so every field needs a '-' for the substring to
   * work.
   */
  private void setDidMapping(BufferedReader br, RemoteCFRFilePreamble filePreamble) throws IOException {
      if(filePreamble.getNumRRFrames() > 0) {
          LOG.info("rr is supported, store the Frame Format");

          LinkedHashMap<Integer, String> didMapping = new LinkedHashMap<>();
          for (int i = 0; i < filePreamble.getNumRRFrames(); i++) {
              String line = br.readLine();
              if (line != null) {
                  readFrameMapping(didMapping, line);
              }
          }
          filePreamble.setDidMapping(didMapping);
          
      } else if (filePreamble.getNumRRFrames() == 0) {
          String key;
          String did;
          LinkedHashMap<Integer, String> didMapping = new LinkedHashMap<>();
          
          String line = br.readLine();
          String [] array;
          
          if (line != null) {
              array = line.split(",");
              
              for(int i = 0; i < array.length; i++)
              {
                  key = array[i].substring(0, array[i].indexOf('-'));
                  
                  did = array[i].substring(array[i].indexOf('-')+1, array[i].length());
                  
                  if (key.contains("=")) {
                      key = key.substring(key.indexOf('=') + 1, key.length());
                  }
                  
                  int keyVal = Integer.parseInt(key);
                  
                  if(didMapping.containsKey(keyVal)) {
                      didMapping.put(keyVal, didMapping.get(keyVal) + "," + did);
                  } else {
                      didMapping.put(keyVal, did);
                  }
              }
          }
          filePreamble.setDidMapping(didMapping);
      } 
  }

//Parse through the entire list of triggers 
  private void setPayloadData(String csvFile, BufferedReader br, RemoteCFRFilePreamble filePreamble) throws IOException {
      // The line right after the preamble is read here and discarded, because each loop below
      // fetches its first row with a fresh readLine.
      String line = br.readLine();
      
      if (filePreamble.getNumRRFrames() == 0) {
          while ((line = br.readLine()) != null) {
              // Single-rate row "1F4,2,0A-3C": timestamp 0x1F4 = 500, module 2 means
              // supportedModule index 1, and DID index 0x0A = 10 means dids index 9 with value
              // "3C".
              String[] array = line.split(",");
          
              Long timestamp = Long.parseLong(array[0], 16);
              int module = Integer.parseInt(array[1]);
              for(int i=2; i<array.length; i++)
              {
                  // The DID index is hexadecimal and 1-based, matching positions in the sorted DID
                  // list built in convertCSV.
                  int didmap = Integer.parseInt(array[i].substring(0, array[i].indexOf('-')), 16);
                  String dataValue = array[i].substring(array[i].indexOf('-')+1, array[i].length());
          
                  DidPoints didpt = new DidPoints();
                  didpt.setTimestamp(timestamp);
                  didpt.setnData(dataValue);
                  // A module or DID index outside the lists built from the preamble throws
                  // IndexOutOfBoundsException, which the IOException handler in convertCSV does
                  // not catch.
                  filePreamble.getSupportedModule().get(module-1).getDids().get(didmap-1).getDidPoints().add(didpt);
              }
          }
      
          // Closed before the rename below so no handle to the file stays open; the later
          // try-with-resources close on an already closed BufferedReader has no effect.
          br.close();
          
          String timeStamper = convertToDateTime(filePreamble.getEpochTime());
          String newCSVName = renameCSVFile(timeStamper, csvFile);
          LOG.info("PY newFileName: " + newCSVName);
          LOG.info("CSAV Missing, search CFR SETUP RESOLVE_REC ");
          // The VIN must be at least 10 characters. findCsavCjsonFile returns an empty list when
          // the resolve_rec folder is absent or the CSAV copy fails: the recording then stays
          // unconverted and is marked done under the version character that renameCSVFile uses,
          // the key the convert helper marks, so the conversion wait ends and the other
          // recordings are still converted.
          List<String> csavFiles = findCsavCjsonFile(filePreamble.getVin().substring(0, 10) + "_" + this.cSavcJsonID);
          if (csavFiles.isEmpty()) {
              cfr.getRecStatus().put(csvFile.substring(csvFile.indexOf('.') - 1, csvFile.indexOf('.')), true);
              return;
          }
         
          // csavFiles.get(0) is "<name>_REC0.csav"; removing "0.csav" leaves the prefix, so
          // "ABCDEFGHIJ_7_REC0.csav" gives "ABCDEFGHIJ_7_REC".
          RemoteCFRUploadConvertHelper remoteCFRConvertHelper = new RemoteCFRUploadConvertHelper(
                  filePreamble, newCSVName, this.cfrDataDirectory,
                  csavFiles.get(0), csavFiles.get(0).replace("0.csav", ""), cfr);
          // Single rate calls processCFRFileConvert here, while the rapid-rate branch below calls
          // start() on the helper.
          remoteCFRConvertHelper.processCFRFileConvert();
          
      } else {     
          LOG.info("rr set payload");
          
          while ((line = br.readLine()) != null) {
              // Each remaining row is one frame sample whose slices are all added to module 0.
              frameToDidMapping(filePreamble, line);
          }
          
          // Runs after every row is mapped; frameToDidMapping reads the "**" markers from the DID
          // mapping strings, not from these names.
          removeAsteriks(filePreamble);
          
          br.close();
          
          String timeStamper = convertToDateTime(filePreamble.getEpochTime());
          String newCSVName = renameCSVFile(timeStamper, csvFile);
          LOG.info("PY newFileName: " + newCSVName);
          // Same CSAV lookup and done-marking as the single-rate branch.
          List<String> csavFiles = findCsavCjsonFile(filePreamble.getVin().substring(0, 10) + "_" + this.cSavcJsonID);
          if (csavFiles.isEmpty()) {
              cfr.getRecStatus().put(csvFile.substring(csvFile.indexOf('.') - 1, csvFile.indexOf('.')), true);
              return;
          }
          
          RemoteCFRUploadConvertHelper remoteCFRConvertHelper = new RemoteCFRUploadConvertHelper(
                  filePreamble, newCSVName, this.cfrDataDirectory,
                  csavFiles.get(0), csavFiles.get(0).replace("0.csav", ""), cfr);
          remoteCFRConvertHelper.start();
      }
  }
  
  /**
   * Splits the comma-joined value stored under the 1-based module number into a list. A module
   * with no entry, including every module when the map is empty, gets an empty list rather than
   * null.
   */
  private List<String> parseData(int position, LinkedHashMap<Integer, String> payload) {
      List<String> info = new ArrayList<>();
      if (payload.get(position) != null) {
          String[] specModule = payload.get(position).split(",");
          
          for(int i = 0; i < specModule.length; i++)
          {
                 info.add(specModule[i]);
          }
      }
      return info;
  }
  
  /**
   * Compares the text after the first '.' of each name with the extension, so "a.csv" matches
   * "csv" but "a.b.csv" does not. A name with no '.' matches only when it equals the extension.
   * File.list returns names in no guaranteed order, so which file counts as the first one in
   * startCsvConversion depends on the file system.
   */
  private List<String> findFile(String fileExtension) {
      List<String> csvFiles = new ArrayList<>();
      File fileList = new File(this.cfrDataDirectory);
      String[] pathnames = fileList.list();

      if (pathnames != null) {
          for (String pathname : pathnames) {
              if (pathname.substring(pathname.indexOf('.') + 1, pathname.length()).equals(fileExtension)) { //find file that ends in csv or tsv
                  csvFiles.add(pathname);
                  if (fileExtension.equals("csv") &&
                          !pathname.contains("gcp") &&
                          !pathname.contains("bqu")) {
                      
                      // For plain CSV files the record status is the character before the first
                      // '.', the key the convert helper marks: "X_7_REC1.csv" gives "1".
                      cfr.setRecStatus(pathname.substring(pathname.indexOf('.') - 1, pathname.indexOf('.')));
                  }
              }
          }
      }
      return csvFiles;
  }
  
  /**
   * Renames the CSV in place to <VIN>_<date stamp>_REC<n>.csv, where the VIN comes from
   * GetCurrentVehicle rather than from the file's first line. The new path is returned whether or
   * not renameTo succeeded; the result is only logged.
   */
  private String renameCSVFile(String timeStamper, String csvFile) {
      
      LOG.info("CSV File: " + csvFile);
      
      File ogFile = new File(this.cfrDataDirectory + "\\" + csvFile);
      VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
      String currentVin = (vehicleData.getVehicle().getVin().getVin());
      // The character before the first '.': "cfr3.csv" gives "3", the same key parseTSVFile and
      // findFile register as record status.
      String verNum = csvFile.substring(csvFile.indexOf('.') - 1, csvFile.indexOf('.'));
      File newName = new File(this.cfrDataDirectory, currentVin + "_" + timeStamper + "_REC" + verNum + ".csv");
      boolean renameSucccess = ogFile.renameTo(newName);
      LOG.info("New file exists now " + renameSucccess);

      return newName.toString();
  }

  /**
   * Treats the string as Unix seconds, multiplying by 1000 for Date, and formats it in the JVM
   * default time zone. "hh" is the 12-hour clock field (01–12). A non-numeric string throws
   * NumberFormatException.
   */
  private String convertToDateTime(String epochSt) {
      LOG.info("convertToDateTime:: " + epochSt);
      
      long epoch = Long.parseLong(epochSt);
      
      Date expiry = new Date(epoch * 1000);
      SimpleDateFormat formateDate = new SimpleDateFormat("yyyyMMdd_hhmmss");
      
      return formateDate.format(expiry);
  }

  /**
   * Copies the CSAV and CJSON files from the resolve_rec data directory into the recording directory.
   */
  private List<String> findCsavCjsonFile(String name) {
      // The list holds at most the CSAV name, which is added right after its copy. A failed CJSON
      // copy therefore still returns the CSAV name. Both copies replace same-named files already
      // in the recording directory.
      List<String> csavcjson = new ArrayList<>();
 
      String dataLocation = (Installation.getDataDirectory().toString() +
              "\\resolve_rec\\" +
              name + "\\");
      
      File fileLocation = new File(dataLocation);
      
      if (fileLocation.exists()) {
          LOG.info("Location Exists, Copy Files");
          
          try {
              // The recording directory is queried again here, and this local name shadows the
              // field.
              File recordingDir = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());
              String cfrDataDirectory = recordingDir.getPath() + "\\";
              
              String cjson = "_REC0.cjson";
              String csav = "_REC0.csav";
              
              LOG.info("PY location is : " + dataLocation);
              LOG.info("PY cfrDataDirectory is : " + cfrDataDirectory);
              
              Files.copy(Paths.get(dataLocation + name + csav), 
                      Paths.get(cfrDataDirectory + name + csav), 
                      StandardCopyOption.REPLACE_EXISTING);
              
              csavcjson.add(name + csav);
              
              Files.copy(Paths.get(dataLocation + name + cjson), 
                      Paths.get(cfrDataDirectory + name + cjson), 
                      StandardCopyOption.REPLACE_EXISTING);
              
          } catch (IOException e) {
              LOG.error("Failed to copy files", e);
          }
      }
      return csavcjson;
  }

  /**
   * Id from the second line of the most recently converted file; null before any conversion or
   * when that file had no second line.
   */
  public String getcSavcJsonID() {
      return cSavcJsonID;
  }
  
  /**
   * Every line containing "CFR" but not "FCSD: Error Data" is one recording. It is written out as
   * cfr1.csv, cfr2.csv and so on, and the same number is registered as its record-status key. A
   * line that fails JSON parsing still uses up a number and a status key, and its list entry is
   * null.
   */
  private List<String> parseTSVFile(String tsvFile) {
      List<String> csvTSVRec = new ArrayList<>();
      
      try ( Reader fileReader = new InputStreamReader(new FileInputStream(this.cfrDataDirectory + "\\" + tsvFile), "UTF-8");
               BufferedReader buffRead = new BufferedReader (fileReader)) {     
          
          String line = null;
          
          int count = 1;
          try {
              while ((line = buffRead.readLine()) != null) {
                  if (line.contains("CFR") && !line.contains("FCSD: Error Data")) {
                      // Collapsing doubled quotes undoes the quoting of a quoted field, so the
                      // JSON part becomes parseable.
                      csvTSVRec.add(tsvtoCsvFormat(line.replace("\"\"", "\""), count));
                      
                      count++;
                      
                      cfr.setRecStatus(Integer.toString(count - 1));
                  } 
              }
              
              LOG.info("Recording Count: " + (count - 1));
            
          } finally {
              buffRead.close();
          }
     
          
      } catch (IOException e) {
          LOG.error("Failed to parse TSV: ", e);
      }
      
      return csvTSVRec;
  }
  
  /**
   * Parses the line from its first '[' as a JSON array and splits the compact text of element 2 at
   * every "stringValue" key. Jackson writes a newline inside a string as the two characters \ and
   * n, which "\\n" matches. A piece containing \nframe01 holds rapid-rate rows, and each "frame0…"
   * segment up to the next \n becomes one output line. Any other piece must be followed by a
   * "dataArray" key; it becomes one line from index 3, past the ":" after the key, to three
   * characters before that key, with \n removed.
   */
  private String tsvtoCsvFormat(String line, int count) { 
    try {
      ObjectMapper mapper = new ObjectMapper();
      
      JsonNode rootNode = mapper.readTree(line.substring(line.indexOf('['), line.length()));
      JsonNode jsonNode = rootNode.get(2);
      String [] stringValueSplit = jsonNode.toString().split("stringValue");
      
      StringBuilder sB = new StringBuilder();
      
      for(int i = 1; i < stringValueSplit.length; i++) {
          if (stringValueSplit[i].contains("\\nframe01")) {
              String [] splitFrame = stringValueSplit[i].split("frame0");
              for (int z = 1; z < splitFrame.length; z++) {
                  sB.append("frame0" + splitFrame[z].substring(0, splitFrame[z].indexOf("\\n")) + "\n");
              }
          } else {
              sB.append(stringValueSplit[i].substring(3, stringValueSplit[i].indexOf("dataArray") - 3).replace("\\n", "") + "\n");
          }
      }
     // A write failure is only logged, so the returned name can refer to a file that was not
     // written.
     writeCsvFile(sB.toString(), "cfr" + count + ".csv");
     return "cfr" + count + ".csv";
    } catch (JsonProcessingException e) {
        LOG.error("Fail parse", e);
    }
    return null;
  }
  
  /**
   * Writes the text as UTF-8 into the recording directory, which is queried again here, creating
   * the file or truncating an existing one; createNewFile's result is only logged because
   * FileOutputStream opens the file either way.
   */
  private void writeCsvFile(String json, String fileNameToSave) {
      File recordingDir = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());
      String cfrDataDirectory = recordingDir.getPath() + "\\";
      LOG.info("Recording Directory:" + cfrDataDirectory);
      
      BufferedWriter bufWriteOut = null;
      File file = new File(cfrDataDirectory + "\\" + fileNameToSave);
      try {
         boolean newFile = file.createNewFile();
         LOG.info("PY:" + file.toString() + " New file created: " + newFile);
         bufWriteOut = new BufferedWriter(
                 new OutputStreamWriter(new FileOutputStream(file.getPath()), StandardCharsets.UTF_8));

         bufWriteOut.write(json);
         bufWriteOut.close();
      } catch (IOException exception) {
          LOG.error("Exception error: ", exception);
      } finally {
          if (bufWriteOut != null) {
              try {
                  // Closing again in finally covers a write that throws; a second close on an
                  // already closed BufferedWriter has no effect.
                  bufWriteOut.close();
              } catch (IOException e) { 
                  LOG.error("Closing of Buffered Writer failed!", e);
              }
          }
      }
  }
  
  /**
   * Stores one frame's layout under its frame number, read as the two hex digits just before the
   * first '=' ("frame0A=" gives 10). The first field keeps only the text from one character before
   * its first '-', which drops the label. The remaining fields are appended unchanged:
   * "frame0A=5-X-2,Y-3" is stored as "5-X-2,Y-3". A later line with the same frame number replaces
   * the earlier entry, because field 0 is stored with a plain put.
   */
  public void readFrameMapping(LinkedHashMap<Integer, String> didMapping, String frameLine) {
        String[] didFrameMapping = frameLine.split(",");
        
        int startPointFrameVal = frameLine.indexOf('=');
      
        int framePos = Integer.decode("0x" +  frameLine.substring(startPointFrameVal - 2, startPointFrameVal));
      
        for (int i = 0; i < didFrameMapping.length; i++) {
            if (i == 0) {
                String startPoint = didFrameMapping[i].substring(didFrameMapping[i].indexOf('='), didFrameMapping[i].length());
                String positionDid = startPoint.substring(startPoint.indexOf('-') - 1); 
                didMapping.put(framePos, positionDid);
            } else {
                didMapping.put(framePos, didMapping.get(framePos) + "," + didFrameMapping[i]);
            }
        }
        LOG.info(framePos  + " rr add: " + didMapping.get(framePos));
    }
  
  /**
   * Slices one rapid-rate row of hex timestamp, frame field and payload into DID samples. The
   * frame number is the single hex digit at index 1 of the second field, so only frames 0 to F can
   * be addressed. Each layout entry's size, the text after its last '-' read by Integer.decode
   * (decimal, or hex with 0x), takes 2 × size payload characters starting where the previous entry
   * ended.
   */
  public void frameToDidMapping(RemoteCFRFilePreamble filePreamble, String payload) {
        String[] spltPayload = payload.split(",");
        long timestamp = Long.parseLong(spltPayload[0], 16);
        
        int framePos = Integer.valueOf(spltPayload[1].substring(1, 2), 16);
        String fPayload = spltPayload[2];
        String[] frameOrder = filePreamble.getDidMapping().get(framePos).split(",");
        
        int startPoint = 0;
        int counter = 0;
        
        // The number of DIDs in all lower frames, which matches their position in the concatenated
        // list convertCSV built for module 0.
        int offset = getDidMappingOffset(framePos, filePreamble);
        
        // These starting values mean a "**" entry placed first takes the slice from 0 to 1.
        int prevDidSize = 1;
        int prevLength = 1;
        int prevStartPoint = 0;
        
        int didSize = 1;
        int length = 1;
        
        for (String did : frameOrder) {
            
            // "**" entries reuse the previous DID's slice of the payload
            if (!did.contains("**")) {
                didSize = Integer.decode(did.substring(did.lastIndexOf('-') + 1, did.length()));
                // Sizes 2 and 1 on payload "0102AB" give "0102" (0 to 4) and "AB" (4 to 6). A
                // following "**" entry gets "AB" again, and the next entry starts at 6.
                length = startPoint + (2 * didSize);
            } else {
                didSize = prevDidSize;
                length = prevLength;
                startPoint = prevStartPoint;
            }

            DidPoints didpt = new DidPoints();
            didpt.setTimestamp(timestamp);
            // A payload shorter than the layout makes substring throw
            // StringIndexOutOfBoundsException.
            didpt.setnData(fPayload.substring(startPoint, length));
            filePreamble.getSupportedModule().get(0).getDids().get(counter + offset).getDidPoints().add(didpt);
            
            prevStartPoint = startPoint;
            prevDidSize = didSize;
            prevLength = length;
            
            startPoint = length;
            counter++;
        }
    }
  
  /**
   * Sums the comma-separated entry counts of frames frame - 1 down to 0, and frame 0 returns 0.
   * Frames 0 and 1 with 3 and 2 entries give offset 5 for frame 2. Every lower frame number needs
   * a mapping entry, or split is called on null.
   */
  public int getDidMappingOffset(int frame, RemoteCFRFilePreamble filePreamble) {
        int decrementFrom = frame - 1;
        int startPosition = 0;
        
        if (frame == 0) return startPosition;
        
        for(; decrementFrom >= 0; decrementFrom--) {
            int numOfDids = (filePreamble.getDidMapping().get(decrementFrom)).split(",").length;
            startPosition += numOfDids;
            
        }
        return startPosition;
    }
  
  /**
   * Lists names whose text after the first '.' equals the extension; adding "0." to both sides
   * leaves that comparison unchanged. Unlike findFile, it registers no record status.
   */
  public List<String> findFileExZero(String fileExtension) {
      List<String> csvFiles = new ArrayList<>();
      File fileList = new File(this.cfrDataDirectory);
      String[] pathnames = fileList.list();

      if (pathnames != null) {
          for (String pathname : pathnames) {
              String name = "0." + pathname.substring(pathname.indexOf('.') + 1, pathname.length());
              
              if (name.equals("0." + fileExtension)) {
                  csvFiles.add(pathname);
              }
          }
      }
      return csvFiles;
  }
  
  /**
   * Removes the first two characters of every module-0 DID name that contains "**", which strips a
   * leading marker. Only module 0 is touched because frameToDidMapping stores all rapid-rate
   * samples there.
   */
  public void removeAsteriks(RemoteCFRFilePreamble filePreamble) {
      for(RemoteCFRDid did : filePreamble.getSupportedModule().get(0).getDids()) {
          if (did.getDidName().contains("**")) {
              did.setDidName(did.getDidName().substring(2, did.getDidName().length()));
          }
      }
  }
}
