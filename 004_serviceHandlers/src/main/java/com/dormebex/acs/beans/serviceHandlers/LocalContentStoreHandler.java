/*
 * Provisions a content package described by an ADI metadata file into a local content store, then
 * turns the outcome into a work order request. provisionPackage fetches the XML and its DTD into
 * temporary files and parses them. It then creates a per-package folder under the store root and
 * copies the metadata into it. Each asset is either mapped to a local Unix path (file URIs) or
 * copied into that folder, and optional checksum checks drop failing assets from the ADI's asset
 * list. A configuration switch picks the result: classic mode builds an ingest request directly,
 * while the other mode calls a remote content management adaptor and wraps its reply in a
 * post-ingest request.
 */
package com.dormebex.acs.beans.serviceHandlers;

import com.ericsson.cms.service.api.device.DeviceServiceClient;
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
import java.nio.file.Path;
import java.nio.file.Paths;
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

public class LocalContentStoreHandler {

    /**
     * Created lazily by getInstance; the constructor is private, so this class makes no other
     * instance.
     */
    private static LocalContentStoreHandler instance = null;
    private final Logger log = Logger.getLogger(LocalContentStoreHandler.class);
    /**
     * Patterns for the two folder levels between provider id and asset id in a package folder: a
     * day folder, then a time-of-day folder down to milliseconds.
     */
    private static String DATE_FORMAT = "MM-dd-yyyy";
    private static String TIME_FORMAT = "HHmmssSSS";
    /**
     * Keys of the parameter map sent to the adaptor service (the first six) and of the reply map
     * read by convertToIngestionResult (the five after them).
     */
    private static final String PACKAGE_PROVIDER_ID = "packageProviderId";
    private static final String METADATA_FILE_PATH = "metadataFilePath";
    private static final String ASSETS_NOT_IN_PACKAGE = "assetsNotInPackage";
    private static final String CONTENT_CLASS = "contentClass";
    private static final String PACKAGE_FOLDER_PATH = "packageFolderPath";
    private static final String SEND_INGESTED_EVENT = "sendIngestedEvent";
    private static final String TITLE_ID = "titleId";
    private static final String TITLE_STATUS = "titleStatus";
    private static final String PROVIDER_ID = "providerId";
    private static final String INGESTION_FAILED_MESSAGE = "ingestionFailedMsg";
    private static final String VALIDATION_MESSAGE = "validationMsg";
    /**
     * Adaptor service name given to the DeviceServiceClient builder.
     */
    public static final String CONTENT_MGMT_SERVICE = "CMAdaptorService";
    /**
     * Created on first use by getFileURIConverter and reused for later assets.
     */
    private FileURIConverter fileURIConverter;

    /**
     * Synchronized so that concurrent first calls create only one instance; the first call also
     * runs initializeContentStore through the constructor.
     */
    public synchronized static LocalContentStoreHandler getInstance() {
        if (instance == null) {
            instance = new LocalContentStoreHandler();
        }

        return instance;
    }

