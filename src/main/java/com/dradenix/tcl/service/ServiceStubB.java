/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dradenix.tcl.service;

class ServiceStubB {
}
