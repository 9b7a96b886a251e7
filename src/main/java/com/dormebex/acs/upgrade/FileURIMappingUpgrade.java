/*
 * Turns the mount-path-to-file-URI pairs in fileURIConverter.properties into indexed setting names
 * for the upgrade framework. needsUpgrade is true while the file exists at the fixed path, and
 * upgradeApplied renames it with an .upgrade suffix, so a later check returns false.
 */
package com.dormebex.acs.upgrade;

import com.tandbergtv.neptune.configuration.service.INeptuneUpgradeSettings;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class FileURIMappingUpgrade implements INeptuneUpgradeSettings {

	private static final String PATH           = "/opt/tandbergtv/cms/jboss/server/standard/deploy/adiserver.ear/";
	private static final String FILENAME	   = "fileURIConverter.properties";      
	private static final String UPGRADED_FILENAME  = "fileURIConverter.properties.upgrade";
	private static final Logger logger = Logger.getLogger(FileURIMappingUpgrade.class);

	
	public boolean needsUpgrade() {
		
		return (new File(PATH,FILENAME)).exists();
		
	}

	public void setCMSBaseConfFolder(String cmsBaseConfFolder) { }

	public void setFileName(String fileName) { }

	public Map<String, String> upgrade() {
		
		Map<String,String>map = new HashMap<String,String>();
		
		try{

			Properties props = new Properties();
			try (FileInputStream in = new FileInputStream(new File(PATH,FILENAME))) {
				props.load(in);
			}

			int mappingIndex=0;

			// Indices follow the Properties key iteration order, not the order of lines in the
			// file; two entries yield indices 0 and 1 and four map entries.
			for(Object keyObject : props.keySet()){
				
				
				String mountPath = ((String) keyObject).trim();
				// Properties.load keeps trailing whitespace in values, and trim removes it.
				String fileURI = props.getProperty(mountPath).trim();
				
				logger.debug("Ingesting mapping: "+mountPath+" = "+fileURI);
				String pathSettingName    = "mappings.mapping["+mappingIndex+"].path";
				String fileURISettingName = "mappings.mapping["+mappingIndex+"].fileURI";
				
				map.put(pathSettingName, mountPath);
				map.put(fileURISettingName, fileURI);
				
				mappingIndex++;
			}		

		}catch(Exception ex){
			
			// A failure is only logged, and the method still returns whatever pairs were added
			// before it, possibly none.
			logger.error("Unable to upgrade fileURIConverter.properties",ex);
			
		}
		
		return map;
	}

	public void upgradeApplied() {
		
		File currentFile = new File(PATH, FILENAME);
		File upgradeFile = new File(PATH, UPGRADED_FILENAME);
		currentFile.renameTo(upgradeFile);

	}
}
