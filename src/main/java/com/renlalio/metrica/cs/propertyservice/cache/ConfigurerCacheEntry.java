/*
 * Holds one registration of a configurer for a property name within a context, as an immutable
 * value. Equality and hash code use all three fields, so a freshly built entry matches a stored
 * one when it is removed from a list.
 */
package com.renlalio.metrica.cs.propertyservice.cache;

import com.renlalio.metrica.cs.propertyservice.common.PropertyConfigurer;

public class ConfigurerCacheEntry {
	
	private String _context;
	private String _propertyName;
	private PropertyConfigurer _configurer;
	
	public ConfigurerCacheEntry(String context, String propertyName, PropertyConfigurer configurer) {
		_context = context;
		_propertyName = propertyName;
		_configurer = configurer;
	}
	
	public String getPropertyName() { return _propertyName; }
	public String getContext() { return _context; }
	public PropertyConfigurer getConfigurer() { return _configurer; }
	
	@Override
	public boolean equals(Object object) {
		if (object == null) return false;
		if (!(object instanceof ConfigurerCacheEntry)) return false;
		if (object == this) return true;
		ConfigurerCacheEntry p = (ConfigurerCacheEntry) object;
		// Dereferences every field; registerConfigurer and unregisterConfigurer reject null
		// arguments before they build entries.
		return _configurer.equals(p.getConfigurer()) && _propertyName.equals(p.getPropertyName()) && _context.equals(p.getContext());
	}
	
	public int hashCode() {
		final short ARBITRARY_NUMBER = 17;
		final short ODD_PRIME_NUMBER = 37;
		int result = ARBITRARY_NUMBER;
		// Combines the same three fields that equals compares, so equal entries hash alike.
		result = ODD_PRIME_NUMBER * result + _propertyName.hashCode();
		result = ODD_PRIME_NUMBER * result + _context.hashCode();
		result = ODD_PRIME_NUMBER * result + _configurer.hashCode();
		return result;
	}
}
