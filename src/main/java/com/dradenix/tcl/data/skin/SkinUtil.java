/*
 * Static holder of drawable ID tables, per-index size tables and cache directory paths under
 * external storage, plus three empty nested types. Every field is set when the class loads, and
 * the class has no methods.
 */
package com.dradenix.tcl.data.skin;

import android.os.Environment;

import com.dradenix.tcl.R;

public class SkinUtil {

	/**
	 * Ten drawable IDs whose resource names end in 0 through 9, so index n selects the resource
	 * named with digit n.
	 */
	private static final int[] NUM_BMP_RES_IDS = {R.drawable.org3_nw0, R.drawable.org3_nw1, R.drawable.org3_nw2,
			R.drawable.org3_nw3, R.drawable.org3_nw4, R.drawable.org3_nw5, R.drawable.org3_nw6, R.drawable.org3_nw7,
			R.drawable.org3_nw8, R.drawable.org3_nw9};
	/**
	 * A second ten-entry table in the same digit order, using the org4_widget resources.
	 */
	private static final int[] NUM_BMP_RES_ORG4_IDS = {R.drawable.org4_widget_nw0, R.drawable.org4_widget_nw1,
			R.drawable.org4_widget_nw2, R.drawable.org4_widget_nw3, R.drawable.org4_widget_nw4,
			R.drawable.org4_widget_nw5, R.drawable.org4_widget_nw6, R.drawable.org4_widget_nw7,
			R.drawable.org4_widget_nw8, R.drawable.org4_widget_nw9};
	/**
	 * Each size table has 13 entries that line up by index across the tables. Entries 4 and 6 are
	 * 0 in every table, so a lookup at either index gives a zero width or height.
	 */
	private static final int[] DRAW_BUFFER_WIDTH_4_old = {240, 320, 480, 480, 0, 240, 0, 640, 540, 800, 720, 720, 600};
	private static final int[] DRAW_BUFFER_HEIGHT_2_old = {130, 198, 324, 342, 0, 160, 0, 400, 337, 420, 400, 400, 320};
	private static final int[] DRAW_BUFFER_HEIGHT_1_old = {73, 100, 150, 150, 0, 75, 0, 200, 169, 230, 230, 230, 150};
	/**
	 * The three width tables hold identical values; the height tables differ by suffix, for
	 * example index 9 gives 420 in the 42_VER5 table and 475 in the 42_VER6 table.
	 */
	private static final int[] DRAW_BUFFER_WIDTH_4 = {240, 320, 480, 480, 0, 240, 0, 640, 540, 800, 720, 720, 600};
	private static final int[] DRAW_BUFFER_HEIGHT_42_VER5 = {125, 194, 321, 342, 0, 160, 0, 350, 337, 420, 400, 400,
			320};
	private static final int[] DRAW_BUFFER_HEIGHT_41_VER5 = {60, 98, 150, 150, 0, 75, 0, 170, 150, 230, 230, 230, 150};
	private static final int[] DRAW_BUFFER_HEIGHT_42_VER6 = {125, 190, 280, 300, 0, 160, 0, 350, 305, 475, 390, 390,
			320};
	private static final int[] DRAW_BUFFER_HEIGHT_41_VER6 = {65, 100, 130, 150, 0, 80, 0, 170, 135, 200, 180, 180, 150};
	private static final int[] DRAW_BUFFER_WIDTH_5 = {240, 320, 480, 480, 0, 240, 0, 640, 540, 800, 720, 720, 600};
	private static final int[] DRAW_BUFFER_HEIGHT_52_VER5 = {125, 194, 321, 342, 0, 160, 0, 350, 337, 400, 400, 400,
			320};
	private static final int[] DRAW_BUFFER_HEIGHT_51_VER5 = {60, 98, 150, 150, 0, 75, 0, 170, 150, 200, 230, 230, 150};
	private static final int[] DRAW_BUFFER_HEIGHT_52_VER6 = {125, 190, 280, 300, 0, 160, 0, 350, 305, 400, 390, 390,
			320};
	private static final int[] DRAW_BUFFER_HEIGHT_51_VER6 = {65, 100, 130, 150, 0, 80, 0, 170, 135, 200, 180, 180, 150};

	// cache directories on external storage
	private static final String sSdcardDir = Environment.getExternalStorageDirectory().toString();
	/**
	 * Built during class initialization from the external-storage root, so these paths reflect the
	 * storage location at the moment SkinUtil first loads. Each ends in a slash, so a file name
	 * can be appended directly.
	 */
	private static final String sMojiDir = SkinUtil.sSdcardDir + "/moji/";
	private static final String sImgNotDeleteCacheDir = SkinUtil.sSdcardDir + "/moji/imgNotDeleteCache/";
	private static final String sLifeImgCacheDir = SkinUtil.sSdcardDir + "/moji/imgLifeCache/";
	/**
	 * These three directories are public; the other paths are visible only inside SkinUtil.
	 */
	public static final String sUgcImgCacheDir = SkinUtil.sSdcardDir + "/moji/ugcImgCache/";
	public static final String sUgcDraftBox = SkinUtil.sSdcardDir + "/moji/ugcDraftBox/";
	public static final String sStatDir = SkinUtil.sSdcardDir + "/moji/stats/";

	/**
	 * Declares no methods, so it serves only as a type to implement or refer to.
	 */
	public interface DownloadProgressListener {
	}

	/**
	 * Also empty; it carries no callbacks.
	 */
	public interface AyncWorkListener {
	}
	/**
	 * Empty static nested class with no fields or methods.
	 */
	public static class TimeInfo {
	}
}
