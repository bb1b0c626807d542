/*
 * Stand-in for Apache Commons Pipeline, of which no registry serves a release: a small synchronous
 * pipeline with only the members that the SAR calls.
 */
package org.apache.commons.pipeline;

import java.util.Collection;
import java.util.EventObject;

/**
 * What a stage sees of the pipeline that holds it.
 */
public interface StageContext {

    Feeder getBranchFeeder(String branch);

    Feeder getDownstreamFeeder(Stage stage);

    Object getEnv(String key);

    Collection<StageEventListener> getRegisteredListeners();

    void raise(EventObject ev);

    void registerListener(StageEventListener listener);
}
