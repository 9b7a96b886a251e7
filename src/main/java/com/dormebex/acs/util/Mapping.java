/*
 * Serializable bean that pairs a path with a file URI through plain getters and setters; both
 * fields start as null.
 */
package com.dormebex.acs.util;

import java.io.Serializable;

public class Mapping implements Serializable {
	private static final long serialVersionUID = 9145055115634376337L;
	
	private String path;
	private String fileURI;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFileURI() {
		return fileURI;
	}

	public void setFileURI(String fileURI) {
		this.fileURI = fileURI;
	}
}
