/*
 * Provisions an ADI package into a local content store and turns the outcome into a work order
 * request. provisionPackage fetches the package XML and its DTD from a URL into temp files and
 * parses them. getMetadata then creates a per-package directory under the store root and copies
 * the metadata there. Each asset is then mapped to a local path or copied into that directory,
 * optionally checksum-checked, and removed through the assets iterator when it fails. Depending on
 * USE_CLASSIC_INGEST_MODE, the result is wrapped in an IngestWorkOrderRequest, or the package is
 * ingested and validated through a remote title ingester and reported as a
 * PostIngestWorkOrderRequest. One lazily created instance is shared, and getMetadata must run
 * before provisionAsset because it sets the directory that provisionAsset reads from the ADI.
 */
package com.dormebex.acs.beans.serviceHandlers;

import com.tandbergtv.watchpoint.pmm.core.TitleValidationException;
import com.tandbergtv.watchpoint.pmm.core.TitleValidationMessage;
import com.tandbergtv.watchpoint.pmm.entities.ISavedTitle;
import com.tandbergtv.watchpoint.pmm.entities.ITitleActionSource;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.entities.TitleActionSource;
import com.tandbergtv.watchpoint.pmm.title.ingest.ITitleIngester;
import com.tandbergtv.watchpoint.pmm.title.ingest.TitleIngestException;
import com.dormebex.acs.stub.adi.ADI;
import com.dormebex.acs.stub.adi.ADIParseUtil;
import com.dormebex.acs.stub.adi.AbstractWorkOrderRequest;
import com.dormebex.acs.stub.adi.Asset;
import com.dormebex.acs.stub.adi.IngestWorkOrderRequest;
import com.dormebex.acs.stub.adi.PostIngestWorkOrderRequest;
import com.dormebex.acs.util.ADIUtil;
import com.dormebex.acs.util.ApplicationProperties;
import com.dormebex.acs.util.ChecksumUtil;
import com.dormebex.acs.util.FileURIConverter;
import com.dormebex.acs.util.VirtualFileSystemManager;
import com.dormebex.remote.RemoteClientFactory;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.vfs.FileSystemException;
import org.apache.log4j.Logger;

public class LocalContentStoreHandler
{
	/**
	 * Created on the first getInstance call and never reset, so the constructor's content store
	 * check runs once per class load.
	 */
	private static LocalContentStoreHandler instance = null; //The instance of LocalContentStoreHandler
	private final Logger log = Logger.getLogger(LocalContentStoreHandler.class);
	/**
	 * DATE_FORMAT and TIME_FORMAT name two directory levels of each package. The time level is
	 * hours, minutes, seconds and milliseconds with no separators, so 14:05:09.123 becomes
	 * "140509123". This keeps repeated deliveries of the same asset id in separate directories.
	 */
	private static String DATE_FORMAT = "MM-dd-yyyy";
	private static String TIME_FORMAT = "HHmmssSSS";
	/**
	 * Caps the joined validation text. Longer text is cut to MAX_LENGTH-3 = 1021 characters plus
	 * "...", so the result is 1024 at most.
	 */
	private static final int MAX_LENGTH = 1024;

	//Return the instance of the LocalContentStoreHandler object
	public synchronized static LocalContentStoreHandler getInstance()
	{
		// The method is synchronized, so the null check and the construction happen atomically and
		// two threads cannot each build an instance.
		if (instance == null)
		{
			instance = new LocalContentStoreHandler();
		}
		return instance;
	}//getInstance()
	
