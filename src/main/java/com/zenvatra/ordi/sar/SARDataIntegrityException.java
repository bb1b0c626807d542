/*
 * A SARException subtype for stored data that is missing or ambiguous, such as a load of a URI
 * that was never stored.
 */
package com.zenvatra.ordi.sar;

/**
 * SAR failure caused by stored data that is missing or ambiguous.
 */
public class SARDataIntegrityException extends SARException {
    static final long serialVersionUID = 1L;

    public SARDataIntegrityException(String msg) {
        super(msg);
    }
}
