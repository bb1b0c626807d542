/*
 * Fills a loaded document's feature map from the store. It uses the bag reader or the per-property
 * reader depending on the features-in-bag setting, mirroring DocumentFeaturesStoreHandler.
 */
package com.zenvatra.ordi.sar.handlers.gate;

import com.zenvatra.ordi.sar.SARException;

import gate.FeatureMap;

import org.openrdf.model.URI;

/**
 * Loads the features of a loaded document into its feature map; follows DocumentLoadHandler in
 * the load branch.
 */
public class DocumentFeaturesLoadHandler extends DocumentFeaturesHandler {

	@Override
	protected void processFeatures(FeatureMap features, String docUri, URI namedGraph, boolean inBag) throws SARException {
		if(inBag) {
			loadFeaturesFromBag(features, docUri, namedGraph);
		} else {
			loadFeaturesFromProperties(features, docUri, namedGraph);
		}
	}
}
