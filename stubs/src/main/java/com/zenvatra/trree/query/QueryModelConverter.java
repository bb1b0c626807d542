/*
 * Stand-in for the TRREE engine's query model, which no registry serves. It keeps Sesame's model
 * and hands the evaluation on to Sesame's EvaluationStrategyImpl over the given TripleSource.
 */
package com.zenvatra.trree.query;

import com.zenvatra.trree.AbstractRepository;
import com.zenvatra.trree.EntityPool;

import info.aduna.iteration.CloseableIteration;

import org.openrdf.query.BindingSet;
import org.openrdf.query.Dataset;
import org.openrdf.query.QueryEvaluationException;
import org.openrdf.query.algebra.TupleExpr;
import org.openrdf.query.algebra.evaluation.TripleSource;
import org.openrdf.query.algebra.evaluation.impl.EvaluationStrategyImpl;
import org.openrdf.query.impl.EmptyBindingSet;

public class QueryModelConverter {

	private final TripleSource tripleSource;
	private final Dataset dataset;

	public QueryModelConverter(AbstractRepository repository, EntityPool pool, TripleSource tripleSource, Dataset dataset) {
		this.tripleSource = tripleSource;
		this.dataset = dataset;
	}

	public TupleExpr convert(TupleExpr expr) {
		return expr;
	}

	public TupleExpr __(TupleExpr expr) {
		return expr;
	}

	public CloseableIteration<BindingSet, QueryEvaluationException> evaluate(TupleExpr expr, boolean a, boolean b, boolean c)
			throws QueryEvaluationException {
		return new EvaluationStrategyImpl(tripleSource, dataset).evaluate(expr, EmptyBindingSet.getInstance());
	}
}
