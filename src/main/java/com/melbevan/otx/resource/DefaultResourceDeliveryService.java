/*
 * Answers the resource delivery commands by reading the dealer server from the user's dealer
 * server preferences, probing it with a TCP connect, timing HTTP transfers to a "/speedtest" path
 * and deleting cached vehicle software files. The dealer-server list is shared state guarded by
 * this object's monitor. getDealerServerConfigs(true) or reconnectDealerServer must run first,
 * because runDownloadSpeedTest only reads the last list and is otherwise empty. Speeds come back
 * as Mbit/s text with two decimals, and a failed transfer gives "0.00" instead of an exception.
 * The back-end tests throw OnlineModeRequiredException in offline mode, and the download manager
 * flag and strategy are only stored and logged.
 */
package com.melbevan.otx.resource;

import com.melbevan.otx.command.exception.OnlineModeRequiredException;
import com.melbevan.otx.resource.data.VehicleSoftwareResourceKey;
import com.melbevan.otx.services.system.ConnectivityMode;
import com.melbevan.otx.services.system.SystemInformation;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.UserService;
import com.melbevan.otx.services.user.config.DealerServerConfig;
import com.melbevan.otx.services.user.config.DealerServerPreferences;
import com.melbevan.otx.services.user.config.DownloadStrategy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The platform's {@link ResourceDeliveryService}. The dealer server is the one the user's dealer
 * server preferences name; speeds are measured against the "speedtest" path of the dealer back end
 * (FORD_FDSP_LOCATION) or of a dealer server; the cache is the one of {@link DefaultResourceService}.
 */
