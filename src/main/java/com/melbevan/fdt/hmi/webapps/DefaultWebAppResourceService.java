/*
 * Serves resources bundled under /webcontent through this class's class loader, leaving path
 * resolution and stream reading to WebAppResourceHelper.
 */
package com.melbevan.fdt.hmi.webapps;

import com.melbevan.otx.services.web.WebAppResourceHelper;
import com.melbevan.otx.services.web.WebAppResourceService;

import java.io.InputStream;

public class DefaultWebAppResourceService implements WebAppResourceService {

    private static final String BASE_PATH = "/webcontent";

    @Override
    public InputStream getContentAsStream(String path) {
        return WebAppResourceHelper.getContentAsStream(DefaultWebAppResourceService.class.getClassLoader(), BASE_PATH, path);
    }

    @Override
    public byte[] getContentAsBytes(String path) {
        // Reuses getContentAsStream so both methods resolve paths identically.
        return WebAppResourceHelper.getContentAsBytes(getContentAsStream(path));
    }

}
