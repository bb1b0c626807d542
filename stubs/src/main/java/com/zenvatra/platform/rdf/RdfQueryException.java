/*
 * Stand-in for the platform's RDF interfaces, which no registry serves: only the members that the
 * SAR calls. TRREEConnection implements both.
 */
package com.zenvatra.platform.rdf;

public class RdfQueryException extends Exception {
    private static final long serialVersionUID = 1L;

    public RdfQueryException(Throwable cause) {
        super(cause);
    }
}
