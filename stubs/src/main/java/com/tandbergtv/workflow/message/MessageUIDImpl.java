/* Stand-in for the workflow system's message UID class: holds the uid string. */
package com.tandbergtv.workflow.message;

public class MessageUIDImpl {

	private final String uid;

	public MessageUIDImpl(String uid) {
		this.uid = uid;
	}

	public String toString() {
		return uid;
	}
}
