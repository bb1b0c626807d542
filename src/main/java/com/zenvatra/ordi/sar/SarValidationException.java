/*
 * ValidationException subtype that SarPipeline.validatePipeline throws when the store or load
 * branch is missing; the message-only constructor passes null as the failure list.
 */
package com.zenvatra.ordi.sar;

import java.util.List;

import org.apache.commons.pipeline.validation.ValidationException;
import org.apache.commons.pipeline.validation.ValidationFailure;

public class SarValidationException extends ValidationException {
    private static final long serialVersionUID = 1L;
    
    public SarValidationException(String msg) {
        super(msg, null);
    }

    public SarValidationException(List<ValidationFailure> errors) {
        super(errors);
    }

    public SarValidationException(String msg, List<ValidationFailure> errors) {
        super(msg, errors);
    }
}
