/*
 * Runtime-retained annotation for types and fields naming a class in value; nullSafe is true when
 * omitted.
 */
package com.ralvivan;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface TypeAdapterBinding {
    Class<?> value();
    boolean nullSafe() default true;
}
