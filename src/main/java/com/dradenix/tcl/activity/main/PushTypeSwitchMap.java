/*
 * Holds a table indexed by PUSH_TYPE ordinal: ALERT maps to 1, NEW_VERSION to 2 and
 * NEW_VERSION_FORCE to 3. Every other ordinal keeps the default 0.
 */
package com.dradenix.tcl.activity.main;

import com.dradenix.tcl.data.enumdata.PUSH_TYPE;

class PushTypeSwitchMap {
    // Maps PUSH_TYPE ordinals to switch case numbers.
    static final int[] $SwitchMap$com$moji$tcl$data$enumdata$PUSH_TYPE = new int[PUSH_TYPE.values().length];

    static {
        // Each assignment has its own try. A constant missing from the runtime enum raises
        // NoSuchFieldError, which then leaves only that entry at 0.
        try {
            $SwitchMap$com$moji$tcl$data$enumdata$PUSH_TYPE[PUSH_TYPE.ALERT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$moji$tcl$data$enumdata$PUSH_TYPE[PUSH_TYPE.NEW_VERSION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$moji$tcl$data$enumdata$PUSH_TYPE[PUSH_TYPE.NEW_VERSION_FORCE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

    }
}
