package com.zenvatra.ordi.sar.handlers.gate;

import com.zenvatra.ordi.iterator.CloseableIterator;
import com.zenvatra.ordi.sar.NamingUtility;
import com.zenvatra.ordi.sar.SARException;
import com.zenvatra.ordi.sar.SARSyntaxException;
import com.zenvatra.ordi.tripleset.TStatement;
import com.zenvatra.platform.rdf.RdfQuery;
import com.zenvatra.platform.rdf.RdfQueryException;

import gate.FeatureMap;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openrdf.model.Resource;
import org.openrdf.model.URI;
import org.openrdf.model.Value;
import org.openrdf.model.impl.LiteralImpl;
import org.openrdf.model.impl.URIImpl;

/**
 * 
 * Abstract class which is to implement processing of the features within 
 * both Document and Annotation implementation 
 *
 */
public abstract class FeaturesHandler extends GateEntityHandler {

	/**
	 * Compiled lazily on the first validateKey call and reused afterwards.
	 */
	private Pattern invalid;
	
	/**
	 * Loads the feature map from statements where the feature name is the predicate and the value is the object
	 * @param namedGraph Named graph. Can be null (global graph)
	 * @throws SARException
	 */
	public void loadFeaturesFromProperties(FeatureMap features, String ownerUri, URI namedGraph) throws SARException {
		
		Resource subj = new URIImpl(ownerUri);

		RdfQuery query = getQueryService();
		CloseableIterator<? extends TStatement> result;
		
		try {
			result = query.search(subj, null, null, namedGraph, null, false);
		} catch (RdfQueryException e) {
			throw new SARException(e);
		}
		
		try {
			while(result.hasNext()) {
				TStatement statement = result.next();
			
				String key = statement.getPredicate().stringValue();
				String val = statement.getObject().stringValue();
			
				//now check for included fields and exclude them from the feature map
				if(NamingUtility.HAS_ANNOTATION_SET.equals(key) || 
						NamingUtility.HAS_FEATURE_MAP.equals(key) ||
						NamingUtility.HAS_CONTENT.equals(key) ||
						NamingUtility.HAS_DOCUMENT_NAME.equals(key) ||
						NamingUtility.RDF_TYPE.equals(key)) {
					// Structural predicates are skipped, so a feature whose key equals one of these
					// local names does not come back on load.
					continue;
				}
			
				// Predicates outside this namespace are ignored. Keys come back without the prefix,
				// and every value comes back as a string.
				if(key.startsWith(NamingUtility.SAR_NAMESPACE_PREFIX)) {
					key = key.substring(NamingUtility.SAR_NAMESPACE_PREFIX.length());
					features.put(key, val);
				}
			
			}
		}
		finally {
			result.close();
		}
	}
	
