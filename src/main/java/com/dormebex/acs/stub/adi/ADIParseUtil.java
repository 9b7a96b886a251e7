/*
 * Reads an ADI XML file into an ADI object. The object holds the AMS provider and asset IDs, plus
 * one Asset for each Content element with a non-empty Value, paired with the checksum found beside
 * that element. The parser resolves every external entity, such as the DTD, to a given local file.
 * stubADI returns a fixed two-asset ADI without reading any file.
 */
package com.dormebex.acs.stub.adi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ADIParseUtil {
    private static final Logger log = Logger.getLogger(ADIParseUtil.class);

    private ADIParseUtil() {
    }

    /**
     * Logs and rethrows whatever parsing or XPath evaluation throws. On success, the returned ADI
     * always has an asset list set, and that list is empty when no Content element qualifies.
     */
    public static ADI parseFile(File xmlFile, File dtdFile) throws Exception {
        log.debug("Begin parseFile(" + xmlFile);
        ADI adi = new ADI();
        XPath xpath = XPathFactory.newInstance().newXPath();
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
                .newInstance();
        documentBuilderFactory.setNamespaceAware(true);
        try {
            DocumentBuilder builder = documentBuilderFactory
                    .newDocumentBuilder();
            builder.setEntityResolver(new ADIDTDEntityResolver(dtdFile));
            Document adiXML = builder.parse(xmlFile);
            // XPath string evaluation yields an empty string, not null, when the attribute is
            // absent.
            String providerid = xpath.evaluate(
                    "/ADI/Metadata/AMS/@Provider_ID", adiXML);
            String assetID = xpath.evaluate("/ADI/Metadata/AMS/@Asset_ID",
                    adiXML);
            Metadata meta = new Metadata(providerid, assetID);
            adi.setMetadata(meta);
            List<Asset> assets = new ArrayList<Asset>();
            adi.setAssets(assets);
            // Matches Content elements at any depth, in document order, so the assets keep the
            // file's order.
            NodeList contents = adiXML.getElementsByTagName("Content");

            if (contents != null) {
                for (int i = 0; i < contents.getLength(); i++) {
                    Node cnode = contents.item(i);
                    if (cnode.hasAttributes()) {
                        Node vnode = cnode.getAttributes()
                                .getNamedItem("Value");
                        // A Content element with no Value attribute, or an empty one, is skipped
                        // and produces no asset.
                        if (vnode != null && vnode.getTextContent() != null
                                && vnode.getTextContent().length() > 0) {
                            log.debug("Got a node Content[string-length(@Value)>0: Value = "
                                    + vnode.getTextContent());
                            // If the Content element sits under an Asset element, the query reads
                            // that Asset's Metadata/App_Data entry whose Name is Content_CheckSum.
                            // When none matches, the checksum is an empty string.
                            Node assetNode = cnode.getParentNode();
                            // The checksum lookup is relative to the parent of the Content
                            // element; the content is this element's own Value.
                            String checksum = xpath
                                    .evaluate(
                                            "Metadata/App_Data[@Name='Content_CheckSum']/@Value",
                                            assetNode);
                            String content = vnode.getTextContent();
                            Asset asset = new Asset(content, checksum);
                            assets.add(asset);
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error("Fail to parse ADI.XML", e);
            throw e;
        }
        return adi;
    }

    /**
     * Resolves every external entity to the given DTD file.
     */
    public static class ADIDTDEntityResolver implements EntityResolver {

        File dtdFile;

        public ADIDTDEntityResolver(File dtdFile) {
            this.dtdFile = dtdFile;
        }

        @Override
        public InputSource resolveEntity(String publicId, String systemId)
                throws IOException {
            // The public and system IDs are ignored, and a new stream on the same file is opened
            // for each request. A missing file makes this throw an IOException, which fails the
            // whole parse.
            return new InputSource(new FileInputStream(dtdFile));
        }
    }

    /**
     * WARNING: This stub is only for demo and should not be used at all in a
     * true ADI Server.
     */
    public static ADI stubADI() {
        // These are fixed demo values. The ADI constructor here takes the asset list first and the
        // metadata second.
        Asset movieAsset = new Asset(
				"ModernGirlsGuidetoLife.mpg",
                "testchecksum");
        Asset adAsset = new Asset("neutrogena.mpg", "testchecksum");
        List<Asset> assets = new ArrayList<Asset>();
        assets.add(movieAsset);
        assets.add(adAsset);
        return new ADI(assets,
                new Metadata("provider.example", "CBMV0001000000000001"));
    }
}
