/*
 * Stand-in for the TRREE engine's entity pool, which no registry serves: an in-memory map between
 * values and ids.
 */
package com.zenvatra.trree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openrdf.model.Value;

/**
 * Gives each value an id, starting from 1; 0 stands for no value.
 */
public class EntityPool {

	private final List<Value> values = new ArrayList<Value>();
	private final Map<Value, Integer> ids = new HashMap<Value, Integer>();

	/**
	 * The id of the value, made when the value is new.
	 */
	public synchronized int createId(Value value) {
		Integer id = ids.get(value);
		if (id == null) {
			values.add(value);
			id = values.size();
			ids.put(value, id);
		}
		return id;
	}

	/**
	 * The id of the value, or 0 for null or a value that has none.
	 */
	public synchronized int getId(Value value) {
		Integer id = (value == null) ? null : ids.get(value);
		return (id == null) ? 0 : id;
	}

	/**
	 * The value of the id, or null for 0 or an unknown id.
	 */
	public synchronized Value toObject(int id) {
		return (id > 0 && id <= values.size()) ? values.get(id - 1) : null;
	}
}
