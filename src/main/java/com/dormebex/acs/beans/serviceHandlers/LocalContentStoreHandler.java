/*
 * A lazily created singleton that turns one remote ADI metadata URL into a work order request. It
 * downloads the ADI XML and the ADI.DTD beside it into temp files and parses them. It then creates
 * a per-package folder under the configured content store root and copies both files there. Next
 * it provisions each listed asset, either by mapping a file URI to a local path or by copying the
 * asset into that folder, with an optional checksum check. The outcome feeds either a classic
 * IngestWorkOrderRequest or, in the new mode, a call to the content management adaptor service
 * whose reply becomes a PostIngestWorkOrderRequest. getMetadata must record the package folder on
 * the ADI before any asset is provisioned, because destination paths are built from it.
 */
package com.dormebex.acs.beans.serviceHandlers;

import com.mediakind.cms.service.api.device.DeviceServiceClient;
import com.dormebex.acs.stub.adi.ADI;
import com.dormebex.acs.stub.adi.ADIParseUtil;
import com.dormebex.acs.stub.adi.AbstractWorkOrderRequest;
import com.dormebex.acs.stub.adi.Asset;
import com.dormebex.acs.stub.adi.IngestWorkOrderRequest;
import com.dormebex.acs.stub.adi.PostIngestWorkOrderRequest;
import com.dormebex.acs.util.ADIProperties;
import com.dormebex.acs.util.ChecksumUtil;
import com.dormebex.acs.util.FileURIConverter;
import com.dormebex.acs.util.IngestionResult;
import com.dormebex.acs.util.VirtualFileSystemManager;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.vfs.FileSystemException;
import org.apache.log4j.Logger;

/**
 * This class is a helper to process and acquire metadata, create the directory structure
 * based on provider/date/time/asset-id and acquire the content for the received URL(s)
 * of a provisioning request.
 */
public class LocalContentStoreHandler
{

    /**
     * Created on the first getInstance call; the synchronized static accessor keeps two threads
     * from building two instances.
     */
    private static LocalContentStoreHandler instance = null;		
    private final Logger log = Logger.getLogger(LocalContentStoreHandler.class);
    
	/**
	 * Names the date level of the package folder; paired with TIME_FORMAT below, each package gets
	 * a folder per millisecond of provisioning.
	 */
	private static final String DATE_FORMAT = "MM-dd-yyyy";
	/**
	 * Hours, minutes, seconds and milliseconds run together, so 14:05:09.123 becomes the folder
	 * name 140509123.
	 */
	private static final String TIME_FORMAT = "HHmmssSSS";

	// Input parameters for 01cm97
	private static final String PACKAGE_PROVIDER_ID = "packageProviderId";
	private static final String METADATA_FILE_PATH = "metadataFilePath";
	private static final String ASSETS_NOT_IN_PACKAGE = "assetsNotInPackage";

	private static final String CONTENT_CLASS = "contentClass";
	private static final String PACKAGE_FOLDER_PATH = "packageFolderPath";
	private static final String SEND_INGESTED_EVENT = "sendIngestedEvent";
	
	// Return Parameters for 01cm97
	private static final String TITLE_ID = "titleId";
	private static final String TITLE_STATUS = "titleStatus";
	private static final String PROVIDER_ID = "providerId";
	private static final String INGESTION_FAILED_MESSAGE = "ingestionFailedMsg";
	private static final String VALIDATION_MESSAGE = "validationMsg";
	
	/**
	 * Set on each DeviceServiceClient before the new-mode call, so the request is routed to this
	 * adaptor service.
	 */
	public static final String CONTENT_MGMT_SERVICE = "CMAdaptorService";

	/**
	 * Private constructor...singleton pattern
	 */
    private LocalContentStoreHandler() {
		// A failure to prepare the root is only logged, so the instance is still built and later
		// folder creation reports its own error.
		initializeContentStore();
	}

	/**
	 * LocalContentStoreHandler is a Singleton
	 * @return Self
	 */
	public synchronized static LocalContentStoreHandler getInstance() {
        if( instance == null ){
            instance = new LocalContentStoreHandler();
        }
        return instance;
    }
	
	/**
	 * Gets metadata, creates content store space, provisions assets and constructs
	 * the work order request object.
	 * 
	 * @param packageName Package name
	 * @param url Remote URL to the metadata file
	 * @throws Exception
	 */

