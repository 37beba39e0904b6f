/*
 * Pressure units with name and symbol resources plus a request tag.
 * getUnitPressureByCurrentLanguage picks a default unit from the app language. The current unit
 * comes from Gl.getPressureUnit, and getValueStringByCurrentUnitPressure converts a pressure value
 * into that unit's text.
 */
package com.dradenix.tcl.data.enumdata;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.util.Util;

/**
 * 压强单位
 */
public enum UNIT_PRESSURE {
    HECTOPASCAL(R.string.units_pressure_hpa, R.string.units_pressure_hpa_symbol, "hPa"),
    MILLIMETERS_OF_MERCURY(R.string.units_pressure_mmHg, R.string.units_pressure_mmHg_symbol, "mm.Hg"),
    INCHES_OF_MERCURY(R.string.units_pressure_inHg, R.string.units_pressure_inHg_symbol, "in.Hg"),
    MILLIBAR(R.string.units_pressure_mbar, R.string.units_pressure_mbar_symbol, "mbar");
	
	private int mNameId;
	private int mUnitSymbolId;
	/**
	 * Unit string returned by getHttpTag, e.g. "mm.Hg" for MILLIMETERS_OF_MERCURY.
	 */
	private String mHttpTag;
	
	private UNIT_PRESSURE(int nameId, int symbolId, String tag){
		this.mNameId = nameId;
		this.mUnitSymbolId= symbolId;
		this.mHttpTag = tag;
	}
	
	public String getSymbol(){
		// When Util.isEmpty reports the looked-up symbol empty, an empty string is returned in its
		// place.
		String s = ResUtil.getString2(mUnitSymbolId);
		if(Util.isEmpty(s)){
			return "";
		}else{
			return s;
		}
	}
	public String getName(){
		String name = ResUtil.getString2(mNameId);
		if(Util.isEmpty(name)){
			return "";
		}else{
			return name;
		}
	}
	public String getHttpTag() {
		return mHttpTag;
	}

	public static boolean containsName(String name) {
		for (UNIT_PRESSURE unit : UNIT_PRESSURE.values()) {
			if (unit.name().equals(name)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 根据不同的语言返回压强单位
	 * @return 压强单位类型
	 */
	public static UNIT_PRESSURE getUnitPressureByCurrentLanguage() {
        // HK maps to inches of mercury and EN to millibars; CN, TW and DEFAULT map to
        // hectopascals.
        switch (Gl.getCurrentLanguage(false)) {
            case CN:
                return HECTOPASCAL;
            case HK:
                return INCHES_OF_MERCURY;
            case TW:
                return HECTOPASCAL;
            case EN:
                return MILLIBAR;
            default:
                return HECTOPASCAL;
        }
    }
	public static String getSymbolByCurrentUnitPressure(){
		UNIT_PRESSURE unitPressure = Gl.getPressureUnit();
		return unitPressure.getSymbol();
	}
	 /**
     * 获取压强显示值：带单位或不带单位String
     * @param pressure 压强
     * @param showSymbol 是否显示压强值单位
     * @return 例100hPa 或者100
     */

    public static String getValueStringByCurrentUnitPressure(double pressure, boolean showSymbol){
    	UNIT_PRESSURE unitPressure = Gl.getPressureUnit();
    	// With no unit set, the raw double is printed with no symbol and no conversion.
    	if (unitPressure == null) {
            return "" + pressure;
        } else {
        	// The value is cut to an int before any division, so 1013.9 is treated as 1013.
        	int temp_pressure = (int) pressure;
        	String symbol = "";
        	if (showSymbol)
        	{
        		symbol = unitPressure.getSymbol();
        	}
        	
        	switch (unitPressure) {
            // Hectopascal and millibar skip conversion and print the original double's text, e.g.
            // 1013.25 gives "1013.25" followed by the symbol.
            case HECTOPASCAL:
                return pressure + symbol;
            case MILLIMETERS_OF_MERCURY:
            	// Divides by 1.333 and rounds, e.g. 1013 / 1.333 ≈ 759.9 gives 760.
            	temp_pressure = Math.round(temp_pressure/1.333f);
            	return temp_pressure + symbol;
            case INCHES_OF_MERCURY:
            	// Divides by 33.864 and rounds to a whole number, e.g. 1013 / 33.864 ≈ 29.9 gives
            	// 30, so the decimals are lost.
            	temp_pressure = Math.round(temp_pressure/33.864f);
            	return temp_pressure + symbol;
            case MILLIBAR:
                return pressure + symbol;
            default:
                return pressure + symbol;
        }
        }
    }
}
