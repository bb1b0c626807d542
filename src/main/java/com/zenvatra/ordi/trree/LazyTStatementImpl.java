/*
 * Represents one statement whose subject, predicate, object and context are held either as
 * entity-pool ids or as values, and converts between the two forms only when needed, through the
 * connection's data source. The id constructor leaves the value fields null, so each getter
 * resolves its value from the pool on first use and caches it. The value constructor leaves the
 * ids at zero, so loadTS looks them up before asking the repository which triplesets the statement
 * belongs to. Every getter first requires the connection to be open, and equals and hashCode go
 * through the getters.
 */
package com.zenvatra.ordi.trree;

import com.zenvatra.ordi.exception.ORDIRuntimeException;
import com.zenvatra.ordi.tripleset.TConnection;
import com.zenvatra.ordi.tripleset.TStatement;
import com.zenvatra.trree.AbstractRepository;
import com.zenvatra.trree.EntityPool;
import com.zenvatra.trree.StatementIdIterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.openrdf.model.Resource;
import org.openrdf.model.URI;
import org.openrdf.model.Value;

/**
 * This is the reference implementation of the TStatement interface according to the ORDI
 * connectivity
 *
 */
public class LazyTStatementImpl implements TStatement {

	static final long serialVersionUID = 1L;

	/**
	 * Declared as TConnection, but both constructors take a TRREEConnection, and every lookup
	 * casts its data source to TRREEAdapter to reach the pool and repository.
	 */
	private TConnection con;

	/**
	 * Tripleset URIs for this statement; null until loadTS first fills it, then reused by later
	 * calls.
	 */
	private List<URI> tripleSet;

	/**
	 * Entity ids; all zero in the value-built form until loadTS looks them up.
	 */
	private int isubj;
	
	private int ipred;
	
	private int iobj;
	
	private int icontext;
	
	/**
	 * Resolved values; null until the matching getter resolves them or the value constructor sets
	 * them.
	 */
	private Resource subj;
	
	private URI pred;
	
	private URI context;
	
	private Value obj;

	public LazyTStatementImpl(int isubj, int ipred, int iobj, int icontext, TRREEConnection con) {
		// Subject, predicate and object ids must be non-zero, while a zero context id is accepted.
		if (con == null || isubj == 0 || ipred == 0 || iobj == 0) {
			throw new IllegalArgumentException();
		}
		this.isubj=isubj;
		this.ipred=ipred;
		this.iobj=iobj;
		this.icontext=icontext;
		this.con = con;
	}
	
	/**
	 * Ids stay zero here; loadTS relies on the zero subject id to recognise this form.
	 */
	public LazyTStatementImpl(Resource subj, URI pred, Value obj, URI context, TRREEConnection con) {
		if (con == null) {
			throw new IllegalArgumentException();
		}
		this.subj=subj;
		this.pred=pred;
		this.obj=obj;
		this.context=context;
		this.con = con;
	}
	
	public Resource getSubject() {
		if (!con.isOpen()) {
			throw new ORDIRuntimeException("The connection is closed!");
		}
		
		// Resolved once from the pool and cached, so later calls skip the lookup.
		if(subj==null){
			EntityPool pool=((TRREEAdapter)con.getDataSource()).getPool();
			Value val=pool.toObject(isubj);
			assert val instanceof Resource;
			
			subj=(Resource)val;
		}
		
		return subj;
	}

	public URI getPredicate() {
		if (!con.isOpen()) {
			throw new ORDIRuntimeException("The connection is closed!");
		}

		if(pred==null){
			
			EntityPool pool=((TRREEAdapter)con.getDataSource()).getPool();
			Value val=pool.toObject(ipred);
			assert val instanceof Resource;
			
			pred=(URI)val;
		}
		return pred;
	}

	public Value getObject() {
		if (!con.isOpen()) {
			throw new ORDIRuntimeException("The connection is closed!");
		}
		
		if(obj==null){
		
			EntityPool pool=((TRREEAdapter)con.getDataSource()).getPool();
			obj = pool.toObject(iobj);
		}
		return obj;
	}

	public URI getContext() {
		if (!con.isOpen()) {
			throw new ORDIRuntimeException("The connection is closed!");
		}

		// A context id that does not resolve to a URI yields null and is not cached, so each call
		// repeats the pool lookup.
		if (context == null){
			EntityPool pool=((TRREEAdapter)con.getDataSource()).getPool();
			Value val=pool.toObject(icontext);
			
			
			if (!(val instanceof URI)){
				return null;
			}
			
			context=(URI)val;
		}
		
		return context;
	}

	@Override
	public boolean equals(Object other) {
		if (this==other){
			return true;
		}
		
		if (other instanceof TStatement) {
			TStatement otherSt = (TStatement)other;

			// Compares by value against any TStatement, resolving both sides lazily; contexts
			// match when both are null or both are equal.
			return getObject().equals(otherSt.getObject()) && 
					getSubject().equals(otherSt.getSubject()) &&
					getPredicate().equals(otherSt.getPredicate()) &&
					(getContext() == null ? otherSt.getContext() == null : getContext().equals(otherSt.getContext()));
		}

		return false;
	}

	@Override
	public int hashCode() {

		int result=0;
		// Components are weighted by powers of 31; with no context the result is 961 times the
		// subject hash plus 31 times the predicate hash plus the object hash, and int overflow
		// simply wraps.
		if (getContext()!=null){
		   result=31*31*31*31*getContext().hashCode()+31*31*getSubject().hashCode()+31*getPredicate().hashCode()+getObject().hashCode();
		}else{
			result=31*31*getSubject().hashCode()+31*getPredicate().hashCode()+getObject().hashCode();
		}
		
		return result;
	}

	public Iterator<URI> getTriplesetIterator() {
		if (tripleSet==null){
			loadTS();
		}
		return tripleSet.iterator();
	}

	public boolean isMemberOf(URI uri) {

		if (tripleSet==null){
			loadTS();
		}
		
		return tripleSet.contains(uri);
	}
	
	private void loadTS(){
		tripleSet= new ArrayList<URI>();
		
		EntityPool pool=((TRREEAdapter)con.getDataSource()).getPool();
		AbstractRepository repository=((TRREEAdapter)con.getDataSource()).getRepository();
		// A zero subject id marks a statement built from values, so all four ids are taken from
		// the pool first.
		if (isubj==0){
			isubj=pool.getId(subj);
			ipred=pool.getId(pred);
			iobj=pool.getId(obj);
			icontext=pool.getId(context);
		}
		
		// The tripleset field is read for the current entry before next() advances; zero ids and
		// ids that do not resolve to a URI are skipped.
		StatementIdIterator i=repository.getStatements(isubj, ipred, iobj, icontext, 0, (byte)8);
		while ((i.hasNext())){
			if (i.tripleset!=0) {
				Value val=pool.toObject(i.tripleset);
				if (val instanceof URI){
					tripleSet.add((URI)val);
				}
			}
			
			i.next();
		}
	}

}
