/*
 * Unchecked twin of ORDIException, used where a method may throw no checked exception, such as the
 * iterator methods that wrap Sesame errors.
 */
package com.zenvatra.ordi.exception;

/**
 * Unchecked exception of the ORDI tripleset API, for calls that declare no checked exception.
 */
public class ORDIRuntimeException extends RuntimeException {
	static final long serialVersionUID = 1L;

	public ORDIRuntimeException(String msg) {
		super(msg);
	}

	public ORDIRuntimeException(Throwable t) {
		super(t);
	}
}
