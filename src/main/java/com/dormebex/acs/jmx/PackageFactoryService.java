/*
 * Declares six no-argument void operations; each may throw any checked Exception, so callers must
 * handle or propagate it.
 */
package com.dormebex.acs.jmx;

public interface PackageFactoryService {
	public void create() throws Exception;

	public void destroy() throws Exception;

	public void start() throws Exception;

	public void stop() throws Exception;

	public void rebindPackageFactoryService() throws Exception;

	public void unbindPackageFactoryService() throws Exception;

}
