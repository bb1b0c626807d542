/*
 * Stand-in for the TRREE engine's repository type, which no registry serves.
 */
package com.zenvatra.trree;

/**
 * Statements of entity ids: subject, predicate, object, context and tripleset. Id 0 is a wildcard
 * in every pattern; tripleset 0 is the statement without a tripleset. The status arguments are
 * kept for the engine's callers.
 */
public abstract class AbstractRepository {

	/**
	 * The statements that match, each once, whatever triplesets it stands in.
	 */
	public abstract StatementIdIterator getStatements(int subj, int pred, int obj, int context, byte status);

	/**
	 * The rows that match, one for each tripleset a statement stands in.
	 */
	public abstract StatementIdIterator getStatements(int subj, int pred, int obj, int context, int tripleset, byte status);

	/**
	 * True when the row is new.
	 */
	public abstract boolean putStatement(int subj, int pred, int obj, int context, int tripleset, byte status);

	/**
	 * Removes the rows that match; returns how many.
	 */
	public abstract long removeStatements(int subj, int pred, int obj, int context, int tripleset);

	/**
	 * Removes the statements that match, in every tripleset; returns how many rows.
	 */
	public abstract long removeStatements(int subj, int pred, int obj, int context);
}
