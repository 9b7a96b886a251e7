/* Stand-in for the settings upgrade framework's plug-in interface. */
package com.tandbergtv.neptune.configuration.service;

import java.util.Map;

public interface INeptuneUpgradeSettings {

	boolean needsUpgrade();

	void setCMSBaseConfFolder(String folder);

	void setFileName(String fileName);

	Map<String, String> upgrade();

	void upgradeApplied();
}
