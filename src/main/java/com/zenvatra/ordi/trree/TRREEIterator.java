/*
 * Turns an engine StatementIdIterator into TStatements. The current ids are read from the
 * iterator's public fields, and each statement keeps the ids and the connection, resolving values
 * only when asked.
 */
package com.zenvatra.ordi.trree;

import com.zenvatra.ordi.iterator.CloseableIterator;
import com.zenvatra.ordi.tripleset.TStatement;
import com.zenvatra.trree.StatementIdIterator;

import java.util.NoSuchElementException;

/**
 * The statements of an engine cursor, each as a LazyTStatementImpl that reads its values when
 * asked.
 */
public class TRREEIterator implements CloseableIterator<TStatement> {

	private final StatementIdIterator iter;
	private final TRREEConnection con;

	/**
	 * @param distinct true when the cursor comes from a search without a tripleset, where the
	 *            engine gives each statement once
	 */
	public TRREEIterator(StatementIdIterator iter, TRREEConnection con, boolean distinct) {
		this.iter = iter;
		this.con = con;
	}

	public boolean hasNext() {
		return iter.hasNext();
	}

	public TStatement next() {
		// Checked here because the cursor's fields would be stale once it is exhausted.
		if (!iter.hasNext()) {
			throw new NoSuchElementException();
		}
		// The ids are copied before iter.next(), which moves the cursor's fields on to the
		// following statement.
		TStatement st = new LazyTStatementImpl(iter.subj, iter.pred, iter.obj, iter.context, con);
		iter.next();
		return st;
	}

	/**
	 * Nothing is released here, because the engine cursor needs no closing.
	 */
	public void close() {
	}
}
