package com.melbevan.utils.cmdline;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Runs a Windows command-line program and returns what it prints. A program that is absent on this
 * machine, or that ends with a non-zero exit code, gives an IOException.
 */
public class WindowsCommandLineExecutor {

    /**
     * @param command the program and its arguments
     * @return the program's output, standard error merged into standard output
     */
    public String execute(String... command) throws IOException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        }
        int exitCode;
        try {
            exitCode = process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while waiting for " + command[0], e);
        }
        String text = new String(output.toByteArray(), Charset.defaultCharset());
        if (exitCode != 0) {
            throw new IOException(command[0] + " ended with exit code " + exitCode + ": " + text.trim());
        }
        return text;
    }
}
