package com.renlalio.metrica.cs.propertyservice.persistence;

import com.renlalio.metrica.cs.propertyservice.common.PropertyContextVO;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Reads the contexts held in the store.
 *
 * @see com.renlalio.metrica.cs.propertyservice.cache.ContextTreeCache
 */
public class ContextHandler {

	// Private constructor to prevent instantiation
	private ContextHandler() {}

	// return a new set of PropertyContextVO, one for each context in the store
	public static Set getContextTree() {
		Set contexts = new HashSet();
		Iterator iter = StoreReader.readRows("SELECT name FROM property_context").iterator();
		while (iter.hasNext()) {
			String[] row = (String[]) iter.next();
			contexts.add(new PropertyContextVO(row[0]));
		}
		return contexts;
	}
}
