/*
 * Template for the features stages. process acts only on DocumentFeatures: it derives the document
 * URI from the document, reads the features-in-bag setting from the stage context and hands the
 * feature map to processFeatures. Every object, whether a DocumentFeatures or not, is then passed
 * on through super.process, so later stages still receive it.
 */
package com.zenvatra.ordi.sar.handlers.gate;

import com.zenvatra.ordi.sar.NamingUtility;
import com.zenvatra.ordi.sar.SARException;
import com.zenvatra.ordi.sar.SarPipelineSettings;
import com.zenvatra.ordi.sar.gate.DocumentFeatures;

import gate.Document;
import gate.FeatureMap;

import org.apache.commons.pipeline.StageException;
import org.openrdf.model.URI;
import org.openrdf.model.impl.URIImpl;

/**
 * Takes the DocumentFeatures that the document stages emit. The document URI is both the owner
 * of the features and their named graph; they are kept as a bag only when the features-in-bag
 * setting is true.
 */
public abstract class DocumentFeaturesHandler extends FeaturesHandler {

	@Override
	public void process(Object obj) throws StageException {
		if(obj instanceof DocumentFeatures) {
			Document doc = ((DocumentFeatures)obj).getDocument();
			String docUri = NamingUtility.documentUri(doc);
			// Boolean.TRUE.equals makes an unset (null) setting count as false.
			boolean inBag = Boolean.TRUE.equals(context.getEnv(SarPipelineSettings.featuresInBag));
			try {
				processFeatures(doc.getFeatures(), docUri, new URIImpl(docUri), inBag);
			} catch (SARException e) {
				// The SARException is kept as the cause, so callers of store or load can inspect
				// it, for example as a SARSyntaxException.
				throw new StageException(this, e);
			}
		}
		super.process(obj);
	}

	protected abstract void processFeatures(FeatureMap features, String docUri, URI namedGraph, boolean inBag) throws SARException;
}
