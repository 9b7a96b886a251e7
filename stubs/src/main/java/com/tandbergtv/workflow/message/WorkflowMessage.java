/* Stand-in for the workflow system's message class: uid, type, source, command and payload. */
package com.tandbergtv.workflow.message;

import com.tandbergtv.workflow.comm.HTTPDevice;

/**
 * Keeps its values only to print them in toString; uid, type and source have no getters.
 */
public class WorkflowMessage {

	public enum MessageType { notification }

	private final MessageUIDImpl uid;
	private final WorkflowPayload payload = new WorkflowPayload();
	private MessageType type;
	private HTTPDevice source;
	private WPCLCommand command;

	public WorkflowMessage(MessageUIDImpl uid) {
		this.uid = uid;
	}

	public void setType(MessageType type) {
		this.type = type;
	}

	public WorkflowPayload getPayload() {
		return payload;
	}

	public void setSource(HTTPDevice source) {
		this.source = source;
	}

	public void setCommand(WPCLCommand command) {
		this.command = command;
	}

	public WPCLCommand getCommand() {
		return command;
	}

	public String toString() {
		return "WorkflowMessage[uid=" + uid + ", type=" + type + ", source=" + source
				+ ", command=" + command + ", payload=" + payload + "]";
	}
}
