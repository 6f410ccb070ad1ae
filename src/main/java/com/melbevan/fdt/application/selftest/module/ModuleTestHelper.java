package com.melbevan.fdt.application.selftest.module;

import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <ul>
 * <li>The class ModuleTestHelper's functionality :</li>
 * <li>Provides the methods for to remove the duplicate DTCS from moduleDTCInfoList.</li>
 * <li>Provides the methods for Whether Selected test id is Mode A.</li>
 * <li>Provides the methods for checking whether a DTC is already included in the list.</li>
 * </ul>
 */

public class ModuleTestHelper {

  private static final Logger LOG = LoggerFactory.getLogger(ModuleTestHelper.class);

  /**
   * <ul>
   * <li>Removes the duplicate DTCs in modDtcList.</li>
   * </ul>
   *
   * @param modDtcList <code>List Of ModuleDTCInfo</code>
   * @return modDtcList <code>List Of ModuleDTCInfo</code>
   */
  public static List<ModuleDTCInfo> removeDuplicateDTCS(List<ModuleDTCInfo> modDtcList) {
    // The DTC lists are replaced in place, and the same list object is returned.
    for (ModuleDTCInfo moduleDTCInfo : modDtcList) {
      LOG.info("Eliminating duplicate DTCs in module " + moduleDTCInfo.getModule());
      List<DtcList> moduleDtcList = moduleDTCInfo.getModuleDtcList();
      if (moduleDtcList != null) {
        for (DtcList dtcList : moduleDtcList) {
          List<DTCInfo> dtcInfoList = dtcList.getDtcInfoList();

          if ((dtcInfoList != null) && !dtcInfoList.isEmpty()) {
            // getTestId must not be null for any non-empty DTC list. The upper-casing here is what
            // lets "modeA" match the "MODEA" check.
            final String testId = dtcList.getTestId().toUpperCase(Locale.US);
            dtcInfoList = getDtcInfoList(dtcInfoList, testId);
            dtcList.setDtcInfoList(dtcInfoList);
          }
        }
      }
    }
    return modDtcList;
  }

  /**
   * <ul>
   * <li>This method will check is test id is modA if it is modeA, it removes the duplicate DTCS and return modeA
   * DTCInfo List, else it will return the list with equal entries removed.</li>
   * </ul>
   *
   *
   * @param dtcInfoList <code>List Of DTCInfo</code> the DTCs of the test.
   * @param testId <code>String</code> the test id.
   * @return dtcInfoResult <code>List Of DTCInfo</code>
   */
  public static List<DTCInfo> getDtcInfoList(List<DTCInfo> dtcInfoList, String testId) {
    List<DTCInfo> newDtcInfoList = new ArrayList<>();
    List<DTCInfo> dtcInfoResult;

    // The comparison is case-sensitive, so callers must pass an already upper-cased id.
    if ("MODEA".equals(testId)) {
      for (DTCInfo dtcInfo : dtcInfoList) {
        if (newDtcInfoList.isEmpty()) {
          newDtcInfoList.add(dtcInfo);
        } else {
          final boolean duplicateDtc = checkDuplicateDtc(newDtcInfoList, dtcInfo);
          if (!duplicateDtc) {
            newDtcInfoList.add(dtcInfo);
          }
        }
      }

      // The LinkedHashSet then drops entries equal by equals() and keeps the first-seen order.
      dtcInfoResult = new ArrayList<>(new LinkedHashSet<>(newDtcInfoList));
    } else {
      // Outside MODEA, only entries equal by equals() are removed, so repeated SAE codes stay.
      dtcInfoResult = new ArrayList<>(new LinkedHashSet<>(dtcInfoList));
    }
    return dtcInfoResult;
  }

  /**
   * Check whether the SAE code of the dtc is already present in the list of DTCInfo.
   *
   * @param newDtcInfoList DTC In information.
   * @param dtcInfo DTCInfo
   * @return addedtoList
   */
  public static boolean checkDuplicateDtc(List<DTCInfo> newDtcInfoList, DTCInfo dtcInfo) {
    boolean addedtoList = false;
    for (DTCInfo newDTCInfo : newDtcInfoList) {
      // For an unknown SAE code, entries with a different DTC number are skipped. Such a code is
      // dropped only if an entry with the same number and the same code text is found.
      if ((dtcInfo.getSaeCode().equals("Unknown ID") || dtcInfo.getSaeCode().equals(Translator.getMessage(
              "selftest.test.dtc.unknown"))) && (dtcInfo.getDtcNum() != newDTCInfo.getDtcNum())) {
        continue;
      } else if (newDTCInfo.getSaeCode().equals(dtcInfo.getSaeCode())) {
        addedtoList = true;
      }
    }
    return addedtoList;
  }

}
