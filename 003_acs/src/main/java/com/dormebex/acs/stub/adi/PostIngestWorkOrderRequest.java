/*
 * Carries the outcome of a post-ingest step for one title and hands it to a workflow as string
 * parameters. The constructor turns both boolean flags into "true"/"false" strings and reads the
 * configured content class once, so every field is fixed when construction finishes.
 * populatePayload and toString walk the same keys in the same order; the payload goes through the
 * base class's putValue, while toString shows raw values.
 */
package com.dormebex.acs.stub.adi;

import com.tandbergtv.workflow.message.WorkflowPayload;

public class PostIngestWorkOrderRequest extends AbstractWorkOrderRequest {

    private static final String MESSAGE_UID = "AD0101";

    private Long titleId;
    private String metadataFilePath;
    private String success;
    private String message;
    private String validationSuccess;
    private String validationMessage;
    private String packageAssetID;
    private String providerId;
    private String titleStatus;
    private String contentClass;

    /**
     * The packageFilePath argument is stored as metadataFilePath. Reading the content class here
     * means a failure to read the application properties surfaces as a RuntimeException from this
     * constructor.
     */
    public PostIngestWorkOrderRequest(Long titleId, String titleStatus, String packageFilePath, boolean success,
            String message, boolean validationSuccess, String validationMessage, String packageAssetID,
            String providerId) {
        super(MESSAGE_UID);
        this.titleId = titleId;
        this.titleStatus = titleStatus;
        this.metadataFilePath = packageFilePath;
        // succeeded() compares against exactly "true", so this mapping is what makes it mirror the
        // boolean passed in.
        this.success = success ? "true" : "false";
        this.message = message;
        this.validationSuccess = validationSuccess ? Boolean.TRUE.toString() : Boolean.FALSE.toString();
        this.validationMessage = validationMessage;
        this.packageAssetID = packageAssetID;
        this.providerId = providerId;
        this.contentClass = getConfiguredContentClass();
    }

    public String getTitleStatus() {
        return titleStatus;
    }

    public String getValidationSuccess() {
        return validationSuccess;
    }

    public String getValidationMessage() {
        return validationMessage;
    }

    /**
     * Produces one "name: value" line per field, e.g. "titleId: 42\n". A null field prints as
     * "null" here, whereas the payload gets "" for it.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        appendParam(result, "titleId", getTitleId());
        appendParam(result, "titleStatus", getTitleStatus());
        appendParam(result, "metadataFilePath", getMetadataFilePath());
        appendParam(result, "success", getSuccess());
        appendParam(result, "message", getMessage());
        appendParam(result, "validationSuccess", getValidationSuccess());
        appendParam(result, "validationMessage", getValidationMessage());
        appendParam(result, "packageAssetId", getPackageAssetID());
        appendParam(result, "providerId", getProviderId());
        appendParam(result, "contentClass", getContentClass());
        return result.toString();
    }

    public String getContentClass() {
        return contentClass;
    }

    private void appendParam(StringBuilder sb, String param, Object value) {
        sb.append(param).append(": ").append(value).append("\n");
    }

    /**
     * putValue writes null as "" and cuts any value longer than MAX_PARAMETER_SIZE (4000)
     * characters down to its first 4000. The Long titleId goes in via toString, so 42L becomes
     * "42". The key is "packageAssetId" even though the getter is spelled getPackageAssetID.
     */
    @Override
    public void populatePayload(WorkflowPayload payload) {
        putValue(payload, "titleId", getTitleId());
        putValue(payload, "titleStatus", getTitleStatus());
        putValue(payload, "metadataFilePath", getMetadataFilePath());
        putValue(payload, "success", getSuccess());
        putValue(payload, "message", getMessage());
        putValue(payload, "validationSuccess", getValidationSuccess());
        putValue(payload, "validationMessage", getValidationMessage());
        putValue(payload, "packageAssetId", getPackageAssetID());
        putValue(payload, "providerId", getProviderId());
        putValue(payload, "contentClass", getContentClass());
    }

    /**
     * @return the titleId
     */
    public Long getTitleId() {
        return titleId;
    }

    /**
     * @return the metadataFilePath
     */
    public String getMetadataFilePath() {
        return metadataFilePath;
    }

    /**
     * @return the success
     */
    @Override
    public String getSuccess() {
        return success;
    }

    /**
     * @return the message
     */
    @Override
    public String getMessage() {
        return message;
    }

    /**
     * @return the packageAssetID
     */
    public String getPackageAssetID() {
        return packageAssetID;
    }

    /**
     * @return the providerId
     */
    public String getProviderId() {
        return providerId;
    }

    /**
     * The comparison is exact and case-sensitive. Because the constructor only ever stores "true"
     * or "false", this returns the success flag given at construction.
     */
    @Override
    public boolean succeeded() {
        return "true".equals(getSuccess());
    }

}
