/*
 * Stand-in for Apache Commons Pipeline, of which no registry serves a release: a small synchronous
 * pipeline with only the members that the SAR calls.
 */
package org.apache.commons.pipeline;

import java.util.EventObject;

public interface StageEventListener {

    void eventRaised(EventObject ev);
}
