/*
 * Stand-in for the platform's RDF interfaces, which no registry serves: only the members that the
 * SAR calls. TRREEConnection implements both.
 */
package com.zenvatra.platform.rdf;

import org.openrdf.model.Resource;
import org.openrdf.model.URI;
import org.openrdf.model.Value;

public interface RdfStore {

    void add(Resource subj, URI pred, Value obj, URI namedGraph) throws RdfStoreException;
}
