/*
 * Runs the two upgrade plug-ins through UpgradeHost against files written at the absolute paths
 * they read, then checks the printed report, the backup with the .upgrade suffix, and the
 * rewritten or removed original. write records every directory it had to create, plus the file and
 * its backup. After each test, cleanUp deletes those entries in reverse order, so directories that
 * already existed stay and contents go before their parents. The tests need write access to those
 * absolute paths.
 */
package com.dormebex.acs.upgrade;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.tandbergtv.neptune.configuration.service.UpgradeHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Runs the plug-ins through the host stand-in on their fixed paths; removes only what it made. */
class UpgradePluginTest {

    /**
     * The two plug-ins look in different deploy trees; the class names below begin each report
     * line.
     */
    private static final File ADI_DIR = new File("/opt/tandbergtv/jboss/server/standard/deploy/adiserver.ear");
    private static final File URI_DIR = new File("/opt/tandbergtv/cms/jboss/server/standard/deploy/adiserver.ear");
    private static final String ADI = ADIPropertiesUpgrade.class.getName();
    private static final String URI = FileURIMappingUpgrade.class.getName();

    /**
     * Entries in creation order, so deleting from the end removes contents before their directory.
     */
    private final List<File> made = new ArrayList<>();

    private File write(File dir, String name, String text) throws Exception {
        List<File> chain = new ArrayList<>();
        // Walks up to the first existing ancestor, inserting at the front so the chain runs from
        // the outermost missing directory down to dir.
        for (File d = dir; !d.exists(); d = d.getParentFile()) {
            chain.add(0, d);
        }
        dir.mkdirs();
        made.addAll(chain);
        File f = new File(dir, name);
        made.add(f);
        // The backup the plug-in will write is recorded in advance so cleanup removes it too;
        // deleting a file that was never made just returns false.
        made.add(new File(dir, name + ".upgrade"));
        Files.writeString(f.toPath(), text);
        return f;
    }

    @AfterEach
    void cleanUp() {
        for (int i = made.size() - 1; i >= 0; i--) {
            // File.delete fails on a non-empty directory, which is why the list is walked
            // backwards.
            made.get(i).delete();
        }
    }

    private static String run(String className) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        UpgradeHost.upgrade(className, new PrintStream(out, true));
        // Line separators are turned into \n so the expected strings hold on any platform.
        return out.toString().replace(System.lineSeparator(), "\n");
    }

    @Test
    void adiPropertiesMovesSixKeysAndInstallsReleasedFile() throws Exception {
        String old = "VALIDATE_CHECKSUM=true\nACS_CONTENTSTORE=/data/store\nCONTENT_CLASS=Movie\n"
                + "USE_CLASSIC_INGEST_MODE=false\nOTHER_KEY=kept\n";
        File f = write(ADI_DIR, "adi.properties", old);
        // The report lists the six moved keys sorted by name, with null for keys missing from the
        // old file; OTHER_KEY is not listed.
        assertEquals(ADI + ": upgrade\n"
                + "  ACS_CONTENTSTORE=/data/store\n  CONTENT_CLASS=Movie\n  SEND_INGESTED_EVENT=null\n"
                + "  USE_CLASSIC_INGEST_MODE=false\n  VALIDATE_CHECKSUM=true\n  WORKFLOW_WEBSERVICE_UTL=null\n"
                + ADI + ": upgrade applied\n", run(ADI));
        // The old content survives unchanged as the backup.
        assertEquals(old, Files.readString(new File(ADI_DIR, "adi.properties.upgrade").toPath()));
        try (InputStream released = getClass().getResourceAsStream("/adi.properties")) {
            // The file is replaced byte for byte by the released adi.properties resource from the
            // classpath.
            assertArrayEquals(released.readAllBytes(), Files.readAllBytes(f.toPath()));
        }
        // A second run finds the file already upgraded and does nothing.
        assertEquals(ADI + ": no upgrade needed\n", run(ADI));
    }

    @Test
    void fileUriMappingsBecomeIndexedPairsAndFileIsRenamed() throws Exception {
        // The second line has spaces around '=' and a trailing space, which must not reach the
        // stored path or URI.
        String old = "/mnt/a/=file://storeA/\n/mnt/b/ = file://storeB/ \n";
        File f = write(URI_DIR, "fileURIConverter.properties", old);
        String out = run(URI);
        Map<String, String> settings = new HashMap<>();
        // Collects the indented report lines into a map, splitting each at its first '='.
        for (String line : out.split("\n")) {
            if (line.startsWith("  ")) {
                settings.put(line.substring(2, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
            }
        }
        // Two mappings give four settings; the whole report is the failure message.
        assertEquals(4, settings.size(), out);
        Map<String, String> pairs = new HashMap<>();
        // Paths and URIs are joined by their shared index, because the order of the mappings is
        // not checked.
        for (int i = 0; i < 2; i++) {
            pairs.put(settings.get("mappings.mapping[" + i + "].path"), settings.get("mappings.mapping[" + i + "].fileURI"));
        }
        assertEquals(Map.of("/mnt/a/", "file://storeA/", "/mnt/b/", "file://storeB/"), pairs);
        // The old file is removed; its content lives on only in the backup.
        assertFalse(f.exists());
        assertEquals(old, Files.readString(new File(URI_DIR, "fileURIConverter.properties.upgrade").toPath()));
    }

    @Test
    void missingFilesNeedNoUpgrade() throws Exception {
        // The outcome depends on the file being absent, so this guards against leftovers from
        // another test.
        assertFalse(new File(URI_DIR, "fileURIConverter.properties").exists());
        assertEquals(URI + ": no upgrade needed\n", run(URI));
        assertFalse(new File(ADI_DIR, "adi.properties").exists());
        assertEquals(ADI + ": no upgrade needed\n", run(ADI));
    }
}
