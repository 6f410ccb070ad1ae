/*
 * Keeps a per-VIN text cache of battery-health results. writeContent formats an HVAllArrays into a
 * header line plus one block per module, and writeTxtLoaleFile writes that text to the file.
 * readContentScan parses such a file back into ModuleData objects, a millivolt list and the saved
 * date. The VIN is read from the current vehicle once, in the constructor, and fixes the file
 * path. setHvAllArrays must be called before writeTxtLoaleFile, and setNumCells sets the header's
 * cell count, which otherwise stays 0. The written layout and the parser depend on each other
 * through the markers "Module", "**", "x*", "CellVoltage", "ThermistorValue" and "0x4038".
 */
package com.melbevan.fdt.application.highvoltage.batthealth.becm;

import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.HVAllArrays;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.IndvModuleCellData;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.ModuleData;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.ThermistorData;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.otx.services.vehicle.VehicleData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes content to .txt file as a cache.
 * Each vin has only one batt_hlth.txt file, content is always overwritten.
 *
 */
public class ReadWriteTxtOutputFile {
	
	private final static Logger LOG = LoggerFactory.getLogger(ReadWriteTxtOutputFile.class);
	/**
	 * Output buffer; writeContent empties it before building, so each write holds one result set
	 * only.
	 */
	private StringBuilder message;
	private String vin;	
	private HVAllArrays hvAllArrays=null;
	/**
	 * Set by readContentScan or setListArrayData; null before either.
	 */
	private List<ModuleData> listArrayData = null;
	private List<Integer> allCellVoltages = new ArrayList<>();
	private String previousDate;	
	private int numCells;
	
	/**
	 * A current vehicle must exist at construction, since its VIN is taken here and used in every
	 * file path.
	 */
	public ReadWriteTxtOutputFile() {		
		super();
		message = new StringBuilder();		
		
		VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();

		Vin vID = vehicleData.getVehicle().getVin();
		vin = vID.getVin();
		
	}
		
	public void setHvAllArrays(HVAllArrays hvAllArrays) {
		this.hvAllArrays = hvAllArrays;		
	}


	/**
	 * First check if the .txt file exists, if so delete, then create new file.
	 * write content to .txt file
	 */
	public void writeTxtLoaleFile() {
		LOG.info("Attempt to write file");
		BufferedWriter bufWriteOut = null;
		try {
			File file =  getFullFilePath();			
			// The FileOutputStream below opens in overwrite mode, so any earlier content of the
			// file is replaced whichever branch runs here.
			if(file != null && !file.exists()){
				boolean fileCreated = file.getParentFile().mkdirs() && file.createNewFile();
				if(fileCreated){
					LOG.info("File created");
				}
			}else if(file != null){
				boolean deleteSuccessful = file.delete();
				if(deleteSuccessful){
					boolean fileCreated = file.createNewFile();
					if(fileCreated){
						LOG.info("File created");
					}
				}
			}	
			
			// Builds the text into message before the stream is opened; hvAllArrays must already
			// be set.
			writeContent(hvAllArrays);
			
			if(file != null){				
				// Written as UTF-8, the same charset readContentScan gives its Scanner.
				bufWriteOut = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file.getPath()), StandardCharsets.UTF_8));

					bufWriteOut.write(message.toString());

