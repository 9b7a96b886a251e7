/*
 * Hands out remote proxies for the title ingester and the configuration service by JNDI lookup.
 * Both lookups use the same naming context setup, which points at one provider URL taken from the
 * TITLE_INGESTER_REMOTE_ADDRESS application property.
 */
package com.dormebex.remote;

import com.tandbergtv.neptune.configuration.service.IConfigurationServiceRemote;
import com.tandbergtv.watchpoint.pmm.title.ingest.ITitleIngester;
import com.dormebex.acs.util.ApplicationProperties;

import java.io.IOException;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Every call builds a new JNDI context, does a fresh lookup and closes the context. Nothing is
 * cached.
 */
public class RemoteClientFactory {

	/**
	 * The JNDI Name of the {@link ITitleIngester} EJB interface
	 */
	public static final String TITLE_INGESTER_REMOTE_NAME = "cms/TitleIngesterProxy/remote";
	/**
	 * JNDI name of the configuration service; FileURIConverter uses that service to read its path
	 * mappings.
	 */
	public static final String NEPTUNE_CONF_REMOTE_NAME = "cms/ConfigurationService/remote";

	public static ITitleIngester newTitleIngester() throws NamingException,
			IOException {
		InitialContext context = getInitialContext();

		try {
			Object proxy = context.lookup(TITLE_INGESTER_REMOTE_NAME);

			return (ITitleIngester) proxy;
		} finally {
			// Closing in finally releases the context even when the lookup or the cast fails; the
			// returned proxy is still used after the close.
			context.close();
		}

	}

	private static InitialContext getInitialContext() throws NamingException,
			IOException {
		// This single address serves both services, even though the property is named after the
		// title ingester.
		String remoteAddress = ApplicationProperties.getInstance().getProperty(
				"TITLE_INGESTER_REMOTE_ADDRESS");

		Properties properties = new Properties();
		properties.put(Context.INITIAL_CONTEXT_FACTORY,
				"org.jnp.interfaces.NamingContextFactory");
		properties.put(Context.URL_PKG_PREFIXES,
				"org.jboss.naming:org.jnp.interfaces");
		// Properties rejects null values, so a missing address property fails here with a
		// NullPointerException.
		properties.put(Context.PROVIDER_URL, remoteAddress);

		return new InitialContext(properties);
	}

	public static IConfigurationServiceRemote newConfigurationService()
			throws NamingException, InvalidPropertiesFormatException,
			IOException {

		InitialContext context = getInitialContext();

		try {
			Object proxy = context.lookup(NEPTUNE_CONF_REMOTE_NAME);

			return (IConfigurationServiceRemote) proxy;
		} finally {
			context.close();
		}

	}

}
