package com.dormebex.acs.jmx;

import com.dormebex.acs.util.ADIUtil;
import com.quaradex.isa.PackageModule.PackageFactory;
import com.quaradex.isa.PackageModule.PackageFactory_impl;
import com.quaradex.isa.ServerModule.ServantBase_impl;

import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextExt;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.POAManagerPackage.AdapterInactive;

/**
 * Builds up the CORBA ORB artifacts for the PackageFactory and keeps the
 * PackageFactory bound in the name service, ready to serve remote calls.
 * 
 * Note that the term PackageFactory here is the name of the CORBA object and
 * does not relate to the "Factory Design Pattern".
 */
public class PackageFactoryServiceMBean implements PackageFactoryService {
	private final Logger log = Logger.getLogger(PackageFactoryServiceMBean.class);
	private PackageFactoryControl packageFactoryControl = null;

	/**
	 * Both lifecycle hooks are deliberately empty.
	 */
	@Override
	public void create() {
	}

	@Override
	public void destroy() {
	}

	@Override
	public void start() {
		log.info("Starting Package Factory.");
		startPackageFactoryService();
	}

	@Override
	public void stop() {
		log.info("Stopping PackageFactory.");
		stopPackageFactoryService();
	}
		
	@Override
	public void unbindPackageFactoryService() {
		// Both JMX operations do nothing before the service has been started.
		if (packageFactoryControl != null) {
			packageFactoryControl.unbindPackageFactory();
		}
	}
	
	@Override
	public void rebindPackageFactoryService() {
		if (packageFactoryControl != null) {
			packageFactoryControl.rebindPackageFactory();
		}
	}

	private void startPackageFactoryService() {
		if (packageFactoryControl == null) {
			packageFactoryControl = new PackageFactoryControl();
			packageFactoryControl.start();
		} else {
			log.debug("PackageFactory already running.");
		}
	}

	private void stopPackageFactoryService() {
		if (packageFactoryControl != null) {
			packageFactoryControl.stopPackageFactory();
			packageFactoryControl = null;
			log.debug("PackageFactory signalled.");
		}
	}

	/**
	 * Control thread for the PackageFactory. The orb and factory fields are set by
	 * startPackageFactory and read by the JMX rebind and unbind operations, which run on other
	 * threads.
	 */
	private class PackageFactoryControl extends Thread {
		private volatile boolean stop = false;
		private org.omg.CORBA.ORB orb = null;		
		private PackageFactory factory = null;
		private final String[] serverPath = new String[] {"Factories",                               
                               "PackageFactory"};
		
		/**
		 * shutdown(false) returns without waiting for requests in progress, and any failure is
		 * only logged. The thread is not interrupted, so the rebind loop sees stop on its next
		 * check, up to 3 seconds later.
		 */
		public void stopPackageFactory() {
			stop = true;
			try{
				orb.shutdown(false);
			} catch (Exception ex) {
				log.warn("Failed to shutdown corba.", ex);
			}
		}
		
		/**
		 * Binds when the lookup returns null or another object, such as a stopped factory's. While
		 * the thread runs, this same check is repeated every 3 seconds.
		 */
		public void rebindPackageFactory() {
			org.omg.CORBA.Object bound = ServantBase_impl.getFactoryObject(orb, serverPath);
			if (bound == null || !bound._is_equivalent(factory)) {
				log.info("Register " + serverPath[1]);
				ServantBase_impl.setFactoryObject(orb, serverPath, factory);
				log.info("Bound PackageFactory to ior:" + factory.toString());
			}
		}
		
		public void unbindPackageFactory() {
			// The context requested covers every path element except the last, here just
			// "Factories".
			NamingContextExt ctx = ServantBase_impl.createNamingContext(orb, serverPath, serverPath.length - 1);
			try {                               
				NameComponent[] nameComp = new NameComponent[1];

				// The name removed is the last path element with kind "Factory". While the control
				// thread runs, the next rebind pass restores the entry within about 3 seconds.
				nameComp[0] = new NameComponent(
						serverPath[serverPath.length - 1], "Factory");

				if( ctx != null ) {
					log.debug("PackageFactory unbound from NamingContext.");
					ctx.unbind(nameComp);
				} else {
					log.error("Failed to locate Name Context");
				}
			} catch (Exception ex) {
				log.error("Failed to locate Name Server", ex);
                                
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			while (!stop) {
			
				// With no name server address, the thread logs and ends. A later start only
				// retries after a stop, which clears the control field.
				if (!StringUtils.isEmpty(ADIUtil.getNameServerAddress())) {
				    
					try {
						startPackageFactory();
					} catch (InterruptedException ie) {
						// Interrupt handler
                                        	if( !stop )
                                            		log.error("PackageFactory caught InterruptedException. Restart scheduled.",ie);
                                        	else log.error("PackageFactory Shutdown complete.",ie);
						// Re-asserts the interrupt status that was cleared when the
						// InterruptedException was caught.
						Thread.currentThread().interrupt();
					} catch (Exception ecaught) {
						// Catch-all for all non interrupt type exceptions.
						log.error("PackageFactory caught unexpected exception. Restart scheduled.", ecaught);
					}
				} else {
					log.error("Local NameServer CORBALOC not configured. PackageFactory startup deferred.");
					break;
				}
			} // Carry on roughing it.
			log.debug("PackageFactory shutdown complete.");
		} // End of run method.

		/**
		 * Initialize a Package Factory CORBA service.
		 * 
		 * @throws InvalidName
		 * @throws AdapterInactive
		 * @throws InterruptedException 
		 */
		private void startPackageFactory() throws InvalidName, AdapterInactive, InterruptedException {
			// Each restart destroys the previous ORB, releasing its port, sockets and threads, and
			// replaces the orb field, so the JMX operations always use the most recent ORB.
			if (orb != null) {
				orb.destroy();
			}
			orb = org.omg.CORBA.ORB.init(getOrbMainArgs(), getProperties());
			org.omg.PortableServer.POA rootPOA = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
			org.omg.PortableServer.POAManager manager = rootPOA.the_POAManager();
			manager.activate();
			PackageFactory_impl factoryImpl = new PackageFactory_impl(orb, "PackageFactory");
			factory = factoryImpl._this(orb);
			    		    			          			
			factoryImpl.base.setFullPath(serverPath);
                        while(!stop) {
				rebindPackageFactory();
                                TimeUnit.SECONDS.sleep(3);
                        }
		}
		

		/**
		 * The format of return value of this method is: {"-ORBInitRef", "NameService=" + name server address}
		 * 
		 * @return
		 */
		private String[] getOrbMainArgs() {
			return new String[] { "-ORBInitRef",
					"NameService=" + ADIUtil.getNameServerAddress() };
		}

		/**
		 * ORB properties: the package factory port and, when configured, the
		 * proxy address placed in the IORs.
		 * 
		 * @return
		 */
		private Properties getProperties() {
			Properties p = new Properties();
			p.put("OAPort", ADIUtil.getPackageFactoryPort());
			String proxy = ADIUtil.getPackageProxyAddress();
			if (proxy != null) {
				log.debug("package factory proxy:" + proxy);
				p.put("jacorb.ior_proxy_address", proxy);
			}
			return p;
		}
	} // End of PackageFactoryControl
}
