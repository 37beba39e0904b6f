/*
 * Immutable event holding only a position, set once at construction.
 */
package com.dradenix.tcl.data.event;

public class ChangeCityEvent {
    public final int position;

    public ChangeCityEvent(int position) {
        this.position = position;
    }
}
