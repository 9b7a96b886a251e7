/* Stand-in for the workflow system's command class: a name with parameters in insertion order. */
package com.tandbergtv.workflow.message;

import java.util.LinkedHashMap;
import java.util.Map;

public class WPCLCommand {

	private final String name;
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	public WPCLCommand(String name) {
		this.name = name;
	}

	public void addParameter(String name, String value) {
		parameters.put(name, value);
	}

	public String getParameterValue(String name) {
		return parameters.get(name);
	}

	public String toString() {
		return name + parameters;
	}
}
