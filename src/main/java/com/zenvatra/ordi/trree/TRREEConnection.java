/*
 * Connects ORDI statement operations and query evaluation to a TRREE repository, turning every
 * value into an entity-pool id before it reaches the repository or the inferencer. Adds go through
 * the inferencer. Association, deassociation and removal walk the repository's explicit statements
 * matching an id pattern, where a null argument is passed as id 0. Searches wrap the repository
 * iterator in a TRREEIterator. Query evaluation first tries the TRREE query converter and falls
 * back to a Sesame strategy with a custom optimizer. After close, most operations throw
 * IllegalStateException, and the LazyTStatementImpl objects handed out check isOpen before
 * resolving values.
 */
package com.zenvatra.ordi.trree;

import com.zenvatra.ordi.exception.ORDIException;
import com.zenvatra.ordi.iterator.CloseableIterator;
import com.zenvatra.ordi.iterator.CloseableIteratorImpl;
import com.zenvatra.ordi.iterator.WrappedSesameIteratorImpl;
import com.zenvatra.ordi.tripleset.Listener;
import com.zenvatra.ordi.tripleset.TStatement;
import com.zenvatra.ordi.tripleset.impl.TQueryConnectionImpl;
import com.zenvatra.trree.EntityPool;
import com.zenvatra.trree.StatementIdIterator;
import com.zenvatra.trree.evaluation.CustomQueryOptimizer;
import com.zenvatra.trree.query.QueryModelConverter;
import com.zenvatra.platform.rdf.RdfQuery;
import com.zenvatra.platform.rdf.RdfQueryException;
import com.zenvatra.platform.rdf.RdfStore;
import com.zenvatra.platform.rdf.RdfStoreException;

import info.aduna.iteration.CloseableIteration;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.openrdf.model.Resource;
import org.openrdf.model.URI;
import org.openrdf.model.Value;
import org.openrdf.query.BindingSet;
import org.openrdf.query.Dataset;
import org.openrdf.query.QueryEvaluationException;
import org.openrdf.query.algebra.TupleExpr;
import org.openrdf.query.algebra.evaluation.TripleSource;
import org.openrdf.query.algebra.evaluation.impl.BindingAssigner;
import org.openrdf.query.algebra.evaluation.impl.EvaluationStrategyImpl;

public class TRREEConnection extends TQueryConnectionImpl implements RdfStore, RdfQuery {
	
	/**
	 * Taken from the source at construction; set to null by close.
	 */
	private EntityPool pool;
	private TRREEAdapter source;
	private boolean isClosed = false;
	
	/**
	 * Status argument passed to the repository lookups in the associate, deassociate and remove
	 * methods.
	 */
	private static final byte EXPLICIT_ONLY = 5;
	
	private static final Logger logger = Logger.getLogger(TRREEConnection.class);
	/**
	 * Read once at class load; any value other than the exact string true disables the TRREE
	 * evaluation path in evaluate.
	 */
	private static final boolean TRREE_OPTIMIZATIONS = System.getProperty("trree.optimization", "true").equals("true");
	
	public TRREEConnection(TRREEAdapter source) {
		super(source);
		this.source = source;
		this.pool = source.getPool();
	}
	
	public synchronized TStatement addStatement(Resource subj, URI pred, Value obj, URI namedGraph) throws ORDIException {
		// Every position must be given here; only the pattern-based methods below turn null into
		// id 0.
		if (subj==null || pred==null || obj==null || namedGraph==null) {
			throw new IllegalArgumentException("This method does not support wildcard parameters!");
		}
		if (isClosed) {
			throw new IllegalStateException("The connection was closed!");
		}
		
		int isubj = pool.createId(subj);
		int ipred = pool.createId(pred);
		int iobj = pool.createId(obj);
		int ing = pool.createId(namedGraph);
			
		// The fifth argument 0 is the tripleset position, which the tripleset overload fills with
		// each tripleset id.
		source.getInferencer().addStatement(isubj, ipred, iobj, ing, 0, (byte)(2));
		
		// The returned statement holds only ids, so its values are resolved from the pool on first
		// access.
		return new LazyTStatementImpl(isubj, ipred, iobj, ing, this);
	}
	
