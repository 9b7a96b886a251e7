/*
 * Translates between file URIs and local mount paths by prefix substitution, using path and
 * fileURI pairs read from a settings node at construction. Each pair is stored in two maps, one
 * for each direction. Both conversions share one replacement routine, which swaps the first
 * matching prefix.
 */
package com.dormebex.acs.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.mediakind.cms.service.api.neptunesetting.NeptuneSettingClient;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class FileURIConverter {
    protected Map<String, String> fileURIPathMap = new HashMap<>();
    protected Map<String, String> mountMap = new HashMap<>();
    private static final Logger logger = Logger.getLogger(FileURIConverter.class);
    private NeptuneSettingClient neptuneSettingClient;

    public FileURIConverter() {
        this.neptuneSettingClient = this.getNeptuneSettingClient();
        this.loadPathConfiguration();
    }

    public FileURIConverter(NeptuneSettingClient neptuneSettingClient) {
        this.neptuneSettingClient = neptuneSettingClient;
        this.loadPathConfiguration();
    }

    /**
     * Clears both maps before refilling them. When two mappings share a path or a fileURI, the
     * later array element overwrites the earlier one in that map.
     */
    private synchronized void loadPathConfiguration() {
        this.mountMap.clear();
        this.fileURIPathMap.clear();
        JsonNode fileUriMappingSetting = this.neptuneSettingClient.getSettingsAsJsonNode("com.ericsson.cms.adiserver.fileUri");
        logger.info("fileUri setting: " + fileUriMappingSetting.asText());
        JsonNode arr = fileUriMappingSetting.get("mappings").get("mapping");

        for(int i = 0; i < arr.size(); ++i) {
            String path = arr.get(i).get("path").asText();
            String fileUri = arr.get(i).get("fileURI").asText();
            this.mountMap.put(path, fileUri);
            this.fileURIPathMap.put(fileUri, path);
        }
    }

    public String convertURIToUnix(String uri) {
        return uri == null ? null : this.replacePath(uri, true);
    }

    public String convertUnixToURI(String unixPath) {
        return unixPath == null ? null : this.replacePath(unixPath, false);
    }

    private String replacePath(String path, boolean isURIPath) {
        StringBuilder sb = new StringBuilder(path.trim());
        Map<String, String> pathMap = isURIPath ? this.fileURIPathMap : this.mountMap;

        for (Map.Entry<String, String> entry : pathMap.entrySet()) {
            String mappedPath = entry.getKey();
            if (sb.toString().startsWith(mappedPath)) {
                sb.replace(0, mappedPath.length(), entry.getValue());
                return sb.toString();
            }
        }

        // Input with no matching prefix yields null, the same result as null input.
        return null;
    }

    private NeptuneSettingClient getNeptuneSettingClient() {
        return new NeptuneSettingClient();
    }
}
