/*
 * Holds shared string constants: names of configuration settings, textual ingest outcomes,
 * workflow service parameter names, and default values for the settings.
 */
package com.dormebex.acs.util;

public final class PConstants {
	
    /**
     * Each setting name here has a matching default value at the end of the class.
     */
    public static final String ACS_NAME_SERVER_CORBALOC = "ACS_NAME_SERVER_CORBALOC";
    public static final String ACS_CONTENTSTORE = "ACS_CONTENTSTORE";
    public static final String WORKFLOW_WEBSERVICE_UTL = "WORKFLOW_WEBSERVICE_UTL";
    
    /**
     * Outcomes are strings rather than booleans, so checks against them must compare text.
     */
    public static final String INGEST_SUCCESS = "true";
    public static final String INGEST_FAILURE = "false";
    
    //workflow service parameters
    public static final String WFS_PARAM_METADATA_FILEPATH = "metadataFilePath";
    public static final String WFS_PARAM_ASSET_FILENAMES = "assetFileNames";
    public static final String WFS_PARAM_SUCCESS = "success";
    public static final String WFS_PARAM_MESSAGE = "message";
    public static final String WFS_PARAM_PACKAGE_ASSETID = "packageAssetID";
    public static final String WFS_PARAM_PROVIDERID = "providerId";
    
    //default
    public static final String ADPOINT_ACS_DEFAULT_CONTENTSTORE = "/content";
    public static final String ACS_NAME_SERVER_CORBALOC_DEFAULT = "corbaloc::ACSServer:5000/StandardNS/NameServer-POA/_root";
    public static final String WORKFLOW_WEBSERVICE_UTL_DEFAULT = "http://localhost:8080/workflow/services/AdaptorService";
}
