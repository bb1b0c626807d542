/*
 * Base for stages that reach the services SarPipeline puts into the pipeline environment. The
 * getters look these up by their SarPipelineParameters keys and cast them, so a service that
 * SarPipeline was given as null comes back as null. addStatement adjusts a value before adding one
 * statement to the RDF store and wraps store failures in SARException.
 */
package com.zenvatra.ordi.sar;

import com.zenvatra.platform.rdf.RdfQuery;
import com.zenvatra.platform.rdf.RdfStore;
import com.zenvatra.platform.rdf.RdfStoreException;

import java.util.Map;

import org.apache.commons.pipeline.stage.BaseStage;
import org.openrdf.model.Literal;
import org.openrdf.model.Resource;
import org.openrdf.model.URI;
import org.openrdf.model.Value;
import org.openrdf.model.impl.LiteralImpl;
import org.openrdf.model.impl.URIImpl;

public abstract class SarPipelineStage extends BaseStage {

    public RdfQuery getQueryService() {
        return (RdfQuery)context.getEnv(SarPipelineParameters.rdfQuery);
    }

    public RdfStore getStoreService() {
        return (RdfStore)context.getEnv(SarPipelineParameters.rdfStore);
    }

    public DocumentContentStorage getDocumentContentStorage() {
        return (DocumentContentStorage)context.getEnv(SarPipelineParameters.contentStorage);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getRuntimeEnv() {
        return (Map<String, Object>)context.getEnv(SarPipelineParameters.runtimeEnv);
    }

    public void addStatement(Resource subj, URI pred, Value obj, URI namedGraph) throws SARException {
        RdfStore store = getStoreService();

        if(obj instanceof URI) {
        } else if(obj.stringValue().toLowerCase().startsWith("http://")) {
            obj = new URIImpl(obj.stringValue());
        }
        // Runs after the URI conversion, so only literals remain. One pair of enclosing quotes is
        // removed, for example "\"abc\"" becomes abc, and the rebuilt literal carries no language
        // or datatype.
        if(obj instanceof Literal) {
            String val = obj.stringValue();
            if(val.length() > 0 && val.charAt(0) == '"' && val.charAt(val.length() - 1) == '"') {
                val = val.substring(1, val.length() - 1);
                obj = new LiteralImpl(val);
            }
        }
        try {
            store.add(subj, pred, obj, namedGraph);
        } catch (RdfStoreException e) {
            throw new SARException(e);
        }
    }

}
