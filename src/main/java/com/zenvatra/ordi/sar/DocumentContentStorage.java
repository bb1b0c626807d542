/*
 * Contract for saving and reading back a document's text content, keyed by a string id.
 */
package com.zenvatra.ordi.sar;

import java.io.IOException;

public interface DocumentContentStorage {
    String load(String id) throws IOException;
    void store(String id, String content) throws IOException;
}
