/*
 * Minimal connection contract: whether the connection is open, and which data source backs it.
 */
package com.zenvatra.ordi.tripleset;

/**
 * A connection to a tripleset data source.
 */
public interface TConnection {

	boolean isOpen();

	TDataSource getDataSource();
}
