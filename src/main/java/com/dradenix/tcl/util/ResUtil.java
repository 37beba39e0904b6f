/*
 * Static shortcuts that read resources through the context returned by Gl.getAppContext(), so each
 * call needs that context to be available. The class-level suppression covers the deprecated
 * single-argument Resources.getDrawable and getColor calls.
 */
package com.dradenix.tcl.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.dradenix.tcl.Gl;

import java.io.InputStream;

@SuppressWarnings("deprecation")
public class ResUtil {
	/**
	 * 根据resId\resType\专门的稿件返回id
	 */
	public static int getResourceIdentifier(String resId, String resType) {
		// Returns 0 when the app's package has no resource with that name and type, for example
		// ("icon_ali", "drawable") when that drawable is absent.
		return Gl.getAppContext().getResources()
				.getIdentifier(resId, resType, Gl.getAppContext().getPackageName());
	}

	public static Bitmap decodeRawResource(int rs) {
		return BitmapFactory.decodeStream(Gl.getAppContext().getResources()
				.openRawResource(rs), null, null);
	}

	/**
	 * An inSampleSize of 2 decodes at half the width and half the height, which is a quarter of
	 * the pixels; values of 1 or less decode at full size.
	 */
	public static Bitmap decodeRawResourceSampled(int rs, int sampleSize) {
		InputStream is = Gl.getAppContext().getResources().openRawResource(rs);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = sampleSize;
		Bitmap b = BitmapFactory.decodeStream(is, null, opt);
		return b;
	}

	public static Drawable getDrawable2(int dID) {
		return Gl.getAppContext().getResources().getDrawable(dID);

	}

	public static String  getString2(int sID){
		return Gl.getAppContext().getResources().getString(sID);	
	}

	public static boolean getBoolean2(int bID){
		return Gl.getAppContext().getResources().getBoolean(bID);
	}

	public static int getColor2(int cID){
		return Gl.getAppContext().getResources().getColor(cID);
	}

	public static float getDimension2(int dID){
		return Gl.getAppContext().getResources().getDimension(dID);
	}

	public static float getDensity(){
		return Gl.getAppContext().getResources().getDisplayMetrics().density;
	}
}
