/*
 * Reports whether a string holds at least one character in the range U+4E00 to U+9FA5, returning
 * false for empty input.
 */
package com.dradenix.tcl.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {
    public static boolean containsChinese(String cityName){

        if(Util.isEmpty(cityName)){
            return false;
        }
        String regexStr = "[\u4e00-\u9fa5]";

        Pattern p = Pattern.compile(regexStr);
        Matcher m = p.matcher(cityName);
        if(m.find()){
            return true;
        }else{
            return false;
        }
    }
}
