/*
 * Callback pair that TRREEWrapper calls once for each statement actually put or removed.
 */
package com.zenvatra.ordi.tripleset;

import org.openrdf.model.Statement;

/**
 * Hears of the statements added to and removed from a data source. The statement's context is
 * its named graph.
 */
public interface Listener {

	void statementAdded(Statement statement);

	void statementRemoved(Statement statement);
}
