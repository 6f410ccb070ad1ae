/*
 * Copies Lua scripts bundled under the classpath folder "lua/" into a directory on disk, giving
 * cfr.lua a name that depends on ECGCheck. Every lookup goes through getFileFromResourceAsStream,
 * which throws IllegalArgumentException when a resource is absent. copyFile streams the bytes out
 * and logs IO failures instead of rethrowing them.
 */
package com.melbevan.fdt.application.cfr.lua;

import com.melbevan.fdt.application.cfr.ECGCheck;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigLuaResource {
    private static final transient Logger LOG = LoggerFactory.getLogger(ConfigLuaResource.class);
    /**
     * Created in the constructor and read only to choose the prefix for cfr.lua.
     */
    private ECGCheck ecgCheck;

    public ConfigLuaResource() {
        ecgCheck = new ECGCheck();
        LOG.info("Configure Lua test");
    }

    public void readLuaFile() {
        LOG.info("Read Lua File");
        ClassLoader classLoader = this.getClass().getClassLoader();
        URL url = classLoader.getResource("main.lua");
        // Opening lua/main.lua only checks that it exists; try-with-resources closes it at once,
        // and a missing file throws IllegalArgumentException, which this catch does not handle.
        try (InputStream mainLua = getFileFromResourceAsStream("main.lua")) {
            LOG.debug("main.lua found under lua/");
        } catch (IOException e) {
            LOG.error("Failed to close main.lua stream", e);
        }
        // The logged path comes from the root-level main.lua lookup above, not from lua/main.lua.
        LOG.info("finished Lua file path: " + url.getPath());
    }

    /**
     * "cfr.lua" is written as "ecg2_cfr.lua" or "ecg1_cfr.lua" depending on ECGCheck, and other
     * names are kept. The returned path names the file as written.
     */
    public String copyFileFromResource(String dirLoc, String fileName) {
        LOG.info("Copy file from resource");
        // Fetched outside the try, so a missing resource reaches the caller as
        // IllegalArgumentException rather than being logged.
        InputStream lua = getFileFromResourceAsStream(fileName);
        String fullFile = fileName;
        try {

            if (fullFile.equals("cfr.lua")) {
                if (ecgCheck.isECG2()) {
                    LOG.info("RENAMING CFR.LUA TO ECG2_");
                    fullFile = "ecg2_" + fullFile;
                    copyFile(lua, dirLoc + "\\" + fullFile);
                } else {
                    LOG.info("RENAMING CFR.LUA TO ECG1_ TEST");
                    fullFile = "ecg1_" + fullFile;
                    copyFile(lua, dirLoc + "\\" + fullFile);
                }
            } else {
                copyFile(lua, dirLoc + "\\" + fullFile);
            }

        } catch (IOException e) {
            LOG.error("Failed to Copy", e);
        }
        // For dirLoc "C:\out" and "cfr.lua" on an ECG2 unit the result is "C:\out\ecg2_cfr.lua";
        // it is returned even when the copy logged an error.
        return dirLoc + "\\" + fullFile;
    }

    private InputStream getFileFromResourceAsStream(String fileName) {
        LOG.info("getFileFromResourceAsStream:: " + fileName);
        ClassLoader classLoader = getClass().getClassLoader();

        InputStream inputStream = classLoader.getResourceAsStream("lua/" + fileName);

        if (inputStream == null) {
            LOG.error("INPUTSTREAM NULL ");
            throw new IllegalArgumentException("file not found! " + fileName);
        } else {
            // file exists
            return inputStream;
        }
    }

    public static void copyFile(InputStream is, String outputPath) throws IOException {
        // Closing the reader also closes the wrapped input stream, and FileOutputStream replaces
        // any existing file at outputPath.
        try (InputStreamReader streamReader = new InputStreamReader(is, StandardCharsets.UTF_8); FileOutputStream outputStream = new FileOutputStream(outputPath)) {
            int bytesRead;
            byte[] buf = new byte[1024];
            // Reads go straight to is in 1 KB chunks, so the UTF-8 reader converts nothing and the
            // file matches the resource byte for byte; the loop ends when read returns -1.
            while ((bytesRead = is.read(buf)) > 0) {
                outputStream.write(buf, 0, bytesRead);
            }
            outputStream.flush();
        } catch (IOException e) {
            // Errors are logged here, so callers never receive the declared IOException.
            LOG.error("IOexception occurred ", e);
        }
    }
}
