/*
 * Checks that FileURIConverter, given a setting client that reads a JSON file named by a system
 * property, swaps a mapped path prefix for its URI prefix and back, and returns null when no
 * mapping matches.
 */
package com.dormebex.acs.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mediakind.cms.service.api.neptunesetting.NeptuneSettingClient;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileURIConverterTest {

    @Test
    void prefixesMapBothWaysAndUnmappedGivesNull(@TempDir Path dir) throws Exception {
        // Each mapping is a path and fileURI pair under the fileUri key.
        Path settings = Files.writeString(dir.resolve("settings.json"),
                "{\"com.ericsson.cms.adiserver.fileUri\": {\"mappings\": {\"mapping\": ["
                + "{\"path\": \"/mnt/a/\", \"fileURI\": \"file://storeA/\"},"
                + "{\"path\": \"/mnt/b/\", \"fileURI\": \"file://storeB/\"}]}}}");
        // The property's earlier value is saved and restored in the finally block, so other tests
        // in the JVM are not affected.
        String saved = System.getProperty("neptune.settings");
        System.setProperty("neptune.settings", settings.toString());
        try {
            FileURIConverter converter = new FileURIConverter(new NeptuneSettingClient());
            // The second mapping's URI prefix is replaced by its path, /mnt/b/, and the rest of
            // the URI is kept as it is.
            assertEquals("/mnt/b/movies/m.mpg", converter.convertURIToUnix("file://storeB/movies/m.mpg"));
            assertEquals("/mnt/a/x.mpg", converter.convertURIToUnix("file://storeA/x.mpg"));
            // A URI with an unmapped prefix gives null rather than the input unchanged.
            assertNull(converter.convertURIToUnix("file://other/x.mpg"));
            assertEquals("file://storeA/d/x.mpg", converter.convertUnixToURI("/mnt/a/d/x.mpg"));
            assertNull(converter.convertUnixToURI("/srv/x.mpg"));
        } finally {
            if (saved == null) {
                System.clearProperty("neptune.settings");
            } else {
                System.setProperty("neptune.settings", saved);
            }
        }
    }
}
