/*
 * Cities for tide data, each pairing an index from 1 to 18 with a Chinese name and a city id.
 */
package com.dradenix.tcl.data.enumdata;

public enum TIDE_CITY_STAT {
	DALIAN(1, "大连", 64), TIANJIN(2, "天津", 379), QINGDAO(3, "青岛", 318),
	NANTONG(4, "南通", 292), SHANGHAI(5, "上海", 340), ZHOUSHAN(6, "舟山", 1480),
	NINGBO(7, "宁波", 1434), FUZHOU(8, "福州", 109), XIAMEN(9, "厦门", 412),
	SHENZHEN(10, "深圳", 352), GUANGZHOU(11,"广州", 126), ZHUHAI(12, "珠海", 1218),
	ZHANJIANG(13, "湛江", 485), BEIHAI(14, "北海", 32), QINGHUANGDAO(15, "秦皇岛", 502),
	YANTAI(16, "烟台", 1604), LIANYUNGANG(17, "连云港", 1364), QUANZHOU(18,"泉州", 327),;
	
	
	private final int mIndex;
	private final long mCityId;
	private final String mTagDescription;
	
	/**
	 * Parameters arrive as index, name, city id, so the id is the last value in each constant.
	 */
	TIDE_CITY_STAT(int _index, String _description, long _cityId){
		mIndex = _index;
		mCityId = _cityId;
		mTagDescription = _description;
	}
	
	public static int getIndexByCityId(long _cityId){
		// Looks up a city id, e.g. 340 gives 5 (SHANGHAI); an unlisted id returns -1.
		for(TIDE_CITY_STAT city : TIDE_CITY_STAT.values()){
			if(city.mCityId == _cityId){
				return city.mIndex;
			}
		}
		return -1;
	}
}
