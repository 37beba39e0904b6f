package com.dradenix.tcl.activity.main;

class MessageTickThread extends Thread {

    final WeatherFragment fragment;
    MessageTickThread(WeatherFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void run(){
        // Sends message 1 every 5 seconds while the fragment is attached; an interrupt ends it.
        while (fragment.getActivity() != null) {
            fragment.updateHandler.sendEmptyMessage(1);
            try {
                Thread.sleep(5 * 1000L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
