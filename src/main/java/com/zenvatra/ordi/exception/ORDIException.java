/*
 * Checked failure of tripleset calls, built from either a message or a cause.
 */
package com.zenvatra.ordi.exception;

/**
 * Checked exception of the ORDI tripleset API.
 */
public class ORDIException extends Exception {
	static final long serialVersionUID = 1L;

	public ORDIException(String msg) {
		super(msg);
	}

	public ORDIException(Throwable t) {
		super(t);
	}
}
