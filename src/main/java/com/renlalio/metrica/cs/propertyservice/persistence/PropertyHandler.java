package com.renlalio.metrica.cs.propertyservice.persistence;

import com.renlalio.metrica.cs.propertyservice.common.Property;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Reads the properties held in the store.
 *
 * @see com.renlalio.metrica.cs.propertyservice.cache.PropertyCache
 */
public class PropertyHandler {

	// Private constructor to prevent instantiation
	private PropertyHandler() {}

	// return a new set of Property, one for each property in the store
	public static Set getProperties() {
		Set properties = new HashSet();
		Iterator iter = StoreReader.readRows("SELECT context, name FROM property").iterator();
		while (iter.hasNext()) {
			String[] row = (String[]) iter.next();
			properties.add(new Property(row[0], row[1]));
		}
		return properties;
	}
}