	//Provisions the content to the content store, and return a work order
	//request.
	public AbstractWorkOrderRequest provisionPackage(
			String packagename,
			String URL
		)	throws Exception
	{
		log.info(
				"Received provision request for package : " + packagename +
				", at URL: " + URL
			);
		
		//Get the metadata, set the contentstore path as an attribute
		boolean provisionResult = true;
		// Gathers one message per failure. The classic request gets the list as is; the new mode
		// joins it with newlines.
		List<String> errorMsgs = new ArrayList<String>();
		// The last seven characters name the metadata file. That name is used to derive the DTD
		// URL, to name the copy in the store and to locate relative asset sources.
		String adiXMLFileName = getAdiXMLFileName(URL);
		ADI adi = null;
		// A fetch or parse failure is recorded instead of thrown. adi stays null, no assets are
		// processed, and a failing work order request is still returned.
		try {
			adi = getMetadata(packagename,URL,adiXMLFileName);
		} catch(Exception ex) {
			String errMsg = "Failed to retrieve/parse URL: " + URL;
			log.error(errMsg,ex);
			errorMsgs.add(errMsg);
			provisionResult = false;
		}
		
		// This stays the source URL when the metadata could not be read. Otherwise it is replaced
		// further down by the path of the copy in the store.
		String metadataFilePath = URL;
		if( null != adi ) {
			//Process Assets
			Iterator<Asset> it = adi.getAssets().iterator();
			while(it.hasNext())	{
				Asset asset = it.next();
				boolean acquireResourceResult = true;
				try {
					// metadataFilePath is still the source URL here. Relative content names are
					// therefore fetched from beside the original XML, not from the copy.
					provisionAsset(asset,adi,metadataFilePath,adiXMLFileName);
				} catch (Exception ex) {
					log.error(ex.getMessage(),ex);
					errorMsgs.add(ex.getMessage());
					provisionResult = false;
					acquireResourceResult = false;
					// The failed asset is removed here, and acquireResourceResult is false. That
					// skips the checksum step below, so it.remove() is not called twice for the
					// same element.
					it.remove();
				}
				
				//Perform checksum validation
				String destinationStr = asset.getPath();
				// Only acquired assets are checked. The third argument is true for assets that
				// were not given as file URIs, so on a mismatch only copied files are deleted.
				if (ADIUtil.getCheckChecksumFlag()
					&& acquireResourceResult
					&& !validateCheckSum(destinationStr,asset.getCheckSum(),!asset.hasFileURI())) {
					provisionResult = false;
					errorMsgs.add("Checksum validation failed for content " + asset.getContent());

					// A checksum mismatch also drops the asset. validateCheckSum has already
					// deleted a copied file by this point; a file URI asset's file is kept.
					it.remove();
				}
			}//foreach asset
			
			// From here on, the work order points at the metadata copy inside the package
			// directory, not at the source URL.
			metadataFilePath = adi.getContentStoreDirectoryAbsolutePath() +
					File.separator + adiXMLFileName;
		}
		
		// Classic mode is the default when the property is absent.
		if (useClassicMode()) {
			//Construct a work order request
			return constructIngestWorkorderRequest(metadataFilePath, provisionResult, errorMsgs, adi);
		} else {
			return ingestPackageUsingNewMode(adi,
					metadataFilePath,
					provisionResult,
					errorMsgs);
		}
	}//provision

	/**
	 * A provisioning failure skips ingest entirely. Otherwise the package is ingested, the
	 * ingested event may be sent, and the title is validated. A TitleValidationException becomes a
	 * validation failure with no title; any other exception, including failing to reach the
	 * ingester, becomes a provision failure.
	 */
	private AbstractWorkOrderRequest ingestPackageUsingNewMode(ADI adi, String metadataFilePath, boolean provisionResult, List<String> errorMsgs) {
		if (!provisionResult) {
			return constructProvisionFailurePostIngestWorkorderRequest(metadataFilePath, adi, errorMsgs);
		} else {
			try {
				ISavedTitle savedTitle = ingestPackage(adi, metadataFilePath);
				// The event goes out before validation, so it is sent even when validation then
				// reports errors.
				if (sendIngestedEvent()) {
					titleIngester().sendIngestedEvent(savedTitle.getTitle().getId());
				}
				List<TitleValidationMessage> validationMessages = validateTitle(savedTitle.getTitle());
				// Only Error-type messages fail the title. A list with only other types still
				// yields a success request, and those messages are not passed on.
				if (this.hasValidationErrors(validationMessages)) {
					return constructValidationFailurePostIngestWorkorderRequest(metadataFilePath, adi, savedTitle, validationMessages);
				}
				return constructSuccessPostIngestWorkorderRequest(savedTitle, metadataFilePath, adi);
			} catch(TitleValidationException e)
			{
				return constructValidationFailurePostIngestWorkorderRequest(metadataFilePath, adi, e.getMessage());
			}
			catch (Exception e) {
				return constructProvisionFailurePostIngestWorkorderRequest(metadataFilePath, adi, e.getMessage());
			}
		}
	}
	
