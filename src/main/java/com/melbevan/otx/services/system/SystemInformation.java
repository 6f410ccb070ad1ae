/*
 * Contract of the system service that the command classes call. Each command stores its arguments
 * and, on execute, forwards them to one method here, returning that method's result or null for
 * void methods. Methods declared with SystemException belong to commands typed with that
 * exception; the others are typed with RuntimeException.
 */
package com.melbevan.otx.services.system;

import com.melbevan.etis.beans.CountryCode;
import com.melbevan.etis.beans.LanguageCode;
import com.melbevan.otx.services.system.exception.SystemException;

import java.net.NetworkInterface;
import java.util.List;
import java.util.Map;

/**
 * The platform service that answers the system commands: connectivity, settings-based locations,
 * this PC and its network.
 */
public interface SystemInformation {

    ConnectivityMode getConnectivityMode();

    void setConnectivityMode(ConnectivityMode connectivityMode);

    /**
     * The flag comes from RequestNetworkConnectivityStatus, whose no-argument form sends false.
     */
    boolean isNetworkConnected(boolean restart);

    String getFdrsHelpUrl();

    /**
     * Both arguments come from GetFdspServiceLocation, fixed when that command is built.
     */
    String getFdspServiceLocation(FdspServiceType serviceType, boolean motorcraft);

    String getVersionNumber();

    String getInstallationDirectory();

    boolean isDeveloperMode();

    LanguageCode[] getLanguages();

    Map<LanguageCode, CountryCode[]> getValidLanguageCountryCombination();

    List<NetworkInterface> getNetworkInterfaces() throws SystemException;

    SDSCResponse getSDSCServiceStatus() throws SystemException;

    SystemRequirements getSystemRequirements();

    String getTraceRoute(String host) throws SystemException;

    int getWiFiSignalBars();

    void announcementStatusChanged(int statusCode, String content);

    void deleteOsgiCache() throws SystemException;

    ClientUpdate getClientUpdate(boolean download) throws SystemException;
}
