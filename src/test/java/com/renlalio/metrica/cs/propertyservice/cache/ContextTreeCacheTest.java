/*
 * Tests ContextTreeCache against an H2 store whose property_context table is swapped for a view.
 * The view calls readRow for each row, so reads can be counted and slowed down. createStore makes
 * two first reads overlap before any test runs, and the tree test then checks that the store was
 * read once. The other tests cover parent lookup, adding, bulk load, removal and store errors.
 */
package com.renlalio.metrica.cs.propertyservice.cache;

import com.renlalio.metrica.cs.propertyservice.H2Store;
import com.renlalio.metrica.cs.propertyservice.persistence.ContextHandler;
import com.renlalio.metrica.cs.util.MetricaSystemException;

import org.junit.BeforeClass;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;

// The tree is static and loads once per JVM, so each test works on contexts of its own.
public class ContextTreeCacheTest {

	private static final String ROOT = "com.renlalio.metrica";
	private static final String CS = ROOT + ".cs";

	/**
	 * Counts row reads across every load. The view reaches readRow through the READ_ROW alias.
	 */
	private static final AtomicInteger _rowsRead = new AtomicInteger();

	// Called by the store for each context row it reads, slowly, so that two first reads overlap.
	public static boolean readRow() throws InterruptedException {
		_rowsRead.incrementAndGet();
		// At 100 ms per row, a load of the three stored rows takes about 300 ms. That is long
		// enough for the second thread's first call to arrive while the first load is still
		// running.
		Thread.sleep(100);
		return true;
	}

	@BeforeClass
	public static void createStore() throws Exception {
		H2Store.create("contexttree", new String[] {CS+".a", CS+".b.c", ROOT+".old"}, new String[0][]);
		try (Connection connection = DriverManager.getConnection(System.getProperty("propertyservice.jdbc.url"))) {
			Statement statement = connection.createStatement();
			statement.execute("CREATE ALIAS READ_ROW FOR '"+ContextTreeCacheTest.class.getName()+".readRow'");
			// The table is renamed before the view is created, because the view takes the table's
			// old name. ContextHandler's query then reads through the view.
			statement.execute("ALTER TABLE property_context RENAME TO stored_context");
			statement.execute("CREATE VIEW property_context AS SELECT name FROM stored_context WHERE READ_ROW()");
		}
		// Two first reads at once; the store should be read only once.
		Thread other = new Thread(() -> ContextTreeCache.isContextInTree(ROOT));
		other.start();
		// This thread and other both make a first call. join makes the load finish before any test
		// runs.
		ContextTreeCache.isContextInTree(ROOT);
		other.join();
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
			// The message must name the rejected parameter.
			assertTrue(e.getMessage().contains("context"));
		}
	}

	@Test
	public void treeIsLoadedFromStoreWithMissingParents() {
		// The three stored rows read once give 3. Two loads would have given 6.
		assertEquals("rows read by the two first reads", 3, _rowsRead.get());
		// CS+".b", CS and ROOT are not stored. They are expected as parents filled in for CS+".a"
		// and CS+".b.c".
		String[] inTree = {CS+".a", CS+".b.c", CS+".b", CS, ROOT};
		for (int i=0; i<inTree.length; i++) assertTrue(inTree[i], ContextTreeCache.isContextInTree(inTree[i]));
		assertFalse(ContextTreeCache.isContextInTree(CS+".unknown"));
		// Only direct children are listed: CS+".b.c" appears under CS+".b", not under CS.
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
		// x+".rs" starts with x+".r" yet is a sibling of it, so getSubContexts(x) lists both.
		ContextTreeCache.load(set(x, x+".p", x+".p.q", x+".r", x+".rs"));
		assertEquals(set(x+".p", x+".r", x+".rs"), ContextTreeCache.getSubContexts(x));
		assertEquals(set(x+".p.q"), ContextTreeCache.getSubContexts(x+".p"));
		// A second load for x replaces its children, so p, r and rs are no longer listed.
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
				// A refused removal must leave the tree as it was.
				assertTrue(ContextTreeCache.isContextInTree(CS));
			}
		}
	}

	@Test(expected = MetricaSystemException.class)
	public void storeErrorIsSystemException() {
		String url = System.getProperty("propertyservice.jdbc.url");
		// A URL with no matching driver makes getConnection fail with SQLException, which
		// StoreReader turns into MetricaSystemException. The finally block restores the setting
		// for later code in the same JVM.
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
