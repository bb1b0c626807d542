/*
 * Marks iterators whose users call close() once they are done, even when they stop iterating
 * early.
 */
package com.zenvatra.ordi.iterator;

import java.util.Iterator;

/**
 * An iterator over results that hold resources until closed. close() throws no checked exception,
 * so it can be called from a finally block.
 */
public interface CloseableIterator<T> extends Iterator<T> {

	void close();
}
