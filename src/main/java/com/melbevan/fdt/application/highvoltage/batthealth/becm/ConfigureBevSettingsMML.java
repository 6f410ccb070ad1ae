package com.melbevan.fdt.application.highvoltage.batthealth.becm;

import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.highvoltage.batthealth.HighVoltageBattHealthprogrammingImpl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigureBevSettingsMML
{

  private static final Logger LOG = LoggerFactory.getLogger(ConfigureBevSettingsMML.class);

  private int columns;
  private int numOfCells = 0;
  private int totalNumOfModules = 0;
  private Module module;
  private double maxCell = 4.177;
  private double minCell = 3.228;
  private String mode;
  private HVBevMainProcedureImpl impl;
  private String battGen;
  private boolean overrideMML;
  private HighVoltageBattHealthprogrammingImpl highVoltageBattHealthprogrammingImpl;

  private static final String CX482 = "CX482";

  /**
   * Determines the battery pack gen and logs the MML parameters used.
   * @param vin 
   */
  public ConfigureBevSettingsMML(String vin, Module module, HVBevMainProcedureImpl impl, String mode,
      HighVoltageBattHealthprogrammingImpl highVoltageBattHealthprogrammingImpl)
  {
    this.module = module;
    this.mode = mode;
    this.impl = impl;
    this.highVoltageBattHealthprogrammingImpl = highVoltageBattHealthprogrammingImpl;
    // Both paths must set battGen, because retrieveThermistorOrganization calls equalsIgnoreCase
    // on it and would throw on null.
    if (Common.checkFakeConnection()) {// if in fake mode run old algorithm
      vinDecode(vin);
    } else {// if in vehicle run new algorithm
      vinDecodeRevised(vin);
    }
    printMMLValues();

  }

  /**
   * Determine which battery pack gen by the number of cells read from MML
   * @param vin 
   */
  public void vinDecode(String vin)
  {

    String[] totalNumCellsArray =
        stringArrayMML("BECM_Batt_NumCells_Standard");

    // Only the exact text "96" selects CX482. Any other value becomes V710, including the "0"
    // returned for a missing parameter.
    if (totalNumCellsArray[0].equals("96")) {

      battGen = CX482;
    } else {
      battGen = "V710";
    }

    LOG.info("Battery Gen Pack:" + battGen);

  }

  /**
   * Determine which battery pack gen from the main procedure
   * @param vin 
   */
  public void vinDecodeRevised(String vin)
  {

    // Gets the Battery Gen Pack number
    battGen = impl.getBatteryPackGenNum();

    LOG.info("Battery Gen Pack:" + battGen);

  }

  /**
   * Displays the MML parameters used from the System which will be used to organize the String Builder
   * of each HV reading.
   */

  public void printMMLValues()
  {

    LOG.info("BECM_Batt_ThermToModule_Standard: "
        + CommonParamUtils.getModuleParameter(module, "BECM_Batt_ThermToModule_Standard"));
    LOG.info("BECM_Batt_ThermNum_Standard: "
        + CommonParamUtils.getModuleParameter(module, "BECM_Batt_ThermNum_Standard"));
    LOG.info("BECM_Bat_MaxCellVoltage: "
        + CommonParamUtils.getModuleParameter(module, "BECM_Bat_MaxCellVoltage"));
    LOG.info("BECM_Bat_MinCellVoltage: "
        + CommonParamUtils.getModuleParameter(module, "BECM_Bat_MinCellVoltage"));
    LOG.info("BECM_Batt_DisplayCell_Standard: "
        + CommonParamUtils.getModuleParameter(module, "BECM_Batt_DisplayCell_Standard"));
    LOG.info("BECM_Batt_DisplayModule_Standard: "
        + CommonParamUtils.getModuleParameter(module, "BECM_Batt_DisplayModule_Standard"));
    LOG.info("BECM_Batt_Modules_PerRow_Standard: "
        + CommonParamUtils.getModuleParameter(module, "BECM_Batt_Modules_PerRow_Standard"));
    LOG.info("BECM_Batt_NumCells_Standard: "
        + CommonParamUtils.getModuleParameter(module, "BECM_Batt_NumCells_Standard"));
  }

  /**
   * Retrieves the MML Parameters
   */
  public String[] stringArrayMML(String mmlParameter)
  {

    StringBuilder stBuildExt = new StringBuilder();
    
    LOG.info("Reading MML parameter: " + mmlParameter);

    AuthorLogUtil.createAuthorLogInfo(highVoltageBattHealthprogrammingImpl.getApplication(),
        "Reading MML parameter of High Voltage Batt Health : " + mmlParameter);

    stBuildExt.append(CommonParamUtils.getModuleParameter(module, mmlParameter));

    // An empty or "0" parameter counts as missing. It is logged, stored as a data error and shown
    // in a popup. The method then returns {"0"} rather than null, so callers still get a
    // one-element array.
    if (stBuildExt.toString().equals("") || stBuildExt.toString().equals("0"))
    {
      String[] fallbackValues = { "0" };
      LOG.info("MML parameter returned no value");
      AuthorLogUtil.createAuthorLogInfo(highVoltageBattHealthprogrammingImpl.getApplication(),
          "MML parameter returned no value");

      Exception e = new Exception("There is no MML parameter");
      AuthorLogUtil.storeApplicationError(highVoltageBattHealthprogrammingImpl.getApplication(), e, ApplicationState.DATA_FATAL_ERROR,
          Severity.HIGH, ApplicationStateSubtype.MML);

      highVoltageBattHealthprogrammingImpl.dataFailurePopup("MML Parameter", mmlParameter);

      return fallbackValues;
    }
    else
    {

      // Keeps the text after the first ':'. With no colon, indexOf gives -1 and the whole string
      // is kept. Entries are split on commas without trimming, so parseInt on them fails if spaces
      // are present.
      String vinExt = stBuildExt.substring(stBuildExt.indexOf(":") + 1, stBuildExt.length());

      String[] vinExtSplit = vinExt.split(",");
      LOG.info("The value of MML parameter is: " + vinExt);

      AuthorLogUtil.createAuthorLogInfo(highVoltageBattHealthprogrammingImpl.getApplication(),
          "The value of MML parameter of High Voltage Batt Health is : " + vinExt);

      return vinExtSplit;
    }

  }

  /**
   * Will retrieve the number of rows by decoding the MML setting of sort.
   *  
   * @return Number of Rows
   */
  public int retrieveNumOfRows()
  {

    StringBuilder stBuild = new StringBuilder();

    stBuild.append(CommonParamUtils.getModuleParameter(module, "BECM_Batt_ModulesPerRow_Standard"));

    String rowsAndColumns = stBuild.substring(stBuild.indexOf(":") + 1, stBuild.length());

    // Expects text like "3R_4C" after the colon: rows are the digits before 'R' and columns the
    // digits between '_' and 'C'. That example gives 3 rows and 4 columns.
    columns =
        Integer.parseInt(rowsAndColumns.substring(rowsAndColumns.indexOf('_') + 1, rowsAndColumns.indexOf('C')));

    return Integer.parseInt(rowsAndColumns.substring(0, rowsAndColumns.indexOf('R')));
  }

  /**
   * Retrieves the columns of each row that were decoded above.
   *  
   * @return Number of Columns
   */
  public int retrieveModulesPerRow()
  {
    // Stays 0 until retrieveNumOfRows has run.
    return columns;
  }

  /**
   * Retrieves the total number of cells from combining all the
   * cells of each module.
   *  
   * @return total number of cells.
   */
  public int returnTotalNumOfCells()
  {
    return numOfCells;
  }

  /**
   * Retrieves the total amount of modules.
   *  
   * @return Total amount of modules.
   */
  public int totalNumOfModules()
  {
    return totalNumOfModules;
  }

  /**
   * Will based on the the module arrangement will configure and set the layout.
   *  
   * @return Returns a LinkedHashMap<Integer, Integer> that will be used to organize 
   * the cell layout of each module.
   */
  public LinkedHashMap<Integer, Integer> retrieveOrganization()
  {
    LinkedHashMap<Integer, Integer> mapModuleCell = new LinkedHashMap<>();

    String[] splitModuleOrder = null;
    String[] splitCellOrder = null;

    LOG.info("CX482 Battery Pack define display for the 84 cells");

    splitModuleOrder = stringArrayMML("BECM_Batt_DisplayModule_Standard");
    splitCellOrder = stringArrayMML("BECM_Batt_DisplayCell_Standard");

    // Until this runs, getMaxCell and getMinCell return the field defaults.
    maxCell = retrieveAncillaryValidationData("BECM_Batt_MaxCellVoltage");
    minCell = retrieveAncillaryValidationData("BECM_Batt_MinCellVoltage");


    // splitCellOrder needs at least as many entries as splitModuleOrder, or indexing throws. A
    // duplicate module number replaces the map entry but is still added to both counters.
    for (int i = 0; i < splitModuleOrder.length; i++)
    {

      mapModuleCell.put(Integer.parseInt(splitModuleOrder[i]), Integer.valueOf(splitCellOrder[i]));
      // The counters are never reset, so each call adds to the totals from earlier calls.
      numOfCells += Integer.parseInt(splitCellOrder[i]);
      totalNumOfModules += 1;
    }

    LOG.info("Number of Modules: " + totalNumOfModules);
    return mapModuleCell;
  }

  /**
   * Retrieves how the thermistor is organized for each module.
   *  
   * @return Thermistors organization for each module.
   */
  public LinkedHashMap<Integer, List<Integer>> retrieveThermistorOrganization()
  {
    String[] splitThermToModuleOrder = stringArrayMML("BECM_Batt_ThermToModule_Standard");
    String[] splitThermNumberOrder;
    // CX482 reads the standard thermistor list. Every other generation reads the _HYB list.
    if (battGen.equalsIgnoreCase(CX482)) {
      splitThermNumberOrder = stringArrayMML("BECM_Batt_ThermNum_Standard");
    } else {
      splitThermNumberOrder = stringArrayMML("BECM_Batt_ThermNum_Standard_HYB");
    }
    List<String> number = Arrays.asList(splitThermNumberOrder);

    LinkedHashMap<Integer, List<Integer>> maps = new LinkedHashMap<>();

    Iterator<String> numberIterator = number.iterator();

    // Repeats whole module passes while numbers remain, and later passes overwrite the same module
    // keys. setThermCx482 calls next() without checking, so the list length must match what each
    // pass consumes, or NoSuchElementException is thrown.
    if (battGen.equalsIgnoreCase(CX482)) {
      while (numberIterator.hasNext())
      {
          setThermCx482(splitThermToModuleOrder, numberIterator, maps);
      }
    } else {

      while (numberIterator.hasNext())
      {
          setThermV710(splitThermToModuleOrder, numberIterator, maps);
      }

    }
    return maps;
  }

  /**
   * Sets the Thermistor organization for CX482.
   *  
   * @param splitThermToModuleOrder A string array of which thermistor corresponds to which
   * module.
   * @param numberIterator an iterator string array of each thermistor.
   * @param maps A LinkedHashMap of each module having an arraylist of thermistors.
   */
  private void setThermCx482(String[] splitThermToModuleOrder, Iterator<String> numberIterator,
      LinkedHashMap<Integer, List<Integer>> maps)
  {
    for (int i = 0; i < splitThermToModuleOrder.length; i++)
    {

      List<Integer> thermList = new ArrayList<>();

      // With numbers 1, 2, 3..., index 0 gets [1], index 1 gets [2, 3], index 2 gets [4] and index
      // 3 gets [6, 5].
      if (i == 1)
      { // Double
        for (int j = 0; j < 2; j++)
        {
          thermList.add(Integer.valueOf(numberIterator.next()));
        }
        maps.put(Integer.parseInt(splitThermToModuleOrder[i]), thermList);

      }
      else if (i == 3 || i == 5)
      { // Double, reversed
        for (int j = 0; j < 2; j++)
        {
          thermList.add(Integer.valueOf(numberIterator.next()));
        }

        Collections.reverse(thermList);
        maps.put(Integer.parseInt(splitThermToModuleOrder[i]), thermList);

      }
      else
      {
        thermList.add(Integer.valueOf(numberIterator.next()));

        maps.put(Integer.parseInt(splitThermToModuleOrder[i]), thermList);

      }

    }

  }
  
  /**
   * Sets the Thermistor organization for V710.
   *  
   * @param splitThermToModuleOrder A string array of which thermistor corresponds to which
   * module.
   * @param numberIterator an iterator string array of each thermistor.
   * @param maps A LinkedHashMap of each module having an arraylist of thermistors.
   */
  
  private void setThermV710(String[] splitThermToModuleOrder, Iterator<String> numberIterator,
      LinkedHashMap<Integer, List<Integer>> maps)
  {
    for (int i = 0; i < splitThermToModuleOrder.length; i++)
    {

      int moduleNumber = Integer.parseInt(splitThermToModuleOrder[i]);

      List<Integer> thermList = new ArrayList<>();
      // V710 stops when the numbers run out. Module 8 consumes no number and gets no map entry.
      if (!numberIterator.hasNext())
      {
        break;
      }
      else if (moduleNumber == 8)
      { // Module 8 gets no thermistor entry
      }
      else
      {
        addTwoThermV710(i, thermList, numberIterator);

        maps.put(moduleNumber, thermList);
      }

    }
  }
  
  /**
   * Adds the thermistors of a V710 module, two for the modules at index 1, 4 and 6,
   * one otherwise.
   * @param i index of current module iterations
   * @param thermList list of thermistor for specific module
   * @param numberIterator an iterator of each thermistor.
   */
  private void addTwoThermV710(int i, List<Integer> thermList, Iterator<String> numberIterator)
  {
    int thermNumber = Integer.parseInt(numberIterator.next());

    // Indices 1, 4 and 6 take up to two numbers, and 4 and 6 are reversed. If only one number
    // remains, the list holds just that one.
    if (i == 1 || i == 4 || i == 6)
    { // Double
      thermList.add(Integer.valueOf(thermNumber));

      if (numberIterator.hasNext())
      {
        thermList.add(Integer.valueOf(Integer.parseInt(numberIterator.next())));

      }

      if (i == 4 || i == 6)
      {
        Collections.reverse(thermList);
      }

    }
    else
    {
      // ONLY
      thermList.add(Integer.valueOf(thermNumber));

    }

  }

  /**
   * Retrieves MML parameter including min and max voltages.
   * @param mmlParameter
   * @return a double value parameter to be used for validation.
   */
  public Double retrieveAncillaryValidationData(String mmlParameter)
  {
    StringBuilder stBuild = new StringBuilder();

    if (overrideMML) {
      // The system property named after the parameter is used instead. The default "mml" is not
      // numeric, so parseDouble throws when the property is absent.
      stBuild.append(System.getProperty(mmlParameter, "mml"));
    }
    else
    {
      stBuild.append(CommonParamUtils.getModuleParameter(module, mmlParameter));
    }
    // The text after the colon must parse as a double. An empty value throws
    // NumberFormatException.
    String valueText = stBuild.substring(stBuild.indexOf(":") + 1, stBuild.length());

    return (Double.parseDouble(valueText));
  }

  /**
   * 
   * @return maximum cell voltage.
   */
  public double getMaxCell()
  {

    return maxCell;
  }
  /**
   * 
   * @return minimum cell voltage.
   */
  public double getMinCell()
  {
    return minCell;
  }


}
