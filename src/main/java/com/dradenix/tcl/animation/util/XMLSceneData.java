/*
 * Mirrors one scene node, with its weather id, background and blur names as strings plus its actor
 * entries. In this class only toString reads the fields.
 */
package com.dradenix.tcl.animation.util;

import java.util.ArrayList;

/**
 * 与xml配置文件中scene节点数据对应的类。
 */
public class XMLSceneData {
	private String weatherId;
	private String weatherBg;
	private String weatherBlur;
	
	private ArrayList<XMLActorData> actorDataList;
	
	@Override
	public String toString() {
		return "XMLSceneData [weatherId=" + weatherId + ", weatherBlur="
				+ weatherBlur + ", weatherBg=" + weatherBg + ", actorDataList="
				+ actorDataList + "]";
	}
}
