/*
 * Stand-in for the TRREE engine's inferencer, which no registry serves. It has no rules, so it
 * derives nothing.
 */
package com.zenvatra.trree;

public class Inferencer {

	private final AbstractRepository repository;

	public Inferencer(AbstractRepository repository) {
		this.repository = repository;
	}

	public void addStatement(int subj, int pred, int obj, int context, int tripleset, byte status) {
		repository.putStatement(subj, pred, obj, context, tripleset, status);
	}

	/**
	 * With no rules there is nothing to derive again.
	 */
	public void reinfer() {
	}
}
