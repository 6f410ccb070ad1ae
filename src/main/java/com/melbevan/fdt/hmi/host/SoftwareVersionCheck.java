/*
 * Compares the versions of installed companion software, read from the Windows registry, with the
 * expected versions in a setup INI file, and shows popups when a component is out of date or
 * missing. extractInfoFromSetUpFile loads the INI into prop on first use. getRegistryValue then
 * takes a registry path and value name from the INI and passes them to readRegistry, which runs
 * `reg query` and parses its output. The compare methods share the popupDisplayed flag, so after
 * the first out-of-date popup the later checks return true without opening another one. The class
 * also reads and writes an auto-minimise flag in a startup properties file, and compares the
 * measurement library on a connected device with the one on the PC.
 */
package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.commands.GetMeasurementLibraryVersionCommand;
import com.melbevan.fdt.hmi.host.popups.BasePopup;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;
import com.melbevan.fdt.hmi.host.popups.SelectDeviceBasePopup;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.fdt.hmi.host.popups.VCIMismatchPopup;
import com.melbevan.fdt.hmi.host.popups.VersionPopup;
import com.melbevan.otx.services.application.command.GetRunningApplications;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.deviceconnection.command.CloseMeasurementConnection;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoftwareVersionCheck {

   private static final Logger LOG = LoggerFactory.getLogger(SoftwareVersionCheck.class);
   private Properties prop;
   /**
    * Once this is true, the setup INI is never read again for the life of this instance. While it
    * is false, every extractInfoFromSetUpFile call retries the load.
    */
   private boolean fileRetrived = false;
   /**
    * Shared by the compare methods. When it is set, they report that a popup is needed without
    * showing another one.
    */
   private boolean popupDisplayed = false;
   /**
    * Read once, when the instance is created, from a system property that defaults to "false". It
    * gates the VCI mismatch warning and the upgrade popup in compareVCISoftwarePackage.
    */
   private boolean useLatestVCIVersion = Boolean.parseBoolean(com.melbevan.otx.services.system.SystemProperties.getProperty(SystemPropertyType.USE_LATEST_VCI_VERSION, "false"));

   /**
    * Each value selects the INI key prefix that getRegistryValue uses to find the registry path,
    * the 32-bit path and the value name.
    */
   private enum AppName {
      ML,
      FPG,
      VMS,
      FPG_VCMIII,
      VCI_LAUNCHER,
      VCI_SOFTWARE
   }

   /**
    * Reads the query's standard output byte by byte and returns the trimmed text after the first
    * REG_SZ, or after REG_DWORD if there is no REG_SZ. For a line such as "Version    REG_SZ
    * 1.2.3" it returns "1.2.3". It returns null when neither type marker appears or an IOException
    * occurs.
    */
   private String readRegistry(String location, String key) {
      try {
         Process process = Runtime.getRuntime().exec("reg query \"" + location + "\" /v \"" + key + "\"");
         StringWriter stringWriter = new StringWriter();
         int i;
         InputStream stdInput = process.getInputStream();
         while ((i = stdInput.read()) != -1) {
            stringWriter.write(i);
         }
         String result = stringWriter.toString();
         String regSz = "REG_SZ";
         String regInt = "REG_DWORD";
         stdInput.close();
         stringWriter.close();
         process.destroy();

         if (result.contains(regSz) || result.contains(regInt)) {
            String value = "";
            int j = 0;
            // REG_SZ is checked first, so if both markers were present the string value would win.
            if (result.contains(regSz)) {
               j = result.indexOf(regSz) + regSz.length();
               value = result.substring(j);
            } else {
               j = result.indexOf(regInt) + regInt.length();
               value = result.substring(j);
            }
            return value.trim();
         }
      } catch (IOException e) {
         LOG.error("Exception ", e);
         return null;
      }
      return null;
   }

   /**
    * checks the FDRS version registry to figure out if user has Read Permissions.
    * This check is part of the VCI&software check.
    *
    * @return true if user has permissions to read the registry , false otherwise
    */
   public boolean checkRegistryReadability() {
      // Loads the setup INI first, so prop is set before showRegistryPopup reads the download URL
      // from it.
      extractInfoFromSetUpFile();
      boolean isUserHasRegistryPermissions = false;
      try {
         Process process = Runtime.getRuntime().exec("reg query \"" + "HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432Node\\Ford Motor Company\\FDRS" + "\" /v " + "FDRSVersion");
         StringWriter stringWriter = new StringWriter();
         int i;
         InputStream stdInput = process.getInputStream();
         while ((i = stdInput.read()) != -1) {
            stringWriter.write(i);
         }
         String result = stringWriter.toString();
         String regSz = "REG_SZ";
         String regInt = "REG_DWORD";
         stdInput.close();
         stringWriter.close();
         process.destroy();

         LOG.debug("FDRS VERSION IS: " + result);
         // Any text at all on standard output counts as readable. The output is not parsed for a
         // type marker here.
         if (!result.isEmpty()) {
            isUserHasRegistryPermissions = true;
         } else {
            LOG.info("User does not have read permissions on the registry, skipping version check...");
            isUserHasRegistryPermissions = false;
         }

      } catch (IOException e) {
         LOG.error("Exception while performing FDRS Version Check", e);
         isUserHasRegistryPermissions = false;
      }
      return isUserHasRegistryPermissions;
   }

   /**
    * Shows a popup telling the user that the VCI version could not be checked,
    * with a link to the software download page.
    */
   public void showRegistryPopup() {

      // prop is only assigned in extractInfoFromSetUpFile, so this relies on an earlier call such
      // as checkRegistryReadability.
      String titleKey = "VCI.Software.Check.Error";
      String stringPart1Key = "Unable.to.check.VCI.Version.1";
      String stringPart2Key = "Unable.to.check.VCI.Version.2";
      String hrefKey = "software.download.page";
      // @formatter:off
      new VersionPopup(Translator.getMessage(titleKey), Translator.getMessage(stringPart1Key)
         + "\n\n<a>" + Translator.getMessage(hrefKey) + "</a>\n\n" + Translator.getMessage(stringPart2Key), prop.getProperty("FPG.vci.url")).doModal();
      // @formatter:on
   }

   private void extractInfoFromSetUpFile() {

      // If the file is missing, prop is still replaced with an empty Properties object. Later
      // getProperty calls then return null instead of throwing.
      if (!fileRetrived) {
         prop = new Properties();
         InputStream input = null;
         try {
            File installDir = Installation.getInstallationDirectory();
            File file;
            // Installations whose path contains either marker read the INI from the alternate
            // folder under ProgramFiles. All others use the default folder.
            if (installDir.getAbsolutePath().contains("valclient") || installDir.getAbsolutePath().contains("FDRSVC")) {
               file = new File(System.getenv("ProgramFiles") + "\\Ford Motor Company\\FDRSVC\\SetupVersions.ini");
            } else {
               file = new File(System.getenv("ProgramFiles") + "\\Ford Motor Company\\FDRS\\SetupVersions.ini");
            }
            if (file.exists()) {
               input = new FileInputStream(file);
               // load a properties file
               prop.load(input);
               fileRetrived = true;
            }
         } catch (IOException ex) {
            LOG.error("++++ Unable to retrive information from setupversion file +++++: {}", ex);
         } finally {
            if (input != null) {
               try {
                  input.close();
               } catch (IOException e) {
                  LOG.error("failed to close archive file", e);
               }
            }
         }
      }
   }

   /**
    * Turns a dotted version into one number by removing every non-digit, so "2.1.5" becomes 215. A
    * missing key gives 0. A value with no digits makes Long.parseLong throw NumberFormatException,
    * which is not caught here.
    */
   private long getSetupVersion(String name) {
      extractInfoFromSetUpFile();
      String version = "0";
      long longVersion = 0;
      version = prop.getProperty(name);
      if (version != null) {
         longVersion = Long.parseLong(version.replaceAll("\\D+", ""));
      }
      return longVersion;
   }

   private String getSetupVersionString(String name) {
      extractInfoFromSetUpFile();
      return prop.getProperty(name);
   }

   /**
    * Without a loaded INI it returns "". Otherwise it uses the path, the 32-bit path and the value
    * name for the given component.
    */
   private String getRegistryValue(AppName appName) {
      String path = "";
      String path32 = "";
      String key = "";
      String value = "";

      extractInfoFromSetUpFile();

      if (fileRetrived) {
         if (appName.equals(AppName.ML)) {
            path = prop.getProperty("ML.reg");
            path32 = prop.getProperty("ML.reg_32");
            key = prop.getProperty("ML.key");
         } else if (appName.equals(AppName.FPG)) {
            path = prop.getProperty("FPG.reg");
            path32 = prop.getProperty("FPG.reg_32");
            key = prop.getProperty("FPG.key");
         } else if (appName.equals(AppName.FPG_VCMIII)) {
            path = prop.getProperty("FPG.vcmiii.reg");
            path32 = prop.getProperty("FPG.vcmiii.reg_32");
            key = prop.getProperty("FPG.vcmiii.key");
         } else if (appName.equals(AppName.VMS)) {
            path = prop.getProperty("VMS.reg");
            path32 = prop.getProperty("VMS.reg_32");
            key = prop.getProperty("VMS.key");
         } else if (appName.equals(AppName.VCI_LAUNCHER)) {
            path = prop.getProperty("VCI.Launcher.reg");
            path32 = prop.getProperty("VCI.Launcher.reg_32");
            key = prop.getProperty("VCI.Launcher.key");
         } else if (appName.equals(AppName.VCI_SOFTWARE)) {
            path = prop.getProperty("FPG.vci.reg");
            path32 = prop.getProperty("FPG.vci.reg_32");
            key = prop.getProperty("FPG.vci.key");
         } else {
            LOG.error("+++ Unknown Sofware Name +++");
         }

         // The primary path is tried first, then the 32-bit path. The first non-null result wins,
         // and a null after every attempt becomes "".
         if ((value = readRegistry(path, key)) != null) {
            return value;
         } else if ((value = readRegistry(path32, key)) != null) {
            return value;
         } else if (path != null && path.equalsIgnoreCase(prop.getProperty("VCI.Launcher.reg"))) {
            String vcmii_path2 = prop.getProperty("VCI.Launcher.vcmii.reg2");
            String vcmii_path2_32 = prop.getProperty("VCI.Launcher.vcmii.reg2_32");
            if (((value = readRegistry(vcmii_path2, key)) != null) || (value = readRegistry(vcmii_path2_32, key)) != null) {
               return value;
            }
         }
      }
      return value != null ? value : "";
   }

   /**
    * Converts the FPG registry value, read as hex, into a decimal number, taking two hex digits at
    * a time from the right. Each pair becomes the next two decimal digits. For example, "0x140A05"
    * gives 0x05=5, then 0x0A=10 times 100, then 0x14=20 times 10000, which totals 201005. An empty
    * registry value gives 0.
    */
   private int getPCFPGVersion() {
      int pcFpgVersion = 0;
      String version = getRegistryValue(AppName.FPG);
      if (!version.isEmpty()) {
         version = version.replace("0x", "");
         int power = 0;
         for (int index = version.length(); index > 0; index = index - 2) {
            // When the string has odd length, the last iteration reaches index 1 and takes only
            // the single leading hex digit.
            if (index > 1) {
               pcFpgVersion = (int) (pcFpgVersion + Integer.parseInt(version.substring(index - 2, index), 16) * Math.pow(10, power));
            } else {
               pcFpgVersion = (int) (pcFpgVersion + Integer.parseInt(version.substring(index - 1, index), 16) * Math.pow(10, power));
            }
            power = power + 2;
         }
      }
      return pcFpgVersion;
   }

   /**
    * Warns only when useLatestVCIVersion is set and the decoded FPG version equals one of the two
    * listed values.
    */
   public void checkVCIVersionMismatch() {
      boolean loadVCIMismatchWarning = false;
      int currentFPGVersion = getPCFPGVersion();
      if (currentFPGVersion == 2047378 || currentFPGVersion == 2047375) {
         loadVCIMismatchWarning = true;
      }
      if (useLatestVCIVersion && loadVCIMismatchWarning) {
         doVCIMismatchPopup(Translator.getMessage("vci.firmware.old") + Translator.getMessage("white.coloured.wireless.dongle.line1"));
      }
   }

   /**
    * Opens the VCIMismatchPopup when the VCI dongle firmware version is old.
    *
    * @param strMessage the message from Translator
    */
   private void doVCIMismatchPopup(String strMessage) {
      String strTitle = Translator.getMessage("vci.software");

      // Only show the popup while the parent shell is still available
      if (!BasePopup.getPopupManager().getParentShell().isDisposed()) {
         // @formatter:off
         new VCIMismatchPopup(strTitle, strMessage).doModal();
         // @formatter:on
      }
   }


   /**
    * Reads auto.minimise from the setup INI. It is false when the INI was not loaded or the key is
    * absent, because Boolean.parseBoolean(null) is false.
    */
   public boolean getAutoMinimizeValue() {
      String value = "false";
      extractInfoFromSetUpFile();
      if (fileRetrived) {
         value = prop.getProperty("auto.minimise");
      }
      return Boolean.parseBoolean(value);
   }

   /**
    * Reads a separate startup.properties file under ProgramData. It returns false if the file is
    * missing, cannot be read or lacks the key. The local prop hides the INI field.
    */
   public boolean getAutoMinimizeAndAutoStartValfromConfigFile() {
      boolean autoMinimize = false;
      Properties prop = new Properties();
      InputStream configfile = null;
      try {
         File file = new File(System.getenv("ProgramData") + "\\Ford Motor Company\\FDRS\\fdrs\\config\\startup.properties");
         if (file.exists()) {
            configfile = new FileInputStream(file);
            // load a properties file
            prop.load(configfile);
            autoMinimize = Boolean.parseBoolean(prop.getProperty("auto.minimise"));
         }
      } catch (IOException ex) {
         LOG.error("++++ Unable to retrive information from config file +++++: {}", ex);
      } finally {
         if (configfile != null) {
            try {
               configfile.close();
            } catch (IOException e) {
               LOG.error("failed to close config file", e);
            }
         }
      }
      return autoMinimize;
   }

   public void setAutoMinimizeAndAutoStartValfromConfigFile(DialogPopup basePopup, boolean autoStartChecked) {
      boolean autoMinimizeValuePrevious = getAutoMinimizeAndAutoStartValfromConfigFile();
      FileOutputStream fileOutputStream = null;
      Properties prop = new Properties();
      // Does nothing unless the requested value differs from the stored one. Turning auto-start on
      // first shows a notice, parented to the given dialog.
      if (autoMinimizeValuePrevious != autoStartChecked) {
         if (autoStartChecked) {
            String messageTitle = Translator.getMessage("fdrs.autostarttitle");
            String message = Translator.getMessage("fdrs.reinstalltoautostart");
            SimplePopup simplePopup = new SimplePopup(messageTitle, new String[] {message}, "fdt.ok", true);
            simplePopup.setParentBasePopup(basePopup);
            simplePopup.doModal();
         }

         try {
            File file = new File(System.getenv("ProgramData") + "\\Ford Motor Company\\FDRS\\fdrs\\config\\startup.properties");
            if (file.exists()) {
               fileOutputStream = new FileOutputStream(file);

               // The file is rewritten from a fresh Properties object, so afterwards it holds only
               // auto.minimise. It is written only if it already exists.
               prop.setProperty("auto.minimise", String.valueOf(autoStartChecked));
               prop.store(fileOutputStream, null);

               // Turning auto-start off also removes the shortcut in the common StartUp folder, if
               // there is one.
               if (!autoStartChecked) {
                  File startupShortcut = new File(System.getenv("ProgramData") + "\\Microsoft\\Windows\\Start Menu\\Programs\\StartUp\\FDRS.lnk");
                  if (startupShortcut.exists()) {
                     boolean isDeleted = startupShortcut.delete();
                     LOG.info("Short cut file to FDRS.exe is {} deleted", (isDeleted ? "" : "not"));
                  }
               }
            }
         } catch (IOException ex) {
            LOG.error("++++ Unable to retrive information from config file +++++: {}", ex);
         } finally {
            if (fileOutputStream != null) {
               try {
                  fileOutputStream.close();
               } catch (IOException e) {
                  LOG.error("failed to close config file", e);
               }
            }
         }
      }
   }

   /**
    * Returns true when a popup is or was shown. If the registry has no measurement library value,
    * the VCI error popup is shown and the flag is set. A missing or empty ML.version in the INI
    * skips the comparison.
    */
   public boolean compareMLVersion() {
      boolean showPopup = false;
      if (popupDisplayed) {
         showPopup = true;
      } else {
         String version = getRegistryValue(AppName.ML);
         if (!version.isEmpty()) {
            String setupVersion = getSetupVersionString("ML.version");
            if (StringUtils.isNotEmpty(setupVersion)
                  && isVersionPCOlder(version, setupVersion))  {
               showPopup();
               popupDisplayed = true;
               showPopup = true;
               LOG.info("ML version out of date");
            }
         } else {
            // No ML version found in the registry: show the VCI software popup
            showPopup = displayVCIErrorPopup();
            LOG.info("ML Registry Value returned null");
         }
      }
      return showPopup;

   }

   /**
    * Compares segment by segment over the length of newVersion, treating missing current segments
    * as 0. With current "1.2" and new "1.2.1", segment 2 is 1 > 0, so the result is true. With
    * "1.3.0" and "1.2.9", segment 1 is 2 < 3, so the result is false. Extra current segments are
    * ignored, null arrays give false, and equal versions give false.
    */
   private boolean isVersionPCOlder(String currentVersion, String newVersion) {
      int[] oldVersion = convertVersionToIntArray(currentVersion);
      int[] updateVersion = convertVersionToIntArray(newVersion);

      if (updateVersion != null && oldVersion != null) {

         for (int i = 0; i < updateVersion.length; i++) {
            int updateSubVersion = updateVersion[i];
            int currentSubVersion = i < oldVersion.length ? oldVersion[i] : 0;
            if (updateSubVersion > currentSubVersion) {
               return true;
            } else if (updateSubVersion < currentSubVersion) {
               return false;
            }
         }
      }
      return false;
   }

   /**
    * Returns null only for null or empty input. If a segment is not numeric, the exception is
    * logged and the array already allocated is returned with that segment and later ones left at
    * 0, so "1.2.a" gives [1, 2, 0].
    */
   private int[] convertVersionToIntArray(final String version) {
      int[] result = null;
      try {
         if (version != null && !version.isEmpty()) {
            String[] intAsStrings = version.split("\\.");
            result = new int[intAsStrings.length];
            for (int i = 0; i < intAsStrings.length; i++) {
               result[i] = Integer.parseInt(intAsStrings[i]);
            }
         }
      } catch (RuntimeException e) {
         LOG.error("Exception  {}", e);
      } catch (Exception e) {
         LOG.error("Exception occurred while comparing version : {}", e);
      }
      return result;
   }

   public boolean compareFPGVersion() {
      boolean showPopup = false;
      if (popupDisplayed) {
         showPopup = true;
      } else {
         long fpgVersion = 0;
         fpgVersion = getPCFPGVersion();
         // Compares the decoded registry number with the digits-only INI number. A missing
         // FPG.version gives 0, so no popup appears.
         if (fpgVersion < getSetupVersion("FPG.version")) {
            showPopup();
            popupDisplayed = true;
            showPopup = true;
            LOG.info("FPG version out of date");
         }
      }
      return showPopup;
   }


   public boolean compareVCM3FPGVersion() {
      boolean showPopup = false;
      if (popupDisplayed) {
         showPopup = true;
      } else {
         String version = "0";
         String setupVersion = getSetupVersionString("FPG.vcmiii.version");
         version = getRegistryValue(AppName.FPG_VCMIII);
         if (StringUtils.isNotEmpty(version) && StringUtils.isNotEmpty(setupVersion)) {
            // Removes the suffix matched by this pattern from the registry value before both sides
            // are padded and compared as strings.
            String normalisedVersion = Pattern.compile("\\b-Ford-VCM3\\b").matcher(version).replaceAll("");
            // A negative compareTo means the installed version sorts before the expected one,
            // which counts as out of date.
            if (getNormalisedVersion(normalisedVersion).compareTo(getNormalisedVersion(setupVersion)) < 0) {
               showPopup();
               popupDisplayed = true;
               showPopup = true;
               LOG.info("VCM3 FPG version out of date");
            }
         }
      }
      return showPopup;
   }

   /**
    * Asks for the running applications and, at the first one whose process id is in the list,
    * closes the measurement connection and stops. If closing fails, the error is logged and the
    * loop goes on to the remaining applications.
    */
   private void checkApp() {
      List<Application> runningApps = CommandHelper.getCommandInvoker().invoke(new GetRunningApplications());

      if (runningApps != null) {
         for (Application apps : runningApps) {
            if (apps.getProcUid().equals("G1823199") || apps.getProcUid().equals("G1823197") || apps.getProcUid().equals("G1908287") || apps.getProcUid().equals("G1828988")) {
               try {
                  CommandHelper.getCommandInvoker().invoke(new CloseMeasurementConnection());
                  return;
               } catch (Exception e1) {
                  LOG.error("Unable to close Measurement connection", e1);
               }
            }
         }
      }
   }

   public void compareVMSVersion() {
      String version = "0";
      version = getRegistryValue(AppName.VMS);
      long versionPC_Nos;
      long versionInstaller_Nos;

      if (!version.isEmpty()) {
         versionPC_Nos = Long.parseLong(version.replaceAll("\\D+", ""));
         versionInstaller_Nos = getSetupVersion("VMS.version");
         // A missing VMS.version yields 0, which skips both the application check and the
         // comparison.
         if (versionInstaller_Nos != 0) {
            // Runs before the comparison whenever an expected version exists, whether or not the
            // installed version turns out to be older.
            checkApp();

            if (versionPC_Nos < versionInstaller_Nos) {
               new VersionPopup(Translator.getMessage("VMSVersion"), Translator.getMessage("VMSOld") + "<a>" + Translator.getMessage("DownloadLink") + "</a>", prop.getProperty("VMS.url")).doModal();
            }
         }
      } else {
         // A missing registry value shows the "new install" message with the VMS download link.
         new VersionPopup(Translator.getMessage("VMSVersion"), Translator.getMessage("VMSNew") + "<a>" + Translator.getMessage("DownloadLink") + "</a>", prop.getProperty("VMS.url")).doModal();
      }
   }

   /**
    * Shows the shared popup when the launcher is older or absent, but does not set popupDisplayed.
    * Later checks can therefore still show their own popups.
    */
   public boolean compareVCILauncherVersion() {
      boolean showPopup = false;
      if (popupDisplayed) {
         showPopup = true;
      } else {
         String version = "0";
         version = getRegistryValue(AppName.VCI_LAUNCHER);
         long versionPC_Nos;
         long versionInstaller_Nos;

         if (!version.isEmpty()) {
            versionPC_Nos = Long.parseLong(version.replaceAll("\\D+", ""));
            versionInstaller_Nos = getSetupVersion("VCI.Launcher.version");

            if (versionPC_Nos < versionInstaller_Nos) {
               showPopup();
               showPopup = true;
               LOG.info("VCI version out of date");
            }
         } else {
            showPopup();
            showPopup = true;
            LOG.info("VCI launcher not found ");
         }
      }
      return showPopup;
   }

   public boolean compareVCISoftwarePackage() {
      boolean showPopup = false;
      if (popupDisplayed) {
         showPopup = true;
      } else {
         String version = "0";

         version = getRegistryValue(AppName.VCI_SOFTWARE);

         long versionPC_Nos;
         long versionInstaller_Nos;

         if (!version.isEmpty()) {
            versionPC_Nos = Long.parseLong(version.replaceAll("\\D+", ""));
            versionInstaller_Nos = getSetupVersion("FPG.vci.version");

            if (versionPC_Nos < versionInstaller_Nos) {
               // An older VCI package opens a popup only when useLatestVCIVersion is set.
               // Otherwise the method returns false.
               if (useLatestVCIVersion) {
                  showPopup = displayVCIErrorPopup();
                  LOG.info("VCI software needs to be upgraded");
               }
            }
         } else {
            showPopup = displayVCIErrorPopup();
            LOG.info("VCI Registry Value returned null");
         }
      }
      return showPopup;
   }

   /**
    * Marks the popup as displayed and shows the VCI software popup.
    */
   private boolean displayVCIErrorPopup() {
      // The flag is set before the modal popup opens, so the shared state already blocks further
      // popups while it is shown.
      popupDisplayed = true;
      showPopup();

      return true;
   }


   // compare VCMM's ML Version with PC's ML Version
   public void compareMLVersionInDeviceWithPC(SelectDeviceBasePopup basePopup) {
      // An empty PC registry value always opens a mismatch popup. An empty device version skips
      // the check. Equal versions return silently, and anything else goes on to
      // compareVersionsAndShowPopup.
      String vcmmVersion = getVcmmMLVersion();

      String pcVersion = getRegistryValue(AppName.ML);
      if (pcVersion.isEmpty()) {
         LOG.info("ML Registry value returned null");
         // Runs on the display thread and parents the popup to the caller's parent popup.
         DisplayUtils.syncExec(() -> {
            VersionPopup versionPopup = new VersionPopup(Translator.getMessage("MLVersion"), Translator.getMessage("vcmm.ml.version.mismatch"), "");
            versionPopup.setParentBasePopup(basePopup.getParentPopup());
            versionPopup.doModal();
         });
      } else if (!vcmmVersion.isEmpty()) {
         if (isPCAndDeviceVersionSame(vcmmVersion, pcVersion)) {
            return;
         }

         compareVersionsAndShowPopup(vcmmVersion, pcVersion);

      }
   }

   /**
    * Compares the versions and displays popup ,to user , indicating
    * if their Version of ML is old or the ML on the VCMM is old..
    *
    * @param vcmmVersion : ml version on the vcmm as Compared with the ml on the PC
    * @param pcVersion   : ml version on the PC
    */
   public void compareVersionsAndShowPopup(String vcmmVersion, String pcVersion) {
      DisplayUtils.syncExec(() -> {
         // The download-link popup appears only when the PC's library is older than the device's.
         // A newer PC version, or a version that cannot be parsed, shows the plain mismatch
         // message.
         if (isVersionPCOlder(pcVersion, vcmmVersion)) {
            String strTitle = Translator.getMessage("MLVersion");
            String strMessage = Translator.getMessage("vcmm.measurement.library.too.new") + "<a>" + Translator.getMessage("DownloadLink") + "</a>";
            new VersionPopup(strTitle, strMessage, prop.getProperty("ML.url")).doModal();
         } else {
            String strTitle = Translator.getMessage("MLVersion");
            String strMessage = Translator.getMessage("vcmm.version.mismatch");
            new VersionPopup(strTitle, strMessage, "").doModal();
         }
      });
   }

   private boolean isPCAndDeviceVersionSame(String vcmmVersion, String pcVersion) {
      boolean isVersionEqual = false;
      int[] vcmmMLVersion = convertVersionToIntArray(vcmmVersion);
      int[] pcMLVersion = convertVersionToIntArray(pcVersion);
      if (vcmmMLVersion != null && pcMLVersion != null) {
         // The arrays must match exactly, including length, so "1.2" and "1.2.0" are treated as
         // different.
         isVersionEqual = Arrays.equals(vcmmMLVersion, pcMLVersion);
      }
      return isVersionEqual;
   }

   /**
    * All the compare methods share this popup, and its link always uses VMS.url from the INI.
    */
   private void showPopup() {
      // Only show the popup while the parent shell is still available
      if (!BasePopup.getPopupManager().getParentShell().isDisposed()) {
         String strTitle = Translator.getMessage("vci.software");
         String strMessage = Translator.getMessage("vci.firmware.old") + "<a>" + Translator.getMessage("DownloadLink") + "</a>";
         new VersionPopup(strTitle, strMessage, prop.getProperty("VMS.url")).doModal();
      }
   }

   private String getVcmmMLVersion() {
      String version = "";
      try {
         GetMeasurementLibraryVersionCommand getVCMMVersion = new GetMeasurementLibraryVersionCommand();
         version = CommandHelper.getCommandInvoker().invoke(getVCMMVersion);
      } catch (Exception e) {
         LOG.error("Could not retrieve measurement version - {}", e);
      }
      return version;
   }

   /**
    * The ML and FPG versions must be normalised so that they can be correctly compared when they are strings.
    */
   public String getNormalisedVersion(String str) {
      String normalisedVersion = "";
      if (StringUtils.isNotEmpty(str)) {
         //spaces ensure version parts are aligned correctly and that different areas have parts with the same length
         Pattern delimeter = Pattern.compile(".", Pattern.LITERAL);
         // A literal split on ".", so each part is right-aligned to width 4 with leading spaces.
         // "1.10.2" becomes "   1  10   2". Because a space sorts before any digit, "   9" orders
         // below "  10". Parts longer than four characters are left unpadded.
         String[] parts = delimeter.split(str);

         StringBuilder sb = new StringBuilder();
         for (String part : parts) {
            sb.append(String.format("%4s", part));
         }
         normalisedVersion = sb.toString();
      }
      return normalisedVersion;
   }

   /**
    * @param popupDisplayed the popupDisplayed to set
    */
   protected void setPopupDisplayed(boolean popupDisplayed) {
      // Lets subclasses or same-package code clear or set the shared flag, so that the compare
      // methods show popups again or stay quiet.
      this.popupDisplayed = popupDisplayed;
   }

}
