/*
 * Real-time stat kinds; mValue is the number sent as stat_type.
 */
package com.dradenix.tcl.event;

public enum RT_EVENT_TYPE {

  SHOW(1), CLICK(2), DUR(3), PULLDATA(4), CLOSE(5);
  public int mValue;

  RT_EVENT_TYPE(int mValue) {
    this.mValue = mValue;
  }
}
