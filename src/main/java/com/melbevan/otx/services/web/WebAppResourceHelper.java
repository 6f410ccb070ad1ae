package com.melbevan.otx.services.web;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads web application files from a class loader's resources.
 */
public final class WebAppResourceHelper {

    private static final Logger LOG = LoggerFactory.getLogger(WebAppResourceHelper.class);

    private WebAppResourceHelper() {
    }

    /**
     * @param basePath the folder the paths are below, such as /webcontent
     * @return the resource at basePath/path, or null when there is none
     */
    public static InputStream getContentAsStream(ClassLoader classLoader, String basePath, String path) {
        if (path == null) {
            return null;
        }
        String resource = (basePath + "/" + path).replaceAll("/+", "/");
        return classLoader.getResourceAsStream(resource.startsWith("/") ? resource.substring(1) : resource);
    }

    /**
     * Reads the stream to its end and closes it.
     *
     * @return the bytes read, or null when the stream is null or cannot be read
     */
    public static byte[] getContentAsBytes(InputStream stream) {
        if (stream == null) {
            return null;
        }
        try (InputStream in = stream) {
            return IOUtils.toByteArray(in);
        } catch (IOException e) {
            LOG.error("Reading web content failed", e);
            return null;
        }
    }
}
