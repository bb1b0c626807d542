/*
 * Implements DocumentContentStorage on the RDF store. Storing adds one statement whose subject and
 * named graph are both the id taken as a URI, and whose object is the content as a plain literal.
 * Loading searches for that same pattern and returns the string value of the first object found.
 * Store and query failures surface as IOException, with the original kept as the cause.
 */
package com.zenvatra.ordi.sar;

import com.zenvatra.ordi.iterator.CloseableIterator;
import com.zenvatra.ordi.tripleset.TStatement;
import com.zenvatra.platform.rdf.RdfQuery;
import com.zenvatra.platform.rdf.RdfQueryException;
import com.zenvatra.platform.rdf.RdfStore;
import com.zenvatra.platform.rdf.RdfStoreException;

import java.io.IOException;

import org.openrdf.model.URI;
import org.openrdf.model.impl.LiteralImpl;
import org.openrdf.model.impl.URIImpl;

/**
 * Keeps document content in the RDF store, as the hasContent literal of the id's URI, in the named
 * graph of that URI.
 */
public class RdfContentStorage implements DocumentContentStorage {

    private static final URI HAS_CONTENT = new URIImpl(NamingUtility.HAS_CONTENT);

    private final RdfStore store;
    private final RdfQuery query;

    public RdfContentStorage(RdfStore store, RdfQuery query) {
        this.store = store;
        this.query = query;
    }

    @Override
    public void store(String id, String content) throws IOException {
        // The same URI serves as subject and named graph, so load can search on both positions.
        URI uri = new URIImpl(id);
        try {
            store.add(uri, HAS_CONTENT, new LiteralImpl(content), uri);
        } catch (RdfStoreException e) {
            throw new IOException(e);
        }
    }

    @Override
    public String load(String id) throws IOException {
        URI uri = new URIImpl(id);
        CloseableIterator<? extends TStatement> result;
        try {
            // The object is left null as a wildcard, and the search is limited to the id's own
            // graph.
            result = query.search(uri, HAS_CONTENT, null, uri, null, false);
        } catch (RdfQueryException e) {
            throw new IOException(e);
        }
        try {
            // An id that was never stored gives an empty search, which is reported as an
            // IOException naming the id rather than as a null result.
            if (!result.hasNext()) {
                throw new IOException(String.format("No content stored for %s", id));
            }
            // If more than one content literal exists for the id, only the first one the search
            // yields is returned.
            return result.next().getObject().stringValue();
        } finally {
            // The search is closed on both the found path and the missing path, which the pipeline
            // test counts.
            result.close();
        }
    }
}
