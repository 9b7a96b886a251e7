package com.dormebex.acs.stub.adi;

/**
 * Provider and asset identifiers of the whole package, taken from the AMS element.
 */
public class Metadata {
    String providerId = "";
    String assetId = "";

    public Metadata(String providerId, String assetId) {
        this.providerId = providerId;
        this.assetId = assetId;
    }

    /**
     * @return the providerId
     */
    public String getProviderId() {
        return providerId;
    }

    /**
     * @return the assetId
     */
    public String getAssetId() {
        return assetId;
    }

    /**
     * @param providerId the providerId to set
     */
    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    /**
     * @param assetId the assetId to set
     */
    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }
}