	/**
	 * Returns true at the first Error message. A null or empty list gives false.
	 */
	private boolean hasValidationErrors(List<TitleValidationMessage> validationMessages) {
		if (validationMessages != null) {
			for(int i = 0; i < validationMessages.size(); ++i)
			{
				TitleValidationMessage m = validationMessages.get(i);
				 if (m.getType().equals(TitleValidationMessage.Type.Error))
				 {
				        return true;
				 }
			}
		}
		return false;
	}
	
	/**
	 * Each call obtains a new remote ingester through titleIngester.
	 */
	private List<TitleValidationMessage> validateTitle(Title title) throws TitleIngestException {
		return titleIngester().validate(title);
	}
	
	private AbstractWorkOrderRequest constructProvisionFailurePostIngestWorkorderRequest(
			String metadataFilePath, ADI adi, List<String> errorMsgs) {
		// Joins messages with newlines, so ["a", "b"] becomes "a\nb".
		String errorMessage = join(errorMsgs, "\n");
		return constructProvisionFailurePostIngestWorkorderRequest(
				metadataFilePath, adi, errorMessage);
	}


	/**
	 * The delimiter goes only between elements, so an empty collection gives "".
	 * StringBuilder.append(Object) writes a null element as "null".
	 */
	public static String join(Collection<?> collection, String delimiter) {
		StringBuilder sb = new StringBuilder();
		
		for (Iterator<?> it = collection.iterator(); it.hasNext();) {
			sb.append(it.next());
			
			if (it.hasNext()) {
				sb.append(delimiter);
			}
		}
		
		return sb.toString();
	}

	/**
	 * packageFolderPath is the package's store directory. Assets given as file URIs are listed
	 * separately because their files stay where they are, outside that folder.
	 */
	private ISavedTitle ingestPackage(ADI adi, String metadataFilePath)
			throws TitleIngestException, TitleValidationException {
		String packageFolderPath = adi.getContentStoreDirectoryAbsolutePath();
		List<String> assetsNotInPackage = findAssetsNotInPackageFolder(adi);
		String providerId = adi.getMetadata().getProviderId();
		String contentClass = getConfiguredContentClass();
		ITitleActionSource source = newTitleActionSource();
		
		return titleIngester().ingestPackage(
				metadataFilePath,
				packageFolderPath,
				assetsNotInPackage,
				providerId,
				contentClass,
				source);
	}

	/**
	 * Returns the paths that provisionAssetWithFileURI converted to Unix form for file-URI assets.
	 */
	private List<String> findAssetsNotInPackageFolder(ADI adi) {
		List<String> assetsNotInPackage = new ArrayList<String>();
		for(Asset asset : adi.getAssets()) {
			if (assetWasAlreadyOnServer(asset)) {
				assetsNotInPackage.add(asset.getPath());
			}
		}
		return assetsNotInPackage;
	}

	private boolean assetWasAlreadyOnServer(Asset asset) {
		return asset.hasFileURI();
	}
	
	/**
	 * The three PostIngestWorkOrderRequest builders differ in their two boolean arguments.
	 * Provision failure passes false/true, validation failure passes true/false, and success
	 * passes true/true. Here title id and status are null because nothing was saved.
	 */
	private AbstractWorkOrderRequest constructProvisionFailurePostIngestWorkorderRequest(
			String metadataFilePath, ADI adi, String errorMessage) {
		String packageAssetId = getPackageAssetIdFromADI(adi);
		String providerId = getProviderIdFromADI(adi);
		return new PostIngestWorkOrderRequest(
				null,
				null,
				metadataFilePath,
				false,
				errorMessage,
				true,
				null,
				packageAssetId,
				providerId);
	}
	
