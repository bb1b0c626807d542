/*
 * Tests TRREEConnection directly, on a fresh in-memory adapter before each test. It covers adding
 * with and without triplesets, searching by pattern and by tripleset, statement equality,
 * tripleset association and deassociation, removal, SPARQL evaluation, listener notification and
 * behaviour after close.
 */
package com.zenvatra.ordi.trree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.zenvatra.ordi.exception.ORDIRuntimeException;
import com.zenvatra.ordi.iterator.CloseableIterator;
import com.zenvatra.ordi.tripleset.Listener;
import com.zenvatra.ordi.tripleset.TStatement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.openrdf.model.Statement;
import org.openrdf.model.URI;
import org.openrdf.model.Value;
import org.openrdf.model.impl.ContextStatementImpl;
import org.openrdf.model.impl.LiteralImpl;
import org.openrdf.model.impl.URIImpl;
import org.openrdf.query.BindingSet;
import org.openrdf.query.algebra.evaluation.QueryBindingSet;
import org.openrdf.query.impl.EmptyBindingSet;
import org.openrdf.query.parser.ParsedQuery;
import org.openrdf.query.parser.sparql.SPARQLParser;

public class TRREEConnectionTest {

	/**
	 * G is the only named graph used; TS1 and TS2 serve as triplesets.
	 */
	static final URI A = new URIImpl("urn:a"), B = new URIImpl("urn:b"), P = new URIImpl("urn:p");
	static final URI G = new URIImpl("urn:g"), TS1 = new URIImpl("urn:ts1"), TS2 = new URIImpl("urn:ts2");
	static final Value X = new LiteralImpl("x"), Y = new LiteralImpl("y");

	TRREEConnection con;

	@Before
	public void setUp() {
		con = new TRREEConnection(new TRREEAdapter());
	}

	/**
	 * Drains a search and closes it, returning its statements in the order they were given.
	 */
	static List<TStatement> list(CloseableIterator<? extends TStatement> iter) {
		List<TStatement> found = new ArrayList<TStatement>();
		while (iter.hasNext()) {
			found.add(iter.next());
		}
		iter.close();
		return found;
	}

	static Set<URI> triplesets(TStatement st) {
		Set<URI> ts = new HashSet<URI>();
		st.getTriplesetIterator().forEachRemaining(ts::add);
		return ts;
	}

	@Test
	public void addAndSearch() throws Exception {
		// The first two adds are the same triple in G, once without triplesets and once with two,
		// so a search with no tripleset sees it only once.
		con.addStatement(A, P, X, G);
		con.addStatement(A, P, X, G, TS1, TS2);
		con.addStatement(B, P, Y, G, TS2);

		List<TStatement> all = list(con.search(null, P, null, null, null));
		assertEquals("each statement once without a tripleset", 2, all.size());
		// Only A's statement is in TS1, and it reports both TS1 and TS2 as its memberships.
		List<TStatement> inTs1 = list(con.search(null, null, null, G, TS1));
		assertEquals(1, inTs1.size());
		TStatement st = inTs1.get(0);
		assertEquals(A, st.getSubject());
		assertEquals(P, st.getPredicate());
		assertEquals(X, st.getObject());
		assertEquals(G, st.getContext());
		assertEquals(new HashSet<URI>(List.of(TS1, TS2)), triplesets(st));
		assertTrue(st.isMemberOf(TS2));
		// TS2 holds both A's statement and B's.
		assertEquals(2, list(con.search(null, null, null, null, TS2)).size());

		// Two searches that reach the same triple give equal statements with equal hash codes.
		TStatement same = list(con.search(A, null, X, null, null)).get(0);
		assertEquals(st, same);
		assertEquals(st.hashCode(), same.hashCode());
		assertFalse(st.equals(list(con.search(B, null, null, null, null)).get(0)));

		assertThrows("a null part is refused", IllegalArgumentException.class, () -> con.addStatement(A, P, null, G));
	}

