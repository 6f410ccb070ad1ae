/*
 * Checks and deletes base data on disk for each language and country pair. directory() maps the
 * pair to a folder, isBaseDataValid looks for the marker file in that folder, and deleteBaseData
 * removes the whole folder tree.
 */
package com.melbevan.otx.services.basedata;

import com.melbevan.etis.beans.CountryCode;
import com.melbevan.etis.beans.LanguageCode;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Base data lives in "basedata/&lt;language&gt;_&lt;country&gt;" under the USER_DATA_DIRECTORY setting's
 * parent; a set is valid once its download has written the "complete" marker file.
 */
public class DefaultBaseDataService implements BaseDataService {

    private static final String COMPLETE_MARKER = "complete";

    private final File baseDirectory;

    public DefaultBaseDataService() {
        // Takes the parent of the USER_DATA_DIRECTORY setting, which defaults to USER_HOME plus
        // .fdrs/users; for a home of /h, the base directory is therefore /h/.fdrs.
        this(new File(SystemProperties.getProperty(SystemPropertyType.USER_DATA_DIRECTORY,
                new File(SystemProperties.getProperty(SystemPropertyType.USER_HOME), ".fdrs/users").getPath()))
                .getParentFile());
    }

    public DefaultBaseDataService(File baseDirectory) {
        this.baseDirectory = baseDirectory;
    }

    @Override
    public boolean isBaseDataValid(LanguageCode language, CountryCode country) throws BaseDataServiceException {
        // Only a regular file counts, so a directory named complete gives false.
        return new File(directory(language, country), COMPLETE_MARKER).isFile();
    }

    @Override
    public void deleteBaseData(LanguageCode language, CountryCode country) throws BaseDataServiceException {
        File directory = directory(language, country);
        // A missing folder returns quietly, so deleting twice is harmless.
        if (!directory.exists()) {
            return;
        }
        try (Stream<Path> paths = Files.walk(directory.toPath())) {
            // Reverse order puts each child path before its parent, so every directory is already
            // empty when Files.delete reaches it.
            for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(path);
            }
        } catch (IOException e) {
            // The first failed delete stops the walk and leaves the remaining paths in place.
            throw new BaseDataServiceException("Unable to delete " + directory, e);
        }
    }

    private File directory(LanguageCode language, CountryCode country) {
        if (language == null || country == null) {
            throw new BaseDataServiceException("No language or country given");
        }
        // For a language code en and a country code gb, this gives basedata/en_GB under the base
        // directory.
        return new File(new File(baseDirectory, "basedata"),
                language.getLanguageCode().toLowerCase() + "_" + country.getCountryCode().toUpperCase());
    }
}
