package com.zenvatra.ordi.sar.handlers.gate;

import com.zenvatra.ordi.sar.SARDataIntegrityException;
import com.zenvatra.ordi.sar.SarPipelineStage;

import gate.annotation.AnnotationFactory;
import gate.annotation.DefaultAnnotationFactory;

/**
 * Base for the GATE pipeline stages; holds the environment keys they read and the helpers they
 * share.
 */
public abstract class GateEntityHandler extends SarPipelineStage {


	/**
	 * Use this name of the environment setting to store instance of the document in the context. 
	 * This instance would normally be a single instance of the document that is being currently processed. 
	 */
	public static final String PARAM_DOCUMENT = "GateEntityHandler.document"; 

	/**
	 * Setting which stores the URI of the document.
	 */
	public static final String PARAM_DOCUMENT_URI =  "GateEntityHandler.documentUri"; 

	/**
	 * Default annotation set to associate with the document that is being loaded/stored.
	 */
	public static final String PARAM_ANNOTATION_SET = "GateEntityHandler.annotationSet"; 

	/**
	 * Default annotation set URI to associate with the document that is being loaded/stored.
	 */
	public static final String PARAM_ANNOTATION_SET_URI = "GateEntityHandler.annotationSetUri"; 

	
	/**
	 * Setting which stores the URI of the annotation.
	 */
	public static final String PARAM_ANNOTATION_URI =  "GateEntityHandler.annotationUri"; 

	
	/**
	 * Instance of the annotation factory to be used for creation of annotation instances.
	 */
	public static final String PARAM_ANNOTATION_FACTORY = "GateEntityHandler.annotationFactory";
	
	
	/**
	 * Setting which controls whether to use lazy retrieval.
	 */
	public static final String SETTING_LAZY_LOAD = "GateRepository.lazyLoad";

	/**
	 * True if document features element will be stored as a rdf:bag
	 */
	public static final String SETTING_DOCUMENT_FEATURES_IN_BAG = "GateRepository.documentFeaturesInBag";

	/**
	 * True if annotation features element will be stored as a rdf:bag
	 */
	public static final String SETTING_ANNOTATION_FEATURES_IN_BAG = "GateRepository.annotationFeaturesInBag";

	/**
	 * Whether the contents of the document are included; only an explicit false disables it
	 */
	public static final String SETTING_INCLUDE_DOCUMENT_CONTENT = "GateRepository.storeDocumentContent";

	/**
	 * a common annotation factory, for now shared inside the whole JVM
	 */
	static AnnotationFactory factory;

	/**
	 * Get (a potentially shared) reference to the annotation factory. For performance reasons, 
	 * we will not create a new annotation factory for each call of this method.
	 */
	public static synchronized AnnotationFactory reuseAnnotationFactory() {
		// Synchronized so that concurrent first calls create only one factory; every later call
		// returns the same instance to all handlers in the JVM.
		if(factory == null) {
			factory = new DefaultAnnotationFactory();
		}
		return factory;
	}

	/**
	 * Always throws, so code after a call to it in the same branch never runs.
	 */
	protected static void raiseAmbiguityError(String statement, String entityUri) throws SARDataIntegrityException {
		throw new SARDataIntegrityException(String.format("Ambiguous %s statements obtained for entity %s", statement, entityUri));
	}

	/**
	 * Always throws, so code after a call to it in the same branch never runs; callers rely on
	 * this to stop before using the missing value.
	 */
	protected static void raiseMissingDataError(String statement, String entityUri) throws SARDataIntegrityException {
		throw new SARDataIntegrityException(String.format("Missing %s statement for entity %s", statement, entityUri));
	}


}