	/**
	 * Title id and status are read null-safely from the saved title. All messages, not only
	 * errors, are joined and truncated by joinValidationMessages.
	 */
	private AbstractWorkOrderRequest constructValidationFailurePostIngestWorkorderRequest(
			String metadataFilePath, ADI adi, ISavedTitle savedTitle, List<TitleValidationMessage> validationMessages) {
	
		Long titleId = getTitleId(savedTitle);
		String titleStatus = getTitleStatus(savedTitle);
		String validationMessage = joinValidationMessages(validationMessages);
		String packageAssetId = getPackageAssetIdFromADI(adi);
		String providerId = getProviderIdFromADI(adi);
		return new PostIngestWorkOrderRequest(
				titleId,
				titleStatus,
				metadataFilePath,
				true,
				null,
				false,
				validationMessage,
				packageAssetId,
				providerId);
	}

	/**
	 * For example, 1100 characters of joined text return the first 1021 characters plus "...",
	 * which is 1024 in total.
	 */
	private String joinValidationMessages(List<TitleValidationMessage> validationMessages) {
		List<String> strMessages = new ArrayList<String>();
		for( TitleValidationMessage m : validationMessages) {
			strMessages.add(m.getMessage());
		}
		String message = join(strMessages, "\n");
		
		if( message != null && message.length() > MAX_LENGTH-3) {
			return message.substring(0, MAX_LENGTH-3) + "...";
		}
		
		return message;
	}
	
	/**
	 * Used when ingest itself throws TitleValidationException. No title exists, so id and status
	 * are null, and the exception message is passed on without truncation.
	 */
	private AbstractWorkOrderRequest constructValidationFailurePostIngestWorkorderRequest(
			String metadataFilePath, ADI adi, String validationMessages) {
		String packageAssetId = getPackageAssetIdFromADI(adi);
		String providerId = getProviderIdFromADI(adi);
		return new PostIngestWorkOrderRequest(
				null,
				null,
				metadataFilePath,
				true,
				null,
				false,
				validationMessages,
				packageAssetId,
				providerId);
	}

	/**
	 * Gives null when there is no saved title or no title, so validation-failure requests can
	 * still be built.
	 */
	private Long getTitleId(ISavedTitle savedTitle) {
		if (savedTitle != null &&
			savedTitle.getTitle() != null) {
					return savedTitle.getTitle().getId();
		}
		return null;
	}
	
	private String getTitleStatus(ISavedTitle savedTitle) {

		String rc = null;
		if (savedTitle != null &&
			savedTitle.getTitle() != null) {
			if (savedTitle.getTitle().getStatus() != null) {
				rc = savedTitle.getTitle().getStatus().toString();
			}
		}
		
		return rc;
	}

	/**
	 * Any exception, such as a null adi when metadata never parsed, yields null. This lets failure
	 * requests be built for any provisioning outcome.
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
	 * Unlike getTitleId, this reads the title id without null checks. It relies on a successful
	 * ingest returning a saved title.
	 */
	private AbstractWorkOrderRequest constructSuccessPostIngestWorkorderRequest(ISavedTitle savedTitle, String metadataFilePath, ADI adi) {
		Long titleId = savedTitle.getTitle().getId();
		String titleStatus = getTitleStatus(savedTitle);
		String packageAssetId = getPackageAssetIdFromADI(adi);
		String providerId = getProviderIdFromADI(adi);
		return new PostIngestWorkOrderRequest(
				titleId,
				titleStatus,
				metadataFilePath,
				true,
				null,
				true,
				null,
				packageAssetId,
				providerId);
	}
	/**
	 * Labels the origin of the ingest action passed to the title ingester.
	 */
	private ITitleActionSource newTitleActionSource() {
		return new TitleActionSource("Content Management","ADI Server","ADI Server");
	}

	/**
	 * A new remote client is created on every call. Any failure is wrapped in
	 * TitleIngestException, so ingestPackageUsingNewMode reports it as a provision failure.
	 */
	private ITitleIngester titleIngester() throws TitleIngestException {
		try
		{
			return RemoteClientFactory.newTitleIngester();
		}
		catch(Exception e)
		{
			log.error("cannot retrieve TitleIngester",e);
			throw new TitleIngestException("It wasn't possible to retrieve the remote TitleIngester.",e);
		}
	}