	public synchronized TStatement addStatement(Resource subj, URI pred, Value obj, URI namedGraph, URI... ts) throws ORDIException {
		if (subj == null || pred == null || obj == null || namedGraph == null || ts == null) {
			throw new IllegalArgumentException("This method does not support wildcard parameters!");
		}
		if (isClosed) {
			throw new IllegalStateException("The connection was closed!");
		}
		
		// An empty tripleset array falls back to the plain add, which passes tripleset id 0.
		if (ts.length==0){
			return addStatement(subj, pred, obj, namedGraph);
		}
		
		int isubj = pool.createId(subj);
		int ipred = pool.createId(pred);
		int iobj = pool.createId(obj);
		int ing = pool.createId(namedGraph);

		// One inferencer add per tripleset, each with the same four ids; two triplesets give two
		// adds.
		for (URI cts : ts) {
			int its = pool.createId(cts);

			source.getInferencer().addStatement(isubj, ipred, iobj, ing, its, (byte)(2));
		}

		return new LazyTStatementImpl(isubj, ipred, iobj, ing, this);
	}
	
	/**
	 * Adds each given tripleset to every explicit statement matching the pattern and returns how
	 * many statements had at least one putStatement return true.
	 */
	public synchronized int associateTripleset(Resource subj, URI pred, Value obj, URI namedGraph, URI... ts) {
		if (ts==null || ts.length == 0) {
			throw new IllegalArgumentException("You have to specify at least one tripleset!");
		}
		if (isClosed) {
			throw new IllegalStateException("The connection was closed!");
		}
		
		int isubj = (subj==null) ? 0 : pool.createId(subj);
		int ipred = (pred==null) ? 0 : pool.createId(pred);
		int iobj = (obj==null) ? 0 : pool.createId(obj);
		int ing = (namedGraph==null) ? 0 : pool.createId(namedGraph);
		
		int[] its = new int[ts.length];
		// All tripleset ids are resolved before the repository walk, so a null entry throws before
		// any statement is changed.
		for (int i=0;i<ts.length;i++) {
			if(ts[i]==null){
				throw new IllegalArgumentException("Null values for tripleset are not supported!");
			}
			its[i]=pool.createId(ts[i]);
		}
		
		StatementIdIterator iter=source.getRepository().getStatements(isubj, ipred, iobj, ing, EXPLICIT_ONLY);
		int count=0;
		while (iter.hasNext()){
			boolean mapped=false;
			for(int i=0;i<its.length;i++){
				// The flag stays set once any put returns true, so each matched statement counts
				// at most once; a pattern matching 3 statements where only 2 get a true put
				// returns 2.
				mapped|=source.getRepository().putStatement(iter.subj, iter.pred, iter.obj, iter.context, its[i], (byte)(2));
			}
			if (mapped){
				count++;
			}
			iter.next();
		}

		return count;
	}
	
	public synchronized int deassociateTripleset(Resource subj, URI pred, Value obj, URI namedGraph, URI... ts) {
		if (ts==null || ts.length == 0) {
			throw new IllegalArgumentException("You have to specify at least one tripleset!");
		}
		if (isClosed) {
			throw new IllegalStateException("The connection was closed!");
		}
		
		int isubj = (subj==null) ? 0 : pool.createId(subj);
		int ipred = (pred==null) ? 0 : pool.createId(pred);
		int iobj = (obj==null) ? 0 : pool.createId(obj);
		int ing = (namedGraph==null) ? 0 : pool.createId(namedGraph);
		
		int[] its = new int[ts.length];
		for (int i=0;i<ts.length;i++) {
			if(ts[i]==null){
				throw new IllegalArgumentException("Null values for tripleset are not supported!");
			}
			its[i]=pool.createId(ts[i]);
		}

		// Mirrors associateTripleset, but counts a statement when removeStatements returns
		// non-zero for at least one tripleset.
		StatementIdIterator iter=source.getRepository().getStatements(isubj, ipred, iobj, ing, EXPLICIT_ONLY);
		int count=0;
		while (iter.hasNext()){
			boolean mapped=false;
			for(int i=0;i<its.length;i++){
				mapped|=source.getRepository().removeStatements(iter.subj, iter.pred, iter.obj, iter.context, its[i])!=0L;
			}
			if (mapped){
				count++;
			}
			iter.next();
		}
		
		return count;
	}
	
