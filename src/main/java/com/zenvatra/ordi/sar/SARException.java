/*
 * Checked exception for repository operations; the four constructors mirror Exception's, so it can
 * carry a message, a cause or both.
 */
package com.zenvatra.ordi.sar;

public class SARException extends Exception {
    static final long serialVersionUID = 1L;

    public SARException() {
    }

    public SARException(String msg) {
        super(msg);
    }

    public SARException(String msg, Throwable t) {
        super(msg, t);
    }

    public SARException(Throwable t) {
        super(t);
    }

}
