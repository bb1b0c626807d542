/*
 * Stand-in for the platform's RDF interfaces, which no registry serves: only the members that the
 * SAR calls. TRREEConnection implements both.
 */
package com.zenvatra.platform.rdf;

import com.zenvatra.ordi.iterator.CloseableIterator;
import com.zenvatra.ordi.tripleset.TStatement;

import org.openrdf.model.Resource;
import org.openrdf.model.URI;
import org.openrdf.model.Value;

public interface RdfQuery {

    /**
     * A null argument matches anything; tripleset null searches outside triplesets.
     */
    CloseableIterator<? extends TStatement> search(Resource subj, URI pred, Value obj, URI namedGraph, URI tripleset,
            boolean includeInferred) throws RdfQueryException;
}