    /**
     * A failed metadata fetch or asset acquisition is not thrown; it becomes an entry in errorMsgs
     * and a false provision result. Checksum I/O errors and configuration failures still
     * propagate. Failed assets are removed from the ADI, so later steps see only assets that were
     * acquired and passed the checksum check.
     */
    public AbstractWorkOrderRequest provisionPackage(String packageName, String URL) throws Exception {

        log.info("Received provision request for package : " + packageName + ", at URL: " + URL);

        boolean provisionResult = true;
        java.util.List<String> errorMsgs = new java.util.ArrayList<String>();

        // The name taken here is later used to derive the DTD URL, the local metadata path and
        // each relative asset's source URL.
        String adiXMLFileName = getAdiXMLFileName(URL);
        ADI adi = null;

        // adi stays null if the fetch or parse fails; the asset loop is then skipped and the
        // request is built with a null ADI.
        try {
            adi = getMetadata(URL, adiXMLFileName);
        } catch (Exception ex) {
            String errMsg = "Failed to retrieve/parse URL: " + URL;
            log.error(errMsg, ex);
            errorMsgs.add(errMsg);

            provisionResult = false;
        }

        // Until the loop ends this holds the remote metadata URL, which provisionAssetWithFTPURI
        // uses to resolve relative asset names; only afterwards is it switched to the local copy's
        // path.
        String metadataFilePath = URL;
        int assetProvisionedCount = 0;

        // retrieve all resources
        if (adi != null) {

            // An explicit Iterator is used so that failed assets can be removed from the ADI's own
            // list during the walk.
            Iterator<Asset> it = adi.getAssets().iterator();
            while (it.hasNext()) {
                Asset asset = it.next();

                // Guards the checksum step: a failed asset has already been removed, and a second
                // it.remove() for the same element would throw IllegalStateException.
                boolean acquireResourceResult = true;

                try {
                    // Sets the asset's path as a side effect; the checksum step below reads it.
                    provisionAsset(asset, adi, metadataFilePath, adiXMLFileName);
                    assetProvisionedCount++;
                } catch (Exception ex) {
                    log.error(ex.getMessage(), ex);
                    errorMsgs.add(ex.getMessage());

                    provisionResult = false;
                    acquireResourceResult = false;

                    it.remove();
                }

                //get the asset's destination path
                String destinationStr = asset.getPath();

                // On a mismatch, validateCheckSum deletes the file at the asset's path unless it is a
                // file URI asset's own file. The expected checksum must not be null.
                if (getCheckSumFlag() && acquireResourceResult) {
                    // only validate checksum if we DID not have a failure acquiring resource
                    if (!validateCheckSum(destinationStr, asset.getCheckSum(), !asset.hasFileURI())) {
                        // The asset is dropped here as well, so findAssetsNotInPackageFolder and
                        // the ingest request never see it; an I/O error while hashing is not
                        // caught and leaves provisionPackage.
                        provisionResult = false;
                        errorMsgs.add("Checksum validation failed for content " + asset.getContent());
                        it.remove();
                    }
                }
            }

            //provision result is determined as a binary state whether the package
            //was successfully provisioned or not.  So, if one or more content could
            //not be obtained or validation of an asset fails, the package
            //is considered to be a failure.
            metadataFilePath = adi.getContentStoreDirectoryAbsolutePath() + File.separator + adiXMLFileName;
        }

        // A package that listed no assets counts as provisioned; failed assets keep the failure.
        if (assetProvisionedCount == 0 && errorMsgs.isEmpty()) {
            if (adi != null && assetProvisionedCount == adi.getAssets().size()) {
                provisionResult = true;
            }
        }

        // provision flag & metadata file path passed to each strategy for appropriate behavior
        if (useClassicMode()) {
            // Classic mode hands back the provision flag and messages directly; the ADI may be
            // null here if the metadata could not be read.
            return constructIngestWorkorderRequest(metadataFilePath, provisionResult, errorMsgs, adi);
        } else {
            return ingestPackageUsingNewMode(adi, metadataFilePath, provisionResult, errorMsgs);
        }
    }

    /**
     * Skips the remote call when provisioning failed and reports a failed ingestion instead;
     * otherwise it sends package details to the adaptor service and converts its reply.
     */
    private AbstractWorkOrderRequest ingestPackageUsingNewMode(ADI adi, String metadataFilePath,
                                                               boolean provisionResult, List<String> errorMsgs) {
        if (!provisionResult) {
            return constructProvisionFailurePostIngestWorkorderRequest(metadataFilePath, adi, errorMsgs);
        }

        // Reaching here means the metadata was parsed, because a fetch or parse failure always
        // sets provisionResult to false, so adi is non-null.
        DeviceServiceClient.DeviceServiceClientBuilder cmServiceClientBuilder = new DeviceServiceClient.DeviceServiceClientBuilder();
        DeviceServiceClient cmServiceClient = cmServiceClientBuilder.adaptorService(CONTENT_MGMT_SERVICE)
                .baseURL("https://content-app.example:8443")
                .build();

        // All values are strings. CONTENT_CLASS may be null when no content class is configured,
        // and ASSETS_NOT_IN_PACKAGE is an empty string when no remaining asset uses a file URI.
        Map<String, String> parameters = new HashMap<>();
        parameters.put(PACKAGE_PROVIDER_ID, adi.getMetadata().getProviderId());
        parameters.put(METADATA_FILE_PATH, metadataFilePath);
        parameters.put(ASSETS_NOT_IN_PACKAGE, findAssetsNotInPackageFolder(adi));
        parameters.put(CONTENT_CLASS, getConfiguredContentClass());
        parameters.put(PACKAGE_FOLDER_PATH, adi.getContentStoreDirectoryAbsolutePath());
        parameters.put(SEND_INGESTED_EVENT, sendIngestedEvent() ? "true" : "false");

        // convertToIngestionResult needs the reply to contain a parseable titleId and an ackType
        // entry; otherwise it throws.
        Map<String, String> result = cmServiceClient.execute("01CM97", parameters);
        log.debug("get result from 01cm97: " + result);
        IngestionResult ingestionResult = convertToIngestionResult(result, adi);
        return constructPostIngestWorkorderRequest(ingestionResult, metadataFilePath, adi);
    }

