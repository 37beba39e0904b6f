package com.dradenix.tcl.activity.main;

class MessageTickThread extends Thread {

    final WeatherFragment fragment;
    MessageTickThread(WeatherFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void run(){
        // Sends message 1 every 5 seconds with no exit. An interrupt only cuts one sleep short.
        while (true) {
            fragment.updateHandler.sendEmptyMessage(1);
            try {
                Thread.sleep(5 * 1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
