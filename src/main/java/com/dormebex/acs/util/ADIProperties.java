/*
 * Loads every setting under one settings path into this Properties table when it is constructed,
 * using a settings client that is created on first use. Loading happens only in the constructor,
 * so settings changed later are not picked up.
 */
package com.dormebex.acs.util;

import com.mediakind.cms.service.api.neptunesetting.NeptuneSettingClient;

import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ADIProperties extends Properties {
    private static final long serialVersionUID = -2440412148987996833L;
    private static final Logger logger = Logger.getLogger(ADIProperties.class);
    private static final String SETTINGS_PATH = "com.ericsson.cms.adiserver.adi";

    /**
     * Transient, so it is left out of serialization; the getter creates a client whenever this is
     * null.
     */
    private transient NeptuneSettingClient neptuneSettingClient;

    public ADIProperties() {
        loadProperties();
    }

    private void loadProperties() {
        Map<String, String> settings = this.getNeptuneSettingClient().getSettings(SETTINGS_PATH);
        this.putAll(settings);
        logger.debug("Loaded properties: " + settings);
    }

    private NeptuneSettingClient getNeptuneSettingClient() {
        if (this.neptuneSettingClient == null) {
            this.neptuneSettingClient = new NeptuneSettingClient();
        }
        return this.neptuneSettingClient;
    }
}
