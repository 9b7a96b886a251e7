/*
 * Moves settings from the deployed adi.properties into the upgrade framework, then replaces that
 * file. The constructor loads the file once into props, and needsUpgrade and upgrade both read
 * that loaded copy, so they reflect the file as it was when the object was built. upgradeApplied
 * renames the old file with an .upgrade suffix and writes a new adi.properties copied from the
 * classpath resource of the same name.
 */
package com.dormebex.acs.upgrade;

import com.tandbergtv.neptune.configuration.service.INeptuneUpgradeSettings;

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

	private static final String PATH = "/opt/tandbergtv/cms/jboss/server/standard/deploy/adiserver.ear/";
	private static final String FILENAME = "adi.properties";
	private static final String UPGRADED_FILENAME = "adi.properties.upgrade";
	private static Logger logger = Logger.getLogger(ADIPropertiesUpgrade.class);
	private Properties props = new Properties();

	/**
	 * True when the loaded file still holds VALIDATE_CHECKSUM; if the constructor failed to load
	 * the file, props is empty and this returns false.
	 */
	public boolean needsUpgrade() {
		return props.containsKey("VALIDATE_CHECKSUM");
	}

	public void setCMSBaseConfFolder(String cmsBaseConfFolder) {
		//NA		
	}

	public void setFileName(String filePath) {
		//NA		
	}

	/**
	 * Each of the six keys is put even when it is absent from the file, and in that case its value
	 * is null.
	 */
	public Map<String, String> upgrade() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("VALIDATE_CHECKSUM", props.getProperty("VALIDATE_CHECKSUM"));
		map.put("CONTENT_CLASS",props.getProperty("CONTENT_CLASS"));
		map.put("SEND_INGESTED_EVENT", props.getProperty("SEND_INGESTED_EVENT"));
		map.put("USE_CLASSIC_INGEST_MODE", props.getProperty("USE_CLASSIC_INGEST_MODE"));
		map.put("ACS_CONTENTSTORE", props.getProperty("ACS_CONTENTSTORE"));
		map.put("WORKFLOW_WEBSERVICE_UTL", props.getProperty("WORKFLOW_WEBSERVICE_UTL"));
		return map;
		
	}

	public void upgradeApplied() {
		
		File currentFile = new File(PATH, FILENAME);
		File upgradeFile = new File(PATH, UPGRADED_FILENAME);
		
		// Renaming first keeps the old settings on disk under the .upgrade name before the same
		// path is written again below.
		currentFile.renameTo(upgradeFile);
		
		InputStream is  = null;
		OutputStream os = null;
		
		try{
			
			byte[] bytes;
			int    read      ;
			is = this.getClass().getResourceAsStream("/adi.properties");
			os = new FileOutputStream(new File(PATH,FILENAME));
			
			read = 0;
			bytes = new byte[1024];
			
	        // Copies the resource in chunks of up to 1024 bytes; read returns -1 at the end of the
	        // stream.
	        while ((read = is.read(bytes)) != -1) {
	                os.write(bytes, 0, read);
	        }
	        
		}catch(Exception ex){

			logger.error("Unable to write upgraded adi.properties"+ex);
		}finally{
			try{
				if(is != null) is.close();
				if(os != null) os.close();
			}catch(Exception ex){

			}
		}
	}
	
	public ADIPropertiesUpgrade() {
	    
		try {

			try (FileInputStream in = new FileInputStream(new File(PATH, FILENAME))) {
				props.load(in);
			}
		
		} catch (Exception ex) {
			
			logger.error("Unable to upgrade adi.properties",ex);
			
		}		
	}
}
