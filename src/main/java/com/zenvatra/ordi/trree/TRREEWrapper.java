/*
 * Decorator over an engine repository. Reads go straight through, while putStatement and both
 * forms of removeStatements also notify the list given to setListener. Ids are turned back into
 * values through the shared EntityPool only when someone is listening. Listeners are told after
 * the repository call returns, so they see the store already changed.
 */
package com.zenvatra.ordi.trree;

import com.zenvatra.ordi.tripleset.Listener;
import com.zenvatra.trree.AbstractRepository;
import com.zenvatra.trree.EntityPool;
import com.zenvatra.trree.StatementIdIterator;

import java.util.List;

import org.openrdf.model.Resource;
import org.openrdf.model.Statement;
import org.openrdf.model.URI;
import org.openrdf.model.impl.ValueFactoryImpl;

/**
 * Hands every call to the engine's repository and tells the listeners of each statement put or
 * removed.
 */
public class TRREEWrapper extends AbstractRepository {

	private final AbstractRepository repository;
	private final EntityPool pool;
	/**
	 * Null until setListener is called; while null, there is no notification and no extra lookup.
	 */
	private List<Listener> listeners;

	public TRREEWrapper(AbstractRepository repository, EntityPool pool) {
		this.repository = repository;
		this.pool = pool;
	}

	/**
	 * The list is kept, not copied, so later changes to it are heard; null stops the telling.
	 */
	public void setListener(List<Listener> listeners) {
		this.listeners = listeners;
	}

	@Override
	public StatementIdIterator getStatements(int subj, int pred, int obj, int context, byte status) {
		return repository.getStatements(subj, pred, obj, context, status);
	}

	@Override
	public StatementIdIterator getStatements(int subj, int pred, int obj, int context, int tripleset, byte status) {
		return repository.getStatements(subj, pred, obj, context, tripleset, status);
	}

	@Override
	public boolean putStatement(int subj, int pred, int obj, int context, int tripleset, byte status) {
		// Only a statement that the repository reports as newly added is announced, so adding an
		// existing statement again stays silent.
		boolean added = repository.putStatement(subj, pred, obj, context, tripleset, status);
		if (added && listeners != null) {
			Statement st = toStatement(subj, pred, obj, context);
			for (Listener listener : listeners) {
				listener.statementAdded(st);
			}
		}
		return added;
	}

	@Override
	public long removeStatements(int subj, int pred, int obj, int context, int tripleset) {
		// The matching statements are fetched before removeStatements runs, because afterwards
		// they could no longer be found. When no one is listening, the lookup is skipped.
		StatementIdIterator removed = (listeners == null) ? null : repository.getStatements(subj, pred, obj, context, tripleset, (byte)0);
		return remove(removed, repository.removeStatements(subj, pred, obj, context, tripleset));
	}

	@Override
	public long removeStatements(int subj, int pred, int obj, int context) {
		StatementIdIterator removed = (listeners == null) ? null : repository.getStatements(subj, pred, obj, context, (byte)0);
		return remove(removed, repository.removeStatements(subj, pred, obj, context));
	}

	/**
	 * Tells the listeners of the statements found before the removal; they are looked up only
	 * while there are listeners.
	 */
	private long remove(StatementIdIterator removed, long count) {
		// The listener list is checked again at each step, so a listener that calls
		// setListener(null) stops the calls that follow. The returned count is the repository's
		// count in either case. For example, removing subject A's two statements returns 2 and
		// gives each listener two statementRemoved calls.
		for (; removed != null && listeners != null && removed.hasNext(); removed.next()) {
			Statement st = toStatement(removed.subj, removed.pred, removed.obj, removed.context);
			for (Listener listener : listeners) {
				listener.statementRemoved(st);
			}
		}
		return count;
	}

	private Statement toStatement(int subj, int pred, int obj, int context) {
		// The casts take it that the subject and context ids resolve to Resources and the
		// predicate id to a URI; any other value would throw ClassCastException.
		return ValueFactoryImpl.getInstance().createStatement((Resource)pool.toObject(subj), (URI)pool.toObject(pred),
				pool.toObject(obj), (Resource)pool.toObject(context));
	}
}
