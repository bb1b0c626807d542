/*
 * Builds one in-memory engine instance. It holds a shared EntityPool that turns ids back into
 * values, a MemoryRepository wrapped in TRREEWrapper so that listeners hear of changes, and an
 * Inferencer built on the wrapper rather than on the bare repository.
 */
package com.zenvatra.ordi.trree;

import com.zenvatra.ordi.tripleset.TDataSource;
import com.zenvatra.trree.AbstractRepository;
import com.zenvatra.trree.EntityPool;
import com.zenvatra.trree.Inferencer;
import com.zenvatra.trree.MemoryRepository;

/**
 * Sets the TRREE engine up as a data source: the entity pool, the repository wrapped so that
 * listeners hear of changes, and the inferencer over the wrapper.
 */
public class TRREEAdapter implements TDataSource {

	private final EntityPool pool;
	private final TRREEWrapper repository;
	private final Inferencer inferencer;

	public TRREEAdapter() {
		pool = new EntityPool();
		repository = new TRREEWrapper(new MemoryRepository(), pool);
		inferencer = new Inferencer(repository);
	}

	public EntityPool getPool() {
		return pool;
	}

	/**
	 * Returns the wrapper, so writes made through it are reported to listeners.
	 */
	public AbstractRepository getRepository() {
		return repository;
	}

	public Inferencer getInferencer() {
		return inferencer;
	}
}
