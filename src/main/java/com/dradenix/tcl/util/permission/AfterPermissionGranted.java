/*
 * Annotation kept at runtime, so reflection can read it, that tags a method with an integer
 * request code.
 */
package com.dradenix.tcl.util.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AfterPermissionGranted {

    int requestCode();
}
