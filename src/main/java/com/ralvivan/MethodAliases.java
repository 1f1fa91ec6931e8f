/*
 * Marks a method with alternative names, kept at runtime so reflection can read the value array.
 */
package com.ralvivan;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD)
public @interface MethodAliases {
    String[] value();
}
