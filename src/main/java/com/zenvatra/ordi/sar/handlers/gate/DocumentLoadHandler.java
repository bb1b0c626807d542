/*
 * Loads a GATE document passing through the pipeline from its RDF metadata and, optionally, its
 * text. For each Document, process derives the document URI, calls loadDocument, then emits a
 * DocumentFeatures for it. Every object, Document or not, is still passed on to the parent stage.
 * loadDocument checks the type statement in the graph named after the document, reads the stored
 * name and pulls content from the content storage under the same URI. Query and storage failures
 * are wrapped in SARException.
 */
package com.zenvatra.ordi.sar.handlers.gate;

import com.zenvatra.ordi.iterator.CloseableIterator;
import com.zenvatra.ordi.sar.DocumentContentStorage;
import com.zenvatra.ordi.sar.NamingUtility;
import com.zenvatra.ordi.sar.SARDataIntegrityException;
import com.zenvatra.ordi.sar.SARException;
import com.zenvatra.ordi.sar.SarPipelineSettings;
import com.zenvatra.ordi.sar.gate.DocumentFeatures;
import com.zenvatra.ordi.tripleset.TStatement;
import com.zenvatra.platform.rdf.RdfQuery;
import com.zenvatra.platform.rdf.RdfQueryException;

import gate.Document;
import gate.corpora.DocumentContentImpl;

import java.io.IOException;

import org.apache.commons.pipeline.StageException;
import org.apache.log4j.Logger;
import org.openrdf.model.Resource;
import org.openrdf.model.URI;
import org.openrdf.model.Value;
import org.openrdf.model.impl.URIImpl;

/**
 * 
 * Loads GATE documents from RDF storage 
 *
 */
public class DocumentLoadHandler extends GateEntityHandler {



	static final Logger log = Logger.getLogger(DocumentLoadHandler.class);

	public DocumentLoadHandler() {
	}

	/**
	 * Loads the document identified by its uri and emits its features.
	 */
	@Override
	public void process(Object obj) throws StageException {

		if(obj instanceof Document) {
			log.debug("load ENTER");
			Document doc = (Document)obj;

			String docUri = NamingUtility.documentUri(doc);
			if(docUri == null) {
				throw new StageException(this, "Name is missing in both entity and context.");
			}
			// Content loading stays on unless the setting is exactly Boolean.FALSE, so a missing
			// (null) setting or any other value loads content.
			boolean loadContent = ! Boolean.FALSE.equals(context.getEnv(SarPipelineSettings.includeDocumentContent));

			try {
				loadDocument(doc, loadContent);
			} catch (SARException e) {
				throw new StageException(this, e);
			}

			// Emitted only after a successful load, so downstream stages see the name and content
			// already set.
			emit(new DocumentFeatures(doc));

			log.debug("load EXIT");
		}

		super.process(obj);
	}

	private void loadDocument(Document doc, boolean loadContent) throws SARException {
		try {

			//retrieve all statements that have for named graph the doc name itself
			String docUri = NamingUtility.documentUri(doc);

			RdfQuery conn = getQueryService();
			Resource subj = new URIImpl(docUri);
			URI pred = new URIImpl(NamingUtility.RDF_TYPE);
			Value obj = new URIImpl(NamingUtility.SAR_GATE_DOCUMENT);
			URI namedGraph = new URIImpl(docUri);

			final boolean mandatory = true;

			// Subject, predicate and object are all given, so readValue only checks that exactly
			// one type statement exists in the graph named after the document. It returns null
			// here, and the result is ignored.
			readValue(conn, subj, pred, obj, namedGraph, mandatory);
			
			String persistenceId = NamingUtility.persistentId(subj.stringValue());
			// This provisional name from the subject is replaced below by the stored document
			// name.
			doc.setName(persistenceId);

			CloseableIterator<? extends TStatement> result = conn.search(subj, pred, obj, namedGraph, null, false);
			int found = 0;
			try {
				while(result.hasNext()) {

					// The check runs before next(), so a second matching statement throws before
					// it is read; exactly one match is required.
					if(found >  0) {
						throw new SARDataIntegrityException(String.format("Ambigious data: multiple results obtained while looking up for the definition of %s.", docUri)); 
					}

					TStatement statement = result.next();
					subj = statement.getSubject();

					++found;
				}
			}
			finally {
				result.close();
			}
			if(found == 0) {
				throw new SARException("No data for this uri.");
			}


			//retrieve the document name from the metadata
			pred = new URIImpl(NamingUtility.HAS_DOCUMENT_NAME);
			// Object is null here, so readValue returns the object of the single hasDocumentName
			// statement, and a missing one throws.
			String docName = readValue(conn, subj, pred, null, namedGraph, mandatory);
			doc.setName(docName);

			//now get the content
			if(loadContent) {
				DocumentContentStorage storage = getDocumentContentStorage();
				// Content is keyed by the document URI, the same key DocumentStoreHandler stores
				// it under.
				String contentStr = storage.load(docUri);
				DocumentContentImpl content = new DocumentContentImpl(contentStr);
				doc.setContent(content);
			}


		}
		catch(IOException e) {
			throw new SARException(e);
		} 
		catch (RdfQueryException e) {
			throw new SARException(e);
		}
	}

	/**
	 * Returns the string of the first null position among subject, predicate and object, in that
	 * order, and null when none is null. A second match throws SARDataIntegrityException. No match
	 * throws only when mandatory. The iterator is closed whenever the search returned one.
	 */
	private static String readValue(RdfQuery conn, Resource subj, URI pred, Value obj, URI namedGraph, boolean mandatory) throws SARException {
		CloseableIterator<? extends TStatement> result = null;

		String ret = null;

		try {

			result = conn.search(subj, pred, obj, namedGraph, null, false);
			int found = 0;
			while(result.hasNext()) {

				if(found >  0) {
					throw new SARDataIntegrityException("Ambigious data: multiple results obtained while looking up for single value."); 
				}

				TStatement statement = result.next();

				if(subj == null) {
					ret = statement.getSubject().stringValue();
				}
				else if (pred == null) {
					ret = statement.getPredicate().stringValue();
				}
				else if (obj == null) {
					ret = statement.getObject().stringValue();
				}

				++found;
			}
			if(found == 0 && mandatory) {
				throw new SARDataIntegrityException("No statements found.");
			}


		} catch (RdfQueryException e) {
			throw new SARException(e);
		}
		finally {
			if(result != null) {
				result.close();
			}
		}
		return ret;
	}




}