	public AbstractWorkOrderRequest provisionPackage(String packageName, 
	        String url) throws Exception {
		log.info("Received provision request for package : " + packageName
                + ", at URL: " + url);
		
		boolean provisionResult = true;
        List<String> errorMsgs = new ArrayList<String>();
		// Computed outside the try, so a URL shorter than 7 characters throws out of this method
		// instead of being collected as an error message.
		String adiXMLFileName = getAdiXMLFileName(url);
        ADI adi = null;
		
		try {
			// On failure adi stays null, no assets are processed and metadataFilePath keeps the
			// remote URL.
			adi = getMetadata(url, adiXMLFileName);
		} catch (Exception ex) {
			String errMsg = "Failed to retrieve/parse URL: " + url;
			log.error(errMsg, ex);
			errorMsgs.add(errMsg);
			provisionResult = false;
		}

		// Assets that fail to provision are removed and the remaining ones are still
		// processed. Afterwards the metadata path points to the local copy of the
		// ADI XML file.
		String metadataFilePath = url;
        int assetProvisionedCount = 0;
		if (adi != null) {
		    // An explicit iterator lets failed assets be removed in place, so adi.getAssets()
		    // afterwards lists only surviving assets, which later steps rely on.
		    Iterator<Asset> it = adi.getAssets().iterator();
		    while (it.hasNext()) {
		        Asset asset = it.next();
		        boolean acquireResourceResult = true;
		        try {
		            // metadataFilePath is still the remote URL here, so relative asset names are
		            // fetched from beside the remote ADI file.
		            provisionAsset(asset, adi, metadataFilePath, adiXMLFileName);
		            assetProvisionedCount++;
		        } catch (Exception ex) {
		            log.error(ex.getMessage(),ex);
                    errorMsgs.add(ex.getMessage());
                    provisionResult = false;
                    acquireResourceResult = false;
                    // acquireResourceResult is cleared here so the checksum branch below is
                    // skipped; calling it.remove() twice for one asset would throw
                    // IllegalStateException.
                    it.remove();
                }	            
                String destinationStr = asset.getPath();
                if (getCheckSumFlag()) {
                    if (acquireResourceResult) {
                        // The third argument is true for assets that were copied in, so only
                        // downloaded copies are deleted on a mismatch; file-URI assets are used
                        // where they lie.
                        if (!validateCheckSum(destinationStr, asset.getCheckSum(), !asset.hasFileURI())) {
                            provisionResult = false;
                            errorMsgs.add("Checksum validation failed for content "
                                    + asset.getContent());
                            it.remove();
		                }
	            }
	        }
		    }
			
			String localADIXMLPath = adi.getContentStoreDirectoryAbsolutePath()
					+ File.separator + adiXMLFileName;
			// From here the returned request points at the local copy written by getMetadata, not
			// the remote URL.
			metadataFilePath = localADIXMLPath;
		}
		
		// A package that listed no assets counts as provisioned; one whose assets all failed
		// keeps its failure, which always comes with a message.
		if (adi != null && assetProvisionedCount == 0 && 
		        assetProvisionedCount == adi.getAssets().size() && errorMsgs.isEmpty()) {
		    provisionResult = true;
		}
		
		// Classic mode is the default when USE_CLASSIC_INGEST_MODE is absent.
		if (useClassicMode()) {
		    return constructIngestWorkorderRequest(
		            metadataFilePath, provisionResult, errorMsgs, adi);
		} else {
		    return ingestPackageUsingNewMode(adi, metadataFilePath, provisionResult, errorMsgs);
		}
	}

