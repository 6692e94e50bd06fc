package com.solvavo.vm;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the host runtime: a script table, with its array part in <code>list</code>
 * and its keyed part in <code>map</code>. Tables are equal only to themselves.
 */
public class LuaTable {
	public Vector<Object> list;
	public Hashtable<Object, Object> map;

	public LuaTable() {
		this(0, 0, 0.75F);
	}

	public LuaTable(int arraySize, int hashSize, float loadFactor) {
		list = new Vector<Object>(arraySize);
		map = new Hashtable<Object, Object>(hashSize, loadFactor);
	}

	/**
	 * The value under key, or <code>LuaNil.nil</code> when there is none.
	 */
	public Object getTable(Object key) {
		Object value = map.get(key);
		return value == null ? LuaNil.nil : value;
	}

	/**
	 * Sets the value under key; null or nil removes it.
	 */
	public void setTable(Object key, Object val) {
		if (val == null || val == LuaNil.nil) {
			map.remove(key);
		} else {
			map.put(key, val);
		}
	}

	/**
	 * The length of the array part.
	 */
	public int size() {
		return list.size();
	}
}
