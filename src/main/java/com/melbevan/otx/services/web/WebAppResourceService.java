package com.melbevan.otx.services.web;

import java.io.InputStream;

/**
 * Hands out the files of the program's web applications by their path below the web content
 * root, such as {@code apps/login/index.html}.
 */
public interface WebAppResourceService {

    /**
     * @return the file's content, or null when there is no such file
     */
    InputStream getContentAsStream(String path);

    /**
     * @return the file's content, or null when there is no such file
     */
    byte[] getContentAsBytes(String path);
}
