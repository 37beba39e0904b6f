/*
 * Declares an empty package-private class that has no fields, methods or behavior.
 */
package com.dradenix.tcl.activity.main;

class EmptyStub {
}
