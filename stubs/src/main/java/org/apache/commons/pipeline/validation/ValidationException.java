/*
 * Stand-in for Apache Commons Pipeline, of which no registry serves a release: a small synchronous
 * pipeline with only the members that the SAR calls.
 */
package org.apache.commons.pipeline.validation;

import java.util.List;

public class ValidationException extends Exception {
    private static final long serialVersionUID = 1L;

    public ValidationException(String msg, List<ValidationFailure> errors) {
        super(msg);
    }

    public ValidationException(List<ValidationFailure> errors) {
        super(String.valueOf(errors));
    }
}
