/*
 * Lets Sesame's query evaluator read a TRREEConnection. Each statement pattern is run through
 * con.search, restricted to the tripleset given at construction when that is not null. All matches
 * are gathered into a list before Sesame sees any of them. Because each search is drained and
 * closed at once, the returned iteration holds no engine resources, and closing it has nothing to
 * release.
 */
package com.zenvatra.ordi.trree;

import com.zenvatra.ordi.exception.ORDIException;
import com.zenvatra.ordi.iterator.CloseableIterator;
import com.zenvatra.ordi.tripleset.TStatement;

import info.aduna.iteration.CloseableIteration;
import info.aduna.iteration.CloseableIteratorIteration;

import java.util.ArrayList;
import java.util.List;

import org.openrdf.model.Resource;
import org.openrdf.model.Statement;
import org.openrdf.model.URI;
import org.openrdf.model.Value;
import org.openrdf.model.ValueFactory;
import org.openrdf.model.impl.ValueFactoryImpl;
import org.openrdf.query.QueryEvaluationException;
import org.openrdf.query.algebra.evaluation.TripleSource;

/**
 * Sesame's view of a TRREE connection: statement patterns are answered by the connection's
 * search, within the tripleset when one is given. The engine derives nothing, so includeInferred
 * changes no answer.
 */
public class ORDITripleSource implements TripleSource {

	private final TRREEConnection con;
	private final URI tripleset;

	/**
	 * The statements are searched through con; source and owner are the adapter and connection
	 * that con already holds.
	 */
	public ORDITripleSource(TRREEConnection con, TRREEAdapter source, TRREEConnection owner, boolean includeInferred, URI tripleset) {
		this.con = con;
		this.tripleset = tripleset;
	}

	/**
	 * No contexts means every named graph; a null context means the statements without one.
	 */
	public CloseableIteration<? extends Statement, QueryEvaluationException> getStatements(Resource subj, URI pred, Value obj,
			Resource... contexts) throws QueryEvaluationException {
		List<Statement> found = new ArrayList<Statement>();
		try {
			// An empty contexts array asks for every graph, so a single search with a null
			// context, which acts as a wildcard, covers it.
			if (contexts.length == 0) {
				collect(con.search(subj, pred, obj, null, tripleset), found, false);
			}
			for (Resource context : contexts) {
				// A null context stands for the default graph: the wildcard search is run and only
				// statements without a context are kept.
				if (context == null) {
					collect(con.search(subj, pred, obj, null, tripleset), found, true);
				} else if (context instanceof URI) {
					collect(con.search(subj, pred, obj, (URI)context, tripleset), found, false);
				}
			}
		} catch (ORDIException e) {
			throw new QueryEvaluationException(e);
		}
		// For example, contexts {G, null} runs two searches and appends the matches in G first,
		// then the matches without a context. A statement can therefore never appear in both
		// parts.
		return new CloseableIteratorIteration<Statement, QueryEvaluationException>(found.iterator());
	}

	private static void collect(CloseableIterator<? extends TStatement> iter, List<Statement> found, boolean withoutContext) {
		try {
			while (iter.hasNext()) {
				TStatement st = iter.next();
				// The filter applies only to the default-graph case; in the other cases every
				// statement the search returns is kept.
				if (!withoutContext || st.getContext() == null) {
					found.add(st);
				}
			}
		} finally {
			// The search is closed even if hasNext or next throws, so no cursor is left open.
			iter.close();
		}
	}

	public ValueFactory getValueFactory() {
		// Values are created by Sesame's shared factory, not by the engine's pool.
		return ValueFactoryImpl.getInstance();
	}
}
