/*
 * SARException subtype that callers can catch on its own; it has no no-argument constructor, so
 * each instance carries a message, a cause or both.
 */
package com.zenvatra.ordi.sar;

public class SARSyntaxException extends SARException {
    static final long serialVersionUID = 1L;
    
    public SARSyntaxException(String msg) {
        super(msg);
    }

    public SARSyntaxException(String msg, Throwable t) {
        super(msg, t);
    }

    public SARSyntaxException(Throwable t) {
        super(t);
    }
}