    /**
     * Any provisioning failure short-circuits into a failure request and the adaptor service is
     * not called.
     */
    private AbstractWorkOrderRequest ingestPackageUsingNewMode(ADI adi,
            String metadataFilePath, boolean provisionResult,
            List<String> errorMsgs) {
        if (!provisionResult) {
            return constructProvisionFailurePostIngestWorkorderRequest(
                    metadataFilePath, adi, errorMsgs);
        }
        
        DeviceServiceClient cmServiceClient = new DeviceServiceClient();
        cmServiceClient.setAdaptorService(CONTENT_MGMT_SERVICE);
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put(PACKAGE_PROVIDER_ID, adi.getMetadata().getProviderId());
        parameters.put(METADATA_FILE_PATH, metadataFilePath);
        // Only assets still on the list after the provisioning loop are considered, because failed
        // ones were removed.
        parameters.put(ASSETS_NOT_IN_PACKAGE, findAssetsNotInPackageFolder(adi));
        parameters.put(CONTENT_CLASS, getConfiguredContentClass());
        parameters.put(PACKAGE_FOLDER_PATH, adi.getContentStoreDirectoryAbsolutePath());
        parameters.put(SEND_INGESTED_EVENT, sendIngestedEvent() ? "true" : "false");
        
        // The reply map is read by convertToIngestionResult using the response key constants above
        // plus "ackType".
        Map<String, String> result = cmServiceClient.execute("01CM97", parameters);
        log.debug("get result from 01cm97: " + result);
        IngestionResult ingestionResult = convertToIngestionResult(result, adi);
        return constructPostIngestWorkorderRequest(ingestionResult, metadataFilePath, adi);
    }

    private IngestionResult convertToIngestionResult(Map<String, String> result, ADI adi) {
        // Long.parseLong throws NumberFormatException when titleId is missing or not numeric, and
        // that propagates out of provisionPackage.
        Long titleId = Long.parseLong(result.get(TITLE_ID));
        String titleStatus = result.get(TITLE_STATUS);
        String providerId = result.get(PROVIDER_ID);
        // An empty or missing provider id in the reply falls back to the one in the ADI metadata.
        if (StringUtils.isEmpty(providerId)) {
            providerId = getProviderIdFromADI(adi);
        }
        String validationMsg = result.get(VALIDATION_MESSAGE);
        String ingestionFailureMsg = result.get(INGESTION_FAILED_MESSAGE);

        IngestionResult ingestionResult = new IngestionResult(
                titleId, titleStatus, providerId, ingestionFailureMsg, validationMsg);

        // A non-ack response with a validation message counts as ingested but not validated
        boolean ackResponse = "ack".equals(result.get("ackType"));
        boolean noValidationError = StringUtils.isEmpty(validationMsg);
        // The outcomes are: ack gives ingested, validated only if there is no message; non-ack
        // without a message gives failed but validated; non-ack with a message gives ingested but
        // not validated.
        if (ackResponse) {
            ingestionResult.setIngestionSucceed(true);
            ingestionResult.setValidationSucceed(noValidationError);
        } else {
            if (noValidationError) {
                ingestionResult.setIngestionSucceed(false);
                ingestionResult.setValidationSucceed(true);
            } else {
                ingestionResult.setIngestionSucceed(true);
                ingestionResult.setValidationSucceed(false);
            }
        }

        return ingestionResult;
    }

    private AbstractWorkOrderRequest 
    constructProvisionFailurePostIngestWorkorderRequest(
            String metadataFilePath, ADI adi, List<String> errorMsgs) {
        // Messages are joined one per line; an empty list yields an empty string.
        String errorMessage = String.join("\n", errorMsgs);
        return constructProvisionFailurePostIngestWorkorderRequest(
                metadataFilePath, adi, errorMessage);
    }

    private String findAssetsNotInPackageFolder(ADI adi) {
        List<String> assetsNotInPackage = new ArrayList<String>();
        for (Asset asset : adi.getAssets()) {
            if (assetWasAlreadyOnServer(asset)) {
                assetsNotInPackage.add(asset.getPath());
            }
        }
        
        // Example: file-URI assets at /a/x.ts and /a/y.ts give "/a/x.ts,/a/y.ts"; no such assets
        // give "".
        return String.join(",", assetsNotInPackage);
    }

    private boolean assetWasAlreadyOnServer(Asset asset) {
        return asset.hasFileURI();
    }

    private AbstractWorkOrderRequest 
    constructProvisionFailurePostIngestWorkorderRequest(String metadataFilePath,
            ADI adi, String errorMessage) {

        // adi can be null here when metadata retrieval failed; both helpers then return null
        // instead of throwing.
        String packageAssetId = getPackageAssetIdFromADI(adi);
        String providerId = getProviderIdFromADI(adi);
        IngestionResult ingestionResult = new IngestionResult(providerId,
                errorMessage);
        // A provisioning failure is reported as not ingested yet validated, matching the non-ack,
        // no-message case of convertToIngestionResult.
        ingestionResult.setIngestionSucceed(false);
        ingestionResult.setValidationSucceed(true);
        
        return new PostIngestWorkOrderRequest(ingestionResult, metadataFilePath, packageAssetId);
    }

