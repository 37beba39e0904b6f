/*
 * Empty holder containing a nested permission class, which declares no constants.
 */
package com.dradenix.tcl;

public final class Manifest {
    public static final class permission {
    }
}
