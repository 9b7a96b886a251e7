/* Stand-in for the settings service client of the content management system: reads settings trees from the JSON file named by system property neptune.settings. */
package com.mediakind.cms.service.api.neptunesetting;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

public class NeptuneSettingClient {

	private static Logger logger = Logger.getLogger(NeptuneSettingClient.class);

	public NeptuneSettingClient() {
	}

	public Map<String, String> getSettings(String path) {
		Map<String, String> settings = new HashMap<String, String>();
		JsonNode tree = getSettingsAsJsonNode(path);
		Iterator<Map.Entry<String, JsonNode>> fields = tree.fields();
		while (fields.hasNext()) {
			Map.Entry<String, JsonNode> field = fields.next();
			JsonNode value = field.getValue();
			if (value.isContainerNode()) {
				settings.put(field.getKey(), value.toString());
			} else {
				settings.put(field.getKey(), value.asText());
			}
		}
		return settings;
	}

	public JsonNode getSettingsAsJsonNode(String path) {
		String fileName = System.getProperty("neptune.settings");
		if (fileName == null) {
			return JsonNodeFactory.instance.objectNode();
		}
		File file = new File(fileName);
		if (!file.isFile()) {
			logger.warn("Cannot read settings file " + fileName);
			return JsonNodeFactory.instance.objectNode();
		}
		JsonNode root;
		try {
			root = new ObjectMapper().readTree(file);
		} catch (IOException e) {
			logger.warn("Cannot read settings file " + fileName + ": " + e.getMessage());
			return JsonNodeFactory.instance.objectNode();
		}
		JsonNode tree = (root == null || path == null) ? null : root.get(path);
		if (tree == null) {
			return JsonNodeFactory.instance.objectNode();
		}
		return tree;
	}
}
