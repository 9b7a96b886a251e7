package com.dormebex.acs.stub.adi;

import com.tandbergtv.workflow.message.WorkflowPayload;

import java.util.List;

/**
 * Ingest request result; every string field starts as an empty string, so a field the constructors
 * never set is written as "" rather than null.
 */
public class IngestWorkOrderRequest extends AbstractWorkOrderRequest {

    private static final String MESSAGE_UID = "AD0101";

    private String metadataFilePath = "";
    private String assetFileNames = "";
    private String success = "";
    private String message = "";
    private String packageAssetID = "";
    private String providerId = "";

    public IngestWorkOrderRequest() {
        super(MESSAGE_UID);
    }

    /**
     * Construction method with parameters
     * 
     * @param metadataFilePath
     *            relative path of metadata file
     * @param provisionSucceeded
     *            if provision succeeded or not
     * @param provisionErrorMsgs
     *            errors happened during provision
     * @param adi
     *            adi file object
     */
    public IngestWorkOrderRequest(String metadataFilePath, boolean provisionSucceeded, List<String> provisionErrorMsgs,
            ADI adi) {
        super(MESSAGE_UID);
        this.metadataFilePath = metadataFilePath;
        setProvisionResult(provisionSucceeded);
        // A null list leaves message empty; each error is followed by ';' and the trailing
        // separator is dropped, so ["a","b"] gives "a;b".
        if (provisionErrorMsgs != null) {
            StringBuffer errorMsgSB = new StringBuffer();
            for (String error : provisionErrorMsgs) {
                errorMsgSB.append(error + ";");
            }
            // An empty list appends nothing, so message stays "" instead of failing on a negative
            // substring end.
            if (errorMsgSB.length() > 0) {
                this.message = errorMsgSB.substring(0, errorMsgSB.length() - 1);
            }
        }
        setADI(adi);
    }

    /**
     * Construction method with parameters
     * 
     * @param metadataFilePath
     *            relative path of metadata file
     * @param provisionSucceeded
     *            if provision succeeded or not
     * @param provisionErrorMsgs
     *            errors happened during provision
     * @param adi
     *            adi file object
     */
    public IngestWorkOrderRequest(String metadataFilePath, boolean provisionSucceeded, String provisionErrorMsgs,
            ADI adi) {
        super(MESSAGE_UID);
        this.metadataFilePath = metadataFilePath;
        setProvisionResult(provisionSucceeded);
        // Unlike the list constructor, a null string here sets message to null.
        setMessage(provisionErrorMsgs);
        setADI(adi);
    }

    /**
     * If exception happened during provision, invoke this constructor
     * 
     * @param contentUrl
     *            content url
     * @param ex
     *            exception happened
     */
    public IngestWorkOrderRequest(String contentUrl, Exception ex) {
        // This path never calls setADI, so asset names, package asset ID and provider ID keep
        // their empty defaults.
        super(MESSAGE_UID);
        setProvisionResult(false);
        // Throws NullPointerException if ex is null.
        setMessage("Exception throwed when provisioning for file: " + contentUrl + ". Exception thrown: "
                + ex.getMessage());
    }

    public void setProvisionResult(boolean success) {
        if (success) {
            this.success = "true";
        } else {
            this.success = "false";
        }
    }

    /**
     * A null ADI leaves all ADI-derived fields unchanged; assets and metadata are each applied
     * only when present.
     */
    public void setADI(ADI adi) {
        if (adi == null) {
            return;
        }
        if (adi.getAssets() != null) {
            StringBuffer assetFileNamesSB = new StringBuffer();
            for (Asset asset : adi.getAssets()) {
                // Paths are joined with ',' and the trailing comma is removed, so paths "x" and
                // "y" give "x,y"; an empty asset list keeps the previous value.
                assetFileNamesSB.append(asset.getPath() + ",");
            }
            if (assetFileNamesSB.length() > 0) {
                this.assetFileNames = assetFileNamesSB.substring(0, assetFileNamesSB.length() - 1);
            }
        }
        if (adi.getMetadata() != null) {
            this.packageAssetID = adi.getMetadata().getAssetId();
            this.providerId = adi.getMetadata().getProviderId();
        }
    }

    /**
     * @return the metadataFilePath
     */
    public String getMetadataFilePath() {
        return metadataFilePath;
    }

    /**
     * @param metadataFilePath
     *            the metadataFilePath to set
     */
    public void setMetadataFilePath(String metadataFilePath) {
        this.metadataFilePath = metadataFilePath;
    }

    /**
     * @return the assetFileNames
     */
    public String getAssetFileNames() {
        return assetFileNames;
    }

    /**
     * @param assetFileNames
     *            the assetFileNames to set
     */
    public void setAssetFileNames(String assetFileNames) {
        this.assetFileNames = assetFileNames;
    }

    /**
     * @return the success
     */
    @Override
    public String getSuccess() {
        return success;
    }

    /**
     * @param success
     *            the success to set
     */
    public void setSuccess(String success) {
        this.success = success;
    }

    /**
     * @return the message
     */
    @Override
    public String getMessage() {
        return message;
    }

    /**
     * @param message
     *            the message to set
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @return the packageAssetID
     */
    public String getPackageAssetID() {
        return packageAssetID;
    }

    /**
     * @param packageAssetID
     *            the packageAssetID to set
     */
    public void setPackageAssetID(String packageAssetID) {
        this.packageAssetID = packageAssetID;
    }

    /**
     * @return the providerId
     */
    public String getProviderId() {
        return providerId;
    }

    /**
     * @param providerId
     *            the providerId to set
     */
    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("metadataFilePath: " + this.metadataFilePath + "\n");
        result.append("assetFileNames: " + this.assetFileNames + "\n");
        result.append("success: " + this.success + "\n");
        result.append("message: " + this.message + "\n");
        result.append("packageAssetID: " + this.packageAssetID + "\n");
        result.append("providerId: " + this.providerId + "\n");
        // Reads the configured content class on every call, so it can throw if the property lookup
        // fails.
        result.append("contentClass: " + getConfiguredContentClass() + "\n");
        return result.toString();
    }

    /**
     * Writes through putValue, so values are truncated to MAX_PARAMETER_SIZE and null is
     * written as "".
     */
    @Override
    public void populatePayload(WorkflowPayload payload) {
        putValue(payload, "metadataFilePath", getMetadataFilePath());
        putValue(payload, "assetFileNames", getAssetFileNames());
        putValue(payload, "success", getSuccess());
        putValue(payload, "message", getMessage());
        putValue(payload, "packageAssetId", getPackageAssetID());
        putValue(payload, "providerId", getProviderId());
        // Content class is looked up at payload time, unlike PostIngestWorkOrderRequest, which
        // captures it at construction.
        putValue(payload, "contentClass", getConfiguredContentClass());
    }

    @Override
    public boolean succeeded() {
        // Only the exact string "true" counts as success; a value from setSuccess such as "TRUE"
        // or null yields false.
        return "true".equals(getSuccess());
    }

    @Override
    public String getMessageUID() {
        // Returns the constant rather than the stored UID; both are the same value.
        return MESSAGE_UID;
    }

}
