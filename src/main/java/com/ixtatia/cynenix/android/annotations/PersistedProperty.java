/*
 * Defines a marker annotation with no members that stays visible at runtime and can only be placed
 * on fields.
 */
package com.ixtatia.cynenix.android.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PersistedProperty {
}
