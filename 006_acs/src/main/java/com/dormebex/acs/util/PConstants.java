/*
 * Holds shared string constants: property keys for the adi.properties settings, parameter names
 * for the workflow service, ingest result flags and fallback values for the name server, content
 * store and workflow locations. The upgrade class uses six of these keys to read and copy settings
 * from the old adi.properties.
 */
package com.dormebex.acs.util;

public final class PConstants {

	public static final String ACS_NAME_SERVER_CORBALOC = "ACS_NAME_SERVER_CORBALOC";
	
	public static final String ACS_CONTENTSTORE = "ACS_CONTENTSTORE";
	
    public static final String USE_CLASSIC_INGEST_MODE_PROPERTY = "USE_CLASSIC_INGEST_MODE";

    public static final String SEND_INGESTED_EVENT = "SEND_INGESTED_EVENT";
	 
	public static final String CONTENT_CLASS = "CONTENT_CLASS";
	
    /**
     * The stored key is VALIDATE_CHECKSUM, not the constant's own name; the upgrade checks for
     * this key to decide whether adi.properties needs upgrading.
     */
    public static final String CHECK_CHECKSUM_FLAG = "VALIDATE_CHECKSUM";

	public static final String PACKAGE_FACTORY_PORT = "PACKAGE_FACTORY_PORT";
	
	public static final String ASSET_FACTORY_PORT = "ASSET_FACTORY_PORT";
	
    public static final String WORKFLOW_WEBSERVICE_UTL = "WORKFLOW_WEBSERVICE_UTL";
	
    /**
     * Result flags are the strings true and false rather than booleans, so callers compare them as
     * text.
     */
    public static final String INGEST_SUCCESS = "true";
    public static final String INGEST_FAILURE = "false";
	
	/**
	 * Parameter names use camel case, unlike the upper-case property keys above.
	 */
	public static final String WFS_PARAM_TITLE_ID = "titleId";
	public static final String WFS_PARAM_TITLE_STATUS = "titleStatus";
	public static final String WFS_PARAM_METADATA_FILEPATH = "metadataFilePath";
	public static final String WFS_PARAM_ASSET_FILENAMES = "assetFileNames";
	public static final String WFS_PARAM_SUCCESS = "success";
	public static final String WFS_PARAM_MESSAGE = "message";
    public static final String WFS_PARAM_VALIDATION_SUCCESS = "validationSuccess";
    public static final String WFS_PARAM_VALIDATION_MESSAGE = "validationMessage";
	public static final String WFS_PARAM_PACKAGE_ASSETID = "packageAssetId";
	public static final String WFS_PARAM_PROVIDERID = "providerId";
	public static final String WFS_PARAM_CONTENTCLASS = "contentClass";
	
	/**
	 * Default values paired with ACS_CONTENTSTORE, ACS_NAME_SERVER_CORBALOC and
	 * WORKFLOW_WEBSERVICE_UTL.
	 */
	public static final String ADPOINT_ACS_DEFAULT_CONTENTSTORE = "/content";
	
	public static final String ACS_NAME_SERVER_CORBALOC_DEFAULT = "corbaloc::ACSServer:5000/StandardNS/NameServer-POA/_root" ;
	
    public static final String WORKFLOW_WEBSERVICE_UTL_DEFAULT = "http://app:7070/workflow/services/AdaptorService" ;
    
    public static final String TITLE_INGESTER_REMOTE_NAME = "TITLE_INGESTER_REMOTE_NAME";
    
    public static final String TITLE_INGESTER_REMOTE_ADDRESS = "TITLE_INGESTER_REMOTE_ADDRESS";
}
