/*
 * Loads path-to-file-URI mappings from the configuration service and rewrites the leading prefix
 * of a path or URI using them. The constructor loads the mappings once into two maps that mirror
 * each other, path to URI and URI to path, and nothing reloads them afterwards. Each conversion
 * trims its input, picks one map by direction, and replaces the first matching key prefix with its
 * mapped value. The main method only parses a sample JSON string and prints its pairs; it never
 * touches the maps.
 */
package com.dormebex.acs.util;

import com.tandbergtv.neptune.configuration.service.IConfigurationServiceRemote;
import com.dormebex.remote.RemoteClientFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Reads and retrieves the paths and file URIs for both URI->unix conversion
 * and unix->URI path conversions. The paths and fileURI mapping is read from
 * the Configuration Service and is cached in maps.
 */
public class FileURIConverter {

	/**
	 * Keys are trimmed file URIs and values are trimmed paths; it is read for URI-to-unix
	 * conversion.
	 */
	private Map<String,String> fileURIPathMap = new HashMap<String,String>();
	/**
	 * The inverse of fileURIPathMap: keys are trimmed paths and values are file URIs; it is read
	 * for unix-to-URI conversion.
	 */
	private Map<String,String> mountMap = new HashMap<String,String>();

	private static Logger logger = Logger.getLogger(FileURIConverter.class);


	public FileURIConverter()  {
		loadPathConfiguration();
	}

	/**
	 * Reads the paths and URIs from the Configuration service into the map
	 */
	private synchronized void loadPathConfiguration() {
		mountMap.clear();
		fileURIPathMap.clear();
		List<Mapping> mappings =null;
		try {

			IConfigurationServiceRemote neptuneService = 
					RemoteClientFactory.newConfigurationService();

			String settingsJsonStr = neptuneService
					.getPropertiesAsJSON(
							"com.ericsson.cms.adiserver.fileUri");

			logger.info("Json String :" + settingsJsonStr);

			ObjectMapper mapper = new ObjectMapper();

			// Un-Marshal JSON String To JSONNode
			JsonNode node = mapper.readTree(settingsJsonStr);

			// The JSON must have a top-level "mappings" object. Without one, root is null, so the
			// next line throws, and that exception is wrapped below.
			JsonNode root = node.get("mappings");

			// When "mapping" is absent, both maps stay empty, so every later conversion returns
			// null.
			if (root.has("mapping")) {
				mappings = mapper.readValue(root.get("mapping"),
						new TypeReference<List<Mapping>>() {
						});

				for (Mapping m : mappings) {
					logger.info("Mapping: "+m.getPath().trim()+"->"+m.getFileURI().trim());
					// A duplicate path or URI overwrites the earlier entry, so the two maps can
					// end up with different sizes.
					mountMap.put(m.getPath().trim(),m.getFileURI().trim());
					fileURIPathMap.put(m.getFileURI().trim(),m.getPath().trim());
				}
			}
		} catch (Exception e) {
			// Any failure in the lookup, the fetch or the parse escapes the constructor, so no
			// converter is built.
			throw new RuntimeException("Error reading File URI converters",e);
		}	
	}

	public String convertURIToUnix(String uri) {
		if(uri==null) return null;

		return replacePath(uri, true);
	}

	public String convertUnixToURI(String unixPath) {
		if(unixPath==null) return null;

		return replacePath(unixPath, false);
	}

	private String replacePath(String path,boolean isURIPath) {
		// Only the trimmed input is matched and rewritten; surrounding whitespace is dropped from
		// the result.
		StringBuffer sb = new StringBuffer(path.trim());

		Map<String, String> pathMap = isURIPath ? fileURIPathMap:mountMap;
		for(String mappedPath:pathMap.keySet()) {
			if(sb.toString().startsWith(mappedPath)) {
				sb.replace(0, mappedPath.length(), pathMap.get(mappedPath));
				return sb.toString();
			}
		}
		// Null means no configured prefix matched the input.
		return null;
	}

	public static void main(String[] args) throws Exception, IOException {
		String json = "{\"mappings\":{\"mapping\":[{\"path\":\"/content\",\"fileURI\":\"file://203.0.113.17/content\"},{\"path\":\"/temp\",\"fileURI\":\"file://teemp\"}]}}";
		System.out.println(json);

		ObjectMapper mapper = new ObjectMapper();

		// Un-Marshal JSON String To JSONNode
		JsonNode node = mapper.readTree(json);
		
		JsonNode root = node.get("mappings");
		
		if(root.has("mapping")) {
			List<Mapping> mappings = mapper.readValue(root.get("mapping"),
					new TypeReference<List<Mapping>>() {
			});

			for(Mapping m:mappings) {
				System.out.println(m.getPath()+">"+m.getFileURI());
			}
		}
	}
}
