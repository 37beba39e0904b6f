/*
 * Checks how Gl's unit settings turn the server's °C, m/s and hPa values into display strings
 * through the static helpers of UNIT_TEMP, UNIT_SPEED and UNIT_PRESSURE. Each test first turns the
 * language default off, then sets one unit after another and reads the formatted value, so every
 * assertion depends on the unit set just before it. The last test covers the other path, where
 * Gl's getters ignore the stored choice and return the units of the current language. Gl's
 * settings are static and outlive a single test, which is why the language switch there is undone
 * in a finally block.
 */
package com.dradenix.tcl.data.enumdata;

import static org.junit.Assert.assertEquals;

import com.dradenix.tcl.Gl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The units the main screen and the unit settings show: the server's °C, m/s and hPa converted to the unit chosen in
 * the settings (Gl), with its symbol; without a choice, the language's units.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class UnitsTest {
    @Test
    public void temperature() {
        // Without turning the default off, Gl's getters return the language's units and the
        // setTempUnit call below would have no effect.
        Gl.setUseDefaultUnit(false);
        Gl.setTempUnit(UNIT_TEMP.CENTIGRADE);
        // 21.9 is shown as 21, so the value is cut to whole degrees rather than rounded, and
        // centigrade carries only the degree sign.
        assertEquals("21°", UNIT_TEMP.getValueStringByCurrentUnitTemp(21.9, true));
        Gl.setTempUnit(UNIT_TEMP.FAHENHEIT);
        // 70 matches the whole degrees converted and then rounded (21 × 1.8 + 32 = 69.8);
        // converting 21.9 directly would give 71.42.
        assertEquals("70°F", UNIT_TEMP.getValueStringByCurrentUnitTemp(21.9, true));
        // With false the symbol is left off, and the result is exact: −10 × 1.8 + 32 = 14.
        assertEquals("14", UNIT_TEMP.getValueStringByCurrentUnitTemp(-10, false));
        assertEquals("°F", UNIT_TEMP.getSymbolByCurrentUnitTemp());
    }

    @Test
    public void windSpeed() {
        Gl.setUseDefaultUnit(false);
        Gl.setSpeedUnit(UNIT_SPEED.BEAUFORT_SCALE);
        // 5.5 m/s is the lower edge of Beaufort force 4 on the standard scale, and the zh-rCN
        // suffix is appended to the level.
        assertEquals("4级", UNIT_SPEED.getValueStringByCurrentUnitSpeed(5.5, true));
        // With Beaufort selected, the level string passed in ("3") is used instead of converting
        // 5.5; the km/h case below converts the speed and ignores that string.
        assertEquals("3级", UNIT_SPEED.getWindDescription("3", 5.5));
        Gl.setSpeedUnit(UNIT_SPEED.KILOMETERS_PER_HOUR);
        // Speeds are shown with one decimal: 5 m/s × 3.6 = 18.0 km/h.
        assertEquals("18.0km/h", UNIT_SPEED.getValueStringByCurrentUnitSpeed(5, true));
        assertEquals("18.0km/h", UNIT_SPEED.getWindDescription("3", 5));
        Gl.setSpeedUnit(UNIT_SPEED.MILES_PER_HOUR);
        // 5 × 2.23694 = 11.18, shown as 11.2 mph.
        assertEquals("11.2mph", UNIT_SPEED.getValueStringByCurrentUnitSpeed(5, true));
        Gl.setSpeedUnit(UNIT_SPEED.METERS_PER_SECOND);
        assertEquals("5.0", UNIT_SPEED.getValueStringByCurrentUnitSpeed(5, false));
        Gl.setSpeedUnit(UNIT_SPEED.KNOT);
        // 5 × 1.94384 = 9.72, shown as 9.7 kt.
        assertEquals("9.7kt", UNIT_SPEED.getValueStringByCurrentUnitSpeed(5, true));
        Gl.setSpeedUnit(UNIT_SPEED.DESCRIP_HK);
        // This unit shows a word instead of a number: 10 m/s, which is Beaufort force 5, maps to
        // the descriptive label asserted here.
        assertEquals("清劲", UNIT_SPEED.getValueStringByCurrentUnitSpeed(10, true));
    }

    @Test
    public void pressure() {
        Gl.setUseDefaultUnit(false);
        Gl.setPressureUnit(UNIT_PRESSURE.HECTOPASCAL);
        // Hectopascal is the server's own unit, so 1013.7 passes through unchanged with one
        // decimal.
        assertEquals("1013.7hPa", UNIT_PRESSURE.getValueStringByCurrentUnitPressure(1013.7, true));
        Gl.setPressureUnit(UNIT_PRESSURE.MILLIMETERS_OF_MERCURY);
        // 1013.7 × 0.750062 ≈ 760.3, shown as a whole number with its symbol.
        assertEquals("760mmHg", UNIT_PRESSURE.getValueStringByCurrentUnitPressure(1013.7, true));
        Gl.setPressureUnit(UNIT_PRESSURE.INCHES_OF_MERCURY);
        // 1013.7 × 0.02953 ≈ 29.93, which is rounded to 30; with false no symbol is added.
        assertEquals("30", UNIT_PRESSURE.getValueStringByCurrentUnitPressure(1013.7, false));
    }

    @Test
    public void withoutAChoiceTheLanguagesUnits() {
        Gl.setUseDefaultUnit(true);
        // With the default on, this stored Fahrenheit choice is ignored and zh-rCN yields
        // centigrade, Beaufort and hPa.
        Gl.setTempUnit(UNIT_TEMP.FAHENHEIT);
        assertEquals(UNIT_TEMP.CENTIGRADE, Gl.getTempUnit());
        assertEquals(UNIT_SPEED.BEAUFORT_SCALE, Gl.getSpeedUnit());
        assertEquals(UNIT_PRESSURE.HECTOPASCAL, Gl.getPressureUnit());

        // English brings different defaults; the finally block restores DEFAULT so that later
        // tests see the language set by the @Config qualifier again.
        Gl.setCurrentLanguage(LANGUAGE.EN);
        try {
            assertEquals(UNIT_TEMP.FAHENHEIT, Gl.getTempUnit());
            assertEquals(UNIT_SPEED.KILOMETERS_PER_HOUR, Gl.getSpeedUnit());
            assertEquals(UNIT_PRESSURE.MILLIBAR, Gl.getPressureUnit());
            // Beaufort levels read "Level" in English
            Gl.setUseDefaultUnit(false);
            Gl.setSpeedUnit(UNIT_SPEED.BEAUFORT_SCALE);
            assertEquals("4Level", UNIT_SPEED.getValueStringByCurrentUnitSpeed(5.5, true));
        } finally {
            Gl.setCurrentLanguage(LANGUAGE.DEFAULT);
        }
    }
}
