/*
 * Ad slots, each with a numeric id plus default per-partner ad ids and app ids. getTypeById turns
 * a stored id into a slot, and the two getDefaultPartner methods pick the field that matches a
 * partner. Only TENCENT, BAIDU and ALI have fields; other partners get an empty string.
 */
package com.dradenix.tcl.data.enumdata;

/**
 * 广告位标识
 *
 */
public enum AD_TYPE {
	/**
	 * The only constant built with the seven-argument constructor, so every id field here is an
	 * empty string rather than null.
	 */
	AD_UNKNOW(-1, "", "", "", "", "", ""),
	/**
	 * The five-argument form maps positionally to tencentAdId, baiduAdId, baiduAppId and aliAdId.
	 * The Baidu app id is therefore the fourth argument, and the Tencent and Ali app ids stay
	 * null.
	 */
	AD_MAIN_BOTTOM(1, "1010204407238903", "2061201", "YOUR_BAIDU_APP_ID_1", "65465"), //首页底部
	AD_DAILY_DETAIL_BOTTOM(2, "9070107417241094", "2061205", "YOUR_BAIDU_APP_ID_2", "65498"),//日历详情页 底部
	AD_LIVEVIEW_TOP(3, "6080805407632924", "2061210", "YOUR_BAIDU_APP_ID_3", "65467"),//实况发布页  顶部
	AD_CITY_MANAGEMENT_BOTTOM(4, "3090002457448077", "2061202", "YOUR_BAIDU_APP_ID_4", "65961"),//城市管理页 底部
	AD_INDEX_BOTTOM(5, "6000008315954010", "L000016a", "YOUR_BAIDU_APP_ID_1", "0"),
	AD_ADD_CITY_BOTTOM(6, "0", "0", "0", "65502"),//新增城市页 底部
	AD_CURRENT_DETAIL_CENTER(7, "9050701427345088", "2061206", "YOUR_BAIDU_APP_ID_5", "65510"),//实况详情页 中部
	AD_SINGLE_PICTURE_BOTTOM(8, "8040301477933916", "2061203", "YOUR_BAIDU_APP_ID_6", "65504"),//单图h5 底部 
	AD_H5_COMMENT_TOP(9, "9090506325447969", "L000016a", "YOUR_BAIDU_APP_ID_1", "65508"),//h5评论区域 顶部
    AD_AQI_HINT_BOTTOM(10, "3050202467247056", "2061204", "YOUR_BAIDU_APP_ID_7", "65506"),//AQI details页广告 底部
    AD_MAIN_MIDDLE(11, "5000206497430905", "2061207", "YOUR_BAIDU_APP_ID_8", "0"),//主页 中部
    AD_MY_MENU(12, "5030906457245684", "2061216", "YOUR_BAIDU_APP_ID_9", "0"),//我的页面 中部
    AD_FEED_COMMENT(13, "6080903553765222", "2061219", "YOUR_BAIDU_APP_ID_10", "66164"),//评论区广告位
    AD_OPERATION_COMMENT(14, "6060803670421390", "D0002136", "YOUR_BAIDU_APP_ID_10", "66164"),
    /**
     * Feed card slots use ids 30 to 39; ids 15 to 29 have no constant, so getTypeById returns
     * AD_UNKNOW for them.
     */
    AD_FEED_CARD_1(30,"3070600565917753","D0002137","YOUR_BAIDU_APP_ID_11","66167"),
    AD_FEED_CARD_2(31,"9000504505913754","D0002137","YOUR_BAIDU_APP_ID_11","66167"),
    AD_FEED_CARD_3(32,"4030906555710755","D0002137","YOUR_BAIDU_APP_ID_11","66167"),
    AD_FEED_CARD_4(33,"6040800595910786","D0002137","YOUR_BAIDU_APP_ID_11","66167"),
    AD_FEED_CARD_5(34,"8020807525417797","D0002137","YOUR_BAIDU_APP_ID_11","66167"),
    AD_FEED_CARD_6(35,"6030009595914738","D0002137","YOUR_BAIDU_APP_ID_11","66167"),
    AD_FEED_CARD_7(36,"8060907585916799","D0002137","YOUR_BAIDU_APP_ID_11","66167"),
    AD_FEED_CARD_8(37,"9090502555010800","D0002137","YOUR_BAIDU_APP_ID_11","66167"),
    AD_FEED_CARD_9(38,"2030006595413851","D0002137","YOUR_BAIDU_APP_ID_11","66167"),
    AD_FEED_CARD_10(39,"3070405595912842","D0002137","YOUR_BAIDU_APP_ID_11","66167");
	private int mId;
	
