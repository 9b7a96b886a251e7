/*
 * Starts the ADI server's four services in order: the asset factory, the package factory, the
 * thread count monitor and the message dispatcher wrapper. Any Throwable thrown while starting
 * them is logged, and the process ends with exit status 1.
 */
package com.dormebex.acs.main;

import com.mediakind.neptune.mbean.ThreadCountMonitor;
import com.dormebex.acs.jmx.AssetFactoryServiceMBean;
import com.dormebex.acs.jmx.PackageFactoryServiceMBean;
import com.dormebex.acs.util.MessageDispatcherWrapperService;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * The main class for ADI server. It Inits and starts services
 * 
 */
public class ADIMain {
	private static final Logger logger = Logger.getLogger(ADIMain.class);
	public static void main( final String[] args ){
		logger.info("start ADIServer with args:"+Arrays.toString(args));
		try{			
			 // start() here only launches the factory's own thread and returns, so CORBA failures
			 // that happen later occur on that thread and are handled there, not by this catch.
			 new AssetFactoryServiceMBean().start();
			 new PackageFactoryServiceMBean().start();
			 new  ThreadCountMonitor().start();			
			 new MessageDispatcherWrapperService().start();
		} catch( Throwable e ) {
			logger.error("fail to start the adi server", e);
			System.exit( 1 ); // Fail hard to trap error.
		}
	}
}
