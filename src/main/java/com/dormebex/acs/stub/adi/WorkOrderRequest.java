/*
 * Flattens the outcome of one provisioning request into plain string fields: a success marker
 * taken from PConstants, an error message, the metadata file path, the asset paths joined by
 * commas, and the provider and package asset ids. Constructors set the result and message first
 * and then copy the asset and id fields from an ADI through setADI, while the exception
 * constructor fills only the result and message. Every field starts as an empty string, so
 * anything never set prints as empty in toString, which writes one "name: value" line per field.
 */
package com.dormebex.acs.stub.adi;

import java.util.List;

import com.dormebex.acs.util.PConstants;

public class WorkOrderRequest { 
    
    String metadataFilePath = "";
    String assetFileNames = "";
    String success = "";
    String message = "";
    String packageAssetID = "";
    String providerId = "";
    
    public WorkOrderRequest() {
    }
    
    public WorkOrderRequest(String metadataFilePath, boolean provisionResult, String provisionErrorMsgs, ADI adi) {
        this.metadataFilePath = metadataFilePath;
        setProvisionResult(provisionResult);
        // The single-string message is stored exactly as given, including null.
        setMessage(provisionErrorMsgs);
        setADI(adi);
    }
    
    
    /**
     * The error list is joined with ';', so ["a","b"] becomes "a;b"; a null or empty list leaves
     * message as the empty string.
     */
    public WorkOrderRequest(String metadataFilePath, boolean provisionResult, List<String> provisionErrorMsgs, ADI adi) {
        this.metadataFilePath = metadataFilePath;
        setProvisionResult(provisionResult);
        if (provisionErrorMsgs != null) {
            StringBuffer errorMsgSB = new StringBuffer();
            for(String error:provisionErrorMsgs) {
                errorMsgSB.append(error+";");
            }
            // Each error adds a trailing ';', so the last character is cut off, and only when
            // something was appended.
            if (errorMsgSB.length() > 0) {
                message = errorMsgSB.substring(0, errorMsgSB.length()-1);
            }
        }
        setADI(adi);
    }
    

    
    /**
     * Only success and message are set here, so the metadata path, asset names and ids stay empty.
     * For file "x" the message reads "Exception throwed when provisioning for file: x. Exception
     * thrown: " followed by the exception text, and StringBuffer appends "null" when that text is
     * null.
     */
    public WorkOrderRequest(String contentUrl, Exception e) {
        setProvisionResult(false);
        StringBuffer errorMsgSB = new StringBuffer();
        errorMsgSB.append("Exception throwed when provisioning for file: ");
        errorMsgSB.append(contentUrl);
        errorMsgSB.append(". ");
        
        errorMsgSB.append("Exception thrown: ");
        errorMsgSB.append(e.getMessage());
                
        setMessage(errorMsgSB.toString());
    }
    
    
    /**
     * @param provisionResult true means a successful provision request; false
     *                        means a failed provision request
     */
    public void setProvisionResult(boolean provisionResult) {
        // Maps the boolean onto the two PConstants ingest markers, which are what getSuccess
        // returns.
        if (provisionResult) {
            this.success = PConstants.INGEST_SUCCESS;
        } else {
            this.success = PConstants.INGEST_FAILURE;
        }
    }
    
    public void setADI(ADI adi) {
        // A null ADI leaves every asset and id field unchanged.
        if (adi == null) {
            return;
        }
        
        if (adi.getAssets() != null) {
            StringBuffer assetFileNamesSB = new StringBuffer();
            for(Asset asset:adi.getAssets()) {
                // Asset paths are joined with ',', so paths "p1" and "p2" give "p1,p2".
                assetFileNamesSB.append(asset.getPath() + ",");
            }
            // An empty asset list appends nothing, so any earlier assetFileNames value is kept
            // rather than cleared.
            if (assetFileNamesSB.length() > 0) {
                assetFileNames = assetFileNamesSB.substring(0, assetFileNamesSB.length()-1);
            }
        }
        // Without metadata, packageAssetID and providerId keep their current values.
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
     * @return the assetFileNames
     */
    public String getAssetFileNames() {
        return assetFileNames;
    }


    /**
     * @return the success
     */
    public String getSuccess() {
        return success;
    }


    /**
     * @return the message
     */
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
     * @param metadataFilePath the metadataFilePath to set
     */
    public void setMetadataFilePath(String metadataFilePath) {
        this.metadataFilePath = metadataFilePath;
    }


    /**
     * @param assetFileNames the assetFileNames to set
     */
    public void setAssetFileNames(String assetFileNames) {
        this.assetFileNames = assetFileNames;
    }


    /**
     * @param success the success to set
     */
    public void setSuccess(String success) {
        this.success = success;
    }


    /**
     * @param message the message to set
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @param packageAssetID the packageAssetID to set
     */
    public void setPackageAssetID(String packageAssetID) {
        this.packageAssetID = packageAssetID;
    }


    /**
     * @param providerId the providerId to set
     */
    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }
    
    /**
     * Each line ends with "\n", including the last one.
     */
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("metadataFilePath: " + this.metadataFilePath + "\n");
        result.append("assetFileNames: " + this.assetFileNames + "\n");
        result.append("success: " + this.success + "\n");
        result.append("message: " + this.message + "\n");
        result.append("packageAssetID: " + this.packageAssetID + "\n");
        result.append("providerId: " + this.providerId + "\n");
        
        return result.toString();
    }

}
