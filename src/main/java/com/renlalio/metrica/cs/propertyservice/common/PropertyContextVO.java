package com.renlalio.metrica.cs.propertyservice.common;

/** A context as the store holds it. */
public class PropertyContextVO {

	private String _name;

	public PropertyContextVO(String name) {
		_name = name;
	}

	public String getName() { return _name; }
}
