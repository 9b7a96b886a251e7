/*
 * Checks that ADIParseUtil reads the provider and asset ids from the package metadata and builds
 * one asset for each nested Asset that has a non-empty Content value, taking the checksum from its
 * Content_CheckSum entry.
 */
package com.dormebex.acs.stub.adi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ADIParseUtilTest {

    /**
     * Builds one nested Asset element; an empty value argument gives a Content with an empty
     * value.
     */
    private static String asset(String checksum, String value) {
        return "<Asset><Metadata><AMS Asset_Class=\"movie\"/>"
                + "<App_Data App=\"MOD\" Name=\"Content_CheckSum\" Value=\"" + checksum + "\"/></Metadata>"
                + "<Content Value=\"" + value + "\"/></Asset>";
    }

    @Test
    void assetsComeFromNonEmptyContentValues(@TempDir Path dir) throws Exception {
        // The DTD is supplied as a local file, separate from the XML.
        File dtd = Files.writeString(dir.resolve("ADI.DTD"), "<!ELEMENT ADI ANY>").toFile();
        // The DOCTYPE names a host under the reserved .invalid domain, so the parse can only
        // succeed without fetching the system identifier.
        File xml = Files.writeString(dir.resolve("ADI.XML"), "<?xml version=\"1.0\"?>"
                + "<!DOCTYPE ADI SYSTEM \"http://unreachable.invalid/ADI.DTD\">"
                + "<ADI><Metadata><AMS Provider_ID=\"prov.example\" Asset_ID=\"PKG0001\"/></Metadata>"
                + "<Asset><Metadata><AMS Asset_Class=\"title\"/></Metadata>"
                + asset("abc123", "movie.mpg") + asset("def456", "poster.bmp") + asset("000", "")
                + "</Asset></ADI>").toFile();

        ADI adi = ADIParseUtil.parseFile(xml, dtd);
        assertEquals("prov.example", adi.getMetadata().getProviderId());
        assertEquals("PKG0001", adi.getMetadata().getAssetId());
        // The third asset's Content value is empty, so it is dropped and two assets remain, in
        // document order.
        assertEquals(2, adi.getAssets().size());
        assertEquals("movie.mpg", adi.getAssets().get(0).getContent());
        assertEquals("abc123", adi.getAssets().get(0).getCheckSum());
        assertEquals("poster.bmp", adi.getAssets().get(1).getContent());
        assertEquals("def456", adi.getAssets().get(1).getCheckSum());

        // A DTD file that does not exist must surface as an IOException.
        assertThrows(IOException.class, () -> ADIParseUtil.parseFile(xml, new File(dir.toFile(), "missing.dtd")));
    }
}