	public CloseableIterator<? extends Value> getValuesOfType(URI uri)
			throws ORDIException {
		if (isClosed) {
			throw new IllegalStateException("The connection was closed!");
		}

		ArrayList<Value> vl = new ArrayList<Value>();
		return new CloseableIteratorImpl<Value>(vl.iterator());
	}
	
	public synchronized int removeStatement(Resource subj, URI pred, Value obj, URI namedGraph) throws ORDIException {
		if (isClosed) {
			throw new IllegalStateException("The connection was closed!");
		}
		
		int isubj = (subj==null) ? 0 : pool.createId(subj);
		int ipred = (pred==null) ? 0 : pool.createId(pred);
		int iobj = (obj==null) ? 0 : pool.createId(obj);
		int ing = (namedGraph==null) ? 0 : pool.createId(namedGraph);
		
		// The count comes from walking the explicit matches before removal, not from the
		// removeStatements call.
		int count=0;
		StatementIdIterator iter=source.getRepository().getStatements(isubj, ipred, iobj, ing, EXPLICIT_ONLY);
		while (iter.hasNext()){
			count++;
			iter.next();
		}

		source.getRepository().removeStatements(isubj, ipred, iobj, ing);
		// Reinference runs after every removal call, even when nothing matched.
		source.getInferencer().reinfer();
		return count;
	}
	
	public void add(Resource subj, URI pred, Value obj, URI namedGraph) throws RdfStoreException {
		try {
			addStatement(subj, pred, obj, namedGraph);
		} catch (ORDIException e) {
			throw new RdfStoreException(e);
		}
	}

	/**
	 * Adapts the RdfQuery signature to the ORDI search and wraps ORDIException in
	 * RdfQueryException.
	 */
	public CloseableIterator<? extends TStatement> search(Resource subj, URI pred, Value obj, URI namedGraph, URI ts, boolean includeInferred) throws RdfQueryException {
		try {
			return search(subj, pred, obj, namedGraph, ts);
		} catch (ORDIException e) {
			throw new RdfQueryException(e);
		}
	}

	public CloseableIterator<? extends TStatement> search(Resource subj, URI pred, Value obj, URI namedGraph, URI ts) throws ORDIException {
		if (isClosed) {
			throw new IllegalStateException("The connection was closed!");
		}
		
		int isubj = (subj==null) ? 0 : pool.createId(subj);
		int ipred = (pred==null) ? 0 : pool.createId(pred);
		int iobj = (obj==null) ? 0 : pool.createId(obj);
		int ing = (namedGraph==null) ? 0 : pool.createId(namedGraph);
		int its = (ts==null) ? 0 : pool.createId(ts);
		
		StatementIdIterator iter=null;
		// A non-zero tripleset id selects the five-id lookup; otherwise the four-id lookup is
		// used, and the iterator is told that no tripleset was given.
		if (its!=0){
			iter=source.getRepository().getStatements(isubj, ipred, iobj, ing, its, (byte)(4));
		}else{
			iter=source.getRepository().getStatements(isubj, ipred, iobj, ing, (byte)(4));
		}
		return new TRREEIterator(iter,this,its==0);
	}
	
	/**
	 * super.close runs first, then the flag is set and the pool released, so later calls on this
	 * connection and on its lazy statements fail.
	 */
	public synchronized void close() throws ORDIException {
		super.close();
		isClosed = true;
		pool = null;
	}
	
	public boolean isOpen() {
		return !isClosed;
	}
	
