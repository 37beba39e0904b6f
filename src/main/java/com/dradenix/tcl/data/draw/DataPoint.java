/*
 * A chart point that adds axis labels, an extra label, a timestamp and wind values to FloatPoint's
 * coordinates. Ordering uses only the x coordinate, so sorting a list of points arranges them from
 * left to right.
 */
package com.dradenix.tcl.data.draw;

public class DataPoint extends FloatPoint implements Comparable<DataPoint>{

    private String mXContent;//x轴的数据
    private String mDataContent;//y轴的数据
    private String mExtraContent;//扩展数据
    private long mTime;
    private double windSpeed;
    private String windDirection;
    private String windLevel;

    public DataPoint(float _x, float _y) {
        super(_x, _y);
    }
    public DataPoint() {
        this(0, 0);
    }

    public String getXContent() {
        return mXContent;
    }

    public void setXContent(String xContent) {
        mXContent = xContent;
    }

    public String getDataContent() {
        return mDataContent;
    }

    public void setDataContent(String dataContent) {
        mDataContent = dataContent;
    }

    public String getExtraContent() {
        return mExtraContent;
    }

    public void setExtraContent(String extraContent) {
        mExtraContent = extraContent;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public void setWindLevel(String windLevel) {
        this.windLevel = windLevel;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public void setWindSpeed(double windSpeed) {
        this.windSpeed = windSpeed;
    }

    @Override
    public int compareTo(DataPoint another) {
        // Returns 1 for a null argument, ranking this point above it.
        if (another == null) {
            return 1;
        }
        // Only dataX is compared, and y and the labels are ignored: (3,5) and (3,9) compare as 0,
        // and a NaN x fails both tests and also gives 0.
        if (this.dataX > another.dataX) {
            return 1;
        } else if (this.dataX < another.dataX) {
            return -1;
        } else {
            return 0;
        }
    }
}
