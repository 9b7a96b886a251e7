/* Stand-in for the workflow system's component type enumeration. */
package com.tandbergtv.workflow.message.producer;

public enum ComponentType {
	ADI
}
