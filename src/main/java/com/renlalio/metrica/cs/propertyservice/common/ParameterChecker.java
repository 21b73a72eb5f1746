package com.renlalio.metrica.cs.propertyservice.common;

/** Checks the parameters handed in by callers. */
public class ParameterChecker {

	// Private constructor to prevent instantiation
	private ParameterChecker() {}

	// Rejects a null value, naming the parameter in the message.
	public static void ensureParameterNotNull(Object value, String name) {
		if (value == null) throw new IllegalArgumentException("Parameter ["+name+"] must not be null");
	}
}
