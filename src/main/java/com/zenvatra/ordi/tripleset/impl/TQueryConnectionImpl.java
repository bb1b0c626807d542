/*
 * Shared base that holds a connection's data source and a mutable listener list. Subclasses read
 * the protected list directly, and listListeners hands out that same live list rather than a copy.
 */
package com.zenvatra.ordi.tripleset.impl;

import com.zenvatra.ordi.exception.ORDIException;
import com.zenvatra.ordi.tripleset.Listener;
import com.zenvatra.ordi.tripleset.TConnection;
import com.zenvatra.ordi.tripleset.TDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the connections: holds the data source and the listeners.
 */
public abstract class TQueryConnectionImpl implements TConnection {

	private final TDataSource source;

	/**
	 * Kept in the order of addition; adding the same listener twice keeps it twice, and remove
	 * takes out one entry.
	 */
	protected final List<Listener> listeners = new ArrayList<Listener>();

	public TQueryConnectionImpl(TDataSource source) {
		this.source = source;
	}

	public TDataSource getDataSource() {
		return source;
	}

	/**
	 * Drops every listener.
	 */
	public void close() throws ORDIException {
		// Closing only clears the listeners; the data source stays referenced.
		listeners.clear();
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	public List<Listener> listListeners() {
		return listeners;
	}
}
