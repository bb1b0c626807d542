/*
 * Keys, all under the "sar." prefix, for objects SarPipeline places in a pipeline environment. The
 * trailing comments give the expected value types, and SarPipelineStage casts getEnv results for
 * the first four keys to those types.
 */
package com.zenvatra.ordi.sar;

/**
 * Defines common SAR pipeline environment variables.
 */
public interface SarPipelineParameters {

    public final static String prefix = "sar.";
    public final static String rdfStore = prefix + "rdfStore"; // com.zenvatra.platform.rdf.RdfStore
    public final static String rdfQuery = prefix + "rdfQuery"; // com.zenvatra.platform.rdf.RdfQuery
    public final static String contentStorage = prefix + "contentStorage"; // com.zenvatra.ordi.sar.DocumentContentStorage
    public final static String runtimeEnv = prefix + "runtimeEnv"; // Map<String, Object>
    public final static String document = prefix + "document"; // gate.Document
    public final static String documentId = prefix + "documentId";

}