    /**
     * Maps the adaptor reply onto an IngestionResult. An ack means ingestion succeeded, with
     * validation succeeding only if there is no validation message. A non-ack without a validation
     * message is an ingestion failure. A non-ack with a validation message is treated as ingested
     * but failed validation. A missing or empty providerId falls back to the ADI metadata.
     */
    private IngestionResult convertToIngestionResult(Map<String, String> result, ADI adi) {
        // Throws NumberFormatException if titleId is missing or not numeric.
        Long titleId = Long.parseLong(result.get(TITLE_ID));
        String titleStatus = result.get(TITLE_STATUS);
        String providerId = result.get(PROVIDER_ID);
        if (StringUtils.isEmpty(providerId))
            providerId = getProviderIdFromADI(adi);

        String validationMsg = result.get(VALIDATION_MESSAGE);
        String ingestionFailureMsg = result.get(INGESTION_FAILED_MESSAGE);
        IngestionResult ingestionResult = new IngestionResult(titleId, titleStatus, providerId, ingestionFailureMsg, validationMsg);
        // Exact, case-sensitive match on "ack"; a missing ackType throws NullPointerException.
        boolean ackResponse = result.get("ackType").equals("ack");
        boolean noValidationError = StringUtils.isEmpty(validationMsg);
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

    /**
     * Joins the messages one per line: two messages a and b become a, a newline, then b.
     */
    private AbstractWorkOrderRequest constructProvisionFailurePostIngestWorkorderRequest(String metadataFilePath, ADI adi, List<String> errorMsgs) {
        String errorMessage = String.join("\n", errorMsgs);
        return constructProvisionFailurePostIngestWorkorderRequest(metadataFilePath, adi, errorMessage);
    }

    /**
     * Returns the local paths of the remaining file-URI assets, joined by commas with no spaces;
     * for example, assets at /mnt/x and /mnt/y give "/mnt/x,/mnt/y", and the result is an empty
     * string when there are none.
     */
    private String findAssetsNotInPackageFolder(ADI adi) {
        List<String> assetsNotInPackage = new ArrayList<>();
        for (Asset asset : adi.getAssets()) {
            if (assetWasAlreadyOnServer(asset)) {
                assetsNotInPackage.add(asset.getPath());
            }
        }
        return String.join(",", assetsNotInPackage);
    }

    /**
     * Assets with a file URI are not copied into the package folder; their path is the converted
     * location where they already are.
     */
    private boolean assetWasAlreadyOnServer(Asset asset) {
        return asset.hasFileURI();
    }

    /**
     * Provider and package asset ids become null when the ADI or its metadata is missing.
     * Validation is marked successful so that the outcome reads as an ingestion failure, not a
     * validation failure.
     */
    private AbstractWorkOrderRequest constructProvisionFailurePostIngestWorkorderRequest(String metadataFilePath,
                                                                                         ADI adi, String errorMessage) {
        String packageAssetId = getPackageAssetIdFromADI(adi);
        String providerId = getProviderIdFromADI(adi);
        IngestionResult ingestionResult = new IngestionResult(providerId, errorMessage);
        ingestionResult.setIngestionSucceed(false);
        ingestionResult.setValidationSucceed(true);
        return new PostIngestWorkOrderRequest(ingestionResult, metadataFilePath, packageAssetId);
    }

    private AbstractWorkOrderRequest constructPostIngestWorkorderRequest(IngestionResult ingestionResult, String metadataFilePath, ADI adi) {
        String packageAssetId = getPackageAssetIdFromADI(adi);
        return new PostIngestWorkOrderRequest(ingestionResult, metadataFilePath, packageAssetId);
    }

    /**
     * Any exception, including a NullPointerException from a null ADI or metadata, yields null.
     */
    private String getProviderIdFromADI(ADI adi) {
        String providerId;
        try {
            providerId = adi.getMetadata().getProviderId();
        } catch (Exception e) {
            providerId = null;
        }
        return providerId;
    }

    /**
     * Same null fallback as getProviderIdFromADI, for the package's asset id.
     */
    private String getPackageAssetIdFromADI(ADI adi) {
        String packageAssetId;
        try {
            packageAssetId = adi.getMetadata().getAssetId();
        } catch (Exception e) {
            packageAssetId = null;
        }
        return packageAssetId;
    }

    /**
     * Retrieves and parses the metadata, then copies it to the local content store.
     */
    private synchronized ADI getMetadata(String URL, CharSequence adiXMLFileName) throws Exception {

        //retrieve and parse the metadata.  We will retrieve assets after successful
        //parsing of the metadata.  If it cannot be parsed then we have no way of
        //retrieving or validating the assets in the package
        // For downloading ADI files, we will always place the XML and DTD in separate
        // temporary files

        File xmlTempFile = File.createTempFile("ADI", ".XML");
        File dtdTempFile = File.createTempFile("ADI", ".DTD");

        // The temporary files are deleted however the fetch, parse or copy ends.
        try {
            // The remote XML is fetched first; the DTD is expected beside it under the fixed name
            // ADI.DTD.
            URI sourceURI = new URI(URL);
            URI destinationURI = xmlTempFile.toURI();

            acquireResource(sourceURI, destinationURI);

            // replace swaps every occurrence of the metadata file name in the URL; for example,
            // …/pkg/ADI.XML becomes …/pkg/ADI.DTD.
            sourceURI = new URI(URL.replace(adiXMLFileName, "ADI.DTD"));
            destinationURI = dtdTempFile.toURI();

            acquireResource(sourceURI, destinationURI);

            // Parsing needs both files; parse failures propagate, and provisionPackage records
            // them as a metadata failure.
            ADI adi = ADIParseUtil.parseFile(xmlTempFile, dtdTempFile);

            //create the content store directory path
            File contentStoreDirectoryPath = new File(getContentStoreAbsolutePath() + File.separator + adi.getMetadata().
                    getProviderId() + File.separator + new SimpleDateFormat(DATE_FORMAT).format(new Date()) + File.separator + new SimpleDateFormat(
                    TIME_FORMAT).format(new Date()) + File.separator + adi.getMetadata().getAssetId());

            // The folder is root/providerId/day/time-to-ms/assetId. Ids whose .. segments climb
            // out of the root are rejected here before anything is created.
            if (!isWithinDirectory(getContentStoreAbsolutePath(), contentStoreDirectoryPath)) {
                String errorString = "Content store path is outside the content store: " + contentStoreDirectoryPath.getAbsolutePath();
                log.error(errorString);
                throw new Exception(errorString);
            }

            // Creating or checking the folder is delegated to VirtualFileSystemManager; false
            // aborts the package.
            if (!getVFS().localStorageDirectoryIsReady(contentStoreDirectoryPath.getAbsolutePath())) {
                String errorString = "Failed to create content store path: " + contentStoreDirectoryPath.getAbsolutePath();
                log.error(errorString);
                throw new Exception(errorString);
            }

            //let all assets downloaded later know where the root of this package will reside locally
            adi.setContentStoreDirectoryAbsolutePath(contentStoreDirectoryPath.getAbsolutePath());

            //unconditionally copy the metadata to the local storage directory
            sourceURI = xmlTempFile.toURI();
            // The local copy keeps the remote file name, so provisionPackage can rebuild its path
            // from the folder and adiXMLFileName.
            destinationURI = new File(contentStoreDirectoryPath.getAbsolutePath() + File.separator + adiXMLFileName).toURI();

            acquireResource(sourceURI, destinationURI);

            sourceURI = dtdTempFile.toURI();
            destinationURI = new File(contentStoreDirectoryPath.getAbsolutePath() + File.separator + "ADI.DTD").toURI();

            acquireResource(sourceURI, destinationURI);

            return adi;
        } finally {
            // If immediate deletion fails, the JVM is asked to delete the file at exit instead.
            if (!xmlTempFile.delete()) {
                xmlTempFile.deleteOnExit();
            }

            if (!dtdTempFile.delete()) {
                dtdTempFile.deleteOnExit();
            }
        }
    }

    private String getAdiXMLFileName(String url) {
        // Takes the last seven characters, e.g. …/pkg/ADI.XML gives ADI.XML; a URL shorter than
        // seven characters throws StringIndexOutOfBoundsException.
        return url.substring(url.length() - 7);
    }

    private AbstractWorkOrderRequest constructIngestWorkorderRequest(String metadataFilePath, boolean provisionResult, java.util.List<String> errorMsgs,
                                                                     ADI adi) {

        return new IngestWorkOrderRequest(metadataFilePath, provisionResult, errorMsgs, adi);
    }

    /**
     * This method validates the content's checksum
     *
     * @return boolean
     */
    private boolean validateCheckSum(String contentFilePath, String checkSum, boolean downloaded)
            throws java.security.NoSuchAlgorithmException,
            IOException {

        //checksum the file
        String newChecksum = ChecksumUtil.getCheckSum(contentFilePath);

        // Exact string comparison, so the expected checksum must use the same format and letter
        // case as ChecksumUtil.getCheckSum.
        boolean validateResult = checkSum.equals(newChecksum);

        if (!validateResult) {
            log.error("Checksum validation failed for file: " + contentFilePath);

            //if we failed checksum, delete the content file if it was downloaded
            File contentFile = new File(contentFilePath);
            // Short-circuit: when downloaded is false nothing is deleted and deleteResult is true,
            // so a file already on the server is kept; when true the file is deleted, and a failed
            // delete is only logged.
            boolean deleteResult = !downloaded || contentFile.delete();

            if (!deleteResult) {
                log.error("Failed to delete content file " + contentFilePath);
            }
        }

        return validateResult;
    }

    /**
     * This method copies data from the specified URI to the specified destination
     * URI.
     */
    public void acquireResource(URI source, URI destination) throws Exception {

        log.debug("Source resource: " + source.toString());
        log.debug("Destination resource: " + destination.toString());

        // Every failure, checked or not, is logged with its cause and rethrown as a plain
        // Exception carrying only the message, so callers do not receive the original exception as
        // the cause.
        try {
            getVFS().copyURI(source, destination);
        } catch (FileSystemException fse) {
            String errorString = "Failed to copy sourcefile: " + source.toString() + " from remote system.";
            log.error(errorString, fse);
            throw new Exception(errorString);
        } catch (IOException ioe) {
            String errorString = "Failed to copy sourcefile: " + source.toString() + " from remote system.";
            log.error(errorString, ioe);
            throw new Exception(errorString);
        } catch (Exception e) {
            String errorString = "Failed to copy sourcefile: " + source.toString() + " from remote system.";
            log.error(errorString, e);
            throw new Exception(errorString);
        }
    }

    /**
     * Returns the root path of the local content store.
     *
     * @return String
     */
    public String getContentStoreAbsolutePath() {
        // Read from the ACS_CONTENTSTORE property, defaulting to /content.
        return getConfigurationProperty("ACS_CONTENTSTORE", "/content");
    }

    /**
     * Makes sure the local content store directory structure exists.
     */
    private void initializeContentStore() {
        VirtualFileSystemManager vfs = getVFS();

        // A failure is only logged, so the handler is still created; getMetadata then fails its
        // own per-package folder check.
        if (!vfs.localStorageDirectoryIsReady(getContentStoreAbsolutePath())) {
            log.error("Failed to create content store directory structure.", null);
        }
    }

    private VirtualFileSystemManager getVFS() {
        // A new manager is made for each call; the handler holds no file system object.
        return new VirtualFileSystemManager();
    }

    /**
     * Singleton constructor, prevents external instantiation
     */
    private LocalContentStoreHandler() {

        // Runs once, from the first getInstance call.
        initializeContentStore();
    }

    /**
     * This method provisions a single asset of a package
     */
    private void provisionAsset(Asset asset, ADI adi, String metadataFilePath, String metadataFileName) throws Exception {
        // Assets with a file URI are only mapped to a local path; all others are copied into the
        // package folder.
        if (asset.hasFileURI()) {
            provisionAssetWithFileURI(asset);
        } else {
            provisionAssetWithFTPURI(asset, adi, metadataFilePath, metadataFileName);
        }
    }

    private void provisionAssetWithFileURI(Asset asset) throws Exception {
        String content = asset.getContent();

        log.debug("Processing content :" + content);

        // Translates the URI to a Unix path using FileURIConverter's mappings; null means no
        // mapping matched.
        String contentPath = getFileURIConverter().convertURIToUnix(content);

        log.debug("Converted path :" + contentPath);

        if (contentPath == null) {
            // The raw content is stored as the path before failing; provisionPackage then removes
            // the asset, so this path is never checksummed.
            asset.setPath(content);
            log.error("[Configuration Error] " + content + " fileURIConverter.properties cannot find converter entry for " + content);
            throw new Exception("Fail to convert URI:" + content);
        } else {
            asset.setPath(contentPath);
        }
    }

    private FileURIConverter getFileURIConverter() {
        if (fileURIConverter == null) {
            fileURIConverter = new FileURIConverter();
        }
        return fileURIConverter;
    }

    private void provisionAssetWithFTPURI(Asset asset, ADI adi, String metadataFilePath, String metadataFileName)
            throws Exception {
        String content = asset.getContent();

        log.debug("Processing content :" + content);

        URI sourceURI = null;
        URI destinationURI = null;

        // An asset with an FTP URI is fetched from that URI and saved under its last path segment;
        // for example, a source path /media/show/movie.ts is saved as packageFolder/movie.ts.
        if (asset.hasFTPURI()) {
            sourceURI = stringToURI(content);

            String path = sourceURI.getPath();

            String fileName = path.substring((path.lastIndexOf("/") + 1), (path.length()));

            destinationURI = stringToURI(adi.getContentStoreDirectoryAbsolutePath() + File.separator + fileName);

            asset.setPath(destinationURI.getPath());
        } else {
            // Otherwise content is a name relative to the metadata location: with metadataFilePath
            // …/pkg/ADI.XML and content movie.ts, the source becomes …/pkg/movie.ts and the
            // destination packageFolder/movie.ts.
            destinationURI = stringToURI(adi.getContentStoreDirectoryAbsolutePath() + File.separator + content);
            asset.setPath(destinationURI.getPath());

            sourceURI = stringToURI(metadataFilePath.replace(metadataFileName, content));
        }

        // Checked before copying, so a content name such as ../../x cannot write outside this
        // package's folder.
        if (!isWithinDirectory(adi.getContentStoreDirectoryAbsolutePath(), new File(destinationURI.getPath()))) {
            throw new Exception("Content path is outside the package folder: " + content);
        }

        // On failure any partial file at the destination is removed, and a new exception naming
        // the source URI wraps the cause.
        try {
            acquireResource(sourceURI, destinationURI);
        } catch (Exception ex) {
            String errMsg = "Failed to acquire content: " + sourceURI.toString();

            File assetFile = new File(destinationURI.getPath());
            if (assetFile.exists()) {
                assetFile.delete();
            }

            throw new Exception(errMsg, ex);
        }
    }

    private URI stringToURI(String s) throws Exception {
        // Only spaces are escaped, e.g. my movie.ts becomes my%20movie.ts; other characters not
        // allowed in a URI cause URISyntaxException.
        return new URI(s.replaceAll(" ", "%20"));
    }

    /**
     * Both paths are made absolute and normalized, then compared by name elements:
     * /content/a/../../etc counts as outside /content, /contentX is not inside /content, and the
     * base itself is rejected.
     */
    private boolean isWithinDirectory(String baseDirectory, File target) {
        Path basePath = new File(baseDirectory + File.separator).toPath().toAbsolutePath().normalize();
        Path targetPath = target.toPath().toAbsolutePath().normalize();
        return targetPath.startsWith(basePath) && !targetPath.equals(basePath);
    }

    /**
     * Defaults to true; any value other than true, in any letter case, selects the adaptor service
     * mode.
     */
    private boolean useClassicMode() {
        String useClassicIngestMode = getConfigurationProperty("USE_CLASSIC_INGEST_MODE",
                Boolean.TRUE.toString());
        return useClassicIngestMode.toLowerCase().equals(Boolean.TRUE.toString());
    }

    /**
     * Defaults to false; only true in any letter case enables it, and the result is sent as the
     * string true or false.
     */
    private boolean sendIngestedEvent() {
        String sendIngestedEvent = getConfigurationProperty("SEND_INGESTED_EVENT",
                Boolean.FALSE.toString());
        return sendIngestedEvent.toLowerCase().equals(Boolean.TRUE.toString());
    }

    /**
     * No default, so the value may be null.
     */
    private String getConfiguredContentClass() {
        return getConfigurationProperty("CONTENT_CLASS", null);
    }

    /**
     * Checksum validation is off unless the property is true in any letter case.
     */
    private boolean getCheckSumFlag() {
        String validateChecksum = getConfigurationProperty("VALIDATE_CHECKSUM",
                Boolean.FALSE.toString());
        return validateChecksum.toLowerCase().equals(Boolean.TRUE.toString());
    }

    /**
     * Each call builds a new ADIProperties. Any failure is logged and rethrown unchecked, so a
     * configuration problem can abort provisionPackage instead of producing a work order request.
     */
    private String getConfigurationProperty(String propertyName,
                                            String propertyDefault) {
        try {
            return new ADIProperties().getProperty(propertyName, propertyDefault);
        } catch (Exception e) {
            log.error("Failed to get property " + propertyName, e);
            throw new RuntimeException(e);
        }
    }
}
