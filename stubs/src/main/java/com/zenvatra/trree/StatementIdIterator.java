/*
 * Stand-in for the TRREE engine's statement cursor, which no registry serves.
 */
package com.zenvatra.trree;

import java.util.List;

/**
 * A cursor over rows taken when the search was made, so statements put or removed during the walk
 * do not disturb it. The public fields hold the current row while hasNext() is true; next() moves
 * on.
 */
public class StatementIdIterator {

	public int subj;
	public int pred;
	public int obj;
	public int context;
	public int tripleset;

	private final List<List<Integer>> rows;
	private int index = -1;

	StatementIdIterator(List<List<Integer>> rows) {
		this.rows = rows;
		next();
	}

	public boolean hasNext() {
		return index < rows.size();
	}

	public void next() {
		index++;
		if (hasNext()) {
			List<Integer> row = rows.get(index);
			subj = row.get(0);
			pred = row.get(1);
			obj = row.get(2);
			context = row.get(3);
			tripleset = row.get(4);
		}
	}
}
