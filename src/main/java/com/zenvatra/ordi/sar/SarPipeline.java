package com.zenvatra.ordi.sar;

import com.zenvatra.platform.rdf.RdfQuery;
import com.zenvatra.platform.rdf.RdfStore;

import gate.Document;
import gate.corpora.DocumentImpl;

import java.net.URL;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.pipeline.Feeder;
import org.apache.commons.pipeline.Pipeline;
import org.apache.commons.pipeline.PipelineCreationException;
import org.apache.commons.pipeline.PipelineFactory;
import org.apache.commons.pipeline.Stage;
import org.apache.commons.pipeline.StageContext;
import org.apache.commons.pipeline.StageEventListener;
import org.apache.commons.pipeline.StageException;
import org.apache.commons.pipeline.config.DigesterPipelineFactory;
import org.apache.commons.pipeline.stage.BaseStage;
import org.apache.commons.pipeline.validation.ValidationException;
import org.openrdf.model.URI;

/**
 * Implements the Semantic Annotation Repository.
 * This implementation is based on an Apache Commons {@link Pipeline}.
 *
 */
public class SarPipeline extends BaseStage implements StageContext {

    public static final String STORE_BRANCH_NAME = "store";
    public static final String LOAD_BRANCH_NAME = "load";

    public boolean contentInFiles = true;
    protected Pipeline pipeline;

    public static SarPipeline create(RdfStore store, RdfQuery query) throws PipelineCreationException {
        // Loads the pipeline configuration from the classpath.
        URL confURL = SarPipeline.class.getClassLoader().getResource("default_pipeline.xml");
        return SarPipeline.create(store, query, confURL);
    }

    public static SarPipeline create(RdfStore store, RdfQuery query, URL configUrl) throws PipelineCreationException {
        PipelineFactory factory = new DigesterPipelineFactory(configUrl);
        Pipeline inst = factory.createPipeline();
        try {
            return new SarPipeline(inst, store, query);
        } catch (ValidationException e) {
            // Only the message of the validation failure is carried over.
            throw new PipelineCreationException(String.format("Failed to validate pipeline: %s", e.getMessage()));
        }
    }

    /**
     * Rejects a null pipeline and any pipeline that lacks either named branch.
     */
    protected static void validatePipeline(Pipeline inst) throws ValidationException {
        if (inst == null) {
            throw new IllegalArgumentException("inst");
        }
        Map<String, Pipeline> branches = inst.getBranches();
        if (!branches.containsKey(STORE_BRANCH_NAME)) {
            throw new SarValidationException(String.format("Pipeline must have a '%s' branch.", STORE_BRANCH_NAME));
        }
        if (!branches.containsKey(LOAD_BRANCH_NAME)) {
            throw new SarValidationException(String.format("Pipeline must have a '%s' branch.", LOAD_BRANCH_NAME));
        }
    }

    /**
     * Only the branch whose service is given is set up: the store branch when store is non-null,
     * the load branch when query is non-null. A branch left unset makes the matching store or load
     * call throw. Both named branches must exist, as validatePipeline checks.
     */
    public SarPipeline(Pipeline pipeline, RdfStore store, RdfQuery query) throws ValidationException {
        if (pipeline == null) {
            throw new IllegalArgumentException("pipeline");
        }
        validatePipeline(pipeline);

        DocumentContentStorage cs;
        // The field is read before any caller can set it, so its initializer decides which storage
        // is used.
        if(contentInFiles) {
            cs = new FileContentStorage("c:\\temp");
        } else {
            cs = new RdfContentStorage(store, query);
        }

        Map<String, Pipeline> branches = pipeline.getBranches();
        if (store != null) {
            // Both branches share the same content storage but each gets its own runtime map.
            initPipeline(branches.get(STORE_BRANCH_NAME), store, query, cs, new HashMap<String, Object>());
        }
        if (query != null) {
            initPipeline(branches.get(LOAD_BRANCH_NAME), store, query, cs, new HashMap<String, Object>());
        }
        this.pipeline = pipeline;
    }

    /**
     * Puts the services under the keys that SarPipelineStage reads back.
     */
    private static void initPipeline(Pipeline pipeline, RdfStore store, RdfQuery query, DocumentContentStorage cs, Map<String, Object> rtCtx) {
        pipeline.setEnv(SarPipelineParameters.rdfStore, store);
        pipeline.setEnv(SarPipelineParameters.rdfQuery, query);
        pipeline.setEnv(SarPipelineParameters.contentStorage, cs);
        pipeline.setEnv(SarPipelineParameters.runtimeEnv, rtCtx);
        pipeline.setEnv(SarPipelineSettings.contentInFiles, true);
    }

    /**
     * Deletes a {@link Document} and all its content from the repository.
     *
     * @param docId
     *            the URI of the document as returned by {@link NamingUtility#documentUri(String)}.
     * @throws SARException
     */
    public void delete(URI docId) throws SARException {
        throw new RuntimeException("not implemented (yet)");
    }

    /**
     * Persists the given {@link Document} to the SAR.
     *
     * @param doc
     * @throws SARException
     */
    public void store(Document doc) throws SARException {
        // The document is handed to the branch feeder. The actual work happens in the stages of
        // the store branch.
        Feeder f = pipeline.getBranchFeeder(STORE_BRANCH_NAME);
        if (f != null) {
            f.feed(doc);
        } else {
            throw new IllegalStateException("SAR was initialized without STORE reference.");
        }
    }

    /**
     * Retrieve an instance of {@link Document} with a given document name.
     *
     * @param docId
     *            the name of the document.
     * @return instance of {@link Document}
     * @throws SARException
     */
    public Document load(URI docId) throws SARException {
        if (docId == null) {
            throw new IllegalArgumentException("docId cannot be null");
        }
        DocumentImpl doc = new DocumentImpl();
        // "title" is the feature that NamingUtility.documentName reads first, so the load branch
        // identifies the document by this URI string.
        doc.getFeatures().put("title", docId.toString());
        load(doc);
        return doc;
    }

    /**
     * Fills in the given {@link Document}, based on the document name or uri available in the document.
     *
     * @param doc the document
     * @throws SARException
     */
    public void load(Document doc) throws SARException {
        Feeder f = pipeline.getBranchFeeder(LOAD_BRANCH_NAME);
        if (f != null) {
            f.feed(doc);
        } else {
            throw new IllegalStateException("SAR was initialized without QUERY reference.");
        }
    }

    /**
     * Starts and finishes the wrapped pipeline, including both branches.
     */
    public void start() throws StageException {
        pipeline.start();
    }

    public void finish() throws StageException {
        pipeline.finish();
    }

    @Override
    public Feeder getBranchFeeder(String branch) {
        return pipeline.getBranchFeeder(branch);
    }

    @Override
    public Feeder getDownstreamFeeder(Stage stage) {
        return pipeline.getDownstreamFeeder(stage);
    }

    @Override
    public Object getEnv(String key) {
        return pipeline.getEnv(key);
    }

    @Override
    public Collection<StageEventListener> getRegisteredListeners() {
        return pipeline.getRegisteredListeners();
    }

    @Override
    public void raise(EventObject ev) {
        pipeline.raise(ev);
    }

    @Override
    public void registerListener(StageEventListener listener) {
        pipeline.registerListener(listener);
    }
}
