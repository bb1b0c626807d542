/*
 * Persists a GATE document's metadata as RDF and, optionally, its content. process calls
 * storeDocument for each Document, emits a DocumentFeatures afterwards and passes every object on
 * to the parent stage. storeDocument writes a type statement and a name statement into the graph
 * named by the document URI. It then saves the content text in the content storage under that URI.
 */
package com.zenvatra.ordi.sar.handlers.gate;

import com.zenvatra.ordi.sar.DocumentContentStorage;
import com.zenvatra.ordi.sar.NamingUtility;
import com.zenvatra.ordi.sar.SARException;
import com.zenvatra.ordi.sar.SarPipelineSettings;
import com.zenvatra.ordi.sar.gate.DocumentFeatures;

import gate.Document;

import java.io.IOException;

import org.apache.commons.pipeline.StageException;
import org.apache.log4j.Logger;
import org.openrdf.model.Resource;
import org.openrdf.model.URI;
import org.openrdf.model.Value;
import org.openrdf.model.impl.LiteralImpl;
import org.openrdf.model.impl.URIImpl;

/**
 * This pipeline stage stores the document to the Gate Repository
 *
 */
public class DocumentStoreHandler extends GateEntityHandler {



	static final Logger log = Logger.getLogger(DocumentStoreHandler.class);

	public DocumentStoreHandler () {
	}

	@Override
	public void process(Object obj) throws StageException {
		if(obj instanceof Document) {
			log.debug("store ENTER");
			Document doc = (Document)obj;
			// Same rule as loading: only an explicit Boolean.FALSE turns content off, so load and
			// store agree when they share the setting.
			boolean storeContent = !Boolean.FALSE.equals(context.getEnv(SarPipelineSettings.includeDocumentContent));

			try {
				storeDocument(doc, storeContent);
			} catch (SARException e) {
				throw new StageException(this, e);
			}

			emit(new DocumentFeatures(doc));
			
			log.debug("store EXIT");
		}

		super.process(obj);

	}

	private void storeDocument(Document doc, boolean storeContent) throws SARException {
		String docUri = NamingUtility.documentUri(doc);
		log.debug(String.format("Document uri=%s", docUri));


		Resource subj = new URIImpl(NamingUtility.documentUri(doc));
		URI pred = new URIImpl(NamingUtility.RDF_TYPE);
		Value obj = new LiteralImpl(NamingUtility.SAR_GATE_DOCUMENT);
		URI namedGraph = new URIImpl(NamingUtility.documentUri(doc));
		// Subject and named graph are both the document URI, the graph DocumentLoadHandler later
		// searches.
		addStatement(subj, pred, obj, namedGraph);

		//now write the document name as a statement in its metadata
		pred = new URIImpl(NamingUtility.HAS_DOCUMENT_NAME);
		obj = new LiteralImpl(NamingUtility.documentName(doc));
		addStatement(subj, pred, obj, namedGraph);

		//now serialize content
		if(storeContent) {
			DocumentContentStorage storage = getDocumentContentStorage();
			try {
				// Content is stored as its toString text, and an IOException from the storage is
				// wrapped as SARException.
				String content = doc.getContent().toString();
				storage.store(NamingUtility.documentUri(doc), content);
			} catch (IOException e) {
				throw new SARException(e);
			}
		}
	}


}
