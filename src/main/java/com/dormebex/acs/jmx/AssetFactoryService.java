/*
 * Declares six no-argument operations, each returning nothing and allowed to throw any Exception,
 * which every caller must catch or declare.
 */
package com.dormebex.acs.jmx;

public interface AssetFactoryService {

	public void start() throws Exception;

	public void stop() throws Exception;

	public void startAssetFactoryService() throws Exception;

	public void create() throws Exception;

	public void destroy() throws Exception;

	public void stopAssetFactoryService() throws Exception;

}