    private AbstractWorkOrderRequest 
    constructPostIngestWorkorderRequest(IngestionResult ingestionResult, 
                    String metadataFilePath, ADI adi) {

        String packageAssetId = getPackageAssetIdFromADI(adi);
        return new PostIngestWorkOrderRequest(
                        ingestionResult, metadataFilePath, packageAssetId);
    }

	/**
	 * Any exception, including a null adi or null metadata, is logged as a warning and turned into
	 * a null id.
	 */
	private String getProviderIdFromADI(ADI adi) {
        String providerId;
        try {
            providerId = adi.getMetadata().getProviderId();
        } catch (Exception e) {
            log.warn("Failed to get provider id.", e);
            providerId = null;
        }
        return providerId;
    }

    private String getPackageAssetIdFromADI(ADI adi) {
        String packageAssetId;
        try {
            packageAssetId = adi.getMetadata().getAssetId();
        } catch (Exception e) {
            log.warn("Failed to get asset id.", e);
            packageAssetId = null;
        }
        return packageAssetId;
    }

    /**
     * Synchronized on the singleton, so metadata fetches and folder creation for concurrent
     * packages run one at a time.
     */
    private synchronized ADI 
    getMetadata(String URL, CharSequence adiXMLFileName) throws Exception {
	    
	    File xmlTempFile = File.createTempFile("ADI", ".XML");
	    File dtdTempFile = File.createTempFile("ADI", ".DTD");
	    
	    // The temporary copies are deleted however the fetch, parse or copy ends.
	    try {
		    URI sourceURI = new URI(URL);
		    URI destinationURI = xmlTempFile.toURI();
		    acquireResource(sourceURI, destinationURI);
	    	    
		    sourceURI = new URI(URL.replace(adiXMLFileName, "ADI.DTD"));
		    destinationURI = dtdTempFile.toURI();
		    acquireResource(sourceURI, destinationURI);
	    
		    ADI adi = ADIParseUtil
		            .parseFile(xmlTempFile, dtdTempFile);
	    
		    // Create directory structure for content.
			File contentStoreDirectoryPath = new File(getContentStoreAbsolutePath()
	                        + File.separator
	                        + adi.getMetadata().getProviderId()
	                        + File.separator
	                        + new SimpleDateFormat(DATE_FORMAT).format(new Date())
	                        + File.separator
	                        + new SimpleDateFormat(TIME_FORMAT).format(new Date())
	                        + File.separator
	                        + adi.getMetadata().getAssetId());
		
			// The folder is <root>/<providerId>/<MM-dd-yyyy>/<HHmmssSSS>/<assetId>; ids containing
			// segments such as .. could resolve outside the root, and the canonical comparison
			// rejects that.
			if (!isInsideDirectory(new File(getContentStoreAbsolutePath()),
			        contentStoreDirectoryPath)) {
				String errorString = "Invalid content store path: "
						+ contentStoreDirectoryPath.getAbsolutePath();
				log.error(errorString);
				throw new Exception(errorString);
			}
		
			// A false result is treated as a failure to create the folder and aborts the whole
			// package.
			if (!getVFS().localStorageDirectoryIsReady(
				    contentStoreDirectoryPath.getAbsolutePath())) {
				String errorString = "Failed to create content store path: "
						+ contentStoreDirectoryPath.getAbsolutePath();
				log.error(errorString);
				throw new Exception(errorString);
			}
		
			// Must happen before any provisionAsset call, which builds every destination path from
			// this value.
			adi.setContentStoreDirectoryAbsolutePath(contentStoreDirectoryPath.getAbsolutePath());
		
			// The temp copies are written into the package folder, whose XML copy becomes the
			// metadata path handed on by provisionPackage.
			sourceURI = xmlTempFile.toURI();
			destinationURI = new File(contentStoreDirectoryPath.getAbsolutePath()
					+ File.separator + adiXMLFileName).toURI();
			acquireResource(sourceURI, destinationURI);
		
			sourceURI = dtdTempFile.toURI();
			destinationURI = new File(contentStoreDirectoryPath.getAbsolutePath()
			        + File.separator + "ADI.DTD").toURI();
			acquireResource(sourceURI, destinationURI);
		
		    return adi;
	    } finally {
		    // A temp file that cannot be deleted now is left for deletion when the JVM exits.
		    if (!xmlTempFile.delete()) {
		        xmlTempFile.deleteOnExit();
		    }
		    if (!dtdTempFile.delete()) {
		        dtdTempFile.deleteOnExit();
		    }
	    }
	    
	}

