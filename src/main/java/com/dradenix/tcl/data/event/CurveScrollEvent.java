/*
 * Mutable event pairing a CurveDrawer.TYPE with a position, plus a tide index that stays -1 unless
 * the three-argument constructor supplies one.
 */
package com.dradenix.tcl.data.event;

import com.dradenix.tcl.util.draw.CurveDrawer;

public class CurveScrollEvent {
    public int mPosition;
    public CurveDrawer.TYPE mType;
    public int mIndexForTide = -1;//暂时只用于潮汐当前的位置（包括未来多天）

    public CurveScrollEvent(CurveDrawer.TYPE type, int position) {
        mType = type;
        mPosition = position;
    }

    public CurveScrollEvent(CurveDrawer.TYPE mType, int position, int indexForTide) {
        this.mType = mType;
        this.mPosition = position;
        this.mIndexForTide = indexForTide;
    }

    /**
     * The only accessor; the other public fields are read directly.
     */
    public int getmIndexForTide() {
        return mIndexForTide;
    }
}
