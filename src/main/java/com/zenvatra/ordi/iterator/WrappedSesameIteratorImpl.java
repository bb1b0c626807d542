/*
 * Adapts a Sesame CloseableIteration, whose methods throw the checked QueryEvaluationException, to
 * CloseableIterator, whose methods cannot. Each call passes straight through. Any
 * QueryEvaluationException is wrapped in ORDIRuntimeException, with the original kept as its
 * cause.
 */
package com.zenvatra.ordi.iterator;

import com.zenvatra.ordi.exception.ORDIRuntimeException;

import info.aduna.iteration.CloseableIteration;

import org.openrdf.query.BindingSet;
import org.openrdf.query.QueryEvaluationException;

/**
 * The bindings of a Sesame query evaluation as a CloseableIterator. Evaluation errors are
 * rethrown as ORDIRuntimeException.
 */
public class WrappedSesameIteratorImpl implements CloseableIterator<BindingSet> {

	private final CloseableIteration<BindingSet, QueryEvaluationException> iter;

	public WrappedSesameIteratorImpl(CloseableIteration<BindingSet, QueryEvaluationException> iter) {
		this.iter = iter;
	}

	public boolean hasNext() {
		try {
			return iter.hasNext();
		} catch (QueryEvaluationException e) {
			throw new ORDIRuntimeException(e);
		}
	}

	public BindingSet next() {
		try {
			return iter.next();
		} catch (QueryEvaluationException e) {
			throw new ORDIRuntimeException(e);
		}
	}

	/**
	 * A failing close is rethrown as well, so a close called in a finally block can replace an
	 * exception already on its way out.
	 */
	public void close() {
		try {
			iter.close();
		} catch (QueryEvaluationException e) {
			throw new ORDIRuntimeException(e);
		}
	}
}
