/*
 * Stand-in for Apache Commons Pipeline, of which no registry serves a release: a small synchronous
 * pipeline with only the members that the SAR calls.
 */
package org.apache.commons.pipeline;

public class PipelineCreationException extends Exception {
    private static final long serialVersionUID = 1L;

    public PipelineCreationException(String msg) {
        super(msg);
    }
}
