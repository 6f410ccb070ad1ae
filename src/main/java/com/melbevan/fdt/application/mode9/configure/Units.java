package com.melbevan.fdt.application.mode9.configure;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * This class will convert InfoType data and add units to it
 */
public class Units {

  private int positionPt = 0;

  public void setPositionPt (int positionPt) {
    this.positionPt = positionPt;
  }

  /*
   * adding units to the single test items
   */
  public String addUnitsSingle (int infotype) {
    switch (infotype) {
      case  (0x61):
        return "kg";
      case  (0x62):  // SOBDMB kg
        return "kg";
      case  (0x63):
        return "MWh";
      case  (0x64):
        return "km";
      case  (0x65):
        return "s";
      case  (0x66):
        return "l";
      case  (0x67):
        return "kg";
      case  (0x68):  // SOBDMB kg
        return "kg";
      case  (0x69):
        return "MWh";
      case  (0x6A):
        return "km";
      case  (0x6B):
        return "s";
      case  (0x6C):
        return "l";
      case  (0x6D):
        return "kg";
      case  (0x6E):
        return "kg";
      case  (0x6F):
        return "GWh";
      case  (0x70):
        return "km";
      case  (0x71):
        return "s";
      case  (0x72):
        return "l";
      case  (0x73):
        return "GWh";
      case  (0x74):
        return "km";
      case  (0x75):
        return "s";
      case  (0x76):
        return "l";
      default:
        return "";
    }
  }

  /*
   * Converts a hex string to upper-case ASCII, trimming white space and removing null characters
   */
  String convertAsciiValue (String sfValue) {
    StringBuilder outputASCII = new StringBuilder();
    for (int indexer = 0; indexer < sfValue.length(); indexer = indexer + 2) {
      String hexPair = sfValue.substring(indexer, indexer + 2);
      outputASCII.append((char) Integer.parseInt(hexPair, 16));
    }
    return outputASCII.toString().toUpperCase(Locale.ENGLISH).trim().replace("\u0000", "");
  }

  /*
   * converts to long and applies various edge cases
   */
  String convertLongValueLarge (String sfValue, int position, int size, Integer testId) {
    Long valLargeEx = Long.decode("0x" + sfValue.substring(0 + (size * position), size + (size * position)));
    DecimalFormat dff = new DecimalFormat("#");
    dff.setMaximumFractionDigits(1);
    return dff.format(applyConversion(testId, (position + 1), valLargeEx));
  }

  /*
   * applies ecu type InfoTypes to the single test list
   * position is set to the same position as loop variable
   */
  public String doConvert (String sfValue, Integer testId, int position) {
    switch (testId) {
      case 2:   // VIN
        return this.convertAsciiValue(sfValue);
      case 4:   // Calibration ID
        return this.convertAsciiValue(sfValue.substring(0 + (32 * position), 32 + (32 * position)));
      case 6:   // Calibration Verification Number (CVN)
        return sfValue.substring(0 + (8 * position), 8 + (8 * position));
      case 10:  // ECU Name
        return convertAsciiValue(sfValue);
      case 13:  // ECU Name
        return convertAsciiValue(sfValue);
      case 15:  // ECU Name
        return convertAsciiValue(sfValue);
      case 18:  // Fuel economy threshold
        int val = Integer.decode("0x" + sfValue);
        return String.valueOf(val);
      case 19:  // Engine Tuning Hash
        return convertAsciiValue(sfValue);
      // Battery electric vehicle output test cases - standard sized arrays
      case 99:  // maxBatteryEnergyChargeAllowedBasicArray
      case 100: // maxBatteryEnergyDischargeAllowedBasicArray
      case 101: // minReductionBatteryEnergyLevelBasicArray
      case 102: // averageEnergyConsumptionBasicArray
      case 105: // normalisedMaxBatteryEnergyChargeAllowedBasicArray
      case 106: // normalisedMaxBatteryEnergyDischargeAllowedBasicArray
      case 107: // normalisedMinReductionBatteryEnergyLevelBasicArray
      case 108: // normalisedAverageEnergyConsumptionBasicArray
        return this.convertLongValueLarge(sfValue, position, 4, testId);
      // Battery electric vehicle output test cases - large sized arrays
      case 97:  // maxBatteryEnergyChargeAllowedExtendedArrayBasic
      case 98:  // netBatteryEnergyUsedExtendedArray
      case 103: // maxBatteryEnergyChargeAllowedExtendedArrayNorm
      case 104: // netBatteryEnergyUsedExtendedArrayNorm
      case 109: // actualBatteryEnergyAchievedExtendedArrayBasic
      case 110: // massForActualBatteryEnergyAchievedExtendedArrayBasic
      case 111: // measuredBatteryEnergyDischargeExtendedArrayBasic
      case 112: // measuredBatteryDistanceDischargeExtendedArrayBasic
      case 113: // measuredBatteryTimeDischargeExtendedArrayBasic
      case 114: // measuredFuelConsumptionExtendedArrayBasic
      case 115: // actualBatteryEnergyAchievedExtendedArrayBasic
      case 116: // measuredBatteryDistanceDischargeExtendedArrayBasic
      case 117: // measuredBatteryTimeDischargeExtendedArrayBasic
      case 118: // measuredFuelConsumptionExtendedArrayBasic
        return this.convertLongValueLarge(sfValue, position, 8, testId);
      default:
        return "0";
    }
  }