    // The ADI file name is taken as the last 7 characters of the URL
    private String getAdiXMLFileName(String url) {
        return url.substring(url.length() - 7);
    }
	
	
	private AbstractWorkOrderRequest constructIngestWorkorderRequest(String metadataFilePath,
            boolean provisionResult,
            List<String> errorMsgs,
            ADI adi) {
	    
	    return new IngestWorkOrderRequest(metadataFilePath, provisionResult, errorMsgs,adi);
	}

	/**
	 * On mismatch a downloaded file is deleted; a file used where it already lies is kept. A
	 * failed delete is only logged.
	 */
	private boolean validateCheckSum(String contentFilePath, 
			String checkSum, boolean downloaded) throws NoSuchAlgorithmException, 
			IOException {

		// The comparison is exact and case-sensitive, so a stored checksum in a different letter
		// case fails.
		String newChecksum = ChecksumUtil.getCheckSum(contentFilePath);
		boolean validateResult = checkSum.equals(newChecksum);
		if (!validateResult) {
			log.error("Checksum validation failed for file: " + contentFilePath);
			File contentFile = new File(contentFilePath);
			boolean deleteResult = !downloaded || contentFile.delete();
			if (!deleteResult) {
				log.error("Failed to delete content file " + contentFilePath);
			}
		}
		return validateResult;
	}

	/**
	 * acquireResource will use the virtual file system manager to acquire the file given by 'source' and place at the 'destination'. 
	 * These parameters are URI(s). 
	 * @param source The source file/resource.
	 * @param destination The destination of the source resource.
	 * @throws Exception
	 */
	public void acquireResource(URI source, URI destination) throws Exception {
		log.debug("Source resource: " + source.toString());
		log.debug("Destination resource: " + destination.toString());

		try {
			// Every failure type is rethrown as a plain Exception with the same message; the
			// original cause is logged but not chained.
			getVFS().copyURI(source, destination);
		} catch (FileSystemException fse) {
			String errorString = "Failed to copy sourcefile: "
					+ source.toString() + " from remote system.";
			log.error(errorString, fse);
			throw new Exception(errorString);
		} catch (IOException ioe) {
			String errorString = "Failed to copy sourcefile: "
					+ source.toString() + " from remote system.";
			log.error(errorString, ioe);
			throw new Exception(errorString);
		} catch (Exception e) {
			String errorString = "Failed to copy sourcefile: "
					+ source.toString() + " from remote system.";
			log.error(errorString, e);
			throw new Exception(errorString);
		}
	}
	
	/**
	 * @return Content Store base path.
	 */
	public String getContentStoreAbsolutePath() {
		// Falls back to /content when ACS_CONTENTSTORE is not configured.
		return getConfigurationProperty("ACS_CONTENTSTORE", "/content");
	}

	/**
	 * Ensures that the content store exists		
	 */
	private void initializeContentStore() {
		VirtualFileSystemManager vfs = getVFS();

		if (!vfs.localStorageDirectoryIsReady(getContentStoreAbsolutePath())) {
			log.error("Failed to create content store directory structure.", null);
		}
	}

	private VirtualFileSystemManager getVFS() {
		// A new manager is built for every operation, so no file system state is shared between
		// calls.
		return new VirtualFileSystemManager();
	}	
	
	private void provisionAsset(Asset asset, ADI adi, String metadataFilePath, String metadataFileName) throws Exception {
		
		// File-URI assets are not copied; they only get a local path, and
		// findAssetsNotInPackageFolder later reports them as outside the package folder.
		if (asset.hasFileURI()) {
			provisionAssetWithFileURI(asset);
		} else {
			provisionAssetWithFTPURI(asset,
									adi,
									metadataFilePath,
									metadataFileName);
		}
	}

