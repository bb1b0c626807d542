/*
 * Writes a stored document's feature map either as one bag or as one property per feature,
 * depending on the features-in-bag setting.
 */
package com.zenvatra.ordi.sar.handlers.gate;

import com.zenvatra.ordi.sar.SARException;

import gate.FeatureMap;

import org.openrdf.model.URI;

/**
 * Stores the features of a stored document; follows DocumentStoreHandler in the store branch.
 */
public class DocumentFeaturesStoreHandler extends DocumentFeaturesHandler {

	@Override
	protected void processFeatures(FeatureMap features, String docUri, URI namedGraph, boolean inBag) throws SARException {
		if(inBag) {
			// The graph URI is given twice here; since it was built from docUri, both the owner
			// and the graph are the document.
			storeFeaturesAsBag(features, namedGraph, namedGraph);
		} else {
			storeFeaturesAsProperties(features, docUri, namedGraph);
		}
	}
}
