/*
 * Adapts an ordinary Iterator to CloseableIterator, so every result can be treated alike.
 */
package com.zenvatra.ordi.iterator;

import java.util.Iterator;

/**
 * Wraps a plain iterator, which holds nothing to release.
 */
public class CloseableIteratorImpl<T> implements CloseableIterator<T> {

	private final Iterator<T> iter;

	public CloseableIteratorImpl(Iterator<T> iter) {
		this.iter = iter;
	}

	public boolean hasNext() {
		return iter.hasNext();
	}

	public T next() {
		return iter.next();
	}

	/**
	 * There is nothing to release, so calling close() more than once is harmless.
	 */
	public void close() {
	}
}
