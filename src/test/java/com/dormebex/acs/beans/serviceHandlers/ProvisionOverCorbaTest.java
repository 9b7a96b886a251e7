package com.dormebex.acs.beans.serviceHandlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

import com.dormebex.acs.ServerFixture;
import com.quaradex.isa.PackageModule.Package;
import com.quaradex.isa.PackageModule.PackageHelper;
import com.quaradex.isa.ServerModule.AdministrativeState;
import com.quaradex.isa.ServerModule.ProvisioningFailed;

/**
 * Provisions packages through a Package of a running ADIMain, as a remote client, and checks the
 * content store and the workflow messages that the dispatcher stand-in writes.
 */
class ProvisionOverCorbaTest {
    private static final String FTP = "ftp://user:pass@localhost";

    @TempDir
    static Path dir;
    static ServerFixture fixture;
    static FakeFtpServer ftp;
    static UnixFakeFileSystem ftpFiles = new UnixFakeFileSystem();
    static Path store;
    static Path mounted;

    record Result(String failure, String line) {
    }

    @BeforeAll
    static void start() throws Exception {
        store = dir.resolve("store");
        mounted = Files.createDirectories(dir.resolve("mounted"));
        Files.writeString(mounted.resolve("ad.ts"), "ad");
        fixture = new ServerFixture(dir);
        settings("");
        fixture.startAdiServer(List.of("-DORB_INIT_NS_ADDRESS=" + fixture.nameServerAddress,
                "-Dneptune.settings=" + dir.resolve("settings.json"),
                "-Dworkflow.messages=" + dir.resolve("workflow.txt"), "-Dcms.title.priority=7",
                // the handler's temporary ADI copies go to the test folder
                "-Djava.io.tmpdir=" + Files.createDirectories(dir.resolve("tmp"))));
        ftp = new FakeFtpServer();
        ftp.setFileSystem(ftpFiles);
        ftp.setSystemName("UNIX");
        ftp.addUserAccount(new UserAccount("user", "pass", "/"));
        ftp.setServerControlPort(21);
        ftp.start();
    }

    @AfterAll
    static void stop() {
        if (ftp != null) {
            ftp.stop();
        }
        if (fixture != null) {
            fixture.close();
        }
    }

    @BeforeEach
    void classicSettings() throws Exception {
        settings("");
    }

    /** Content store in the folder, file://storage/ mapped to mounted/, the given extra adi entries. */
    static void settings(String adi) throws Exception {
        Files.writeString(dir.resolve("settings.json"), "{\"com.ericsson.cms.adiserver.adi\": {\"ACS_CONTENTSTORE\": \""
                + store + "\", \"CONTENT_CLASS\": \"Movies\"" + adi + "}, \"com.ericsson.cms.adiserver.fileUri\": "
                + "{\"mappings\": {\"mapping\": [{\"path\": \"" + mounted + "/\", \"fileURI\": \"file://storage/\"}]}}}");
    }

