/*
 * Holds one alarm's settings and its next ring time, and flattens them to a Parcel and back. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them, with booleans as
 * 0/1 ints and the repeat days as their bit mask. DaysOfWeek keeps that mask and works out how
 * many days ahead the next set weekday falls.
 */
package com.dradenix.tcl.util.alarm;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dradenix.tcl.R;

import java.util.Calendar;

/**
 * 一个语音闹钟。AlarmsData把它按writeToParcel的顺序序列化后放进闹钟广播，
 * AlarmReceiver再用CREATOR读回，所以两者的字段顺序必须一致。
 */
public class AlarmData implements Parcelable {

    public static final Parcelable.Creator<AlarmData> CREATOR = new Parcelable.Creator<AlarmData>() {
        @Override
        public AlarmData createFromParcel(Parcel in) {
            return new AlarmData(in);
        }

        @Override
        public AlarmData[] newArray(int size) {
            return new AlarmData[size];
        }
    };

    /**
     * 数据库中的id，尚未保存时为-1
     */
    public int id;
    public boolean enabled;
    public int hour;
    public int minutes;
    public DaysOfWeek daysOfWeek;
    /**
     * 下次响铃的时间(毫秒)，未计算时为0
     */
    public long time;
    public boolean vibrate;
    public String label;

    /**
     * A new alarm starts unsaved (id -1), disabled, one-shot and unscheduled (time 0), set to the
     * current hour and minute.
     */
    public AlarmData() {
        id = -1;
        Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minutes = c.get(Calendar.MINUTE);
        daysOfWeek = new DaysOfWeek(0);
        label = "";
    }

    /**
     * Only CREATOR builds from a Parcel. Any field added to writeToParcel must be read here at the
     * same position, or every later field shifts.
     */
    AlarmData(Parcel p) {
        id = p.readInt();
        enabled = p.readInt() == 1;
        hour = p.readInt();
        minutes = p.readInt();
        daysOfWeek = new DaysOfWeek(p.readInt());
        time = p.readLong();
        vibrate = p.readInt() == 1;
        label = p.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(id);
        p.writeInt(enabled ? 1 : 0);
        p.writeInt(hour);
        p.writeInt(minutes);
        p.writeInt(daysOfWeek.getCoded());
        p.writeLong(time);
        p.writeInt(vibrate ? 1 : 0);
        p.writeString(label);
    }

    /**
     * 通知栏显示的文字，没有标签时用默认标签
     */
    public String getLabel(Context context) {
        if (label == null || label.length() == 0) {
            return context.getString(R.string.alarm_default_label);
        }
        return label;
    }

    /**
     * 重复的星期，按位存储：第0位是星期一……第6位是星期日。
     * 127是每天，31是周一到周五，96是周六和周日，0是只响一次。
     */
    public static final class DaysOfWeek {

        private int days;

        public DaysOfWeek(int days) {
            this.days = days;
        }

        /**
         * @param day 0是星期一，6是星期日
         */
        public boolean isSet(int day) {
            return (days & (1 << day)) > 0;
        }

        public void set(int day, boolean set) {
            if (set) {
                days |= (1 << day);
            } else {
                days &= ~(1 << day);
            }
        }

        public int getCoded() {
            return days;
        }

        public boolean isRepeatSet() {
            return days != 0;
        }

        public boolean isNotRepeating() {
            return days == 0;
        }

        /**
         * 从c所在的那天起，到下一个设置了的星期还要几天；不重复时返回-1
         */
        public int getNextAlarm(Calendar c) {
            if (days == 0) {
                return -1;
            }
            // Calendar的星期日是1、星期一是2，换算成0是星期一
            int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            int dayCount = 0;
            // Scans at most 7 days, starting with c's own day, so 0 means c's day itself
            // qualifies; with a non-zero mask a day is always found within the week. For example,
            // from Saturday (5) with mask 31, days 5 and 6 are skipped and the scan stops at
            // Monday, returning 2.
            for (; dayCount < 7; dayCount++) {
                if (isSet((today + dayCount) % 7)) {
                    break;
                }
            }
            return dayCount;
        }
    }
}
