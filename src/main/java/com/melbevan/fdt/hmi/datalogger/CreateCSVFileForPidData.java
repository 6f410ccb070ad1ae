/*
 * Exports every known module signal to a CSV file when the page calls the registered function.
 * fileCreation builds a default file name from the selected vehicle and the current time and shows
 * a save dialog. writeSignalInfoToCSV then gathers the signals from the shared search filter,
 * sorts them and writes one header plus one row per signal. A configured report level picks how
 * many columns both carry, so the header switch and the row switch must list the same columns in
 * the same order.
 */
package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.etis.vehicle.beans.VehicleFeatures;
import com.melbevan.fdt.hmi.core.vehicle.HmiVehicleInformation;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.host.moduletoolbox.SignalInfo;
import com.melbevan.fdt.hmi.host.moduletoolbox.SignalInfoListComparator;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.filechooser.FileSystemView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateCSVFileForPidData extends BrowserFunction {

  private static final String JS_FUNCTION_NAME = "__fdtCreateCSVFileForDl";
  private static final Logger LOG = LoggerFactory.getLogger(CreateCSVFileForPidData.class);
  /**
   * Property holding the report level; an unset property or any value other than 1 or 2 gives the
   * basic three-column report.
   */
  private static final String PID_REPORT_PROPERTY = "enable.download.pid.report";
  private static final int REPORT_LEVEL_BASIC = 0;
  private static final int REPORT_LEVEL_TECHNICIAN = 1;
  private static final int REPORT_LEVEL_ENHANCED = 2;

  public CreateCSVFileForPidData(Browser browser) {
    super(browser, JS_FUNCTION_NAME);
    LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
  }

  @Override
  public Object function(Object[] arguments) {
    fileCreation();
    // The page receives its own arguments back unchanged, whether or not a file was written.
    return arguments;
  }

  private void fileCreation() {

    try {
      HmiVehicleInformation hmiVehicleInformation = HmiVehicleInformation.getSelectedVehicle();
      String modelYear = hmiVehicleInformation.getVehicleData().getVehicle().getFeatures().getModelYear();
      String model = hmiVehicleInformation.getTranslatedFeatures()
          .get(VehicleFeatures.FeatureKey.VEHICLE_LINE);
      String engine = hmiVehicleInformation.getTranslatedFeatures()
          .get(VehicleFeatures.FeatureKey.ENGINE);
      String transmission = hmiVehicleInformation.getTranslatedFeatures()
          .get(VehicleFeatures.FeatureKey.TRANSMISSION);
      String vin = hmiVehicleInformation.getVin();
      // Joins line, model year, engine, transmission and VIN with underscores; a missing feature
      // appears as the text null in the name.
      String groupVehicleInfoFileName = model + "_" + modelYear + "_" + engine + "_" + transmission + "_" + vin;
      Date date = new Date();
      // Full month name, day and year separated by hyphens, then a 12-hour time with hyphens
      // instead of colons and an AM/PM marker, so the name holds no colons.
      DateFormat formatter = new SimpleDateFormat("MMMMMMMMMM-d-yyyy hh-mm-ss aaa");
      String formattedDate = formatter.format(date);
      FileDialog dialog = new FileDialog(Display.getCurrent().getActiveShell(), SWT.SAVE);
      dialog.setFilterPath(FileSystemView.getFileSystemView().getDefaultDirectory().toString());
      dialog.setFilterExtensions(new String[]{"*.csv"});

      dialog.setFileName(groupVehicleInfoFileName + "_" + formattedDate + ".csv");
      dialog.setOverwrite(true);

      // open returns null when the user cancels, and then nothing is written.
      String filePath = dialog.open();
      if (filePath != null) {
        writeSignalInfoToCSV(filePath);
      }
    } catch (IOException ex) {
      // Write failures are logged and swallowed, so the page still gets its arguments back.
      LOG.info("Does not write Values to Excel File", ex);
    }
  }

  private void writeSignalInfoToCSV(String filePath) throws IOException {
    Path path = Paths.get(filePath);
    int pidReportLevel = PropertyManager.getIntProperty(PID_REPORT_PROPERTY, REPORT_LEVEL_BASIC);

    Map<String, List<SignalInfo>> allSignalList = SearchFilterForSignals.getSingleton()
        .getAllModuleSignals();

    // try-with-resources closes the writer even if a row fails; an existing file is replaced
    // because newBufferedWriter truncates by default.
    try (BufferedWriter writer = Files.newBufferedWriter(path)) {

    String header = generateCSVHeader(pidReportLevel);
    writer.write(header);
    writer.newLine();
    List<SignalInfo> signalInfoList = new ArrayList<>();
    setSignalInfoList(allSignalList, signalInfoList);
    // Rows follow the comparator's order across all modules rather than the map's iteration order.
    Collections.sort(signalInfoList, new SignalInfoListComparator());
    for (SignalInfo signalInfo : signalInfoList) {
      String row = generateCSVRow(signalInfo, pidReportLevel);
      writer.write(row);
      writer.newLine();
    }
    }
  }

  private String generateCSVHeader(int pidReportLevel) {
    switch (pidReportLevel) {
      case REPORT_LEVEL_TECHNICIAN:
        return "Module Acronym,PID Name,PID Description,PID Address,LSB,MSB";
      case REPORT_LEVEL_ENHANCED:
        return "Module Acronym,PID Name,PID Description,PID Address,LSB,MSB,Signal Type";
      case REPORT_LEVEL_BASIC:
      default:
        return "Module Acronym,PID Name,PID Description";
    }
  }

  private String generateCSVRow(SignalInfo signalInfo, int pidReportLevel) {
    // The address is written as uppercase hex. A three-digit value is padded to four, so 0xF40
    // becomes 0x0F40, while one, two or four digits are left as they are.
    String address = Integer.toHexString(signalInfo.getPidAddress()).toUpperCase(Locale.US);
    if (address.length() == 3) {
      address = "0" + address;
    }
    String desc = signalInfo.getPidDesc();
    // Commas in the description would shift the later columns, so each comma becomes a hyphen:
    // Speed, rear is written as Speed- rear.
    if (desc.contains(",")) {
      desc = desc.replace(",", "-");
    }
    String moduleAcronym = signalInfo.getModuleAcronym();
    String pidName = signalInfo.getPidName();
    String lsb = String.valueOf(signalInfo.getLsb());
    String msb = String.valueOf(signalInfo.getMsb());
    switch (pidReportLevel) {
      case REPORT_LEVEL_TECHNICIAN:
        return moduleAcronym + "," + pidName + "," + desc + ",0x" + address + "," + lsb + "," + msb;
      case REPORT_LEVEL_ENHANCED:
        // A missing signal type leaves the last column empty rather than writing the text null.
        String signalType = signalInfo.getDataloggerSignalType() != null ? signalInfo.getDataloggerSignalType() : "";
        return moduleAcronym + "," + pidName + "," + desc + ",0x" + address + "," + lsb + "," + msb + "," + signalType;
      case REPORT_LEVEL_BASIC:
      default:
        return moduleAcronym + "," + pidName + "," + desc;
    }
  }

  /**
   * Appends every signal from every map entry to the caller's list, keeping each entry's internal
   * order.
   */
  private void setSignalInfoList(Map<String, List<SignalInfo>> allSignalList,
      List<SignalInfo> signalInfoList) {
    Iterator<Map.Entry<String, List<SignalInfo>>> it = allSignalList.entrySet()
        .iterator();
    while (it.hasNext()) {
      Map.Entry<String, List<SignalInfo>> signalInfoMap = it.next();
      List<SignalInfo> allData = signalInfoMap.getValue();
      for (SignalInfo data : allData) {
        signalInfoList.add(data);
      }
    }

  }

}