    /** ADI.XML text with one asset per content; "value|checksum" gives a Content_CheckSum. */
    static String adi(String provider, String assetId, String... contents) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<!DOCTYPE ADI SYSTEM \"ADI.DTD\">\n"
                + "<ADI><Metadata><AMS Provider_ID=\"" + provider + "\" Asset_ID=\"" + assetId + "\"/></Metadata>");
        for (String content : contents) {
            String[] v = (content + "|").split("\\|", -1);
            xml.append("<Asset><Metadata><App_Data App=\"MOD\" Name=\"Content_CheckSum\" Value=\"").append(v[1])
                    .append("\"/></Metadata><Content Value=\"").append(v[0]).append("\"/></Asset>");
        }
        return xml.append("</ADI>").toString();
    }

    /** A package folder with the ADI file (named adiName), ADI.DTD and files whose text is their name. */
    static Path pkg(String name, String adiName, String xml, String... files) throws Exception {
        Path pkg = Files.createDirectories(dir.resolve(name));
        Files.writeString(pkg.resolve(adiName), xml);
        Files.writeString(pkg.resolve("ADI.DTD"), "<!ELEMENT ADI ANY>");
        for (String file : files) {
            Files.writeString(pkg.resolve(file), file);
        }
        return pkg;
    }

    static String md5(String text) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes()));
    }

    /** Provisions over CORBA; gives the ProvisioningFailed reason (or null) and the one message sent (or null). */
    static Result provision(String url) throws Exception {
        Path wf = dir.resolve("workflow.txt");
        int before = Files.exists(wf) ? Files.readAllLines(wf).size() : 0;
        String failure = null;
        try {
            Package p = PackageHelper.narrow(fixture.packageFactory().createServant("movies"));
            p.provision(AdministrativeState.as_Provisioned, url);
        } catch (ProvisioningFailed e) {
            failure = e.reason;
        }
        List<String> lines = Files.exists(wf) ? Files.readAllLines(wf) : List.of();
        assertTrue(lines.size() <= before + 1, String.join("\n", lines));
        return new Result(failure, lines.size() > before ? lines.get(before) : null);
    }

    /** The package folder named by the message's metadataFilePath, checked against the store layout. */
    static Path folder(String line, String provider, String assetId) {
        Matcher m = Pattern.compile("metadataFilePath=([^,]*)/[^/,]*, ").matcher(line);
        assertTrue(m.find(), line);
        Path folder = Path.of(m.group(1));
        assertTrue(folder.toString().matches(Pattern.quote(store + "/" + provider + "/")
                + "\\d\\d-\\d\\d-\\d{4}/\\d{9}/" + Pattern.quote(assetId)), folder.toString());
        return folder;
    }

    static List<String> list(Path folder) throws Exception {
        try (Stream<Path> files = Files.list(folder)) {
            return files.map(f -> f.getFileName().toString()).sorted().toList();
        }
    }

    static String message(String command, String payload) {
        return "ADI WorkflowMessage[uid=AD0101, type=notification, source=" + fixture.nameServerAddress
                + ", command=create{" + command + "}, payload={" + payload + "}]";
    }

    @Test
    void classicOverFileUrlCopiesPackageAndMapsFileUri() throws Exception {
        Path pkg = pkg("classic", "ADI.XML", adi("prov.com", "PKG1", "movie.ts", "file://storage/ad.ts"), "movie.ts");
        Result r = provision(pkg.resolve("ADI.XML").toUri().toString());
        assertNull(r.failure());
        Path folder = folder(r.line(), "prov.com", "PKG1");
        assertEquals(List.of("ADI.DTD", "ADI.XML", "movie.ts"), list(folder));
        assertEquals(Files.readString(pkg.resolve("ADI.XML")), Files.readString(folder.resolve("ADI.XML")));
        assertEquals("movie.ts", Files.readString(folder.resolve("movie.ts")));
        assertEquals(message("", "metadataFilePath=" + folder + "/ADI.XML, assetFileNames=" + folder + "/movie.ts,"
                + mounted + "/ad.ts, success=true, message=, packageAssetId=PKG1, providerId=prov.com, "
                + "contentClass=Movies"), r.line());
    }

    @Test
    void classicOverFtpUrlFetchesRelativeAndFtpAssets() throws Exception {
        ftpFiles.add(new FileEntry("/pkg/ADI.XML", adi("prov.com", "PKG2", "movie.ts", FTP + "/other/trailer.ts")));
        ftpFiles.add(new FileEntry("/pkg/ADI.DTD", "<!ELEMENT ADI ANY>"));
        ftpFiles.add(new FileEntry("/pkg/movie.ts", "movie"));
        ftpFiles.add(new FileEntry("/other/trailer.ts", "trailer"));
        Result r = provision(FTP + "/pkg/ADI.XML");
        assertNull(r.failure());
        Path folder = folder(r.line(), "prov.com", "PKG2");
        assertEquals(List.of("ADI.DTD", "ADI.XML", "movie.ts", "trailer.ts"), list(folder));
        assertEquals("movie", Files.readString(folder.resolve("movie.ts")));
        assertEquals("trailer", Files.readString(folder.resolve("trailer.ts")));
        assertTrue(r.line().contains(", assetFileNames=" + folder + "/movie.ts," + folder + "/trailer.ts, success=true, "
                + "message=, packageAssetId=PKG2, "), r.line());
    }

    @Test
    void newModeIngestsAndSendsPostIngestWorkOrderWithPriority() throws Exception {
        settings(", \"USE_CLASSIC_INGEST_MODE\": \"false\"");
        Path pkg = pkg("newmode", "ADI.XML", adi("prov.com", "PKG3", "movie.ts", "file://storage/ad.ts"), "movie.ts");
        Result r = provision(pkg.resolve("ADI.XML").toUri().toString());
        assertNull(r.failure());
        Path folder = folder(r.line(), "prov.com", "PKG3");
        assertEquals(List.of("ADI.DTD", "ADI.XML", "movie.ts"), list(folder));
        assertEquals(message("priority=7", "titleId=N, titleStatus=INGESTED, metadataFilePath=" + folder + "/ADI.XML, "
                + "success=true, message=, validationSuccess=true, validationMessage=, packageAssetId=PKG3, "
                + "providerId=prov.com, contentClass=Movies"), r.line().replaceFirst("titleId=\\d+,", "titleId=N,"));
    }

    @Test
    void classicPackageFailures() throws Exception {
        Result r = provision("");
        assertNotNull(r.failure());
        assertTrue(r.line().contains("payload={metadataFilePath=, assetFileNames=, success=false, "
                + "message=Exception throwed when provisioning for file: . "), r.line());

        String url = dir.resolve("nothing/ADI.XML").toUri().toString();
        r = provision(url);
        assertEquals("Failed to retrieve/parse URL: " + url, r.failure());
        assertEquals(message("", "metadataFilePath=" + url + ", assetFileNames=, success=false, message=" + r.failure()
                + ", packageAssetId=, providerId=, contentClass=Movies"), r.line());

        url = pkg("escape", "ADI.XML", adi("../esc", "PKG4", "movie.ts"), "movie.ts").resolve("ADI.XML").toUri().toString();
        r = provision(url);
        assertEquals("Failed to retrieve/parse URL: " + url, r.failure());
        assertTrue(r.line().contains(", success=false, "), r.line());
        assertFalse(Files.exists(dir.resolve("esc")));
    }

    @Test
    void classicAssetFailuresDropTheAssetAndFailThePackage() throws Exception {
        settings(", \"VALIDATE_CHECKSUM\": \"true\"");
        Files.writeString(dir.resolve("evil.ts"), "evil");
        Files.writeString(mounted.resolve("kept.ts"), "kept");
        Path pkg = pkg("assets", "ADI.XML", adi("prov.com", "PKG5", "movie.ts|" + md5("movie.ts"), FTP + "/none.ts",
                "file://nomap/x.ts", "bad.ts|" + md5("other"), "../evil.ts", "file://storage/kept.ts|" + md5("other")),
                "movie.ts", "bad.ts");
        Result r = provision(pkg.resolve("ADI.XML").toUri().toString());
        assertEquals("Failed to acquire content: " + FTP + "/none.ts;Fail to convert URI:file://nomap/x.ts;"
                + "Checksum validation failed for content bad.ts;Invalid content path: ../evil.ts;"
                + "Checksum validation failed for content file://storage/kept.ts", r.failure());
        Path folder = folder(r.line(), "prov.com", "PKG5");
        assertEquals(List.of("ADI.DTD", "ADI.XML", "movie.ts"), list(folder));
        // a file:// asset is used where it lies, so a checksum failure leaves it there
        assertEquals("kept", Files.readString(mounted.resolve("kept.ts")));
        assertEquals(List.of("PKG5"), list(folder.getParent()));
        assertTrue(r.line().contains(", assetFileNames=" + folder + "/movie.ts, success=false, message=" + r.failure()
                + ", packageAssetId=PKG5, "), r.line());

        // every asset dropped: the package fails with the messages
        pkg = pkg("allfail", "ADI.XML", adi("prov.com", "PKG6", "none.ts"));
        r = provision(pkg.resolve("ADI.XML").toUri().toString());
        assertEquals("Failed to acquire content: " + pkg.toUri() + "none.ts", r.failure());
        assertTrue(r.line().contains(", assetFileNames=, success=false, message=" + r.failure()
                + ", packageAssetId=PKG6, "), r.line());

        // messages past 4000 characters are cut to 4000 in the work order
        String[] missing = new String[30];
        for (int i = 0; i < missing.length; i++) {
            missing[i] = "missing" + i + "x".repeat(200) + ".ts";
        }
        pkg = pkg("long", "ADI.XML", adi("prov.com", "PKG10", missing));
        r = provision(pkg.resolve("ADI.XML").toUri().toString());
        assertTrue(r.failure().length() > 4000);
        assertTrue(r.line().contains(", success=false, message=" + r.failure().substring(0, 4000)
                + ", packageAssetId=PKG10, "), r.line());
    }

    @Test
    void newModeIngestionAnswersAndProvisioningFailure() throws Exception {
        settings(", \"USE_CLASSIC_INGEST_MODE\": \"false\"");
        // ack with a validation message: a mapped file:// asset whose file does not exist
        Path pkg = pkg("validation", "ADI.XML", adi("prov.com", "PKG7", "movie.ts", "file://storage/gone.ts"), "movie.ts");
        Result r = provision(pkg.resolve("ADI.XML").toUri().toString());
        assertNull(r.failure());
        assertTrue(r.line().contains("command=create{priority=7}, payload={titleId="), r.line());
        assertTrue(r.line().contains(", titleStatus=INGESTED, metadataFilePath=" + folder(r.line(), "prov.com", "PKG7")
                + "/ADI.XML, success=true, message=, validationSuccess=false, validationMessage=Asset not found: "
                + mounted + "/gone.ts, packageAssetId=PKG7, "), r.line());

        // nack: the URL's last seven characters ("x/../mx") name the local copy, which the service cannot read
        pkg = pkg("nack", "mx", adi("prov.com", "PKG8", "movie.ts"), "movie.ts");
        r = provision(pkg.toUri() + "x/../mx");
        Path folder = folder(r.line(), "prov.com", "PKG8/x/..");
        assertEquals("Cannot read metadata file: " + folder + "/mx", r.failure());
        assertEquals(List.of("ADI.DTD", "movie.ts", "mx"), list(folder.getParent().getParent()));
        assertTrue(r.line().contains(", titleStatus=FAILED, metadataFilePath=" + folder + "/mx, success=false, message="
                + r.failure() + ", validationSuccess=true, validationMessage=, "), r.line());

        // nack with a validation message: ingested, not validated
        pkg = pkg("nackvalidation", "mx", adi("prov.com", "PKG9", "file://storage/gone.ts"));
        r = provision(pkg.toUri() + "x/../mx");
        assertNull(r.failure());
        assertTrue(r.line().contains(", titleStatus=FAILED, metadataFilePath=" + folder(r.line(), "prov.com", "PKG9/x/..")
                + "/mx, success=true, message=Cannot read metadata file: "), r.line());
        assertTrue(r.line().contains(", validationSuccess=false, validationMessage=Asset not found: "), r.line());

        // provisioning failure: the failure work order, without asking the service
        String url = dir.resolve("nothing/ADI.XML").toUri().toString();
        r = provision(url);
        assertEquals("Failed to retrieve/parse URL: " + url, r.failure());
        assertEquals(message("", "titleId=, titleStatus=, metadataFilePath=" + url + ", success=false, message="
                + r.failure() + ", validationSuccess=true, validationMessage=, packageAssetId=, providerId=, "
                + "contentClass=Movies"), r.line());
    }
}
