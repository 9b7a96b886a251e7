/*
 * Builds proxies for three remote services by looking up fixed JNDI names through a remote naming
 * context. Each public method gets a fresh context from getInitialContext, looks up one name,
 * casts the result to the service interface and closes the context in a finally block, so a failed
 * lookup or a failed cast still releases it. All three lookups use the provider address from the
 * application property TITLE_INGESTER_REMOTE_ADDRESS.
 */
package com.dormebex.remote;

import com.tandbergtv.neptune.configuration.service.IConfigurationServiceRemote;
import com.tandbergtv.watchpoint.pmm.title.ITitleManagerRemote;
import com.tandbergtv.watchpoint.pmm.title.ingest.ITitleIngester;
import com.dormebex.acs.util.ApplicationProperties;

import java.io.IOException;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Hands out remote service proxies looked up through JNDI. Nothing is cached: every call builds a
 * new context, does a new lookup and closes the context again.
 */
public class RemoteClientFactory {

    
	public static final String TITLE_INGESTER_REMOTE_NAME = 
	        "cms/TitleIngesterProxy/remote";
	
	public static final String NEPTUNE_CONF_REMOTE_NAME = 
		        "cms/ConfigurationService/remote";


	
	public static ITitleIngester newTitleIngester() throws NamingException,
			IOException
	         {
	    // The text after "!" names the interface whose remote view is looked up; the part before
	    // it is the bean's path in the naming tree.
	    String name = "java:/cms/cms_contentmgmt/TitleIngesterProxy!com.tandbergtv.watchpoint.pmm.title.ingest.ITitleIngester";

	    InitialContext context = getInitialContext();
	    try {
	        return (ITitleIngester) context.lookup(name);
	    } finally {
	        // Runs whether the lookup returns or throws, so each call opens and closes exactly one
	        // context.
	        context.close();
	    }
	}
	
	private static InitialContext getInitialContext()
	throws NamingException, IOException{
	// If this property is missing, the null value makes Properties.put below throw
	// NullPointerException, because Properties is a Hashtable.
	String remoteAddress = ApplicationProperties.getInstance().getProperty("TITLE_INGESTER_REMOTE_ADDRESS");

	Properties properties = new Properties();
	properties.put("java.naming.factory.initial",
	"org.jboss.naming.remote.client.InitialContextFactory");
	properties.put("java.naming.provider.url", remoteAddress);
	// Stored as a Boolean rather than a String.
	properties.put("jboss.naming.client.ejb.context", false);
	// Adds the EJB client naming package so names in its URL scheme can be resolved.
	properties.put("java.naming.factory.url.pkgs",
	"org.jboss.ejb.client.naming");
	return new InitialContext(properties);
	}
	
	public static ITitleManagerRemote newTitleManager() throws NamingException,
    InvalidPropertiesFormatException, IOException {
		String name = "java:/cms/cms_contentmgmt/TitleManagerProxy!com.tandbergtv.watchpoint.pmm.title.ITitleManagerRemote";
		InitialContext context = getInitialContext();
		try {
			return (ITitleManagerRemote) context.lookup(name);
		} finally {
			context.close();
		}
	}

	
	public static IConfigurationServiceRemote newConfigurationService() throws NamingException,
    InvalidPropertiesFormatException, IOException {
		
		String name = "java:/cms/neptune/Neptune:service=com.tandbergtv.neptune.configuration.service.IConfigurationService!com.tandbergtv.neptune.configuration.service.IConfigurationServiceRemote";
		InitialContext context = getInitialContext();
		try {
			return (IConfigurationServiceRemote) context.lookup(name);
		} finally {
			context.close();
		}
	}

	
}