	//Retrieve and parse the metadata
	private synchronized ADI getMetadata(
			String packagename,
			String URL,
			CharSequence adiXMLFileName			
		)
		throws Exception
	{
		// Both temp files are created in the default temp directory. The DTD is fetched because
		// the parser takes it alongside the XML.
		File xmlTempFile = File.createTempFile("ADI",".XML");
		File dtdTempFile = File.createTempFile("ADI",".DTD");
		
		// The temporary files are deleted however the fetch, parse or copy ends.
		try {
			//Copy the ADI XML file
			URI sourceURI = new URI(URL);
			URI destinationURI = xmlTempFile.toURI();
			acquireResource(sourceURI,destinationURI);
		
			//Copy the ADI.DTD file from the same directory as the ADI XML file
			// by replacing the XML file name with "ADI.DTD"
			sourceURI = new URI(URL.replace(adiXMLFileName, "ADI.DTD"));
			destinationURI = dtdTempFile.toURI();
			acquireResource(sourceURI,destinationURI);
		
			//Parse metadata into ADI model
			ADI adi =  ADIParseUtil.parseFile(xmlTempFile,dtdTempFile);
		
			//Define content store directory for this package
			File contentStoreDirectoryPath = 
				new File(
					getContentStoreAbsolutePath() +
					File.separator +
					adi.getMetadata().getProviderId() +		//Org ID
					File.separator +
					new SimpleDateFormat(DATE_FORMAT).format(new Date()) +
					File.separator +
					new SimpleDateFormat(TIME_FORMAT).format(new Date())+
					File.separator +
					adi.getMetadata().getAssetId() //package asset id
			);
			// Provider id and asset id come from the package metadata. This check rejects values
			// such as ".." that would place the directory outside the store root.
			checkInsideDirectory(new File(getContentStoreAbsolutePath()), contentStoreDirectoryPath);
			//Create directory if not exist
			if(!getVFS().localStorageDirectoryIsReady(contentStoreDirectoryPath.getAbsolutePath()))
			{
				// The package cannot be stored without its directory. The exception makes
				// provisionPackage record a failure with a null adi.
				String errorString = "Failed to create content store path: " + contentStoreDirectoryPath.getAbsolutePath();
				log.error(errorString);
				throw new Exception(errorString);
			}
			//Set the content store path in the adi instance, it is accessible via the adi object
			adi.setContentStoreDirectoryAbsolutePath(
				contentStoreDirectoryPath.getAbsolutePath()
			);
			//Copy the ADI XML file into contentstore
			sourceURI = xmlTempFile.toURI();
			File xmlDestinationFile = new File(
				contentStoreDirectoryPath.getAbsolutePath() +
				File.separator +
				adiXMLFileName
			);
			// The file name comes from the URL, so the destination is also checked to stay inside
			// the package directory.
			checkInsideDirectory(contentStoreDirectoryPath, xmlDestinationFile);
			destinationURI = xmlDestinationFile.toURI();
			// The XML and DTD copies end up side by side in the package directory, mirroring their
			// layout at the source.
			acquireResource(sourceURI,destinationURI);

			//Copy the ADI.DTD file into contentstore
			sourceURI = dtdTempFile.toURI();
			destinationURI = new File(
				contentStoreDirectoryPath.getAbsolutePath() +
				File.separator +
				"ADI.DTD"
			).toURI();
			acquireResource(sourceURI,destinationURI);

			return adi;
		} finally {
			// If immediate deletion fails, deletion is left to JVM exit instead.
			if (!xmlTempFile.delete())
				xmlTempFile.deleteOnExit();
			if (!dtdTempFile.delete())
				dtdTempFile.deleteOnExit();
		}
	}
	
