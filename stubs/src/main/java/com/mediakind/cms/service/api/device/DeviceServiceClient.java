/* Stand-in for the client of the content management system's adaptor services: answers package ingest (CMAdaptorService 01CM97) and title priority (REAdaptorService 01re07) locally. */
package com.mediakind.cms.service.api.device;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

public class DeviceServiceClient {

	private static Logger logger = Logger.getLogger(DeviceServiceClient.class);

	private static final AtomicLong titleIds = new AtomicLong();

	private String adaptorService;

	public DeviceServiceClient() {
	}

	public void setAdaptorService(String name) {
		this.adaptorService = name;
	}

	public Map<String, String> execute(String messageUID, Map<String, String> parameters) {
		logger.info("execute " + adaptorService + " " + messageUID + " " + parameters);
		if ("CMAdaptorService".equals(adaptorService) && "01CM97".equals(messageUID)) {
			return ingest(parameters);
		}
		if ("REAdaptorService".equals(adaptorService) && "01re07".equals(messageUID)) {
			Map<String, String> result = new HashMap<String, String>();
			String priority = System.getProperty("cms.title.priority");
			if (priority != null) {
				result.put("priority", priority);
			}
			return result;
		}
		throw new IllegalArgumentException("Unsupported adaptor service " + adaptorService + " / message " + messageUID);
	}

	private Map<String, String> ingest(Map<String, String> parameters) {
		Map<String, String> result = new HashMap<String, String>();
		String metadataFilePath = parameters.get("metadataFilePath");
		File metadata = metadataFilePath == null ? null : new File(metadataFilePath);
		if (metadata == null || !metadata.isFile() || !metadata.canRead()) {
			result.put("ackType", "nack");
			result.put("ingestionFailedMsg", "Cannot read metadata file: " + metadataFilePath);
			result.put("titleStatus", "FAILED");
		} else {
			result.put("ackType", "ack");
			result.put("titleStatus", "INGESTED");
		}
		result.put("titleId", String.valueOf(titleIds.incrementAndGet()));
		String providerId = parameters.get("packageProviderId");
		if (providerId != null) {
			result.put("providerId", providerId);
		}
		String assets = parameters.get("assetsNotInPackage");
		if (assets != null) {
			List<String> missing = new ArrayList<String>();
			for (String asset : assets.split(",")) {
				asset = asset.trim();
				if (asset.length() > 0 && !new File(asset).isFile()) {
					missing.add("Asset not found: " + asset);
				}
			}
			if (!missing.isEmpty()) {
				result.put("validationMsg", String.join("; ", missing));
			}
		}
		return result;
	}
}
