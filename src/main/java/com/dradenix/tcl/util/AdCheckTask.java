/*
 * Reports a status to the server at most once per newer start date, and keeps a comma-separated
 * list of the last three days whose report did not succeed. run takes the start date from the
 * AdUtil it was given and compares it with the last handled time held in Gl. It stores the new
 * time before any network work. It then sends the stored failure list with the report and clears
 * that list on success. Otherwise, it appends the start day to the list, trimming the list to
 * three entries.
 */
package com.dradenix.tcl.util;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.network.MjServerApiImpl;
import com.dradenix.tcl.util.log.MojiLog;

/**
 * 上报状态，失败时保留最近三次失败的日期
 */
class AdCheckTask implements Runnable {

    /**
     * Source of the start date that drives both the once-per-start check and the day recorded on
     * failure.
     */
    final AdUtil adUtil;

    AdCheckTask(final AdUtil adUtil) {

        this.adUtil = adUtil;
    }

    @Override
    public void run() {

        final long startTime = adUtil.getStartDate().getTime();

        // Only a start time strictly later than the stored one goes ahead; an equal or older start
        // means it was already handled, and the task does nothing.
        if (startTime > Gl.getRtStateTime()) {

            // Stored before the report is sent, so a failed report is not retried for the same
            // start date; the failure is recorded in the list instead.
            Gl.setRtStateTime(startTime);

            try {

                String city = Util.getCity();

                if (!Util.isEmpty(city)) {

                    // Trimmed only when non-empty; a null city is passed on unchanged to the URL
                    // builder.
                    city = city.trim();
                }

                // The earlier failed days travel with this report, so the server sees them on the
                // next attempt.
                final String url = UrlUtil.buildStatUrl(Gl.getRtStateFailTime(), city);
                final String errorCode = MjServerApiImpl.getInstance().reportStat(url);

                // Success means a response code of "0" after trimming. A null, empty or other
                // code, like an exception above, falls through to the failure bookkeeping below.
                if (!Util.isEmpty(errorCode) && "0".equals(errorCode.trim())) {

                    Gl.setRtStateFailTime("");

                    // Returning here skips recording this start day as a failure.
                    return;
                }

            } catch (final Exception e) {

                MojiLog.error("AdUtil", "", e);
            }

            try {

                final String startTimeStr = MojiDateUtil.formatDate(adUtil.getStartDate(), "yyyyMMdd");
                final String fail = Gl.getRtStateFailTime();

                if (!Util.isEmpty(fail)) {

                    final String[] failArray = fail.split(",");

                    // Keeps only the newest three entries. For example, "A,B,C" with new day D
                    // becomes "B,C,D". A longer list is also cut to its last two entries plus D.
                    if (failArray.length >= 3) {

                        Gl.setRtStateFailTime(failArray[failArray.length - 2] + "," + failArray[failArray.length - 1]
                                + "," + startTimeStr);

                    } else {

                        // With fewer than three entries the day is appended, so "A" becomes "A,D".
                        Gl.setRtStateFailTime(Gl.getRtStateFailTime() + "," + startTimeStr);
                    }

                } else {

                    // An empty list starts over with just this day, formatted as yyyyMMdd.
                    Gl.setRtStateFailTime(startTimeStr);
                }

            } catch (final Exception ee) {

                MojiLog.error("AdUtil", "", ee);
            }

        }
    }
}
