/* Stand-in for the settings upgrade framework that loads the plug-ins: creates each named plug-in, runs its upgrade and prints the result. */
package com.tandbergtv.neptune.configuration.service;

import java.io.PrintStream;
import java.util.Map;
import java.util.TreeMap;

public class UpgradeHost {

	public static void main(String[] args) throws Exception {
		for (String className : args) {
			upgrade(className, System.out);
		}
	}

	public static void upgrade(String className, PrintStream out) throws Exception {
		INeptuneUpgradeSettings plugin = (INeptuneUpgradeSettings) Class.forName(className).getDeclaredConstructor().newInstance();
		if (!plugin.needsUpgrade()) {
			out.println(className + ": no upgrade needed");
			return;
		}
		out.println(className + ": upgrade");
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(plugin.upgrade()).entrySet()) {
			out.println("  " + entry.getKey() + "=" + entry.getValue());
		}
		plugin.upgradeApplied();
		out.println(className + ": upgrade applied");
	}
}
