/*
 * Stand-in for Apache Commons Pipeline, of which no registry serves a release: a small synchronous
 * pipeline with only the members that the SAR calls.
 */
package org.apache.commons.pipeline.stage;

import org.apache.commons.pipeline.Stage;
import org.apache.commons.pipeline.StageContext;
import org.apache.commons.pipeline.StageException;

/**
 * A stage that passes each object on to the next one.
 */
public class BaseStage implements Stage {

    protected StageContext context;

    public void init(StageContext context) {
        this.context = context;
    }

    public void process(Object obj) throws StageException {
        emit(obj);
    }

    protected void emit(Object obj) {
        context.getDownstreamFeeder(this).feed(obj);
    }
}
