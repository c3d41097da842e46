/*
 * Marker annotation with no elements, kept at runtime so reflection can detect it on types or
 * methods.
 */
package com.seldetia.logger.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE, ElementType.METHOD})
public @interface ParameterLogging {
}
