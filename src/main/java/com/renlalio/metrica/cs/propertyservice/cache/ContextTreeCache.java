package com.renlalio.metrica.cs.propertyservice.cache;

import com.renlalio.metrica.cs.propertyservice.common.ParameterChecker;
import com.renlalio.metrica.cs.propertyservice.common.PropertyContextVO;
import com.renlalio.metrica.cs.propertyservice.persistence.ContextHandler;
import com.renlalio.metrica.cs.util.MetricaSystemException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** A static lightweight cache to store the context tree in memory.
 * This cache is loaded lazily.
 * It can be instructed to load itself with a list of contexts.
 * It can also add nodes to the tree as they are created.
 *
 * @see com.renlalio.metrica.cs.propertyservice.persistence.ContextHandler
 */

// Note: Although this cache is loaded dynamically, there is no expiry timeout.
// Only nodes can be added/deleted.
//
// Note2: The static methods could be changed to non-static but for now, only one instance of this cache per JVM.

public class ContextTreeCache {

	//  A map of key=[String(context)] value=[Set(SubContexts,...)] to represent a context and it's list of subcontexts in the tree.
	public static Map _localContextTreeCache = new HashMap();

	/**
	 * Set to true only after every context from ContextHandler has been added. Until then, each
	 * read loads the tree.
	 */
	private static boolean _cacheInitialised = false;

	// Private constructor to prevent instantiation
	private ContextTreeCache() {}

	/**
	 * A key mapped to null counts as absent here.
	 */
	public static boolean isContextInTree(String context) {
		ensureCacheIsInitialised();
		return (_localContextTreeCache.get(context) != null);
	}

	public static Set getSubContexts(String context) {
		ensureCacheIsInitialised();
		Object subcontexts = _localContextTreeCache.get(context);
		// A found context returns the set held in the cache, not a copy. Changing it changes the
		// tree.
		if (subcontexts == null) return new HashSet(); // return empty set if context cannot be found
		return (Set) subcontexts;
	}

	/**
	 * The parent is the text before the last dot, worked out without the cache. For example,
	 * "com.renlalio.metrica.cs" gives "com.renlalio.metrica".
	 */
	public static String getParentContext(String context) {
		ParameterChecker.ensureParameterNotNull(context, "context");
		final String ROOT_CONTEXT = "com.renlalio.metrica"; // root of the Metrica context tree
		if (!context.startsWith(ROOT_CONTEXT)) return null; // Can be null if not in the Metrica contexts
		if (context.equals(ROOT_CONTEXT)) return null; // the parent of here is nowhere
		int lastDot = context.lastIndexOf(".");
		return context.substring(0, lastDot);
	}

	// Adds a new context (and any missing parents) to the tree.
	// Synchronised to avoid concurrent modification of the cache's internal structures.
	public static synchronized void addContext(String context) {
		// A newly added context starts with no children.
		addContext(context, new HashSet());
	}

	// add all items in input param collection (a list of all possible contexts in the tree structure) to cache
	public static synchronized void load(Set contexts) {
		// The array snapshot lets each context's children be searched across the whole set.
		// Entries replace existing ones. Parents missing from the set are not added, and the
		// initialised flag stays unchanged.
		Object[] contextArray = new Object[contexts.size()];
		contexts.toArray(contextArray);
		Iterator iter = contexts.iterator();
		while (iter.hasNext()) {
			String context = (String) iter.next();
			Set subcontexts = getChildrenOfContextFromArray(context, contextArray);
			_localContextTreeCache.put(context, subcontexts);
		}
	}

	/**
	 * Only a leaf that is already cached can be removed. After the remove, it is also taken out of
	 * its parent's child set.
	 */
	public static synchronized void removeContext(String context) {

		ensureCacheIsInitialised();
		Object object = _localContextTreeCache.get(context);
		if (object == null) throw new MetricaSystemException("Internal Error: Cannot remove context ["+context+"] from cache. Not found in cache.");
		Set children = (Set) object;
		if (children.size() != 0) throw new MetricaSystemException("Internal Error: Cannot remove context ["+context+"] from cache as it has children");
		_localContextTreeCache.remove(context);
		String parentContext = getParentContext(context);
		if (parentContext == null) return; // context had no parent, so done..
		Set parentChildContexts = (Set) _localContextTreeCache.get(parentContext);
		// A false return means the parent's set did not list this context, so the tree is out of
		// step.
		if (!parentChildContexts.remove(context)) throw new MetricaSystemException("internal error with context tree cache..");
	}

	/********************************** Private Methods Below Here *****************************/

	// return the direct subcontexts of the input context
	private static Set getChildrenOfContextFromArray(String context, Object[] contextArray) {
		Set subcontexts = new HashSet();
		for (int i=0; i<contextArray.length; i++) {
			String aContext = (String) contextArray[i];
    		// A direct child is longer, starts with context plus ".", and has no further dot. For
    		// "a.b", "a.b.c" counts, but "a.b.c.d" and "a.bc" do not.
    		if (aContext.length() > context.length()) {
    			if (aContext.startsWith(context + ".")) {
    				if (aContext.substring(context.length()+1).indexOf(".") == -1) {
    					subcontexts.add(aContext);
    				}
    			}
    		}
		}
		return subcontexts;
	}

	/**
	 * addContext also creates any missing parents, so the order from ContextHandler does not
	 * matter.
	 */
	private static synchronized void ensureCacheIsInitialised() {
		if (_cacheInitialised) return;
		Set contextTree = ContextHandler.getContextTree();
		Iterator iter = contextTree.iterator();
		PropertyContextVO pc = null;
		while (iter.hasNext()) {
			pc = (PropertyContextVO) iter.next();
			addContext(pc.getName());
		}

		_cacheInitialised = true;
	}

	// Ensures that the tree cache holds the context with its childcontexts and
	// that all parents are populated with their childcontexts.
	private static void addContext(String context, Set childContexts) {
		// A context whose set is not null already has its parents linked. Its existing children
		// are kept, and the childContexts passed in are dropped.
		if (_localContextTreeCache.containsKey(context)) {
			if (_localContextTreeCache.get(context) != null) {
				return; // if child exists, then we'll have already found all its parents ok..
			}
		}
		String parentContext = getParentContext(context); // get context of the parent
		if (parentContext != null) {
			if (_localContextTreeCache.containsKey(parentContext)) {
				Set parentChildContexts = (Set) _localContextTreeCache.get(parentContext); // update the children collection of the parent to include the childContext
				if (parentChildContexts == null) throw new MetricaSystemException("Internal Error....Context Tree Cache out of synch.");
				parentChildContexts.add(context);
				_localContextTreeCache.put(parentContext, parentChildContexts);
			} else {
				// add the parent - context must be a child of the new parent
				Set childContext = new HashSet(); childContext.add(context);
		        // The recursion climbs until it meets a cached ancestor or the root, whose parent
		        // is null. Each new ancestor starts with just this one child.
		        addContext(parentContext, childContext); // recursive call if parent doesn't exist already
			}
		}
		// A context outside the root tree has no parent and is stored on its own.
		_localContextTreeCache.put(context, childContexts); // add the child info to the cache
	}
}
