/*
 * Sets both colors of a CityCircleBoundTextView from a color string. Strings containing "#" are
 * parsed in Android color syntax, others as bare hex; normalColor is used when the string is empty
 * or cannot be parsed.
 */
package com.dradenix.tcl.util;

import android.graphics.Color;

import com.dradenix.tcl.view.CityCircleBoundTextView;

public class TagColorUtil {

    public static void applyTagColor(final int normalColor, String colorStr, final CityCircleBoundTextView cityCircleBoundTextView) {
        int color = normalColor;
        if(Util.isNotEmpty(colorStr)) {
            // A string with "#" goes to Color.parseColor; if parsing fails, color stays
            // normalColor.
            if(colorStr.contains("#")) {
                try{
                    color = Color.parseColor(colorStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                
                try{
                    // Without "#", the string is read as hex digits, for example "FF8800" gives
                    // 0xFF8800.
                    color = Integer.parseInt(colorStr, 16);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // Forces full opacity, so 0xFF8800 becomes 0xFFFF8800. This also runs after a
                // failed parse, which forces normalColor's alpha to FF.
                color = 0xFF000000 | color;
            }
        }
        cityCircleBoundTextView.setColors(color, color);
    }
    


}
