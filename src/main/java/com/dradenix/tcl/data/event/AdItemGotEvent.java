/*
 * Empty marker event with no fields; its class alone carries meaning.
 */
package com.dradenix.tcl.data.event;

public class AdItemGotEvent {
}
