package com.renlalio.metrica.cs.util;

/** An internal error that callers are not expected to handle. */
public class MetricaSystemException extends RuntimeException {

	public MetricaSystemException(String message) {
		super(message);
	}
}