	/**
	 * Default ids per partner, read by getDefaultPartnerAdId and getDefaultPartnerAppId.
	 */
	private String mDefaultTencentAdId;
	private String mDefaultBaiduAdId;
	private String mDefaultAliAdId;
	
	private String mDefaultBaiduAppId;
	private String mDefaultTencentAppId;
	private String mDefaultAliAppId;
	
	AD_TYPE(int id, String tencentAdId, String tencentAppId, String baiduAdId, String baiduAppId, String aliAdId, String aliAppId){
		mId = id;
		mDefaultTencentAdId = tencentAdId;
		mDefaultBaiduAdId = baiduAdId;
		mDefaultAliAdId = aliAdId;
		
		mDefaultTencentAppId = tencentAppId;
		mDefaultBaiduAppId = baiduAppId;
		mDefaultAliAppId = aliAppId;
	}
	
	//不设置腾讯和阿里的AppId
    AD_TYPE(int id, String tencentAdId, String baiduAdId, String baiduAppId, String aliAdId){
    	// mDefaultTencentAppId and mDefaultAliAppId are not assigned here and remain null.
    	this.mId = id;
    	this.mDefaultTencentAdId = tencentAdId;
    	this.mDefaultBaiduAdId = baiduAdId;
    	this.mDefaultAliAdId = aliAdId;
    	
    	this.mDefaultBaiduAppId = baiduAppId;
    }
    
    public int getId(){
    	return mId;
    }

    /**
     * 通过id获取数据对应的广告类型
     * @param id id
     * @return AD_TYPE
     */
    public static AD_TYPE getTypeById(int id){
    	
    	// Linear scan over all constants in which the first match wins; an unmatched id such as 20
    	// falls back to AD_UNKNOW rather than null.
    	AD_TYPE[] types = values();
    	for(AD_TYPE type : types){
    		if(type.mId == id){
    			return type;
    		}
    	}
    	return AD_UNKNOW;
    }

    /**
     * 获取默认广告位ID
     * @param partner 广告商
     * @return String 广告位ID
     */
    public String getDefaultPartnerAdId(AD_PARTNER partner){
    	
    	String id = "";
    	// A null partner yields an empty string instead of reaching the switch.
    	if(partner == null){
    		return id;
    	}
    	
    	// NO and MADHOUSE have no case, so id keeps its empty initial value.
    	switch(partner){
    	case TENCENT:
    		id = this.mDefaultTencentAdId;
    		break;
    		
    	case ALI:
    		id = this.mDefaultAliAdId;
    		break;
    		
    	case BAIDU:
    		id = this.mDefaultBaiduAdId;
    		break;
    	}
    	
    	return id;
    }
    
    public String getDefaultPartnerAppId(AD_PARTNER partner){
    	
    	String id = "";
    	if(partner == null){
    		return id;
    	}
    	
    	// The five-argument constructor sets only the Baidu app id, so TENCENT and ALI return null
    	// here for every slot except AD_UNKNOW, which returns an empty string.
    	switch(partner){
    	case TENCENT:
    		id = this.mDefaultTencentAppId;
    		break;
    		
    	case ALI:
    		id = this.mDefaultAliAppId;
    		break;
    		
    	case BAIDU:
    		id = this.mDefaultBaiduAppId;
    		break;
    	}
    	
    	return id;
    }
    
    public static boolean isValid(AD_TYPE adType){
    	// Rejects null and the AD_UNKNOW sentinel; every other slot counts as valid.
    	if(adType == null || adType == AD_UNKNOW){
    		return false;
    	}
    	
    	return true;
    }
}
