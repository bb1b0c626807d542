/*
 * Stand-in for the TRREE engine's query optimizer, which no registry serves. It leaves the query
 * as it is.
 */
package com.zenvatra.trree.evaluation;

import com.zenvatra.trree.AbstractRepository;
import com.zenvatra.trree.EntityPool;

import org.openrdf.query.Dataset;
import org.openrdf.query.algebra.TupleExpr;

public class CustomQueryOptimizer {

	private final TupleExpr query;

	public CustomQueryOptimizer(AbstractRepository repository, EntityPool pool, TupleExpr query, Dataset dataset) {
		this.query = query;
	}

	public TupleExpr getQuery() {
		return query;
	}
}
