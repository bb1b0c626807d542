/*
 * Stand-in for the TRREE engine's storage, which no registry serves: an in-memory repository
 * with no status handling; every statement is explicit.
 */
package com.zenvatra.trree;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps each row as the list subject, predicate, object, context, tripleset.
 */
public class MemoryRepository extends AbstractRepository {

	private final Set<List<Integer>> rows = new LinkedHashSet<List<Integer>>();

	private static boolean matches(List<Integer> row, int... pattern) {
		for (int i = 0; i < pattern.length; i++) {
			if (pattern[i] != 0 && pattern[i] != row.get(i)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public synchronized StatementIdIterator getStatements(int subj, int pred, int obj, int context, byte status) {
		Set<List<Integer>> found = new LinkedHashSet<List<Integer>>();
		for (List<Integer> row : rows) {
			if (matches(row, subj, pred, obj, context)) {
				found.add(List.of(row.get(0), row.get(1), row.get(2), row.get(3), 0));
			}
		}
		return new StatementIdIterator(new ArrayList<List<Integer>>(found));
	}

	@Override
	public synchronized StatementIdIterator getStatements(int subj, int pred, int obj, int context, int tripleset, byte status) {
		List<List<Integer>> found = new ArrayList<List<Integer>>();
		for (List<Integer> row : rows) {
			if (matches(row, subj, pred, obj, context, tripleset)) {
				found.add(row);
			}
		}
		return new StatementIdIterator(found);
	}

	@Override
	public synchronized boolean putStatement(int subj, int pred, int obj, int context, int tripleset, byte status) {
		return rows.add(List.of(subj, pred, obj, context, tripleset));
	}

	@Override
	public synchronized long removeStatements(int subj, int pred, int obj, int context, int tripleset) {
		int before = rows.size();
		rows.removeIf(row -> matches(row, subj, pred, obj, context, tripleset));
		return before - rows.size();
	}

	@Override
	public long removeStatements(int subj, int pred, int obj, int context) {
		return removeStatements(subj, pred, obj, context, 0);
	}
}
