/*
 * Pairs a raw ad-slot id with a raw partner id; isValid rejects null and the -1 ids carried by
 * AD_TYPE.AD_UNKNOW and AD_PARTNER.NO.
 */
package com.dradenix.tcl.data.ad;

import com.dradenix.tcl.data.enumdata.AD_PARTNER;
import com.dradenix.tcl.data.enumdata.AD_TYPE;

/** 
 * 
 * 广告项实体类
 *  
 */
public class AdItem {
	//广告标识
	public int ad_index;
	
	//合作伙伴
	public int ad_partner;
	
	public static boolean isValid(AdItem item){
		if(item != null && item.ad_index != AD_TYPE.AD_UNKNOW.getId() && item.ad_partner != AD_PARTNER.NO.getId()){
			return true;
		}else{
			return false;
		}
	}
}