					bufWriteOut.close();						
				
		    }

		 } catch (IOException ioe) {
			 // Write failures are logged, not thrown, so callers get no signal that the cache was
			 // not written.
			 LOG.error("Fail to write",ioe);
		 }finally {
			 
			 try{
	                bufWriteOut.close();
	            }catch(Exception ex){
	                System.out.println("Error in closing the BufferedWriter"+ex);
	            }
		 }
		
		LOG.info("Finish write file");
	}
	


	/**
	 * With date D, VIN V, 96 cells and checksum C, the header reads "Date:D V Cells:96 Checksum:C
	 * CellVoltage(0x4038), Thermistor". The "0x4038" text is how readContentScan tells the header
	 * apart from data lines.
	 */
	public void writeContent(HVAllArrays allArrays) {
		message.setLength(0);
		String date = allArrays.getPreviousDate();
		message.append("Date:"+date+" ");
		
		message.append(vin);
		
		message.append(" Cells:");
		message.append(numCells);
		
		message.append(" Checksum:");
		message.append(allArrays.getAllArraysHelper().getChecksum());
		message.append(" CellVoltage(0x4038), Thermistor \n");

		message.append("****************************************************************************\n");
		// Each module block ends with a line starting "x*", which the reader takes as the point to
		// close the module.
		for (ModuleData module : allArrays.getCombinedTests()) {
			writeCellsThermistors(module);
			message.append("x****************************************************************************x\n");
		}
	}


	public void writeCellsThermistors(ModuleData module) {

		message.append("Module:" + module.getArrayNumber());
		message.append("\n");

		for (IndvModuleCellData cells : module.getModuleCell()) {
			// Fields are space-separated key:value pairs. The reader takes positions 0 to 2 (cell
			// number, voltage, capacity) and ignores the below-average flag, so the field order
			// here must stay in step with it.
			message.append("Cell#:" + cells.getCellNumber() + " CellVoltage:"
					+ cells.getVoltage() + " CellCapacity:"
					+ cells.getCapacity() + " IsCapacityBelowModAverage:"
					+ cells.isCapacityBelowModuleAverage()+"\n");
		}

		for (ThermistorData thermistorData : module.getThermistorData()) {
			message.append("Thermistor#:" + thermistorData.getThermNum()
					+ " ThermistorValue:" + thermistorData.getThermVal()+"\n");
		}

	}
	
	/**
	 * Check if the .txt file exists
	 * @return the file, or null if it does not exist
	 */
	public File checkIfFileExists() {
		
		// Returns the path only when the file is present, so a non-null result can go straight to
		// readContentScan.
		File filePath = getFullFilePath();
		
		if (filePath != null && filePath.exists()) {
			LOG.info("Txt file exists, attempt to read");
				
			return filePath;
		}
		LOG.info("No file to read");		
		
		return null;
	}
	
	
	/**
	 * Read contents from file
	 * @param filePath
	 * @throws IOException
	 */
	public void readContentScan(File filePath) throws IOException{
		
		Scanner scan = null;
		
		try{
			// Every branch below excludes "0x4038", so only the header reaches the last branch.
			// Plain "****" separator lines contain neither "x*" nor "0x4038" and match no branch
			// at all.
			scan = new Scanner(filePath, "utf-8");		
			int cellNumber = 0;
			double cellVolt = 0;
			double cellCap = 0;
			int moduleNum =0;
			int thermNum = 0;
			double thermVal = 0;
			listArrayData = new ArrayList<>();	
			List<IndvModuleCellData> listArrayCells = new ArrayList<>();		
			ModuleData moduleData = new ModuleData();
			allCellVoltages = new ArrayList<>();
			List<ThermistorData> thermistorDataList=new ArrayList<>();
			while (scan.hasNext()) {
				String txt = scan.nextLine();

				if (txt != null && txt.contains("Module") && !txt.contains("0x4038")) {
					String[] arraySt = txt.split(" ");
					// For "Module:3", the text after ':' gives 3; it is held until the block-end
					// line assigns it.
					moduleNum = Integer.parseInt(arraySt[0].substring(arraySt[0].indexOf(':') + 1));
					
				} else if (txt != null && !txt.contains("**") && !txt.contains("0x4038")) {

					String[] arraySt = txt.split(" ");
					
					if (txt.contains("CellVoltage")) {
						// From "Cell#:5 CellVoltage:3.712 CellCapacity:40.1 ...", this takes 5,
						// 3.712 and 40.1.
						cellNumber = Integer.parseInt(arraySt[0].substring(arraySt[0].indexOf(':') + 1));
						cellVolt = Double.parseDouble(arraySt[1].substring(arraySt[1].indexOf(':') + 1));
						cellCap = Double.parseDouble(arraySt[2].substring(arraySt[2].indexOf(':') + 1));

						IndvModuleCellData indvArrayData = new IndvModuleCellData(cellNumber, cellVolt,cellCap);
						
						listArrayCells.add(indvArrayData);
						// Stored as whole millivolts, truncated: 3.7129 becomes 3712. This list is
						// replaced with a new one at the start of each read.
						allCellVoltages.add((int)(1000*cellVolt));
					} else if (txt.contains("ThermistorValue")) {
						// From "Thermistor#:2 ThermistorValue:25.0", this takes 2 and 25.0.
						thermNum = Integer.parseInt(arraySt[0].substring(arraySt[0].indexOf(':') + 1));
						thermVal = Double.parseDouble(arraySt[1].substring(arraySt[1].indexOf(':') + 1));
						
						ThermistorData thermistorData = new ThermistorData(thermNum,thermVal);
						
						thermistorDataList.add(thermistorData);
						
					}

				} else if (txt != null && txt.contains("x*") && !txt.contains("0x4038")) {
					
					// The end marker commits the collected cells and thermistors as one
					// ModuleData, then starts new lists so the next module shares none of them.
					// Lines after the last marker are not added.
					moduleData.setArrayNumber(moduleNum);
					moduleData.setThermistorData(thermistorDataList);
					moduleData.setModuleCell(listArrayCells);
					listArrayData.add(moduleData);
					
					listArrayCells = new ArrayList<>();
					thermistorDataList = new ArrayList<>();
					moduleData = new ModuleData();
					thermNum = 0;
					thermVal = 0;
					
				}else if(txt != null && txt.contains("0x4038")){
					
					// The header's first token is "Date:" followed by the date, so the text after
					// ':' is the saved date. A date containing a space would be cut at that space.
					String[] splTxt = txt.split(" ");
					String date = splTxt[0].substring(splTxt[0].indexOf(':') + 1);
					previousDate = date;
				}
			}
		
		}finally{
				
	            // The scanner is closed even when parsing fails. A NumberFormatException or an
	            // IOException still reaches the caller.
	            if (scan != null)scan.close();
	            
		}
	}
	


	public List<ModuleData> getListArrayData() {
		return listArrayData;
	}
	
	public void setListArrayData(List<ModuleData> listArrayData) {
		this.listArrayData = listArrayData;
	}
	
	
	/**
	 * Millivolt values from the last read, in file order across all modules.
	 */
	public List<Integer> getAllCellVoltages() {
		return allCellVoltages;
	}

	public File getFullFilePath() {
		
		try{
			// Builds the path from the data directory, a "batthealth_results" folder with
			// backslash separators, and the VIN followed by "_batt_hlth.txt". A
			// NullPointerException here yields null, and both callers in this class check for
			// null.
			return new File(Installation.getDataDirectory().toString() + "\\batthealth_results\\"+vin+"_batt_hlth.txt");
		}catch(NullPointerException e){
			LOG.info("Exception is ", e);
			return null;
		}
			
	}


	/**
	 * The date taken from the header of the last file read; null before any read.
	 */
	public String getPreviousDate() {
		return previousDate;
	}


	public void setNumCells(int numCells) {
		this.numCells = numCells;
	}
	
	
	
	
}
