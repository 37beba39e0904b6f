package com.dradenix.tcl.util.jsbridge;

public class DefaultHandler implements BridgeHandler {

    String TAG = "DefaultHandler";

}
