package com.renlalio.metrica.cs.util;

/** A request that cannot be carried out, which callers must handle. */
public class MetricaBusinessException extends Exception {

	public MetricaBusinessException(String message) {
		super(message);
	}
}
