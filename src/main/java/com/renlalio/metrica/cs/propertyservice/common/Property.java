package com.renlalio.metrica.cs.propertyservice.common;

/** A property as the store holds it: its name and the context it is held for. */
public class Property {

	private String _context;
	private String _name;

	public Property(String context, String name) {
		_context = context;
		_name = name;
	}

	public String getContext() { return _context; }
	public String getName() { return _name; }
}