	@Test
	public void associateAndDeassociate() throws Exception {
		con.addStatement(A, P, X, G);
		con.addStatement(A, P, Y, G);
		con.addStatement(B, P, Y, G, TS2);

		// Associating A's two statements with TS1 and TS2 returns 2, so the count is of
		// statements, not of memberships. Repeating this for TS1 returns 0, because both are
		// already members.
		assertEquals(2, con.associateTripleset(A, null, null, null, TS1, TS2));
		assertEquals("already members", 0, con.associateTripleset(A, null, null, null, TS1));
		// TS2 now holds A's two statements plus B's statement.
		assertEquals(3, list(con.search(null, null, null, null, TS2)).size());
		assertTrue(list(con.search(A, P, X, G, null)).get(0).isMemberOf(TS1));

		// Only A P X has object X, so removing it from TS1 returns 1 and leaves A P Y as TS1's
		// only member.
		assertEquals(1, con.deassociateTripleset(null, null, X, null, TS1));
		assertFalse(list(con.search(A, P, X, G, null)).get(0).isMemberOf(TS1));
		assertEquals(1, list(con.search(null, null, null, null, TS1)).size());

		assertThrows("a tripleset is needed", IllegalArgumentException.class, () -> con.associateTripleset(A, null, null, null));
	}

	@Test
	public void removeStatement() throws Exception {
		con.addStatement(A, P, X, G);
		con.addStatement(A, P, Y, G, TS1, TS2);
		con.addStatement(B, P, Y, G);

		// Removing subject A deletes both of A's statements, 2 in all, including the one in TS1
		// and TS2, so both triplesets end up empty and only B's statement remains.
		assertEquals(2, con.removeStatement(A, null, null, null));
		assertEquals(0, list(con.search(A, null, null, null, null)).size());
		assertEquals(0, list(con.search(null, null, null, null, TS1)).size());
		assertEquals(1, list(con.search(null, null, null, null, null)).size());
	}

	@Test
	public void evaluate() throws Exception {
		con.addStatement(A, P, X, G);
		con.addStatement(B, P, Y, G, TS1);
		// Both statements match when there is no tripleset, and ORDER BY ?s puts urn:a first.
		String query = "SELECT ?s ?o WHERE { ?s <urn:p> ?o } ORDER BY ?s";
		ParsedQuery parsed = new SPARQLParser().parseQuery(query, null);

		CloseableIterator<? extends BindingSet> result = con.evaluate(parsed.getTupleExpr(), EmptyBindingSet.getInstance(), parsed.getDataset(), false, null);
		assertEquals(A, result.next().getValue("s"));
		assertEquals(Y, result.next().getValue("o"));
		assertFalse(result.hasNext());

		// With TS1 as the tripleset, only B's statement, which was added with TS1, is visible.
		result = con.evaluate(parsed.getTupleExpr(), EmptyBindingSet.getInstance(), parsed.getDataset(), false, TS1);
		assertEquals(B, result.next().getValue("s"));
		assertFalse(result.hasNext());

		// Prebinding s to B restricts the pattern to B's statement.
		QueryBindingSet bound = new QueryBindingSet();
		bound.addBinding("s", B);
		result = con.evaluate(parsed.getTupleExpr(), bound, parsed.getDataset(), false, null);
		assertEquals(Y, result.next().getValue("o"));
		assertFalse(result.hasNext());
	}

	@Test
	public void listeners() throws Exception {
		final List<Statement> added = new ArrayList<Statement>(), removed = new ArrayList<Statement>();
		Listener listener = new Listener() {
			public void statementAdded(Statement st) {
				added.add(st);
			}

			public void statementRemoved(Statement st) {
				removed.add(st);
			}
		};
		con.addListener(listener);
		// One add followed by one remove gives exactly one event each, both carrying the same
		// statement together with its graph.
		con.addStatement(A, P, X, G);
		con.removeStatement(A, null, null, null);
		assertEquals(List.of(new ContextStatementImpl(A, P, X, G)), added);
		assertEquals(added, removed);

		// After removeListener, neither the add nor the remove of B's statement is heard.
		con.removeListener(listener);
		con.addStatement(B, P, Y, G);
		con.removeStatement(null, null, null, null);
		assertEquals(1, added.size());
		assertEquals(1, removed.size());
	}

	@Test
	public void close() throws Exception {
		con.addStatement(A, P, X, G);
		// st is taken while the connection is open. After close, searches fail with
		// IllegalStateException, and the lazily read statement fails with ORDIRuntimeException
		// when it reads its subject.
		TStatement st = list(con.search(null, null, null, null, null)).get(0);
		con.close();
		assertFalse(con.isOpen());
		assertThrows("closed", IllegalStateException.class, () -> con.search(null, null, null, null, null));
		assertThrows("closed", ORDIRuntimeException.class, () -> st.getSubject());
	}
}
