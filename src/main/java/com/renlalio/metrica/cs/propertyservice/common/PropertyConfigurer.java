package com.renlalio.metrica.cs.propertyservice.common;

/**
 * A callback that a caller registers for a property.
 *
 * @see com.renlalio.metrica.cs.propertyservice.cache.PropertyConfigurerCache
 */
public interface PropertyConfigurer {
}
