package com.ibm.configurator.jackson.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marker annotation for properties or setter methods that apply only to JSON processing.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonOnly {

}