	private void provisionAssetWithFileURI(Asset asset) throws Exception {
		String content = asset.getContent();
		log.debug("Processing content :" + content);
		String contentPath = new FileURIConverter()
				.convertURIToUnix(content);
		log.debug("Converted path :" + contentPath);
		// A null result means no converter mapping; the raw content is still stored as the path so
		// the caller has a non-null path after the failure.
		if (contentPath == null) {
			asset.setPath(content);
			log.error("[Configuration Error] "
					+ content
					+ " fileURIConverter.properties cannot find converter entry for " + content);
			throw new Exception("Fail to convert URI:" + content);
		} else {
			asset.setPath(contentPath);			
		}
	}

	private void provisionAssetWithFTPURI(Asset asset, ADI adi, String metadataFilePath, String metadataFileName) throws Exception {
		String content = asset.getContent();
		log.debug("Processing content :" + content);
		
		URI sourceURI;
		URI destinationURI;
		
		// FTP content keeps only its last path segment as the local name; any other content is
		// treated as a path relative to the metadata file.
		if (asset.hasFTPURI()) {
			sourceURI = stringToURI(content);
			String path = sourceURI.getPath();			
			
			// For a source path /pkg/movie.ts the local name is movie.ts.
			String fileName = path.substring(path.lastIndexOf('/') + 1, path.length());			
			destinationURI = stringToURI( 
							adi.getContentStoreDirectoryAbsolutePath()
							+ File.separator + fileName);		
			asset.setPath(destinationURI.getPath());
		} else {
			destinationURI = stringToURI( 
							adi.getContentStoreDirectoryAbsolutePath()
							+ File.separator + content);
			asset.setPath(destinationURI.getPath());
			sourceURI = stringToURI(metadataFilePath.replace(
											metadataFileName, content));
		}
		
		// A relative content name may contain subfolders or .. segments, so the destination is
		// checked against the package folder before anything is copied.
		if (!isInsideDirectory(new File(adi.getContentStoreDirectoryAbsolutePath()),
				new File(destinationURI.getPath()))) {
			String errMsg = "Invalid content path: " + content;
			log.error(errMsg);
			throw new Exception(errMsg);
		}
		
		try {
			acquireResource(sourceURI, destinationURI);
		} catch(Exception ex){
            String errMsg = "Failed to acquire content: " + sourceURI.toString();
			// A partial copy is removed so the folder holds no half-written asset; the delete
			// result is not checked.
			File assetFile = new File(destinationURI.getPath());
			if (assetFile.exists()) {
				assetFile.delete();		
			}
			throw new Exception(errMsg, ex);			
		}
	}
	
	private URI stringToURI(String s) throws Exception{
		// Only spaces are percent-encoded; any other character illegal in a URI makes the
		// constructor throw URISyntaxException.
		return new URI(s.replaceAll(" ", "%20"));
	}

	private boolean isInsideDirectory(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		// The trailing separator keeps a sibling such as /content2 from passing as inside
		// /content, and the base folder itself does not count as inside.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}

	private boolean useClassicMode() {
	    String useClassicIngestMode = getConfigurationProperty(
	            "USE_CLASSIC_INGEST_MODE", Boolean.TRUE.toString());
	    // Boolean.valueOf gives true only for "true" in any letter case; any other value selects
	    // the new mode.
	    return Boolean.valueOf(useClassicIngestMode);
	}

    private boolean sendIngestedEvent() {
        String sendIngestedEvent = getConfigurationProperty(
                "SEND_INGESTED_EVENT", Boolean.FALSE.toString());
        return Boolean.valueOf(sendIngestedEvent);
    }

    private String getConfiguredContentClass() {
        // No default, so the CONTENT_CLASS parameter is sent as null when the property is absent.
        return getConfigurationProperty("CONTENT_CLASS", null);
    }

	private boolean getCheckSumFlag() {
	    String validateChecksum = getConfigurationProperty(
	            "VALIDATE_CHECKSUM", Boolean.FALSE.toString());
	    // Checksum checking stays off unless VALIDATE_CHECKSUM is "true" in any letter case.
	    return Boolean.TRUE.toString().equalsIgnoreCase(validateChecksum);
	}

	private String getConfigurationProperty(String propertyName, String propertyDefault) {
        try {
            return new ADIProperties().getProperty(propertyName, propertyDefault);
        } catch (Exception e) {
            log.error("Failed to get property " + propertyName, e);
            // Wrapping in RuntimeException lets an unreadable configuration surface from methods
            // that declare no checked exceptions, including getInstance.
            throw new RuntimeException(e);
        }
	}
}
