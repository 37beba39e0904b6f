/*
 * Runnable that MojiReceiver posts 2.5 seconds after Wi-Fi becomes enabled; running it calls
 * Util.onWifiEnabled.
 */
package com.dradenix.tcl.receiver;

import com.dradenix.tcl.util.Util;

class DeferredUtilTask implements Runnable {
    final MojiReceiver receiver;
    DeferredUtilTask(MojiReceiver mojireceiver){
        receiver = mojireceiver;
    }

    @Override
    public void run(){
        Util.onWifiEnabled();
    }
}
