/*
 * Builds an in-memory H2 store with two contexts and one property, then calls ContextTreeCache and
 * PropertyConfigurerCache and prints what they return. The steps are tree queries, adding and then
 * removing a context, and registering and then unregistering a configurer.
 */
package com.renlalio.metrica.cs.propertyservice;

import com.renlalio.metrica.cs.propertyservice.cache.ContextTreeCache;
import com.renlalio.metrica.cs.propertyservice.cache.PropertyConfigurerCache;
import com.renlalio.metrica.cs.propertyservice.common.PropertyConfigurer;

/** The README's example: a caller of the two caches, over an H2 database made from the shipped schema. */
public class Example {

	public static void main(String[] args) throws Exception {
		String cs = "com.renlalio.metrica.cs";
		// The store must exist before any cache call, because create points
		// propertyservice.jdbc.url at the new database and StoreReader reads that setting on each
		// connection.
		H2Store.create("example", new String[] {cs+".propertyservice", "com.renlalio.metrica.ui"}, new String[][] {{cs, "timeout"}});

		System.out.println("parent of "+cs+".propertyservice: "+ContextTreeCache.getParentContext(cs+".propertyservice"));
		System.out.println(cs+" in tree: "+ContextTreeCache.isContextInTree(cs));
		System.out.println("subcontexts of com.renlalio.metrica: "+ContextTreeCache.getSubContexts("com.renlalio.metrica"));
		ContextTreeCache.addContext(cs+".cache");
		System.out.println("after addContext, subcontexts of "+cs+": "+ContextTreeCache.getSubContexts(cs));
		ContextTreeCache.removeContext(cs+".cache");
		System.out.println("after removeContext, subcontexts of "+cs+": "+ContextTreeCache.getSubContexts(cs));

		PropertyConfigurer configurer = new PropertyConfigurer() {};
		// The only timeout property is held for cs, so the entry registered at cs.propertyservice
		// is expected to be filed under cs. The configurer cache test checks the same case with
		// cs.a.
		PropertyConfigurerCache.registerConfigurer(configurer, cs+".propertyservice", "timeout");
		System.out.println("entries filed under "+cs+" for timeout: "+PropertyConfigurerCache.getPropertyCallbackEntries(cs, "timeout").size());
		// Unregistering takes the same configurer, context and name as the registration, so the
		// count printed next should drop by one.
		PropertyConfigurerCache.unregisterConfigurer(configurer, cs+".propertyservice", "timeout");
		System.out.println("after unregisterConfigurer: "+PropertyConfigurerCache.getPropertyCallbackEntries(cs, "timeout").size());
	}
}
