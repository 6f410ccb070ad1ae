package com.melbevan.otx.resource.provider;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.UserDefinedFileAttributeView;
import java.util.Date;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the delivery attributes the resource service keeps on the resource files it downloads.
 */
public final class FdrsFiles {

    private static final Logger LOG = LoggerFactory.getLogger(FdrsFiles.class);

    static final String LAST_UPDATED = "fdrs.lastUpdated";
    static final String RAW_FILE_LAST_UPDATED = "fdrs.rawFileLastUpdated";
    static final String RND_VERSION = "fdrs.rndVersion";

    private FdrsFiles() {
    }

    /**
     * Reads the delivery attributes kept in the file's user-defined attributes; dates are milliseconds since
     * the epoch.
     *
     * @return the attributes, or null when the file has none or they cannot be read
     */
    public static FdrsFileAttribute getFileAttribute(Path path) {
        try {
            UserDefinedFileAttributeView view = Files.getFileAttributeView(path, UserDefinedFileAttributeView.class);
            if (view == null || !view.list().contains(LAST_UPDATED)) {
                return null;
            }
            String raw = read(view, RAW_FILE_LAST_UPDATED);
            return new FdrsFileAttribute(new Date(Long.parseLong(read(view, LAST_UPDATED))),
                    raw == null ? null : new Date(Long.parseLong(raw)), read(view, RND_VERSION));
        } catch (IOException | RuntimeException e) {
            LOG.debug("No FDRS attributes on {}", path, e);
            return null;
        }
    }

    private static String read(UserDefinedFileAttributeView view, String name) throws IOException {
        if (!view.list().contains(name)) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocate(view.size(name));
        view.read(name, buffer);
        buffer.flip();
        return StandardCharsets.UTF_8.decode(buffer).toString();
    }
}