	//Ensures that the target file lies within the given base directory
	private void checkInsideDirectory(File baseDirectory, File target) throws IOException
	{
		// Canonical paths resolve ".." and symbolic links. "/content/../etc" is therefore compared
		// as "/etc" and rejected.
		String basePath = baseDirectory.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The trailing separator stops "/content2" from counting as inside "/content".
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		// A target equal to the base directory itself is allowed.
		if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix)) {
			throw new IOException("Path " + target.getPath() + " is outside of directory " + basePath);
		}
	}

	//Get the ADI XML file name (the last 7 characters) from the URL
	private String getAdiXMLFileName(String URL)
	{
		// For ".../pkg/ADI.XML" this gives "ADI.XML". A URL shorter than 7 characters throws
		// StringIndexOutOfBoundsException.
		return URL.substring(URL.length()-7);
	}
	
	//Constructs and returns an IngestWorkOrderRequest instance
	private AbstractWorkOrderRequest constructIngestWorkorderRequest(
			String metadataFilePath,
			boolean provisionResult,
			List<String> errorMsgs,
			ADI adi
	) {
		// The classic request carries the ADI, the overall flag and the unjoined message list.
		return new IngestWorkOrderRequest(
				metadataFilePath,
				provisionResult,
				errorMsgs,
				adi
		);
	}
	
	//Retrieves the checksum from the given contentFile, and validates it
	//against the given checksum value. If the checksum validation fails on
	//a downloaded contentfile, it will be deleted.
	private boolean validateCheckSum(
			String contentFilePath,
			String checkSum,
			boolean downloaded
		)
			throws NoSuchAlgorithmException, IOException
	{
		// The comparison is an exact, case-sensitive string match. The checksum in the ADI must be
		// in the same form that ChecksumUtil produces.
		String newChecksum = ChecksumUtil.getCheckSum(contentFilePath); 
		boolean validateResult = checkSum.equals(newChecksum);
		
		if(!validateResult)
		{
			log.error("Checksum validation failed for file: " + contentFilePath);
			File contentFile = new File(contentFilePath);
			// A downloaded file that fails the checksum is deleted so it is not left in the content
			// store; a file used where it already lies is kept.
			boolean deleteResult = !downloaded || contentFile.delete();
			if(!deleteResult)
				log.error("Failed to delete content file " + contentFilePath);
		}
		return validateResult;
	}//validateCheckSum
	
	//Copy the content to the destination
	public void acquireResource(URI source, URI destination) throws Exception
	{
		// All three catch blocks rethrow a plain Exception carrying only the message. The
		// underlying exception appears only in the log.
		log.debug("Source resource: " + source.toString());
		log.debug("Destination resource: " + destination.toString());
		try 
		{
			getVFS().copyURI(source,destination);
		} catch (FileSystemException fse) 
		{
			String errorString = "Failed to copy sourcefile: " + source.toString() + " from remote system.";
			log.error(errorString,fse);
			throw new Exception(errorString);
		} catch (IOException ioe) 
		{
			String errorString = "Failed to copy sourcefile: " + source.toString() + " from remote system.";
			log.error(errorString,ioe);
			throw new Exception(errorString);
		} catch (Exception e) {
			String errorString = "Failed to copy sourcefile: " + source.toString() + " from remote system.";
			log.error(errorString,e);
			throw new Exception(errorString);
		}//try			
	}//acquireResource(URI, URI)
	
	//Return the absolute path of the Content Store
	public String getContentStoreAbsolutePath()
	{
		// The store root defaults to "/content" when ACS_CONTENTSTORE is not set.
		return getConfigurationProperty("ACS_CONTENTSTORE", "/content");
	}//getContentStoreAbsolutePath
	
	//Initialize the ContentStore

	private void initializeContentStore()
	{	//Create content store root path if doesn't exist.
		VirtualFileSystemManager vfs = getVFS(); 

		// A failure here is only logged and construction continues. Each package directory is
		// checked again in getMetadata.
		if(!vfs.localStorageDirectoryIsReady(getContentStoreAbsolutePath()))
		{
			log.error("Failed to create content store directory structure.", null);
		}
	}//initializeContentStore

	//Return an instance of the VFS
	private VirtualFileSystemManager getVFS()
	{
		// A new manager is returned on every call, so no VFS state is shared between operations.
		return new VirtualFileSystemManager();
	}//getVFS
	
	//Private constructor
	private LocalContentStoreHandler()
	{
		// Runs once, on the first getInstance call.
		initializeContentStore();
	}//LocalContentStoreHandler()
	
	private void provisionAsset(
			Asset asset, 
			ADI adi,
			String metadataFilePath,
			String metadataFileName
			) throws Exception {
		// File-URI assets are used where they lie; all others are copied into the package
		// directory.
		if( asset.hasFileURI() ) {
			provisionAssetWithFileURI(asset,adi);
		} else {
			provisionAssetWithFTPURI(asset,adi,metadataFilePath,metadataFileName);
		}
	}
	
	private void provisionAssetWithFileURI(
			Asset asset,
			ADI adi
			) throws Exception {
		String content = asset.getContent();
		log.debug("Processing content :" + content);
		// Maps the URI to a Unix path through FileURIConverter's configured entries. A null result
		// means no entry matched.
		String contentPath =new FileURIConverter().convertURIToUnix(content);
		log.debug("Converted path :" + contentPath);
		if (contentPath == null) {
			// The raw content is still set as the path before throwing, so the asset refers to
			// something meaningful. The exception makes provisionPackage remove the asset.
			asset.setPath(content);
			log.error("[Configuration Error] " + content + " fileURIConverter.properties cannot find converter entry for " + content);
			throw new Exception("Fail to convert URI:" + content);
		}else {
			asset.setPath(contentPath);			
		}		
	}
	
	private void provisionAssetWithFTPURI(
			Asset asset,
			ADI adi,
			String metadataFilePath,
			String metadataFileName) throws Exception
	{
		String content = asset.getContent();
		log.debug("Processing content :" + content);
		URI sourceURI = null;
		URI destinationURI = null;
		if (asset.hasFTPURI()) {
			sourceURI = new URI(content);					
			String path = sourceURI.getPath();
			String fileName = path.substring(path.lastIndexOf("/") + 1,path.length());
			
			//Set the content destination
			checkInsideDirectory(new File(adi.getContentStoreDirectoryAbsolutePath()),
					new File(adi.getContentStoreDirectoryAbsolutePath() + File.separator + fileName));
			destinationURI = new URI(adi.getContentStoreDirectoryAbsolutePath() + File.separator + fileName);
			asset.setPath(destinationURI.getPath());
		} else { 

			//Set the content path which is file system 
			checkInsideDirectory(new File(adi.getContentStoreDirectoryAbsolutePath()),
					new File(adi.getContentStoreDirectoryAbsolutePath() + File.separator + content));
			destinationURI = new URI(adi.getContentStoreDirectoryAbsolutePath()  + File.separator + content);
			asset.setPath(destinationURI.getPath());
			
			//Source is next to the metadata file
			sourceURI = new URI(metadataFilePath.replace(metadataFileName, content));
			
		}	
		
		// The copy failure is wrapped with a message naming the source and keeps the cause.
		// provisionPackage records only this outer message.
		try {
			this.acquireResource(sourceURI,destinationURI);
		}
		catch(Exception ex)
		{
			String errMsg = "Failed to acquire content: " + sourceURI.toString();
			
			throw new Exception(errMsg, ex);
		}
	}

	private boolean useClassicMode()
	{
		String useClassicIngestMode =
				getConfigurationProperty("USE_CLASSIC_INGEST_MODE", Boolean.TRUE.toString());
		// The value is compared case-insensitively to "true", so "TRUE" selects classic mode and
		// anything else, such as "yes", selects the new mode.
		return useClassicIngestMode.toLowerCase().equals(Boolean.TRUE.toString());
	}

	private boolean sendIngestedEvent()
	{
		String sendIngestedEvent =
				getConfigurationProperty("SEND_INGESTED_EVENT", Boolean.FALSE.toString());
		// Defaults to false, so the ingested event is sent only when the property is explicitly
		// "true" in any case.
		return sendIngestedEvent.toLowerCase().equals(Boolean.TRUE.toString());
	}

	private String getConfiguredContentClass()
	{
		// Null when unset; the value is passed through to the ingester as the content class.
		return getConfigurationProperty("CONTENT_CLASS", null);
	}
	
	private String getConfigurationProperty(String propertyName, String propertyDefault)
	{
		// Configuration failures become an unchecked RuntimeException. In provisionPackage the
		// useClassicMode call is outside any try, so such a failure reaches the caller.
		try {
			return ApplicationProperties.getInstance().getProperty(propertyName, propertyDefault);
		} catch (Exception e) {
			log.error("Failed to get property " + propertyName, e);
			throw new RuntimeException(e);
		}
	}
}
