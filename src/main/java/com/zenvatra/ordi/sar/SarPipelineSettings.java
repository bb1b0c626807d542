/*
 * Keys for pipeline option settings; they use the same "sar." prefix as SarPipelineParameters, so
 * names in both share one namespace.
 */
package com.zenvatra.ordi.sar;

public interface SarPipelineSettings {

    public final static String prefix = "sar.";
    public final static String includeDocumentContent = prefix + "includeDocumentContent";
    public final static String contentInFiles = prefix + "contentInFiles";
    public final static String featuresInBag = prefix + "featuresInBag";
}