	public void loadFeaturesFromBag(FeatureMap features, String ownerUri, URI namedGraph) throws SARException {
		String mapUri = NamingUtility.featureMapUri(ownerUri);
		int counter = 0;
		
		
		// Entries are probed at index 0, 1, 2 and so on. Loading stops at the first index with no
		// statements, so indices must be contiguous from 0; a gap drops every entry after it.
		while(true) {
			String featureUri = NamingUtility.featureUri(mapUri, counter);
			Resource subj = new URIImpl(featureUri);

			RdfQuery query = getQueryService();
			CloseableIterator<? extends TStatement> result = null;
			String key = null; 
			String value = null;
			boolean found = false;
			try {
				result = query.search(subj, null, null, namedGraph, null, false);
				while(result.hasNext()) {
					TStatement statement = result.next();
					String pstr = statement.getPredicate().stringValue();
					if(pstr.equals(NamingUtility.HAS_KEY)) {
						if(key != null) {
							raiseAmbiguityError(NamingUtility.HAS_KEY, featureUri);
						}
						key = statement.getObject().stringValue();
					}
					else if(pstr.equals(NamingUtility.HAS_VALUE)) {
						if(value != null) {
							raiseAmbiguityError(NamingUtility.HAS_VALUE, featureUri);
						}
						value = statement.getObject().stringValue();
					}
					// Any statement on the entry URI counts as found, so an entry lacking hasKey
					// or hasValue fails below instead of ending the loop.
					found = true;
				}
			} catch (RdfQueryException e) {
				throw new SARException(e);
			}
			finally {
				if(result != null) {
					result.close();
				}
			}
			if(!found) {
				//done loading the entries
				return;
			}
			else {
				if(key == null) {
					raiseMissingDataError(NamingUtility.HAS_KEY, featureUri);
				}
				else if(value == null) {
					raiseMissingDataError(NamingUtility.HAS_VALUE, featureUri);
				}
			}
			
			features.put(key, value);
			
			++counter;
		}
		
	}
	
	
	/**
	 * Stores the feature map as properties of the owner, one statement per feature
	 * @param namedGraph Organize storage of the contents of the feature map in this named graph. May be null, in which case statements are left to be stored in the global graph 
	 * @throws SARException
	 */
	public void storeFeaturesAsProperties(FeatureMap features, String ownerUri, URI namedGraph) throws SARException {
		
		Set<Map.Entry<Object, Object>> entries = features.entrySet();
		Iterator<Map.Entry<Object, Object>> iter = entries.iterator();
		while(iter.hasNext()) {
			Map.Entry<Object, Object> entry = iter.next();
			String key = String.valueOf(entry.getKey());
			String value =  String.valueOf(entry.getValue());
			
			// Keys become part of a predicate URI, so they are limited to word characters.
			// Non-string keys are checked in their String.valueOf form, and a null key as "null".
			validateKey(key);
			String keyAsUri = NamingUtility.SAR_NAMESPACE_PREFIX + key;
			
			//value is literal and thus needs no escaping
			Resource subj = new URIImpl(ownerUri);
			URI pred = new URIImpl(keyAsUri);
			Value obj = new LiteralImpl(value);

			addStatement(subj, pred, obj, namedGraph);
		}
		
		
	}
	
	
	/**
	 * Throws on any non-word character; an empty or null value passes.
	 */
	public void validateKey(String val) throws SARSyntaxException {
		if(invalid == null) {
			invalid = Pattern.compile("[^\\w]");
		}
		Matcher matcher = invalid.matcher(val == null ? "" : val);
		boolean found = matcher.find();
		if(found) {
			throw new SARSyntaxException(String.format("Invalid charecter(s) in string [%s].", val));
		}
	}
	
	
	public void storeFeaturesAsBag(FeatureMap features, URI ownerUri, URI namedGraph) throws SARException {

		//=================================================================		
		//add feature map
		//=================================================================		
		//first create the relation to the subject
		Resource subj = ownerUri;
		URI pred = new URIImpl(NamingUtility.HAS_FEATURE_MAP);
		
		String mapUri = NamingUtility.featureMapUri(ownerUri.stringValue());

		Value obj = new LiteralImpl(mapUri);
		// The owner links to the map through hasFeatureMap, which loadFeaturesFromProperties
		// skips, so both storage forms can share the same owner.
		addStatement(subj, pred, obj, namedGraph);
		
		//now, write out the object statements of the feature map
		subj = new URIImpl(mapUri);
		pred = new URIImpl(NamingUtility.RDF_TYPE);
		obj = new LiteralImpl(NamingUtility.RDF_BAG);
		addStatement(subj, pred, obj, namedGraph);
		
		//=================================================================		
		//write entries of feature map
		//=================================================================		

		int counter = 0;
		//for each entry first write the key and then the value
		Set<Map.Entry<Object, Object>> entries = features.entrySet();
		Iterator<Map.Entry<Object, Object>> iter = entries.iterator();
		while(iter.hasNext()) {
			Map.Entry<Object, Object> entry = iter.next();
			Object key = entry.getKey();
			Object value = entry.getValue();
			
			// Indices run 0, 1, 2 with no gaps, matching the probe order of loadFeaturesFromBag.
			// An empty map writes only the link and type statements and loads back as no entries.
			String featureUri = NamingUtility.featureUri(mapUri, counter);

			pred = new URIImpl(NamingUtility.RDF_LI);
			obj = new LiteralImpl(featureUri);
			addStatement(subj, pred, obj, namedGraph);
			
			Resource featureSubj = new URIImpl(featureUri);
			pred = new URIImpl(NamingUtility.HAS_KEY);
			// Key and value are escaped here; SarPipelineStage.addStatement strips the quotes
			// again, so they load back as stored. Both are stored as strings, so a null becomes
			// "null".
			obj = new LiteralImpl(NamingUtility.escape(String.valueOf(key)));
			addStatement(featureSubj, pred, obj, namedGraph);

			pred = new URIImpl(NamingUtility.HAS_VALUE);
			obj = new LiteralImpl(NamingUtility.escape(String.valueOf(value)));
			addStatement(featureSubj, pred, obj, namedGraph);

			
			++counter;
		}
		
		
	}
	
	
	
	
}
