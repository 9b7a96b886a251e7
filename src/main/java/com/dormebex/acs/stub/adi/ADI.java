/*
 * Holds one package's list of assets, its metadata and the absolute path of a content store
 * directory, which starts as an empty string. Callers fill it through the constructors, setters or
 * addAsset, and WorkOrderRequest.setADI reads the assets and metadata back out.
 */
package com.dormebex.acs.stub.adi;

import java.util.ArrayList;
import java.util.List;

public class ADI {
    List<Asset> assets;
    Metadata metadata;
    
    String contentStoreDirectoryAbsolutePath = "";

    public ADI(List<Asset> assets, Metadata metadata) {
        super();
        this.assets = assets;
        this.metadata = metadata;
    }
    
    /**
     * Starts with an empty mutable list so addAsset works at once, while metadata stays null until
     * it is set.
     */
    public ADI() {
        assets = new ArrayList();
    }
    
    /**
     * @return the assets
     */
    public List<Asset> getAssets() {
        return assets;
    }
    /**
     * @return the metadata
     */
    public Metadata getMetadata() {
        return metadata;
    }
    /**
     * @param assets the assets to set
     */
    public void setAssets(List<Asset> assets) {
        this.assets = assets;
    }
    /**
     * @param metadata the metadata to set
     */
    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }
    
    /**
     * Appends to whatever list is held, so the two-argument constructor or setAssets must not have
     * supplied a null or unmodifiable list.
     */
    public void addAsset(Asset asset) {
        assets.add(asset);
    }
    
    /**
     * @return the contentStoreDirectoryAbsolutePath
     */
    public String getContentStoreDirectoryAbsolutePath() {
        return contentStoreDirectoryAbsolutePath;
    }
    
    /**
     * @param contentStoreDirectoryAbsolutePath the contentStoreDirectoryAbsolutePath to set
     */
    public void setContentStoreDirectoryAbsolutePath(String contentStoreDirectoryAbsolutePath) {
        this.contentStoreDirectoryAbsolutePath = contentStoreDirectoryAbsolutePath;
    }   
    
    
}
