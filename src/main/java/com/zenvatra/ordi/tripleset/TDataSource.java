package com.zenvatra.ordi.tripleset;

/**
 * The storage behind a TConnection.
 */
public interface TDataSource {
}
