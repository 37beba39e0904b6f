/*
 * Immutable event whose single boolean is fixed when it is constructed.
 */
package com.dradenix.tcl.data.event;

public class VoiceAnimationEvent {
    public final boolean start;

    public VoiceAnimationEvent(boolean start) {
        this.start = start;
    }
}
