/*
 * Enumerates item kinds, of which SECTION_CITY is the only constant.
 */
package com.dradenix.tcl.data.enumdata;

public enum ITEM_TYPE{
    SECTION_CITY
}