	/**
	 * Check if the connection was read only.<br />
	 */
	public boolean isReadOnly() {
		return false;
	}

	
	/**
	 * add a new listener
	 * @param listener
	 */
	@Override
	public void addListener(Listener listener) {
		super.addListener(listener);
		// The repository is only updated when it is a TRREEWrapper, and it receives the inherited
		// listeners collection rather than the single listener.
		if ( source.getRepository() instanceof TRREEWrapper ) {
			((TRREEWrapper)source.getRepository()).setListener( super.listeners );
		}
	}
	
	/**
	 * removes a listener
	 * @param listener
	 */
	@Override
	public void removeListener(Listener listener) {
		super.removeListener(listener);
		// The wrapper's listener is cleared only once no listeners remain.
		if ( source.getRepository() instanceof TRREEWrapper && listListeners().size() == 0 ) {
			((TRREEWrapper)source.getRepository()).setListener( null );
		}
	}
	
	public synchronized void rollback() throws ORDIException {
		// this is not implemented
	}
	
	public synchronized void commit() throws ORDIException {
		// this is not implemented
	}
	
	public CloseableIterator<? extends BindingSet> evaluate(TupleExpr tupleExpr, BindingSet bindings, Dataset dataset, boolean includeInferred, URI tripleset) throws ORDIException {
		CloseableIteration<BindingSet, QueryEvaluationException> result = null;
		
		// One triple source, built with the inferred flag and tripleset, serves both evaluation
		// paths.
		ORDITripleSource ts = new ORDITripleSource(this, source, this, includeInferred, tripleset);
		
		if(TRREE_OPTIMIZATIONS) {
			try {
				long start = System.currentTimeMillis();
				// The caller's bindings are set as the values of their variables in a copy of the query.
				TupleExpr boundExpr = tupleExpr.clone();
				new BindingAssigner().optimize(boundExpr, dataset, bindings);
				QueryModelConverter qm = new QueryModelConverter(source.getRepository(), pool, ts, dataset);
				// The converted form of the bound copy is evaluated, leaving the caller's
				// tupleExpr unchanged for the fallback.
				result = qm.evaluate(qm.__(qm.convert(boundExpr)),true,true,false);
				long end = System.currentTimeMillis();
				if(logger.isTraceEnabled())
					logger.trace("TRREE evaluation strategy : optimized in "+(end-start)+" ms.");
			}catch(Exception ex) {
				// Any exception from the optimized path, including unchecked ones, falls back to
				// the Sesame strategy with the original expression and bindings.
				result = getDefaultEvalStrategy(tupleExpr, dataset, bindings, ts);
				if(logger.isInfoEnabled())
					logger.warn(String.format("TRREE evaluation strategy failed. Using sesame evaluation strategy! (%s)",ex.getMessage()), ex);
			}
		}else {
			result = getDefaultEvalStrategy(tupleExpr, dataset, bindings, ts);
		}
		
		// Both paths yield a Sesame CloseableIteration, which is wrapped so callers get an ORDI
		// CloseableIterator.
		return new WrappedSesameIteratorImpl(result);
	}

	private CloseableIteration<BindingSet, QueryEvaluationException> getDefaultEvalStrategy(TupleExpr tupleExpr, Dataset dataset, BindingSet bindings, TripleSource ts) {
		CloseableIteration<BindingSet, QueryEvaluationException> result;
		TupleExpr optimizedTupleExpr;
		try {
			// CustomQueryOptimizer rewrites the expression using the repository and pool, and a
			// standard EvaluationStrategyImpl then runs it with the bindings; a
			// QueryEvaluationException is rethrown unchecked.
			optimizedTupleExpr = new CustomQueryOptimizer(source.getRepository(), pool, tupleExpr, dataset).getQuery();
			EvaluationStrategyImpl evaluator = new EvaluationStrategyImpl(ts, dataset);
			result = evaluator.evaluate(optimizedTupleExpr, bindings);
		} catch (QueryEvaluationException qee) {
			throw new RuntimeException(qee);
		}
		return result;
	}
}
