/*
 * Checks that the default web app resource service returns the exact bytes of a file under its web
 * content for a path with a leading slash, newline included, and null from both the stream and
 * byte getters for a path that does not exist.
 */
package com.melbevan.fdt.hmi.webapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class DefaultWebAppResourceServiceTest {

    private final DefaultWebAppResourceService service = new DefaultWebAppResourceService();

    @Test
    public void servesFileBelowWebcontent() {
        assertArrayEquals("<html><body>test page</body></html>\n".getBytes(StandardCharsets.UTF_8),
                service.getContentAsBytes("/apps/test/index.html"));
    }

    @Test
    public void missingPathGivesNothing() {
        assertNull(service.getContentAsStream("apps/test/missing.html"));
        assertNull(service.getContentAsBytes("apps/test/missing.html"));
    }
}
