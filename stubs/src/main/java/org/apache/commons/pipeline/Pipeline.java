/*
 * Stand-in for Apache Commons Pipeline, of which no registry serves a release: a small synchronous
 * pipeline with only the members that the SAR calls.
 */
package org.apache.commons.pipeline;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stages in order, named branches and environment values. Feeding runs the stages at once, each
 * stage's emit feeding the next, so a StageException reaches the caller of feed.
 */
public class Pipeline implements StageContext {

    private final List<Stage> stages = new ArrayList<Stage>();
    private final Map<String, Pipeline> branches = new HashMap<String, Pipeline>();
    private final Map<String, Object> env = new HashMap<String, Object>();
    private final List<StageEventListener> listeners = new ArrayList<StageEventListener>();
    private Pipeline parent;

    /**
     * Commons Pipeline's addStage also takes a StageDriverFactory whose driver runs the stage.
     * This stub calls the stage straight from the previous feeder, on the caller's thread.
     */
    public void addStage(Stage stage) {
        stage.init(this);
        stages.add(stage);
    }

    public void addBranch(String name, Pipeline branch) {
        branch.parent = this;
        branches.put(name, branch);
    }

    public Map<String, Pipeline> getBranches() {
        return branches;
    }

    public void setEnv(String key, Object value) {
        env.put(key, value);
    }

    /**
     * A branch's own value first, then that of the pipeline that holds it.
     */
    public Object getEnv(String key) {
        if (env.containsKey(key) || parent == null) {
            return env.get(key);
        }
        return parent.getEnv(key);
    }

    /**
     * Feeds the first stage of the named branch; null when there is no such branch.
     */
    public Feeder getBranchFeeder(String branch) {
        Pipeline pipeline = branches.get(branch);
        return (pipeline == null) ? null : pipeline.feeder(0);
    }

    /**
     * Feeds the stage after the given one; what the last stage emits goes nowhere.
     */
    public Feeder getDownstreamFeeder(Stage stage) {
        return feeder(stages.indexOf(stage) + 1);
    }

    private Feeder feeder(int index) {
        return obj -> {
            if (index < stages.size()) {
                stages.get(index).process(obj);
            }
        };
    }

    /**
     * Stages run as they are fed, so there is nothing to start or to finish.
     */
    public void start() throws StageException {
    }

    /**
     * In Commons Pipeline, start launches each stage's driver and finish waits for the drivers to
     * drain. This stub leaves both empty.
     */
    public void finish() throws StageException {
    }

    public void registerListener(StageEventListener listener) {
        listeners.add(listener);
    }

    public Collection<StageEventListener> getRegisteredListeners() {
        return listeners;
    }

    public void raise(EventObject ev) {
        for (StageEventListener listener : listeners) {
            listener.eventRaised(ev);
        }
    }
}
