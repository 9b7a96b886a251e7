/*
 * Upgrades the deployed adi.properties file. The constructor loads the existing file into props,
 * and needsUpgrade reports whether it holds the checksum key. upgrade copies six settings from
 * props into a map. upgradeApplied moves the old file aside and writes the copy bundled on the
 * classpath in its place. Because props is loaded only at construction and never reloaded, upgrade
 * returns the old values even after upgradeApplied has replaced the file.
 */
package com.dormebex.acs.upgrade;

import com.tandbergtv.neptune.configuration.service.INeptuneUpgradeSettings;
import com.dormebex.acs.util.PConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ADIPropertiesUpgrade implements INeptuneUpgradeSettings {

    private static final String PATH = "/opt/tandbergtv/jboss/server/standard/deploy/adiserver.ear/";

    private static final String FILENAME = "adi.properties";

    private static final String UPGRADED_FILENAME = "adi.properties.upgrade";
    
    private static Logger logger = Logger.getLogger(ADIPropertiesUpgrade.class);

    private Properties props = new Properties();
    
    public boolean needsUpgrade() {

        // A file without the key, or a missing or unreadable file that leaves props empty, reports
        // that no upgrade is needed.
        return props.containsKey(PConstants.CHECK_CHECKSUM_FLAG);
    }

    public void setCMSBaseConfFolder(String baseConfFolder) {
        // nothing we need here

    }

    public void setFileName(String filePath) {
        // nothing we need here

    }

    public Map<String, String> upgrade() {
        Map<String, String> map = new HashMap();

        // A key missing from the old file maps to null, because getProperty returns null, so the
        // map always holds all six keys.
        map.put(PConstants.CHECK_CHECKSUM_FLAG, props
                .getProperty(PConstants.CHECK_CHECKSUM_FLAG));
        map.put(PConstants.CONTENT_CLASS, props
            .getProperty(PConstants.CONTENT_CLASS));
        map.put(PConstants.SEND_INGESTED_EVENT, props
            .getProperty(PConstants.SEND_INGESTED_EVENT));
        map.put(PConstants.USE_CLASSIC_INGEST_MODE_PROPERTY,
            props.getProperty(PConstants.USE_CLASSIC_INGEST_MODE_PROPERTY));
        map.put(PConstants.ACS_CONTENTSTORE, props
            .getProperty(PConstants.ACS_CONTENTSTORE));
        map.put(PConstants.WORKFLOW_WEBSERVICE_UTL, props
                .getProperty(PConstants.WORKFLOW_WEBSERVICE_UTL));
        
        return map;
    }

    public void upgradeApplied() {

        // Both files sit in the same fixed deploy directory, so the old settings end up in
        // adi.properties.upgrade next to the replacement.
        File currentFile = new File(PATH, FILENAME);

        File upgradeFile = new File(PATH, UPGRADED_FILENAME);

        // just move the properties file to a backup, and add the released 
        // properties file
        currentFile.renameTo(upgradeFile);

        
        InputStream is = null;
        OutputStream os = null;
        
        try
        {
            is = this.getClass().getResourceAsStream("/adi.properties");
            
            // The new file gets the bytes of adi.properties from the root of this class's
            // classpath.
            os = new FileOutputStream(new File(PATH, FILENAME));

            int read = 0;
            
            // Copies in 1024-byte chunks. read returns -1 at end of stream, and each write uses
            // only the count actually read, so the last partial chunk is written exactly.
            byte[] bytes = new byte[1024];

            while ((read = is.read(bytes)) != -1) {
                os.write(bytes, 0, read);
            }
        }
        catch( Exception ex ) {
            // Errors are logged and not rethrown, including the one raised when the resource is
            // missing and is stays null, so the caller gets no sign that the write failed.
            logger.error("Unable to write upgraded adi.properties" + ex);
        }
        finally{
            try {
                // Each stream is closed only if it was opened, and errors on close are ignored.
                if(is != null) {
                    is.close();
                }
                if(os != null) {
                    os.close();
                }
            }
            catch( Exception ex) {
                
            }
        }

    }

    /**
     * Default Constructor
     */
    public ADIPropertiesUpgrade() {
        super();
        
        try
        {
        // The file is loaded only if it exists; otherwise props stays empty.
        File adiPropFile = new File(PATH, FILENAME);
        if (adiPropFile.exists()) {
            try (FileInputStream in = new FileInputStream(adiPropFile)) {
                props.load(in);
            }

        } 
        }
        catch( Exception ex ) {
            // Load errors are logged and not rethrown, leaving props empty or partly filled.
            logger.error("Unable to upgrade adi.properties", ex);
        }
            
            
    }
}
