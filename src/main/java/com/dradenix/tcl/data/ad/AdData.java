/*
 * Holds one loaded ad: its partner, display type, image URL and bitmap, text, and Tencent-specific
 * payload. isValid decides whether an instance can be used, and release frees the bitmap once the
 * ad is no longer shown.
 */
package com.dradenix.tcl.data.ad;

import android.graphics.Bitmap;

import com.dradenix.tcl.data.enumdata.AD_PARTNER;
import com.dradenix.tcl.util.Util;

/**
 * 
 * 广告数据实体
 *
 */
public class AdData {
	
	public Bitmap mImg; //广告图片
	
	public String mImageUrl; //广告的网络图片地址
	
	public String mTitle; //广告标题
	
	public String mContent; //广告内容
	
	public AD_PARTNER mPartner = AD_PARTNER.NO;//所属的合作伙伴

	public int mShowType;//显示类型
	
	public TencentData tencentData;//腾讯广告返回的具体数据
	
	public static boolean isValid(AdData adData){
		// All four checks must pass; mImg itself is not required here, only its URL.
		if(adData == null || adData.mPartner == AD_PARTNER.NO || adData.mShowType == -1 || Util.isEmpty(adData.mImageUrl)){
			return false;
		}
		
		return true;
	}
	
	public void release(){
		try {
			if(mImg != null && !mImg.isRecycled()){
				mImg.recycle();
				mImg = null;
			}
			tencentData = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