  /* doConvertLarge
   * This method handles conversion and return value setting
   * 
   */
  public String doConvertLarge (String sfValue, Integer testId, int position) {
    switch (testId) {
      case 8:
      case 11:
        int val = Integer.decode("0x" + sfValue.substring(0 + (4 * position), 4 + (4 * position)));
        return String.valueOf(val);
      case 20:
      case 22:
      case 25:
      case 29:
      case 31:
      case 33:
      case 34:
      case 36:
      case 37:
      case 38:
      case 39:
      case 40:
      case 41:
        Long valLarge = Long.decode("0x" + sfValue.substring(0 + (8 * position), 8 + (8 * position)));

        return String.valueOf(valLarge);

      // SOBDM A
      // Battery electric vehicle output test cases - large sized arrays
      case 23:  // maxBatteryEnergyChargeAllowedExtendedArrayBasic
      case 27:  // netBatteryEnergyUsedExtendedArray
      case 24:  // maxBatteryEnergyChargeAllowedExtendedArrayNorm
      case 119:
      case 28:  // actualBatteryEnergyAchievedExtendedArrayBasic
      case 26:  // massForActualBatteryEnergyAchievedExtendedArrayBasic
        return this.convertLongValueLarge(sfValue, position, 8, testId);
      // SOBDM D
      // Event counter test cases
      // diesel exhaustFilterRegenerations
      // diesel exhaustFilterRuns
      case 82:
        if (position < 2) {
          int valTwo = Integer.decode("0x" + sfValue.substring(this.positionPt, 4 + this.positionPt));
          this.positionPt = this.positionPt + 4;  // set to current position 
          return String.valueOf(valTwo);
        } else {
          Long valFour = Long.decode("0x" + sfValue.substring(this.positionPt, this.positionPt + 8));
          return String.valueOf(valFour);
        }
      // Battery electric vehicle output test cases - Flexible sized arrays
      case 84:  // batteryTimeCharge, batteryEnergyChargeAllowed, batteryTemperature, netBatteryEnergyUsed, batteryCurrentDischarge, netBatteryEnergyUsedNorm, batteryEnergyUsedPerDistance, power, activePowerBatteryChrgDischg, etc
        int sizeAdder = 4;
        if (position == 2 || position == 5 || position == 8 || position == 11) {  // 12 item in total at 0 based at 8 and 11
          sizeAdder = 8;
        }
        Long valFiftyFour = Long.decode("0x" + sfValue.substring(this.positionPt, sizeAdder + this.positionPt));
        this.positionPt = this.positionPt + sizeAdder;
        DecimalFormat deF = new DecimalFormat("#");
        deF.setMaximumFractionDigits(1);
        return deF.format(applyConversion(testId, (position + 1), valFiftyFour));
      case 120: // maxDischargePowerExtendedArrayNorm
        return this.convertLongValueLarge(sfValue, position, 4, testId);
      default:
        return "0";
    }
  }

