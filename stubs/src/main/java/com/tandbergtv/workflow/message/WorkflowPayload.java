/* Stand-in for the workflow system's message payload class: named values in insertion order. */
package com.tandbergtv.workflow.message;

import java.util.LinkedHashMap;
import java.util.Map;

public class WorkflowPayload {

	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public void putValue(String name, String value) {
		values.put(name, value);
	}

	public String getValue(String name) {
		return values.get(name);
	}

	public String toString() {
		return values.toString();
	}
}
