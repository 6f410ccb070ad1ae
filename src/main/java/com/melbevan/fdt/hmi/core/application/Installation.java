package com.melbevan.fdt.hmi.core.application;

import com.melbevan.fdt.hmi.core.FdtConfiguration;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.system.command.RequestInstallationDirectory;
import com.melbevan.otx.services.user.command.GetUserDir;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Installation.
 */
public class Installation {
    /**
     * LOG.
     */
    private static final transient Logger LOG = LoggerFactory.getLogger(Installation.class);
    /**
     * Names below are relative to the installation root. Nested names use File.separator so they
     * resolve on the host platform, e.g. "data" + separator + "otx".
     */
    private static final String CONFIG_DIR_NAME = "config";
    private static final String DATA_DIR_NAME = "data";
    private static final String PP_DIR_NAME = DATA_DIR_NAME + File.separator + "programmable_param";
    private static final String WEB_APPS_DIR_NAME = DATA_DIR_NAME + File.separator + "web-apps";
    private static final String COMPLEX_TOOLS_DIR_NAME = DATA_DIR_NAME + File.separator + "complex_tool";
    private static final String OTX_DIR_NAME = DATA_DIR_NAME + File.separator + "otx";
    private static final String OTXAPP_DIR_NAME = DATA_DIR_NAME + File.separator + "otx_app";
    private static final String CONNECTED_VEHICLE_DIR_NAME = DATA_DIR_NAME + File.separator + "connected_vehicle";
    private static final String COMPLEX_APPLICATION_DIR_NAME = DATA_DIR_NAME + File.separator + "application";
    private static final String ABOUT_DIR_NAME = DATA_DIR_NAME + File.separator + "translations" + File.separator
            + "about_content";

    /**
     * Hidden constructor.
     */
    private Installation() {
        super();
    }

    /**
     * Gets the installation directory (root).
     *
     * @return The installation root directory.
     */
    public static File getInstallationDirectory() {
        File path = null;
        try {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();

            if (cmdInvoker != null) {
                String fileStr = cmdInvoker.invoke(new RequestInstallationDirectory());
                // The command returns a URL-encoded string, so escapes such as "%20" must be
                // decoded to spaces before the File is built.
                fileStr = URLDecoder.decode(fileStr, "UTF-8");
                path = new File(fileStr);
            } else {
                LOG.error("Failed to get command invoker!");
            }

        } catch (UnsupportedEncodingException e) {
            LOG.error("Could not retrieve the file path!", e);
        } catch (CommandInvokerException e) {
            LOG.error("Command invoker failed!", e);
        } catch (RuntimeException e) {
            LOG.error("Runtime exception!", e);
        }
        return path;
    }

    /**
     * Gets the user directory from the GetUserDir command and uses it as returned, without
     * decoding. Returns null when there is no invoker or the command fails.
     */
    public static File getUserDirectory() {
        File path = null;
        try {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                path = cmdInvoker.invoke(new GetUserDir());
            } else {
                LOG.error("Failed to get command invoker!");
            }
        } catch (CommandInvokerException e) {
            LOG.error("Command invoker failed!", e);
        } catch (RuntimeException e) {
            LOG.error("Runtime exception!", e);
        }
        return path;
    }

    /**
     * Gets the FDRS directory (root).
     *
     * @return The installation FDRS directory.
     */
    public static File getFDRSDirectory() {
        File path = null;
        if (Installation.getInstallationDirectory() != null) {
            String fileStr = Installation.getInstallationDirectory().getParent();
            path = new File(fileStr);
        }
        return path;
    }

    /**
     * Gets the FDRS log directory (root).
     *
     * @return The FDRS log directory.
     */
    public static File getFDRSLogDirectory() {
        File path = null;
        // LOG_ROOT takes precedence, and USER_DIR is the fallback. The result is null only when
        // neither property is set.
        String logsPath = SystemProperties.getProperty(SystemPropertyType.LOG_ROOT);

        if (logsPath == null) {
            logsPath = SystemProperties.getProperty(SystemPropertyType.USER_DIR);
        }

        if (logsPath != null) {
            try {
                logsPath = URLDecoder.decode(logsPath, "UTF-8");
                path = new File(logsPath);
            } catch (UnsupportedEncodingException e) {
                LOG.error("Could not retrieve the log file path!", e);
            }
        }
        return path;
    }

    /**
     * Resolves a name against the installation root without checking that it exists. Returns null
     * when the root is unavailable, and every call queries the root again.
     */
    private static File getSubDirectory(String subDirectoryName) {
        File result = null;
        File baseDir = getInstallationDirectory();
        if (baseDir != null) {
            result = new File(baseDir, subDirectoryName);
        }
        return result;
    }

    /**
     * Gets the configuration directory.
     *
     * @return The configuration directory.
     */
    public static File getConfigurationDirectory() {
        return getSubDirectory(CONFIG_DIR_NAME);
    }

    /**
     * Gets the data directory.
     *
     * @return The data directory.
     */
    public static File getDataDirectory() {
        return getSubDirectory(DATA_DIR_NAME);
    }

    /**
     * Gets the web apps directory.
     *
     * @return The web apps directory.
     */
    public static File getWebAppsDirectory() {
        return getSubDirectory(WEB_APPS_DIR_NAME);
    }

    /**
     * Gets the complex tools directory.
     *
     * @return The complex tools directory.
     */
    public static File getComplexToolsDirectory() {
        return getSubDirectory(COMPLEX_TOOLS_DIR_NAME);
    }

    /***
     * Gets OTX directory
     *
     * @return The OTX directory.
     */
    public static File getOtxDirectory() {
        return getSubDirectory(OTX_DIR_NAME);
    }

    /**
     * Gets OTXAPP directory
     *
     * @return The OTXAPP directory.
     */
    public static File getOtxappDirectory() {
        return getSubDirectory(OTXAPP_DIR_NAME);
    }

    /**
     * Gets the directory of the connected vehicle data files.
     *
     * @return The connected vehicle directory.
     */
    public static File getConnectedVehicleDirectory() {
        return getSubDirectory(CONNECTED_VEHICLE_DIR_NAME);
    }

    /**
     * Gets the complex application directory.
     *
     * @return The complex application directory.
     */
    public static File getComplexApplicationDirectory() {
        return getSubDirectory(COMPLEX_APPLICATION_DIR_NAME);
    }

    /**
     * Gets the web apps URI (with protocols).
     *
     * @param file
     *            A sub-file to add to the URI.
     * @return The web apps URI.
     */
    public static URI getWebAppsUri(String file) {
        URI result = null;
        File dir = getWebAppsDirectory();

        if (dir != null) {
            // toURI gives a file: URI of the web apps directory plus the given name.
            result = new File(dir, file).toURI();
        }

        return result;
    }

    /**
     * Gets the local server base URI.
     *
     * @param file
     *            A sub-file to add to the URI.
     * @return The local server base URI.
     */
    public static URI getLocalServerWebAppsUri(String file) {
        URI result = null;
        try {
            int port = FdtConfiguration.getWebappsPort();
            result = new URI("http://localhost:" + port + "/" + file);
        } catch (URISyntaxException e) {
            LOG.error("URI invalid.", e);
        }
        return result;
    }

    /**
     * Gets the directory containing file for the About Dialog.
     * 
     * @return aboutDir
     */
    public static File getAboutContentDirectory() {
        return getSubDirectory(ABOUT_DIR_NAME);
    }

    /**
     * Gets the directory containing the programmable parameters.
     * 
     * @return The programmable parameters directory.
     */
    public static File getProgramParamDirectory() {
        return getSubDirectory(PP_DIR_NAME);
    }

}
