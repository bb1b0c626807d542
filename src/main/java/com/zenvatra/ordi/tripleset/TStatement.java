/*
 * A Statement that also carries its tripleset memberships, which can be listed or tested one at a
 * time; one statement may belong to several triplesets.
 */
package com.zenvatra.ordi.tripleset;

import java.util.Iterator;

import org.openrdf.model.Statement;
import org.openrdf.model.URI;

/**
 * A statement that tells the triplesets it belongs to.
 */
public interface TStatement extends Statement {

	Iterator<URI> getTriplesetIterator();

	boolean isMemberOf(URI tripleset);
}