  /*
   * applies unit conversion when required based on info type and position
   */
  public Double applyConversion (Integer testID, int position, Long valLargeTwo) {
    double returnValue = valLargeTwo;
    switch (testID) {
      case 23:  // info type 23
        if (position != 1 && position != 2) {
          returnValue = (valLargeTwo / 100.0);
        } else {
          returnValue = (valLargeTwo / 10.0);
        }
        return returnValue;
      case 24:  // info type 24
        if (position == 3 || position == 4) {
          returnValue = (valLargeTwo / 10.0);
        }
        return returnValue;
      case 26:  // info type 26
        returnValue = (valLargeTwo / 10.0);
        return returnValue;
      case 27:  // info type 27
        returnValue = (valLargeTwo / 100.0);
        return returnValue;
      case 28:  // info type 28
        returnValue = (valLargeTwo / 10.0);
        return returnValue;
      case 84:  // info type 84
        if (position == 1 || position == 2 || position == 7 || position == 8) {
          returnValue *= 10;
        } else if (position == 4 || position == 5 || position == 10 || position == 11) {
          returnValue /= 4;
        } else if (position == 6 || position == 12) {
          returnValue *= 5;
          returnValue /= 1000;
        }
        return returnValue;
      case 97:
        // kg
        returnValue *= 0.0005;
        returnValue /= 1000;
        return returnValue;
      case 98:  // SOBDMB
        //kg
        returnValue *= 0.0002;
        returnValue /= 1000;
        return returnValue;
      // battery division by 1000
      case 99:
      case 105:
        returnValue /= 1000;
        return returnValue;
      case 111:
      case 115:
        returnValue /= 1000000;
        return returnValue;
      case 100:
      case 106:
        returnValue /= 4;
        return returnValue;
      case 101:
      case 107:
        returnValue *= 10;
        return returnValue;
      case 102: // Average energy consumption - divide by 2
      case 108: // Average energy consumption - divide by 2
        returnValue *= 0.5;
        return returnValue;
      case (114):
      case (118):
        returnValue *= 0.5;
        return returnValue;
      case (112):
      case (116):
        returnValue *= 5;
        returnValue /= 1000;
        return returnValue;
      case (109):
      case (110):
        returnValue /= 1000;
        return returnValue;
      case (119):
        if (position == 1 || position == 2 || position == 9) {
          return returnValue;
        } else {
          returnValue *= 5;
          returnValue /= 1000;
          return returnValue;
        }
      case (120):
        if (position == 1) {
          returnValue *= 0.5;
          return returnValue;
        } else {
          returnValue /= 4;
          return returnValue;
        }
      default:
        return returnValue;
    }
  }

  /*
   * adding units to the Flexible test items based position in string
   * the key is the info type followed by the position
   */
  public String addUnits (int infotype, int counter) {
    String combinedValue = Integer.toString(infotype) + Integer.toString(counter);
    switch (combinedValue) {
      case "261":
      case "262":
      case "263":
      case "264":
      case "265":
      case "266":
      case "844":
      case "845":
      case "846":
      case "8410":
      case "8411":
      case "8412":
        return "km";
      case "271":
      case "272":
      case "273":
      case "274":
        return "L";
      case "281":
      case "282":
      case "283":
      case "284":
      case "285":
      case "286":
        return "kWh";
      case "221":
      case "222":
      case "223":
      case "224":
      case "821":
      case "822":
      case "823":
      case "1199":
        return "";
      case "232":
      case "231":
      case "1193":
      case "1194":
      case "1195":
      case "1196":
      case "1197":
      case "1198":
        return "km";
      case "233":
      case "234":
        return "L";
      case "241":
      case "242":
        return "km/hr2";
      case "243":
      case "244":
        return "kWh";
      case "1201":
        return "kW";
      case "1202":
        return "rpm";
      default:
        return "s";
    }
  }

}
