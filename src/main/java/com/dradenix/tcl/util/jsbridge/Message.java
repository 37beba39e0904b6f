package com.dradenix.tcl.util.jsbridge;

public class Message {

}
