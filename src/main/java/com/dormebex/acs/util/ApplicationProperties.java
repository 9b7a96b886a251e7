/*
 * Lazily builds one process-wide Properties object loaded from a fixed file path on the first
 * getInstance call. Later calls return that same object without rereading the file.
 */
package com.dormebex.acs.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ApplicationProperties extends Properties
{

    private static final long serialVersionUID = -2440412148987996833L;

    private static final Logger logger = Logger.getLogger(ApplicationProperties.class);

    private static final String PROPERTIES_FILE_PATH = "/opt/tandbergtv/cms/conf/adiserver/adi.properties";
    
    private static ApplicationProperties m_Instance;

    private ApplicationProperties() throws InvalidPropertiesFormatException, IOException
    {
        loadProperties();
    }
    
    /**
     * Synchronized so that concurrent first calls build only one instance. If loading throws,
     * m_Instance stays null and the next call tries the load again.
     */
    public static synchronized ApplicationProperties getInstance() throws InvalidPropertiesFormatException, IOException
    {
        if (m_Instance==null)
        {
            m_Instance = new ApplicationProperties();
        }
        return m_Instance;
    }

    private void loadProperties() throws InvalidPropertiesFormatException, IOException
    {
        logger.info( "Loading application properties from " + PROPERTIES_FILE_PATH);
        // try-with-resources closes the stream even when load fails. A missing file raises an
        // IOException, which propagates out through the constructor to getInstance.
        try (InputStream inStream = new FileInputStream(PROPERTIES_FILE_PATH)) {
            load(inStream);
        }
        logger.debug("Loaded properties: " + this);
    }

}
