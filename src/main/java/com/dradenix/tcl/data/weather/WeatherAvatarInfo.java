/*
 * Describes a weather avatar through its ids, type and update time, plus lists of layers, words
 * and assist entries. Each entry is a plain record of codes, text, URLs and callbacks. clear()
 * empties the lists but keeps the scalar fields.
 */
package com.dradenix.tcl.data.weather;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WeatherAvatarInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public int avatarId;
    public int type;
    public long updatetime;
    /**
     * Not final, unlike words, so this list and mAssistArr can be swapped for new list objects.
     */
    public List<Layer> layers = new ArrayList<Layer>();
    public final List<Word> words = new ArrayList<Word>();
    public boolean isEmpty;
    public List<Assist> mAssistArr = new ArrayList<Assist>();

    public static class Layer implements Serializable {
        private static final long serialVersionUID = 1L;

        public String code;
        public int position;
        public String callback;
        public String clickCallback;
    }

    public static class Word implements Serializable {
        private static final long serialVersionUID = 1L;

        public int order;
        public String entry;
        public String url;
        public String description;
        public String callback;
        public String wordCallback;
    }

    public static class Assist implements Serializable {
        public String id;
        public String image;
        public String setting;
        public String url;
        public String callback;
        public String imgCallback;
    }

    /**
     * Empties the three lists in place and leaves id, avatarId, type, updatetime and isEmpty
     * unchanged. It acts on whatever list objects layers and mAssistArr point to at the time of
     * the call.
     */
    public void clear() {
        layers.clear();
        words.clear();
        mAssistArr.clear();
    }
}
