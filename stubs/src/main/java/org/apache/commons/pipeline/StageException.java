/*
 * Stand-in for Apache Commons Pipeline, of which no registry serves a release: a small synchronous
 * pipeline with only the members that the SAR calls.
 */
package org.apache.commons.pipeline;

/**
 * Unchecked, so that it passes through Feeder.feed to the caller.
 */
public class StageException extends RuntimeException {
    /**
     * Commons Pipeline's StageException is a checked exception. This stub's is unchecked.
     */
    private static final long serialVersionUID = 1L;

    public StageException(Stage stage, String msg) {
        super(msg);
    }

    public StageException(Stage stage, Throwable cause) {
        super(cause);
    }
}
