/* Stand-in for the workflow system's HTTP device class: holds an address. */
package com.tandbergtv.workflow.comm;

public class HTTPDevice {

	private final String address;

	public HTTPDevice(String address) {
		this.address = address;
	}

	public String toString() {
		return String.valueOf(address);
	}
}
