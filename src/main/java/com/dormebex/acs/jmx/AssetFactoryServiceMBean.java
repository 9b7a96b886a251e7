package com.dormebex.acs.jmx;

import com.dormebex.acs.util.ADIUtil;
import com.quaradex.isa.AssetModule.AssetFactory;
import com.quaradex.isa.AssetModule.AssetFactory_impl;
import com.quaradex.isa.ServerModule.ServantBase_impl;

import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.POAManagerPackage.AdapterInactive;

/**
 * Builds up the CORBA ORB artifacts for the AssetFactory and keeps the
 * AssetFactory bound in the name service, ready to serve remote calls.
 *
 * Note that the term AssetFactory here is the name of the CORBA object and
 * does not relate to the "Factory Design Pattern".
 */
public class AssetFactoryServiceMBean implements AssetFactoryService { 

	private final Logger log = Logger.getLogger(AssetFactoryServiceMBean.class);
	private AssetFactoryControl assetFactoryControl = null;

	@Override
	public void create() {
		// Neither lifecycle hook is supported; calling either one throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public void destroy() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void start() {
		log.info("Starting Asset Factory.");
		startAssetFactoryService();
	}

	@Override
	public void stop() {
		log.info("Stopping AssetFactory.");
		stopAssetFactoryService();
	}

	@Override
	public void startAssetFactoryService() {
		// Only the first call after construction or a stop creates and starts a thread; later
		// calls only log.
		if (assetFactoryControl == null) {
			assetFactoryControl = new AssetFactoryControl();
			assetFactoryControl.start();
		} else {
			log.debug("AssetFactory already running.");
		}
	}

	@Override
	public void stopAssetFactoryService() {
		// Does nothing if the service was never started.
		if (assetFactoryControl != null) {
			assetFactoryControl.stopAssetFactory();
			assetFactoryControl = null;
			log.debug("AssetFactory signalled.");
		}
	}
	
	/**
	 * Control thread that owns the ORB for the AssetFactory. It reruns the whole startup after any
	 * failure until stop is set or the name server address becomes empty.
	 */
	private class AssetFactoryControl extends Thread {
		private volatile boolean stop = false;

		/**
		 * Setting the flag alone would leave the loop in its 3-second sleep. The interrupt ends
		 * that sleep early.
		 */
		public void stopAssetFactory() {
			stop = true;
			interrupt();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
		    
		    // StringUtils.isEmpty treats both null and "" as empty, so with no name server address
		    // configured the thread exits at once. Each pass builds a fresh ORB.
		    while (!stop && !StringUtils.isEmpty(ADIUtil.getNameServerAddress())) {
		        try {
		            startAssetFactory();
		        } catch (InterruptedException ie) {
	                        // Interrupt handler
                    if( !stop )
                        log.error("AssetFactory caught InterruptedException. Restart scheduled.");
                    else
                        log.error("AssetFactory Shutdown complete.");
		            // Re-asserts the interrupt status that was cleared when the
		            // InterruptedException was caught.
		            Thread.currentThread().interrupt();
		        } catch ( Exception ecaught ) {
		            // Catch-all for all non interrupt type exceptions.
		            log.error("AssetFactory caught unexpected exception. Restart scheduled.", ecaught);
		        }
		    } // Carry on roughing it.
		    
		} // End of run method.
		
		/**
         * Initialize an Asset Factory CORBA service.
         * 
         * @throws InvalidName
         * @throws AdapterInactive
         * @throws InterruptedException 
         */
        private void startAssetFactory() throws InvalidName, AdapterInactive, InterruptedException {
            org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init(getOrbMainArgs(), getProperties());
            try {
                org.omg.PortableServer.POA rootPOA = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
                org.omg.PortableServer.POAManager manager = rootPOA.the_POAManager();
                // The POA manager must be active before the servant is registered, or incoming
                // requests are held rather than dispatched.
                manager.activate();
                                
                AssetFactory_impl factoryImpl = new AssetFactory_impl(orb, "AssetFactory");
                AssetFactory factory = factoryImpl._this(orb);
                                
                String[] serverPath = new String[] {"Factories",
                    "AssetFactory"};
                
                factoryImpl.m_base.setFullPath(serverPath);
                
                // The binding is checked every 3 seconds, so a missing name service entry is
                // restored on the next pass. This loop ends only when stop is set or when the
                // sleep throws InterruptedException.
                while (!stop) {
                    rebindAssetFactory(orb, serverPath, factory);
                    TimeUnit.SECONDS.sleep(3);
                }
            } finally {
                // Releases the port, sockets and threads whether the loop failed or was stopped,
                // so that a restart can listen on the same port.
                orb.destroy();
            }
        }
        public void rebindAssetFactory(ORB orb, String[] serverPath, AssetFactory factory) {
            // Binds when the lookup finds nothing or another object, such as a stopped factory's,
            // so this factory's own entry is not replaced on every pass.
            org.omg.CORBA.Object bound = ServantBase_impl.getFactoryObject(orb, serverPath);
            if (bound == null || !bound._is_equivalent(factory)) {
                log.info("Register " + serverPath[1]);               
                
                ServantBase_impl.setFactoryObject(orb, serverPath, factory);
                log.info("Bound AssetFactory to ior:" + factory.toString());
            }
        }

        /**
         * The format of return value of this method is: {"-ORBInitRef",
         * "NameService=" + name server address}
         * 
         * @return
         */
        private String[] getOrbMainArgs() {
            return new String[] { "-ORBInitRef",
		            "NameService=" + ADIUtil.getNameServerAddress() };
        }
                
        /**
         * ORB properties: the asset factory port and, when configured, the
         * proxy address placed in the IORs.
         * 
         * @return
         */
        private Properties getProperties() {
            Properties p = new Properties();
            // OAPort fixes the port the object adapter listens on.
            p.put("OAPort", ADIUtil.getAssetFactoryPort());
            String proxy = ADIUtil.getAssetProxyAddress();
            // The proxy address is set only when configured. An empty string is still non-null and
            // is passed through.
            if (proxy != null) {
                log.debug("asset factory proxy:" + proxy);
                p.put("jacorb.ior_proxy_address", proxy);
            }
            return p;
        }
    };
}
