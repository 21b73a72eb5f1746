/*
 * Tests PropertyConfigurerCache over an H2 store that holds timeout for CS and ROOT and retries
 * for CS, and no contexts. The tests expect an entry to be filed under the nearest context, from
 * the registering context upward, that holds the property. A property held nowhere should go under
 * HOMELESS. They also check null rejection, one-time unregistering, and storing and reading entry
 * lists directly.
 */
package com.renlalio.metrica.cs.propertyservice.cache;

import com.renlalio.metrica.cs.propertyservice.H2Store;
import com.renlalio.metrica.cs.propertyservice.common.PropertyConfigurer;
import com.renlalio.metrica.cs.util.MetricaBusinessException;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

// The caches are static, so each test works on properties of its own.
public class PropertyConfigurerCacheTest {

	private static final String ROOT = "com.renlalio.metrica";
	private static final String CS = ROOT + ".cs";
	/**
	 * Entries for a property held in no context are expected under this name.
	 */
	private static final String HOMELESS = "HomelessPropertyContext";

	@BeforeClass
	public static void createStore() throws Exception {
		// Timeout is held at two levels, so the test can check that the nearer holder wins.
		H2Store.create("configurers", new String[0], new String[][] {{CS, "timeout"}, {ROOT, "timeout"}, {CS, "retries"}});
	}

	@Test
	public void registerFilesUnderNearestPropertyContext() throws Exception {
		PropertyConfigurer c = new PropertyConfigurer() {};
		PropertyConfigurerCache.registerConfigurer(c, CS+".a", "timeout");
		assertTrue(PropertyConfigurerCache.getPropertyCallbackEntries(CS, "timeout").contains(new ConfigurerCacheEntry(CS+".a", "timeout", c)));
		// Timeout is held at both CS and ROOT, and the entry is expected under CS only, since CS
		// is nearer to CS+".a".
		assertFalse(PropertyConfigurerCache.getPropertyCallbackEntries(ROOT, "timeout").contains(new ConfigurerCacheEntry(CS+".a", "timeout", c)));

		PropertyConfigurerCache.registerConfigurer(c, CS+".a", "missing");
		// No context holds "missing", so the entry goes under HOMELESS.
		assertTrue(PropertyConfigurerCache.getPropertyCallbackEntries(HOMELESS, "missing").contains(new ConfigurerCacheEntry(CS+".a", "missing", c)));

		// Each row sets one of the three parameters to null.
		Object[][] nulls = {{null, CS, "timeout"}, {c, null, "timeout"}, {c, CS, null}};
		for (int i=0; i<nulls.length; i++) {
			try {
				PropertyConfigurerCache.registerConfigurer((PropertyConfigurer) nulls[i][0], (String) nulls[i][1], (String) nulls[i][2]);
				fail("null parameter accepted");
			} catch (IllegalArgumentException e) {
			}
		}

		// Nothing stored gives a new list on each read.
		PropertyConfigurerCache.registerCallbacks(CS, "empty", new ArrayList());
		// Two reads returning different objects shows that a read does not store the empty list it
		// returns.
		assertNotSame(PropertyConfigurerCache.getPropertyCallbackEntries(HOMELESS, "empty"), PropertyConfigurerCache.getPropertyCallbackEntries(HOMELESS, "empty"));
	}

	@Test
	public void unregisterRemovesStoredEntryOnce() throws Exception {
		PropertyConfigurer c = new PropertyConfigurer() {};
		PropertyConfigurerCache.registerConfigurer(c, CS+".b.c", "retries");
		PropertyConfigurerCache.unregisterConfigurer(c, CS+".b.c", "retries");
		assertFalse(PropertyConfigurerCache.getPropertyCallbackEntries(CS, "retries").contains(new ConfigurerCacheEntry(CS+".b.c", "retries", c)));
		try {
			// A second unregister must fail with the checked MetricaBusinessException, because the
			// entry was already removed.
			PropertyConfigurerCache.unregisterConfigurer(c, CS+".b.c", "retries");
			fail("unregistered twice");
		} catch (MetricaBusinessException e) {
		}
	}

	@Test
	public void setReadAndRemoveEntries() {
		List entries = new ArrayList();
		entries.add(new ConfigurerCacheEntry(CS, "size", new PropertyConfigurer() {}));
		PropertyConfigurerCache.setPropertyCallbackEntries(CS, "size", entries);
		// The list passed in is kept as is (assertSame). The read with the key CS+"..size" reaches
		// the same entry, so keys are context, "..", name, as in PropertyCache.
		assertSame(entries, PropertyConfigurerCache.getPropertyCallbackEntries(CS, "size"));
		assertSame(entries, PropertyConfigurerCache.getPropertyCallbackEntries(CS+"..size"));
		PropertyConfigurerCache.removeCallbacks(CS, "size");
		// After removeCallbacks a read gives an empty list, not null.
		assertTrue(PropertyConfigurerCache.getPropertyCallbackEntries(CS, "size").isEmpty());
	}
}
