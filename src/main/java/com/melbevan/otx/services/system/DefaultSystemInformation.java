/*
 * Answers questions about the running system from three sources: settings read through
 * SystemProperties on each call, facts about this PC from the JVM and Windows commands, and JSON
 * fetched from URLs those settings name. The only fields that change after construction are the
 * connectivity mode and the last announcements content, both volatile so every thread sees the
 * latest value. The notifier, if one is given, is told only when announcements change after a
 * first load. Failures either yield a fallback such as false, 0 or empty requirements, or become a
 * SystemException, depending on the method.
 */
package com.melbevan.otx.services.system;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.etis.beans.CountryCode;
import com.melbevan.etis.beans.LanguageCode;
import com.melbevan.otx.services.notifier.Notifier;
import com.melbevan.otx.services.notifier.PushNotificationType;
import com.melbevan.otx.services.notifier.notifications.AnnouncementsUpdatedNotification;
import com.melbevan.otx.services.system.exception.SystemException;
import com.melbevan.utils.cmdline.WindowsCommandLineExecutor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The platform's {@link SystemInformation}: answers from the settings of {@link SystemProperties},
 * from this PC, and from the servers those settings name.
 */
public class DefaultSystemInformation implements SystemInformation {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultSystemInformation.class);

    /**
     * Three seconds to connect; the stream opener allows five times that, 15 seconds, for reading.
     */
    private static final int CONNECT_TIMEOUT_MS = 3000;

    /**
     * Captures the number before the percent sign in a line such as "Signal : 87%", with any
     * spacing around the colon.
     */
    private static final Pattern WIFI_SIGNAL = Pattern.compile("Signal\\s*:\\s*(\\d+)%");

    /**
     * Ignores unknown JSON fields, so extra fields in fetched or bundled JSON do not make parsing
     * fail.
     */
    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final WindowsCommandLineExecutor commandLineExecutor = new WindowsCommandLineExecutor();

    /**
     * Starts ONLINE; the field is volatile, so a change made by one thread is seen by the others
     * without locking.
     */
    private volatile ConnectivityMode connectivityMode = ConnectivityMode.ONLINE;

    private final Notifier notifier;

    /** The announcements page's content when it last loaded. */
    private volatile String announcements;

    public DefaultSystemInformation() {
        this(null);
    }

    /**
     * @param notifier told when the announcements change; may be null
     */
    public DefaultSystemInformation(Notifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public ConnectivityMode getConnectivityMode() {
        return connectivityMode;
    }

    @Override
    public void setConnectivityMode(ConnectivityMode connectivityMode) {
        LOG.info("Connectivity mode: {}", connectivityMode);
        this.connectivityMode = connectivityMode;
    }

    /**
     * True when the dealer server of the settings accepts a connection.
     */
    @Override
    public boolean isNetworkConnected(boolean restart) {
        // With no server setting there is nothing to test, so the answer is false and no network
        // activity takes place.
        String location = SystemProperties.getProperty(SystemPropertyType.FORD_FDSP_LOCATION);
        if (location == null) {
            return false;
        }
        try {
            URL url = new URL(location);
            int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
            // A plain TCP connect is the whole test; the socket closes at once and no request is
            // sent.
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(url.getHost(), port), CONNECT_TIMEOUT_MS);
            }
            return true;
        } catch (IOException e) {
            LOG.info("Server {} not reachable: {}", location, e.getMessage());
            return false;
        }
    }

    @Override
    public String getFdrsHelpUrl() {
        return SystemProperties.getProperty(SystemPropertyType.FDRS_HELP_URL);
    }

    @Override
    public String getFdspServiceLocation(FdspServiceType serviceType, boolean motorcraft) {
        // Chooses the base setting by the motorcraft flag, then appends the lower-cased enum name;
        // for example, a constant ABC_DEF gives base + "/abc_def".
        String base = SystemProperties.getProperty(motorcraft
                ? SystemPropertyType.FORD_MOTORCRAFT_LOCATION : SystemPropertyType.FORD_FDSP_LOCATION);
        return base + "/" + serviceType.name().toLowerCase();
    }

    @Override
    public String getVersionNumber() {
        return SystemProperties.getProperty(SystemPropertyType.FDRS_VERSION);
    }

    @Override
    public String getInstallationDirectory() {
        // Falls back to the USER_DIR setting when no installation directory is set.
        return SystemProperties.getProperty(SystemPropertyType.INSTALLATION_DIRECTORY,
                SystemProperties.getProperty(SystemPropertyType.USER_DIR));
    }

    @Override
    public boolean isDeveloperMode() {
        return SystemProperties.getBoolean(SystemPropertyType.DEVELOPER_MODE);
    }

    @Override
    public LanguageCode[] getLanguages() {
        // Languages come out in the order they first appear in the locale setting, because the map
        // is a LinkedHashMap.
        return getValidLanguageCountryCombination().keySet().toArray(new LanguageCode[0]);
    }

    /**
     * From the SUPPORTED_LOCALES setting, a comma-separated list such as "en_US,de_DE".
     */
    @Override
    public Map<LanguageCode, CountryCode[]> getValidLanguageCountryCombination() {
        Map<LanguageCode, List<CountryCode>> countries = new LinkedHashMap<>();
        // Without the setting, the default en_US gives one language with one country.
        for (String locale : SystemProperties.getProperty(SystemPropertyType.SUPPORTED_LOCALES, "en_US").split(",")) {
            // Each entry is trimmed, so spaces after commas are allowed; de_DE splits into de and
            // DE.
            String[] parts = locale.trim().split("_");
            // A repeated language reuses its list, so en_US,en_GB gives en with US and GB, in that
            // order.
            List<CountryCode> list = countries.computeIfAbsent(LanguageCode.get(parts[0]), k -> new ArrayList<>());
            // An entry with no underscore, such as fr, adds the language with no countries, which
            // becomes an empty array.
            if (parts.length > 1) {
                list.add(CountryCode.get(parts[1]));
            }
        }
        Map<LanguageCode, CountryCode[]> result = new LinkedHashMap<>();
        countries.forEach((language, list) -> result.put(language, list.toArray(new CountryCode[0])));
        return result;
    }

    @Override
    public List<NetworkInterface> getNetworkInterfaces() throws SystemException {
        try {
            // Collections.list copies the enumeration into a list, in the order the platform
            // reports the interfaces.
            return Collections.list(NetworkInterface.getNetworkInterfaces());
        } catch (SocketException e) {
            throw new SystemException("Unable to list the network interfaces", e);
        }
    }

    /**
     * Reads the JSON status list that the SDSC_LOCATION setting serves.
     */
    @Override
    public SDSCResponse getSDSCServiceStatus() throws SystemException {
        String location = SystemProperties.getProperty(SystemPropertyType.SDSC_LOCATION);
        if (location == null) {
            // Unlike the network check, a missing location here is an error rather than a quiet
            // default.
            throw new SystemException("No service status location set");
        }
        try (InputStream in = open(location)) {
            return mapper.readValue(in, SDSCResponse.class);
        } catch (IOException e) {
            throw new SystemException("Unable to read the service statuses from " + location, e);
        }
    }

    /**
     * The requirements come from /system-requirements.json; the current data from this PC.
     */
    @Override
    public SystemRequirements getSystemRequirements() {
        SystemRequirements systemRequirements = new SystemRequirements();
        // The requirements file is read from the classpath root; a missing resource or malformed
        // JSON ends in the catch below.
        try (InputStream in = DefaultSystemInformation.class.getResourceAsStream("/system-requirements.json")) {
            systemRequirements.setRequirements(mapper.readValue(in, SystemData.class));
        } catch (IOException | RuntimeException e) {
            LOG.error("Unable to read the system requirements", e);
            // A read failure leaves empty requirements instead of failing the whole call, so the
            // current data is still reported.
            systemRequirements.setRequirements(new SystemData());
        }
        SystemData current = new SystemData();
        current.setOs(System.getProperty("os.name") + " " + System.getProperty("os.version"));
        // Reports the processor count and the architecture, for example "8 x amd64".
        current.setCpu(Runtime.getRuntime().availableProcessors() + " x " + System.getProperty("os.arch"));
        java.lang.management.OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
        // Total memory is only available through the com.sun extension; on other JVMs the RAM
        // value stays unset.
        if (os instanceof com.sun.management.OperatingSystemMXBean) {
            long bytes = ((com.sun.management.OperatingSystemMXBean) os).getTotalMemorySize();
            // Integer division truncates: 17,179,869,184 bytes gives 16 GB, and 9,126,805,504
            // bytes (8.5 GB) gives 8 GB.
            current.setRam(bytes / (1024L * 1024L * 1024L) + " GB");
        }
        systemRequirements.setCurrent(current);
        return systemRequirements;
    }

    @Override
    public String getTraceRoute(String host) throws SystemException {
        try {
            // Runs the Windows tracert command with -d, which skips name lookups, and -h 15, which
            // limits it to 15 hops, and returns its text output.
            return commandLineExecutor.execute("tracert", "-d", "-h", "15", host);
        } catch (IOException e) {
            throw new SystemException("Unable to trace the route to " + host, e);
        }
    }

    /**
     * The signal of "netsh wlan show interfaces" in bars of 20%; 0 where it cannot be read.
     */
    @Override
    public int getWiFiSignalBars() {
        try {
            // Only the first Signal line counts, so with several wireless interfaces the first one
            // listed is used.
            Matcher matcher = WIFI_SIGNAL.matcher(commandLineExecutor.execute("netsh", "wlan", "show", "interfaces"));
            if (matcher.find()) {
                // Rounds up to 20% steps, capped at 5: 87% gives (87+19)/20 = 5, 41% gives 3, 1%
                // gives 1 and 0% gives 0.
                return Math.min(5, (Integer.parseInt(matcher.group(1)) + 19) / 20);
            }
        } catch (IOException e) {
            LOG.debug("Unable to read the Wi-Fi signal: {}", e.getMessage());
        }
        return 0;
    }

    @Override
    public void announcementStatusChanged(int statusCode, String content) {
        LOG.info("Announcements page status {} ({} characters)", statusCode, content == null ? 0 : content.length());
        // Only a 200 answer with new, non-null content changes anything; errors and repeats leave
        // the stored content alone.
        if (statusCode != 200 || content == null || content.equals(announcements)) {
            return;
        }
        // The first successful load only stores the content; a later change counts as an update
        // and is pushed.
        boolean updated = announcements != null;
        announcements = content;
        if (updated && notifier != null) {
            notifier.pushNotification(PushNotificationType.ANNOUNCEMENTS_UPDATED, new AnnouncementsUpdatedNotification());
        }
    }

    /**
     * Deletes the framework storage folder named by org.osgi.framework.storage; it is rebuilt at
     * the next start.
     */
    @Override
    public void deleteOsgiCache() throws SystemException {
        String storage = System.getProperty("org.osgi.framework.storage");
        // A missing setting or folder leaves nothing to delete, so the call returns quietly.
        if (storage == null || !new File(storage).exists()) {
            return;
        }
        try (Stream<Path> paths = Files.walk(new File(storage).toPath())) {
            // Reverse path order puts children before their parents, so each folder is already
            // empty when it is deleted; for example, storage/a/b goes before storage/a.
            for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                // The first delete that fails stops the loop, leaves the remaining paths in place,
                // and surfaces as a SystemException.
                Files.delete(path);
            }
        } catch (IOException e) {
            throw new SystemException("Unable to delete the OSGi cache " + storage, e);
        }
    }

    /**
     * The FDRS_UPDATE_LOCATION setting serves {"version": ..., "uri": ...}. A version other than
     * this one is AVAILABLE; with download, it is copied to a temporary file and READY.
     */
    @Override
    public ClientUpdate getClientUpdate(boolean download) throws SystemException {
        String location = SystemProperties.getProperty(SystemPropertyType.FDRS_UPDATE_LOCATION);
        if (location == null) {
            // With no update location, the result is that no update exists rather than an error.
            return new ClientUpdate(ClientUpdate.Status.NONE, null);
        }
        try {
            Map<?, ?> update;
            try (InputStream in = open(location)) {
                update = mapper.readValue(in, Map.class);
            }
            // Any version text unequal to this version number counts as new, whether it is higher
            // or lower: for example, 2.1 against 2.2 gives an update.
            String version = String.valueOf(update.get("version"));
            if (version.equals(getVersionNumber())) {
                return new ClientUpdate(ClientUpdate.Status.NONE, null);
            }
            String uri = String.valueOf(update.get("uri"));
            if (!download) {
                return new ClientUpdate(ClientUpdate.Status.AVAILABLE, uri);
            }
            // Each download goes to a new temporary file with a generated name ending in .exe;
            // nothing here removes it.
            Path file = Files.createTempFile("fdrs_update", ".exe");
            try (InputStream in = open(uri)) {
                // REPLACE_EXISTING is required because createTempFile has already created the
                // empty file, which Files.copy would otherwise refuse to overwrite.
                Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
            }
            return new ClientUpdate(ClientUpdate.Status.READY, file.toString());
        } catch (IOException e) {
            throw new SystemException("Client update check at " + location + " failed", e);
        }
    }

    private static InputStream open(String location) throws IOException {
        URLConnection connection = new URL(location).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        // Reads may take five times the connect timeout, 15 seconds, which leaves longer reads
        // such as the update download room to finish.
        connection.setReadTimeout(CONNECT_TIMEOUT_MS * 5);
        return connection.getInputStream();
    }
}
