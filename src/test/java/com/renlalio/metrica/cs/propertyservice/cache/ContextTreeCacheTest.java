package com.renlalio.metrica.cs.propertyservice.cache;

import com.renlalio.metrica.cs.propertyservice.H2Store;
import com.renlalio.metrica.cs.propertyservice.persistence.ContextHandler;
import com.renlalio.metrica.cs.util.MetricaSystemException;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.*;

// The tree is static and loads once per JVM, so each test works on contexts of its own.
public class ContextTreeCacheTest {

	private static final String ROOT = "com.renlalio.metrica";
	private static final String CS = ROOT + ".cs";

	@BeforeClass
	public static void createStore() throws Exception {
		H2Store.create("contexttree", new String[] {CS+".a", CS+".b.c", ROOT+".old"}, new String[0][]);
	}

	@Test
	public void parentContext() {
		assertEquals(CS, ContextTreeCache.getParentContext(CS+".propertyservice"));
		assertNull(ContextTreeCache.getParentContext(ROOT));
		assertNull(ContextTreeCache.getParentContext("org.other.context"));
		try {
			ContextTreeCache.getParentContext(null);
			fail("null context accepted");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains("context"));
		}
	}

	@Test
	public void treeIsLoadedFromStoreWithMissingParents() {
		String[] inTree = {CS+".a", CS+".b.c", CS+".b", CS, ROOT};
		for (int i=0; i<inTree.length; i++) assertTrue(inTree[i], ContextTreeCache.isContextInTree(inTree[i]));
		assertFalse(ContextTreeCache.isContextInTree(CS+".unknown"));
		assertEquals(set(CS+".a", CS+".b"), ContextTreeCache.getSubContexts(CS));
		assertTrue(ContextTreeCache.getSubContexts(CS+".unknown").isEmpty());
	}

	@Test
	public void addContextAddsMissingParents() {
		ContextTreeCache.addContext(ROOT+".ui.x");
		assertTrue(ContextTreeCache.isContextInTree(ROOT+".ui.x"));
		assertEquals(set(ROOT+".ui.x"), ContextTreeCache.getSubContexts(ROOT+".ui"));
		assertTrue(ContextTreeCache.getSubContexts(ROOT).contains(ROOT+".ui"));
	}

	@Test
	public void loadGivesDirectChildrenAndReplacesEntries() {
		String x = ROOT+".loaded";
		ContextTreeCache.load(set(x, x+".p", x+".p.q", x+".r", x+".rs"));
		assertEquals(set(x+".p", x+".r", x+".rs"), ContextTreeCache.getSubContexts(x));
		assertEquals(set(x+".p.q"), ContextTreeCache.getSubContexts(x+".p"));
		ContextTreeCache.load(set(x, x+".z"));
		assertEquals(set(x+".z"), ContextTreeCache.getSubContexts(x));
	}

	@Test
	public void removeContextTakesLeafOutOfParent() {
		ContextTreeCache.removeContext(ROOT+".old");
		assertFalse(ContextTreeCache.isContextInTree(ROOT+".old"));
		assertFalse(ContextTreeCache.getSubContexts(ROOT).contains(ROOT+".old"));
		String[] refused = {ROOT+".old", CS};	// no longer cached; has children
		for (int i=0; i<refused.length; i++) {
			try {
				ContextTreeCache.removeContext(refused[i]);
				fail("removed "+refused[i]);
			} catch (MetricaSystemException e) {
				assertTrue(ContextTreeCache.isContextInTree(CS));
			}
		}
	}

	@Test(expected = MetricaSystemException.class)
	public void storeErrorIsSystemException() {
		String url = System.getProperty("propertyservice.jdbc.url");
		System.setProperty("propertyservice.jdbc.url", "jdbc:nosuchdriver:x");
		try {
			ContextHandler.getContextTree();
		} finally {
			System.setProperty("propertyservice.jdbc.url", url);
		}
	}

	private static HashSet set(String... contexts) {
		return new HashSet(Arrays.asList(contexts));
	}
}
