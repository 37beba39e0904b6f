/*
 * Holds one shared, mutable static list of URL strings; no code in this class adds to it or reads
 * it.
 */
package com.dradenix.tcl.util;

import java.util.ArrayList;

public class TaskBarDownloader {
    
    public final static ArrayList<String> urls = new ArrayList<String>();
}
