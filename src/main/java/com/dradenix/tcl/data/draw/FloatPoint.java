/*
 * Stores a float x/y pair; x is fixed at construction, while y can be replaced through setDataY.
 */
package com.dradenix.tcl.data.draw;

public class FloatPoint {
	
	protected float dataY;
	protected float dataX;

    public FloatPoint(float _x, float _y) {
        this.dataX = _x;
        this.dataY = _y;
    }
    
    public FloatPoint() {
        this(0,0);
    }
    
    public float getX(){
        return this.dataX;
    }
    
    public float getY(){
        return this.dataY;
    }

    public void setDataY(float dataY) {
        this.dataY = dataY;
    }
}
