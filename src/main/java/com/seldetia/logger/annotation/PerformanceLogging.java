/*
 * Annotation kept at runtime on types or methods, carrying one int limit.
 */
package com.seldetia.logger.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE, ElementType.METHOD})
public @interface PerformanceLogging {
	// Has no default, so each use must give a value; no range is enforced here.
	int limit();
}
