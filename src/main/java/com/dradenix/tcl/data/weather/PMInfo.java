/*
 * Models air-quality readings: PMItem holds one source's pollutant values, indices, text and ad
 * fields, and each PMItem holds a list of AqiObservationItem entries. PMTotalInfo pairs a Chinese
 * and a US PMItem with hourly AQI trend lists. PMInfo itself has no members and only groups these
 * nested types.
 */
package com.dradenix.tcl.data.weather;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PMInfo {
    public static class PMItem implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * String fields start as an empty string rather than null, so a new item can be read
         * without null checks until something assigns null.
         */
        public String mPMCityName = "";
        public int mPMCityId;
        public int mQualityIndex;
        public String mQualityLeavel = "";
        public String mQualityDescribe = "";
        public int mPM2p5;
        public int mPM10;
        public String mPublishTime = "";
        public int mPM2p5Aqi;
        public int mPM10Aqi;
        public int mSo2;
        public int mCo;
        public int mNo2;
        public int mO3;
        public int mHiaqi;
        public int mLiaqi;
        public String mPrimaryPollutant = "";
        public String mHname = "";
        public String mLname = "";
        public String mPmTitle = "";
        public String mCityAverageName = "";
        public String mAqiGrade = "";
        public String mPmDescrition = "";
        public String mContent = "";
        public String mShareText = "";
        public String mShareDesc = "";
        public boolean mNeedPopUp;
        public int mForceUpdate;
        public String adDesc = "";
        public String adSd = "";
        public String adEd = "";
        public String adSt = "";
        public String adEt = "";
        public String adUrl = "";
        /**
         * Final, so the list object is never replaced; clear() empties it in place, and any caller
         * holding the same reference sees it emptied too.
         */
        public final List<AqiObservationItem> observationItems = new ArrayList<AqiObservationItem>();
        public int mColourLevel;

        public String mAqiUnit = "";
        public String mSource = "";
        public String mShowDesc = "";
        public int mSourceIndex;
        public boolean isEmpty;

        /**
         * Resets values to 0, empty strings and false, but leaves mShareDesc, mForceUpdate,
         * mColourLevel, mAqiUnit, mShowDesc and isEmpty as they were.
         */
        public void clear() {
            mPMCityId = 0;
            mPMCityName = "";
            mQualityIndex = 0;
            mQualityLeavel = "";
            mQualityDescribe = "";
            mPM2p5 = 0;
            mPM10 = 0;
            mPublishTime = "";
            mPM2p5Aqi = 0;
            mPM10Aqi = 0;
            mSo2 = 0;
            mCo = 0;
            mNo2 = 0;
            mO3 = 0;
            mHiaqi = 0;
            mLiaqi = 0;
            mPrimaryPollutant = "";
            mHname = "";
            mLname = "";
            mPmTitle = "";
            mCityAverageName = "";
            mAqiGrade = "";
            mPmDescrition = "";
            mContent = "";
            mShareText = "";
            mNeedPopUp = false;
            adDesc = "";
            adSd = "";
            adEd = "";
            adSt = "";
            adEt = "";
            adUrl = "";
            observationItems.clear();
            mSourceIndex = 0;
            mSource = "";
        }
    }

    public static class AqiObservationItem implements Serializable {
        private static final long serialVersionUID = 1L;

        public String name = "";
        /**
         * Starts at -1 rather than 0, so an entry whose aqi was never set can be told apart from
         * one reporting 0.
         */
        public int aqi = -1;
        public String primaryPolutant = "";
        public String desc = "";
        public int colorLevel = 0;
    }

    public static class PMTotalInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Both items start null, while the two trend lists below start empty and, being final, can
         * only be filled or emptied in place.
         */
        public PMItem ChineseAqiData;
        public PMItem USAqiData;

        public final List<AqiTrend24Hour> aqiTrendOfChina = new ArrayList<AqiTrend24Hour>();
        public final List<AqiTrend24Hour> aqiTrendOfUS = new ArrayList<AqiTrend24Hour>();
    }

    public static class AqiTrend24Hour implements Serializable {
        private static final long serialVersionUID = 1L;
        public String date = "";
        public String hour = "";
        /**
         * Starts at -1, as in AqiObservationItem, so an unset hour differs from a reading of 0.
         */
        public int aqi = -1;
    }
}
