package com.renlalio.metrica.cs.propertyservice.cache;

import com.renlalio.metrica.cs.propertyservice.common.Property;
import com.renlalio.metrica.cs.propertyservice.persistence.PropertyHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** A static cache of the properties in the store, loaded lazily on first use.
 * A property held for a context is found from that context and from every context below it.
 *
 * @see com.renlalio.metrica.cs.propertyservice.persistence.PropertyHandler
 */
public class PropertyCache {

	// A map of key=[String(context..name)] value=[Property].
	private static Map _localPropertyCache = new HashMap();

	private static boolean _cacheInitialised = false;

	// Private constructor to prevent instantiation
	private PropertyCache() {}

	// Returns the property held for the context, else that of its nearest ancestor, else null.
	public static synchronized Property findProperty(String context, String propertyName) {
		ensureCacheIsInitialised();
		for (String aContext = context; aContext != null; aContext = ContextTreeCache.getParentContext(aContext)) {
			Object property = _localPropertyCache.get(aContext+".."+propertyName);
			if (property != null) return (Property) property;
		}
		return null;
	}

	/********************************** Private Methods Below Here *****************************/

	private static void ensureCacheIsInitialised() {
		if (_cacheInitialised) return;
		Iterator iter = PropertyHandler.getProperties().iterator();
		while (iter.hasNext()) {
			Property property = (Property) iter.next();
			_localPropertyCache.put(property.getContext()+".."+property.getName(), property);
		}
		_cacheInitialised = true;
	}
}
