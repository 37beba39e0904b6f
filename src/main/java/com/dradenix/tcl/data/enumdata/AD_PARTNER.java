/*
 * Lists ad partners with numeric ids; getPartnerById maps an id back, e.g. 2 gives BAIDU, while
 * any unlisted id such as 0 gives NO.
 */
package com.dradenix.tcl.data.enumdata;

/**
 * 广告商类型
 *
 */
public enum AD_PARTNER {
	NO(-1), TENCENT(1), BAIDU(2), ALI(3),MADHOUSE(4);
	
	private int mId;
	
	AD_PARTNER(int id){
		this.mId = id;
	}
	
	public int getId(){
		return this.mId;
	}
	
	public static AD_PARTNER getPartnerById(int id){
		
		AD_PARTNER[] partners = values();
		for(AD_PARTNER partner : partners){
			if(partner.mId == id){
				return partner;
			}
		}
		
		return NO;
	}
}
