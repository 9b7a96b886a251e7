/*
 * Builds the work-order message with UID AD0101, which reports an ingestion's outcome by copying
 * the title, status, success, validation, provider and content class values at construction.
 * toString writes the same ten named values as "name: value" lines, and populatePayload writes
 * them as payload entries, in the same order. A new field has to be added to both.
 */
package com.dormebex.acs.stub.adi;

import com.tandbergtv.workflow.message.WorkflowPayload;
import com.dormebex.acs.util.IngestionResult;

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
     * ingestionResult must be non-null. Each value is read once here, so the fields hold a
     * snapshot of the result at construction.
     */
    public PostIngestWorkOrderRequest( IngestionResult ingestionResult, String metadataFilePath, String packageAssetID ) {
        super( MESSAGE_UID );
        this.titleId = ingestionResult.getTitleId();
        this.titleStatus = ingestionResult.getTitleStatus();
        this.metadataFilePath = metadataFilePath;
        // Success is kept as the text "true" or "false". succeeded() compares against "true", so
        // any other value reads as a failure.
        this.success = ingestionResult.isIngestionSucceed() ? "true" : "false";
        this.message = ingestionResult.getIngestionFailureMsg();
        // Boolean.toString gives the same "true"/"false" spellings as the success field.
        this.validationSuccess = Boolean.toString(ingestionResult.isValidationSucceed());
        this.validationMessage = ingestionResult.getValidationMsg();
        this.packageAssetID = packageAssetID;
        this.providerId = ingestionResult.getProviderId();
        // The content class comes from getConfiguredContentClass at construction, not from the
        // ingestion result.
        this.contentClass = getConfiguredContentClass();
    }
    
	public String getTitleStatus() {
		return this.titleStatus;
	}

    public String getValidationSuccess() {
    	return this.validationSuccess;
    }
    
    public String getValidationMessage() {
    	return this.validationMessage;
    }
    
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();

        appendParam( result, "titleId", getTitleId());
        appendParam( result, "titleStatus", getTitleStatus());
        appendParam( result, "metadataFilePath", getMetadataFilePath() );
        appendParam( result, "success", getSuccess() );
        appendParam( result, "message", getMessage() );
        appendParam( result, "validationSuccess", getValidationSuccess() );
        appendParam( result, "validationMessage", getValidationMessage() );
        appendParam( result, "packageAssetId", getPackageAssetID() );
        appendParam( result, "providerId", getProviderId());
        appendParam( result, "contentClass", getContentClass());
        
        return result.toString();
    }

    public String getContentClass() {
		return contentClass;
	}

    /**
     * A null value is appended as the text "null"; for example, a missing message gives the line
     * "message: null".
     */
    private void appendParam( StringBuilder sb, String param, Object value ) {
        sb.append( param );
        sb.append( ": " );
        sb.append( value );
        sb.append( "\n" );
    }

    @Override
    public void populatePayload(WorkflowPayload payload) {	        	
        putValue( payload, "titleId", getTitleId());
        putValue( payload, "titleStatus", getTitleStatus());
        putValue( payload, "metadataFilePath", getMetadataFilePath() );
        putValue( payload, "success", getSuccess() );
        putValue( payload, "message", getMessage() );
        putValue( payload, "validationSuccess", getValidationSuccess() );
        putValue( payload, "validationMessage", getValidationMessage() );
        // The key is spelled packageAssetId, while the getter is getPackageAssetID.
        putValue( payload, "packageAssetId", getPackageAssetID() );
        putValue( payload, "providerId", getProviderId());
        putValue( payload, "contentClass", getContentClass());
    }

    public Long getTitleId() {
        return titleId;
    }

    public String getMetadataFilePath() {
        return metadataFilePath;
    }

    @Override
    public String getSuccess() {
        return success;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public String getPackageAssetID() {
    	return packageAssetID;
    }

    public String getProviderId() {
        return providerId;
    }

    /**
     * Returns true only for the exact lowercase text "true".
     */
    @Override
    public boolean succeeded() {
        return "true".equals( getSuccess() );
    }
}
