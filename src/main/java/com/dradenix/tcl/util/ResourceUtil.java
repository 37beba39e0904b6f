/*
 * Keeps one lazily created instance that holds two public maps from string keys to resource ids.
 * The constructor fills only iconIdMap, once; idMap is not filled by this class.
 * NotificationUtil.getIdByKey reads iconIdMap, and NotificationMgr uses that lookup to choose raw
 * icons for non-alert pushes, so a key absent here cannot be resolved.
 */
package com.dradenix.tcl.util;

import com.dradenix.tcl.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 资源文件操作类
 * 
 */
public class ResourceUtil {
	/**
	 * Not filled anywhere in this class.
	 */
	public final Map<String, Integer> idMap = new HashMap<String, Integer>();
	public final Map<String, Integer> iconIdMap = new HashMap<String, Integer>();

	private ResourceUtil() {
		initIconIdMap();
	}

	private static ResourceUtil instance = null;

	// 静态工厂方法
	public static synchronized ResourceUtil getInstance() {
		// getInstance is synchronized, so concurrent first calls build only one instance and fill
		// the map only once.
		if (instance == null) {
			instance = new ResourceUtil();
		}
		return instance;
	}

	/**
	 * Every key maps to the same drawable. The list skips "009" and "017" through "020", so
	 * lookups for those keys find no entry.
	 */
	private void initIconIdMap() {
		iconIdMap.put("000", R.drawable.icon_ali);
		iconIdMap.put("001", R.drawable.icon_ali);
		iconIdMap.put("002", R.drawable.icon_ali);
		iconIdMap.put("003", R.drawable.icon_ali);
		iconIdMap.put("004", R.drawable.icon_ali);
		iconIdMap.put("005", R.drawable.icon_ali);
		iconIdMap.put("006", R.drawable.icon_ali);
		iconIdMap.put("007", R.drawable.icon_ali);
		iconIdMap.put("008", R.drawable.icon_ali);
		iconIdMap.put("010", R.drawable.icon_ali);
		iconIdMap.put("011", R.drawable.icon_ali);
		iconIdMap.put("012", R.drawable.icon_ali);
		iconIdMap.put("013", R.drawable.icon_ali);
		iconIdMap.put("014", R.drawable.icon_ali);
		iconIdMap.put("015", R.drawable.icon_ali);
		iconIdMap.put("016", R.drawable.icon_ali);
		iconIdMap.put("021", R.drawable.icon_ali);
		iconIdMap.put("022", R.drawable.icon_ali);
		iconIdMap.put("023", R.drawable.icon_ali);
		iconIdMap.put("024", R.drawable.icon_ali);
		iconIdMap.put("025", R.drawable.icon_ali);
		iconIdMap.put("026", R.drawable.icon_ali);
		iconIdMap.put("027", R.drawable.icon_ali);
		iconIdMap.put("028", R.drawable.icon_ali);
    }
}
