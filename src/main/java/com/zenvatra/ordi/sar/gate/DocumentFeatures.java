/*
 * Message object passed between pipeline stages, carrying one GATE document so that the features
 * handlers can reach its feature map.
 */
package com.zenvatra.ordi.sar.gate;

import gate.Document;

/**
 * The features of a document, emitted by the document stages for the features stage.
 */
public class DocumentFeatures {

    private final Document document;

    public DocumentFeatures(Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }
}