public class DefaultResourceDeliveryService implements ResourceDeliveryService {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultResourceDeliveryService.class);

    /**
     * Connect timeout for both the reachability probe and every HTTP connection; the read timeout
     * is six times this, 30 seconds.
     */
    private static final int TIMEOUT_MS = 5000;

    /**
     * 1 MiB, 1,048,576 zero bytes: both the body the upload test posts and the byte count its rate
     * is computed from.
     */
    private static final int UPLOAD_BYTES = 1024 * 1024;

    private final SystemInformation systemInformation;

    private final UserService userService;

    /**
     * Replaced as a whole, never changed in place, and read only inside the synchronized getter,
     * which hands out copies.
     */
    private List<DealerServerConfig> dealerServerConfigs = new ArrayList<>();

    /**
     * Volatile so a value set by one command's thread is seen by another; the strategy's hours are
     * not kept at all.
     */
    private volatile boolean downloadManagerEnabled;

    private volatile DownloadStrategy downloadStrategy;

    public DefaultResourceDeliveryService(SystemInformation systemInformation, UserService userService) {
        this.systemInformation = systemInformation;
        this.userService = userService;
    }

    @Override
    public synchronized List<DealerServerConfig> getDealerServerConfigs(boolean rediscover) {
        if (rediscover) {
            List<DealerServerConfig> configs = new ArrayList<>();
            DealerServerPreferences preferences = userService.getUserPreferences().getDealerServerPreferences();
            // Yields at most one server, and only when the preferences exist, are enabled and name
            // a host; otherwise the list becomes empty.
            if (preferences != null && preferences.isEnabled() && preferences.getHost() != null) {
                DealerServerConfig config = new DealerServerConfig();
                config.setServerName(preferences.getConfigName());
                config.setServerIp(preferences.getHost());
                config.setServerPort(preferences.getPort());
                // Availability is probed once here and not refreshed until the next rediscovery.
                config.setAvailable(isReachable(preferences.getHost(), preferences.getPort()));
                configs.add(config);
            }
            dealerServerConfigs = configs;
        }
        // A copy, so callers cannot change the cached list.
        return new ArrayList<>(dealerServerConfigs);
    }

    @Override
    public void reconnectDealerServer() {
        // Forces a rediscovery and only logs each server's availability; no lasting connection is
        // opened.
        for (DealerServerConfig config : getDealerServerConfigs(true)) {
            LOG.info("Dealer server {} at {}:{} available: {}", config.getServerName(), config.getServerIp(),
                    config.getServerPort(), config.isAvailable());
        }
    }

    @Override
    public String getFdspDownloadSpeed() {
        // Checked before any network access, so offline mode fails with an exception instead of a
        // "0.00" result.
        requireOnline();
        return format(measureDownload(SystemProperties.getProperty(SystemPropertyType.FORD_FDSP_LOCATION)));
    }

    @Override
    public String getFdspUploadSpeed() {
        requireOnline();
        String location = SystemProperties.getProperty(SystemPropertyType.FORD_FDSP_LOCATION) + "/speedtest";
        // The clock starts before the connection opens, so connect time and server latency count
        // against the upload rate.
        long start = System.nanoTime();
        try {
            HttpURLConnection connection = open(location);
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(new byte[UPLOAD_BYTES]);
                }
                // Reading the response code makes the request complete, so the timing covers the
                // whole exchange.
                connection.getResponseCode();
            } finally {
                connection.disconnect();
            }
            // Example: 1,048,576 bytes in 2 s gives 8,388,608 bits, or 8.39 Mbit, over 2 s, which
            // is "4.19".
            return format(megabitsPerSecond(UPLOAD_BYTES, System.nanoTime() - start));
        } catch (IOException e) {
            LOG.warn("Upload speed test to {} failed: {}", location, e.getMessage());
            return format(0);
        }
    }

    @Override
    public boolean isFdspSpeedTestAvailable() {
        // Only checks that the back-end location property is set; there is no online check and no
        // network access.
        return SystemProperties.getProperty(SystemPropertyType.FORD_FDSP_LOCATION) != null;
    }

    @Override
    public String[] runDownloadSpeedTest() {
        List<String> results = new ArrayList<>();
        for (DealerServerConfig config : getDealerServerConfigs(false)) {
            String location = "http://" + config.getServerIp() + ":" + config.getServerPort();
            results.add(config.getServerName() + ": " + format(measureDownload(location)));
        }
        return results.toArray(new String[0]);
    }

    @Override
    public void enableDownloadManager(boolean enabled) {
        downloadManagerEnabled = enabled;
        LOG.info("Download manager {}", enabled ? "enabled" : "disabled");
    }

    @Override
    public void setDownloadManagerStrategy(DownloadStrategy strategy, Integer startHour, Integer endHour) {
        downloadStrategy = strategy;
        LOG.info("Download manager strategy {} ({} - {}), enabled: {}", strategy, startHour, endHour,
                downloadManagerEnabled);
    }

    /**
     * Deletes the cached files of every software type whose name starts with the part number.
     */
    @Override
    public void deleteResourcesFromCache(List<VehicleSoftwareResourceKey> keys) {
        File cache = new File(new File(SystemProperties.getProperty(SystemPropertyType.INSTALLATION_DIRECTORY, "."),
                "data"), "rnd");
        // Null when the cache directory is missing or cannot be listed, and then there is nothing
        // to delete.
        File[] typeFolders = cache.listFiles(File::isDirectory);
        if (typeFolders == null) {
            return;
        }
        for (VehicleSoftwareResourceKey key : keys) {
            for (File typeFolder : typeFolders) {
                // A plain prefix match, ignoring the key's version: part number "AB12" also
                // removes "AB123.bin".
                File[] files = typeFolder.listFiles((dir, name) -> name.startsWith(key.getPartNumber()));
                // A folder that cannot be listed is treated as empty.
                for (File file : files == null ? new File[0] : files) {
                    FileUtils.deleteQuietly(file);
                    LOG.info("Deleted {} from the resource cache", file);
                }
            }
        }
    }

    private void requireOnline() {
        // Only OFFLINE blocks; every other connectivity mode lets the test run.
        if (systemInformation.getConnectivityMode() == ConnectivityMode.OFFLINE) {
            throw new OnlineModeRequiredException("A speed test needs the online mode");
        }
    }

    /**
     * Reads and counts the whole response body, with connect time included in the timing. Any
     * IOException, such as a timeout, a refused connection or a malformed location, yields 0.
     */
    private static double measureDownload(String baseLocation) {
        String location = baseLocation + "/speedtest";
        long start = System.nanoTime();
        long bytes = 0;
        try (InputStream in = open(location).getInputStream()) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes += read;
            }
        } catch (IOException e) {
            LOG.warn("Download speed test from {} failed: {}", location, e.getMessage());
            return 0;
        }
        return megabitsPerSecond(bytes, System.nanoTime() - start);
    }

    private static double megabitsPerSecond(long bytes, long nanos) {
        // Decimal megabits; a non-positive duration gives 0 instead of dividing by zero. Example:
        // 3,750,000 bytes in 1.5e9 ns is 30 Mbit over 1.5 s, which is 20.0.
        return nanos <= 0 ? 0 : bytes * 8.0 / 1_000_000.0 / (nanos / 1_000_000_000.0);
    }

    private static String format(double megabitsPerSecond) {
        // English locale so the decimal mark is always a point, whatever the default locale:
        // 4.194304 becomes "4.19".
        return String.format(Locale.ENGLISH, "%.2f", megabitsPerSecond);
    }

    private static HttpURLConnection open(String location) throws IOException {
        // openConnection does not connect yet; the network is first touched when a stream or the
        // response code is requested.
        HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS * 6);
        return connection;
    }

    private static boolean isReachable(String host, int port) {
        // The socket is closed right after a successful connect. Refusal, timeout and an
        // unresolvable host all surface as IOException and count as unreachable.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
