/*
 * Carries push weather categories with scores in a serializable holder; sortDomains orders the
 * list from highest to lowest score using ComparatorDomain.
 */
package com.dradenix.tcl.data;

import com.dradenix.tcl.Gl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * <p>
 * Description:PUSH传递的信息<br>
 * <p>
 */

public class PushInfo implements Serializable {
    public final ArrayList<WeatherDomain> weatherDomains;

    public String defaultDemain;

    private static final long serialVersionUID = 1L;

    public PushInfo() {
        this.weatherDomains = new ArrayList<WeatherDomain>();
    }

    public void sortDomains() {
        if(!weatherDomains.isEmpty()){
            ComparatorDomain c = new ComparatorDomain();
            Collections.sort(weatherDomains, c);
        }
    }

    /*
     * 天气大类
     */
    public static class WeatherDomain implements Serializable {
        public String domain = null;
        public int score;

        /**
         * Clamps to 0..3 before storing and persisting, so 5 becomes 3 and -2 becomes 0; the value
         * is saved through Gl under the domain string, so set domain first.
         */
        public void setScore(int score) {
            if(score > 3){
                score = 3;
            }else if(score < 0){
                score = 0;
            }
            this.score = score;
            Gl.saveIntByKey(domain,score);
        }
    }

    /**
     * 大类排序
     * */
    static class ComparatorDomain implements Comparator<WeatherDomain> {
        /**
         * Returns 1 when the first score is lower, which puts higher scores first; ties return 0,
         * and Collections.sort keeps tied domains in their existing order.
         */
        @Override
        public int compare(WeatherDomain domain, WeatherDomain another) {
            if(domain.score < another.score){
                return 1;
            }
            if(domain.score == another.score){
                return 0;
            }
                return -1;
        }

    }

}
