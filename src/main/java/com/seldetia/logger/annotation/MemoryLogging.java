/*
 * Annotation kept at runtime on types or methods, so reflection can read its unit string.
 */
package com.seldetia.logger.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE, ElementType.METHOD})
public @interface MemoryLogging {
	// Declared without a default, so every use of the annotation must supply a unit.
	String unit();
}
