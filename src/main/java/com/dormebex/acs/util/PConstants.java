/*
 * Holds shared string constants for ACS: property key names, ingest result flags, workflow service
 * parameter names and default values. Each key constant must match the key text in the properties
 * files exactly, and some constant names differ from their values: CHECK_CHECKSUM_FLAG holds the
 * key VALIDATE_CHECKSUM and USE_CLASSIC_INGEST_MODE_PROPERTY holds USE_CLASSIC_INGEST_MODE.
 * INGEST_SUCCESS and INGEST_FAILURE are the strings true and false, not booleans. The WFS_PARAM
 * values are camel-case parameter names, while the property keys are upper case with underscores.
 */
package com.dormebex.acs.util;

/**
 * Declared final, so it cannot be subclassed. Changing a key value here does not change
 * ADIPropertiesUpgrade, which writes the same six keys as its own string literals, so both places
 * must be edited together to stay in step. The three DEFAULT constants hold values for the content
 * store path, a CORBA corbaloc name-server address and the workflow web service address.
 */
public final class PConstants {
	/*
	 * Property constants for ACS
	 */
	
    /**
     * Constant ACS_NAME_SERVER_CORBALOC
     */
    public static final String ACS_NAME_SERVER_CORBALOC = "ACS_NAME_SERVER_CORBALOC";
    /**
     * Constant ACS_CONTENTSTORE 
     */
    public static final String ACS_CONTENTSTORE = "ACS_CONTENTSTORE";
    /**
     * Constant USE_CLASSIC_INGEST_MODE_PROPERTY
     */
    public static final String USE_CLASSIC_INGEST_MODE_PROPERTY = "USE_CLASSIC_INGEST_MODE"; 
    /**
     * Constant SEND_INGESTED_EVENT
     */
    public static final String SEND_INGESTED_EVENT             = "SEND_INGESTED_EVENT";
    /**
     * Constant CONTENT_CLASS
     */
    public static final String CONTENT_CLASS                   = "CONTENT_CLASS";
    /**
     * Constant CHECK_CHECKSUM_FLAG
     */
    public static final String CHECK_CHECKSUM_FLAG             = "VALIDATE_CHECKSUM";            //Determines if validation of checksum is needed
    /**
     * Constant PACKAGE_FACTORY_PORT
     */
    public static final String PACKAGE_FACTORY_PORT            = "PACKAGE_FACTORY_PORT";
    /**
     * Constant ASSET_FACTORY_PORT
     */
    public static final String ASSET_FACTORY_PORT              = "ASSET_FACTORY_PORT";
    /**
     * Constant WORKFLOW_WEBSERVICE_UTL
     */
    public static final String WORKFLOW_WEBSERVICE_UTL         = "WORKFLOW_WEBSERVICE_UTL";  //WORKFLOW WEB SERVICE
    /**
     * Constant INGEST_SUCCESS
     */
    public static final String INGEST_SUCCESS                  = "true";
    /**
     * Constant INGEST_FAILURE
     */
    public static final String INGEST_FAILURE                  = "false";
    
    //Workflow Service parameters
    /**
     * Constant WFS_PARAM_TITLE_ID
     */
    public static final String WFS_PARAM_TITLE_ID              = "titleId";
    /**
     * Constant WFS_PARAM_TITLE_STATUS
     */
    public static final String WFS_PARAM_TITLE_STATUS          = "titleStatus";
    /**
     * Constant WFS_PARAM_METADATA_FILEPATH
     */
    public static final String WFS_PARAM_METADATA_FILEPATH     = "metadataFilePath";
    /**
     * Constant WFS_PARAM_ASSET_FILENAMES
     */
    public static final String WFS_PARAM_ASSET_FILENAMES       = "assetFileNames";
    /**
     * Constant WFS_PARAM_SUCCESS
     */
    public static final String WFS_PARAM_SUCCESS               = "success";
    /**
     * Constant WFS_PARAM_MESSAGE
     */
    public static final String WFS_PARAM_MESSAGE               = "message";
    /**
     * Constant WFS_PARAM_VALIDATION_SUCCESS
     */
    public static final String WFS_PARAM_VALIDATION_SUCCESS    = "validationSuccess";
    /**
     * Constant WFS_PARAM_VALIDATION_MESSAGE
     */
    public static final String WFS_PARAM_VALIDATION_MESSAGE    = "validationMessage";
    /**
     * Constant WFS_PARAM_PACKAGE_ASSETID
     */
    public static final String WFS_PARAM_PACKAGE_ASSETID       = "packageAssetId";
    /**
     * Constant WFS_PARAM_PROVIDERID
     */
    public static final String WFS_PARAM_PROVIDERID             = "providerId";
    /**
     * Constant WFS_PARAM_CONTENTCLASS
     */
    public static final String WFS_PARAM_CONTENTCLASS          = "contentClass";
    /**
     * Constant ADPOINT_ACS_DEFAULT_CONTENTSTORE
     */
    public static final String ADPOINT_ACS_DEFAULT_CONTENTSTORE = "/content";
    /**
     * Constant ACS_NAME_SERVER_CORBALOC_DEFAULT
     */
    public static final String ACS_NAME_SERVER_CORBALOC_DEFAULT = "corbaloc::ACSServer:5000/StandardNS/NameServer-POA/_root";
    /**
     * Constant WORKFLOW_WEBSERVICE_UTL_DEFAULT
     */
    public static final String WORKFLOW_WEBSERVICE_UTL_DEFAULT  = "http://localhost:8080/workflow/services/AdaptorService";
    /**
     * Constant TITLE_INGESTER_REMOTE_NAME
     */
    
    public static final String TITLE_INGESTER_REMOTE_NAME    = "TITLE_INGESTER_REMOTE_NAME";
    /**
     * Constant TITLE_INGESTER_REMOTE_ADDRESS
     */
    public static final String TITLE_INGESTER_REMOTE_ADDRESS = "TITLE_INGESTER_REMOTE_ADDRESS";
    
}
