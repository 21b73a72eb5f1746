/*
 * Keeps a static registry of property configurers, keyed by the context and name of each property.
 * Registering or unregistering looks the property up in PropertyCache. The entry is filed under
 * the property's own context, or under a shared fallback context when no property is found, so the
 * stored key can differ from the context the caller gave. Entries for one key build up in a list
 * that readers get directly.
 */
package com.renlalio.metrica.cs.propertyservice.cache;

import com.renlalio.metrica.cs.propertyservice.common.ParameterChecker;
import com.renlalio.metrica.cs.propertyservice.common.Property;
import com.renlalio.metrica.cs.propertyservice.common.PropertyConfigurer;
import com.renlalio.metrica.cs.util.MetricaBusinessException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PropertyConfigurerCache {

	// map of key = context..name
	// value = List of ConfigurerCacheEntry.
	private static HashMap _localPropertyCallbacks = new HashMap();
	private static String CONTEXT_FOR_HOMELESS_PROPERTIES = "HomelessPropertyContext";

	private PropertyConfigurerCache() {}

	public static void setPropertyCallbackEntries(String context, String propertyName, List entries) {
		String key = makeKey(context, propertyName);
		_localPropertyCallbacks.put(key, entries);
	}

	public static List getPropertyCallbackEntries(String context, String propertyName) {
		String key = makeKey(context, propertyName);
		return getPropertyCallbackEntries(key);
	}

	public static List getPropertyCallbackEntries(String key) {
		List propertyCallbackEntries;
		Object pCallbacks = _localPropertyCallbacks.get(key);
		// An unknown key yields a new empty list that is not stored, so adding to it changes
		// nothing until it is passed to setPropertyCallbackEntries.
		if (pCallbacks == null) {
			propertyCallbackEntries = new ArrayList();
		} else {
			propertyCallbackEntries = (List) pCallbacks;
		}
		return propertyCallbackEntries;
	}

	public synchronized static void registerConfigurer(PropertyConfigurer propertyConfigurer, String context, String propertyName) throws MetricaBusinessException {

		ParameterChecker.ensureParameterNotNull(propertyConfigurer, "propertyConfigurer");
		ParameterChecker.ensureParameterNotNull(context, "context");
		ParameterChecker.ensureParameterNotNull(propertyName, "propertyName");

		ConfigurerCacheEntry newEntry = new ConfigurerCacheEntry(context, propertyName, propertyConfigurer);
		// Wraps the single entry in a list so that one registration takes the same path as bulk
		// registration.
		List entries = new ArrayList(); entries.add(newEntry);
		registerCallbacks(context, propertyName, entries);
	}

	public static void removeCallbacks(String context, String propertyName) {
		// Stores null under the key, which getPropertyCallbackEntries then reports as an empty
		// list.
		setPropertyCallbackEntries(context, propertyName, null);
	}

	// registers a list of callback entries for a property at once
	public static void registerCallbacks(String context, String propertyName, List entries) {

		if (entries.size() == 0) return; // no items to add so don't even bother mucking with cache..

		String entryContext;
		Property property = PropertyCache.findProperty(context, propertyName);
		if (property == null) {
			entryContext = CONTEXT_FOR_HOMELESS_PROPERTIES;
		} else {
			entryContext = property.getContext();
		}

		// Appends to the stored list itself when one exists; the put afterwards is what stores a
		// newly created list.
		List existingEntries = getPropertyCallbackEntries(entryContext, propertyName);
		existingEntries.addAll(entries);
		setPropertyCallbackEntries(entryContext, propertyName, existingEntries);
	}

	public synchronized static void unregisterConfigurer(PropertyConfigurer propertyConfigurer, String context, String propertyName) throws MetricaBusinessException {

		ParameterChecker.ensureParameterNotNull(propertyConfigurer, "propertyConfigurer");
		ParameterChecker.ensureParameterNotNull(context, "context");
		ParameterChecker.ensureParameterNotNull(propertyName, "propertyName");

		String entryContext;
		Property property = PropertyCache.findProperty(context, propertyName);
		if (property == null) {
			entryContext = CONTEXT_FOR_HOMELESS_PROPERTIES;
		} else {
			entryContext = property.getContext();
		}
		List entries = getPropertyCallbackEntries(entryContext, propertyName);
		ConfigurerCacheEntry entry = new ConfigurerCacheEntry(context, propertyName, propertyConfigurer);
		// Matching relies on ConfigurerCacheEntry.equals, so the context, name and configurer must
		// all equal the registered ones; the stored list is changed in place.
		if (entries.contains(entry)) {
			if (!entries.remove(entry)) {
				throw new MetricaBusinessException("Failed to remove existing callback entry for ["+context+","+propertyName+"]");
			}
		} else {
			throw new MetricaBusinessException("Cannot find entry for Property Configurer in Property Configurer Cache for ["+context+","+propertyName+"]");
		}

	}

	private static String makeKey(String context, String propertyName) {
		// Joins with two dots, so context "a.b" and name "c" give "a.b..c".
		return context+".."+propertyName;
	}
}
