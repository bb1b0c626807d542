/*
 * Builds and parses the string URIs that name SAR documents, their annotation sets, annotations
 * and feature maps, and holds the RDF vocabulary written with them. Each name extends its parent
 * by "#" and one more part: namespace, persistent id, set name, then annotation id. The parsers
 * split on "#" and check only the number of parts. Spaces, which formatName turns into "%20", are
 * the only characters encoded, so a '#' inside an id or set name produces URIs that the parsers
 * reject.
 */
package com.zenvatra.ordi.sar;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Document;

public class NamingUtility {

    public static final String NAME_SEPARATOR = "#";
    public static final String ANONYMOUS_PREFIX = "_" + NAME_SEPARATOR;

    public static final String SAR_NAMESPACE = "http://ordi.zenvatra.com/sar";
    public static final String SAR_NAMESPACE_PREFIX = SAR_NAMESPACE + NAME_SEPARATOR;
    public static final String SAR_GATE_DOCUMENT = SAR_NAMESPACE_PREFIX + "GateDocument";
    public static final String HAS_ANNOTATION_SET = SAR_NAMESPACE_PREFIX + "hasAnotationSet";
    public static final String HAS_FEATURE_MAP = SAR_NAMESPACE_PREFIX + "hasFeatureMap";
    public static final String HAS_KEY = SAR_NAMESPACE_PREFIX + "hasKey";
    public static final String HAS_VALUE = SAR_NAMESPACE_PREFIX + "hasValue";
    public static final String HAS_ANNOTATION = SAR_NAMESPACE_PREFIX + "hasAnnotation";
    public static final String HAS_CONTENT = SAR_NAMESPACE_PREFIX + "hasContent";
    public static final String HAS_DOCUMENT_NAME = SAR_NAMESPACE_PREFIX + "hasDocumentName";
    public static final String RDF_TYPE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type";
    public static final String RDF_BAG = "http://www.w3.org/1999/02/22-rdf-syntax-ns#Bag";
    public static final String RDF_LI = "http://www.w3.org/1999/02/22-rdf-syntax-ns#li";

    public static final String FEATURE_MAP_SUFFIX = "features";
    /**
     * Stands for the null-named annotation set. formatName maps null to it and unformatName maps
     * it back to null, so a set actually named "default" comes back as null.
     */
    public static final String DEFAULT_SET_NAME = "default";

    public static final String ANNOTATION_TYPE = SAR_NAMESPACE_PREFIX + "annotationType";

    public static final String PROTONKM_NAME = "protonkm";
    public static final String PROTONKM_NAMESPACE = "http://proton.semanticweb.org/2005/04/" + PROTONKM_NAME;
    public static final String PROTONKM_PREFIX = PROTONKM_NAMESPACE + ":";
    public static final String HAS_START_OFFSET = PROTONKM_NAMESPACE + "#hasStartOffset";
    public static final String HAS_END_OFFSET = PROTONKM_NAMESPACE + "#hasEndOffset";
    public static final String PROTONKM_MENTION = PROTONKM_NAMESPACE + "#Mention";
    public static final String PROTONKM_REFERS_INSTANCE = PROTONKM_NAMESPACE + "#refersInstance";
    public static final String PROTONKM_OCCURS_IN = PROTONKM_NAMESPACE + "#occursIn";
    public static final String PROTONKM_HAS_STRING = PROTONKM_NAMESPACE + "#hasString";

    /**
     * Wraps the value in double quotes and leaves any quotes inside it as they are; unescape
     * reverses only such wrapped strings.
     */
    public static String escape(String val) {
        return "\"" + val + "\"";
    }
    /**
     * Drops the first and last characters, whatever they are; a value shorter than two characters
     * makes substring throw.
     */
    public static String unescape(String val) {
        return val.substring(1, val.length() - 1);
    }
    /**
     * Example: "My Set" becomes "My%20Set", and null becomes "default".
     */
    public static String formatName(String val) {
        if(val != null) {
            return val.replace(" ", "%20");
        }
        return DEFAULT_SET_NAME;
    }
    /**
     * val must not be null, because the replace call would throw on it.
     */
    public static String unformatName(String val) {
        if(DEFAULT_SET_NAME.equals(val)) {
            return null;
        }
        return val.replace("%20", " ");
    }
    public static String annotationUri(String setUri, Annotation annotation) {
        return setUri + NAME_SEPARATOR + Integer.toString(annotation.getId());
    }
    public static String annotationSetUri(String documentUri, AnnotationSet set) {
        return annotationSetUri(documentUri, set.getName());
    }
    public static String annotationSetUri(String documentUri, String setName) {
        return documentUri + NAME_SEPARATOR + formatName(setName);
    }
    /**
     * Appends a numeric index to the feature map URI, for example "...#doc1#features#0".
     */
    public static String featureUri(String featureMapUri, int index) {
        return featureMapUri + NAME_SEPARATOR + Integer.toString(index);
    }
    public static String featureMapUri(String docUri) {
        return docUri + NAME_SEPARATOR + FEATURE_MAP_SUFFIX;
    }
    public static String featureMapUri(Document doc) {
        return featureMapUri(documentUri(doc));
    }
    /**
     * Prefers the "title" feature, which SarPipeline.load(URI) sets to the full URI, over the GATE
     * name; a title that is not a string is converted with String.valueOf, and null is returned
     * only when both are missing.
     */
    public static String documentName(Document doc) {
        Object id = doc.getFeatures().get("title");
        if(id == null) {
            id = doc.getName();
        }
        return id == null ? null : String.valueOf(id);
    }
    public static String documentUri(Document doc) {
        String name = documentName(doc);
        if(name == null) {
            throw new RuntimeException("Cannot make URI for a document with no name");
        }
        // A name that is already a document URI, as SarPipeline.load(URI) puts it, is kept.
        return isDocumentUri(name) ? name : documentUri(name);
    }
    public static String documentUri(String persistentId) {
        return SAR_NAMESPACE_PREFIX + formatName(persistentId);
    }
    public static boolean isDocumentUri(String uri) {
        String [] parts = uri.split(NAME_SEPARATOR);
        return parts.length == 2 && SAR_NAMESPACE.equals(parts[0]);
    }
    /**
     * Checks only the part count, not the namespace, and returns the id still formatted, with
     * spaces left as "%20".
     */
    public static String persistentId(String documentUri) {
        String [] parts = documentUri.split(NAME_SEPARATOR);
        if(parts.length != 2) {
            throw new IllegalArgumentException(String.format("Ivalid SAR document uri: %s", documentUri));
        }
        return parts[1];
    }
    /**
     * The returned name is still formatted: the null set comes back as "default" and spaces stay
     * "%20", so it must go through unformatName to get the GATE set name.
     */
    public static String annotationSetName(String annotationSetUri) {
        // <SAR_NAMESPACE>#<persistent_id>#<annotation_set_name>
        String [] parts = annotationSetUri.split(NAME_SEPARATOR);
        if(parts.length != 3) {
            throw new IllegalArgumentException(String.format("Ivalid SAR annotation set uri: %s", annotationSetUri));
        }
        return parts[2];
    }
    public static Integer annotationId(String annotationUri) {
        // <SAR_NAMESPACE>#<persistent_id>#<annotation_set_name>#<id>
        String [] parts = annotationUri.split(NAME_SEPARATOR);
        if(parts.length != 4) {
            throw new IllegalArgumentException(String.format("Ivalid SAR annotation uri: %s", annotationUri));
        }
        // A last part that is not numeric makes Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(parts[3]);
    }
}
