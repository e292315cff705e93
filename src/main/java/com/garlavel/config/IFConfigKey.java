/*
 * String keys used to read the app's JSON configuration. One group covers app-level settings such
 * as the loading interval, rating, daily reward limit and in-app purchases. Another names the
 * top-level sections, including ads, weights, updates and the control version. The last group
 * names the ad entries IFAdsConfigManager reads: per-channel switches, app ids, per-type ad ids,
 * and the display threshold.
 */
package com.garlavel.config;

public interface IFConfigKey {
	// ----------------app config key list -----------
	/*
	 * 每隔多少秒请求一次配置表,仅当对应的功能生效时才生效
	 */
	public final static String LOADING_INTERVAL = "loading_interval";
	/*
	 * rating开关
	 */
	public final static String SHWO_RATING = "show_rating";
	/*
	 * 每天给用户提供的最大奖励次数
	 */
	public final static String MAX_REWARD_PER_DAY = "max_reward_per_day";
	/*
	 * 内购相关
	 */
	public final static String IAP_SWITCH = "iap_switch";
	public final static String APP_CONFIG = "app_config";
	public final static String IAP_CONFIG = "iap_config";
	public final static String ADS_CONFIG = "ads_config";
	public final static String ADS_WEIGHT_CONFIG = "ads_weight";
	public final static String UPDATE_CONFIG = "update_config";
	public final static String CONTROL_VERSION_KEY = "control_version";

	// ----------------ads config key list -----------
	/*
	 * 广告开关
	 */
	public final static String ADS_SWITCH = "ads_switch";
	/**
	 * IFAdsConfigManager uses this entry's channel keys to decide which channels are supported,
	 * and their values as the channel app ids.
	 */
	public final static String ADS_APP_ID = "ads_app_id";
	/**
	 * Keys like this one are the adsType strings passed to getAdsId and isAdsEnable, each naming a
	 * JSON string of per-channel values.
	 */
	public final static String BANNER_ID = "banner_id";
	public final static String INTERSTITIAL_ID = "interstitial_id";
	public final static String REWARD_ID = "reward_id";
	public final static String SPLASH_ID = "splash_id";
	public final static String DRAW_FEED_VIDEO_ID = "draw_feed_video_id";
	public final static String NATIVE_ID = "native_id";
	public final static String NATIVE_INTERSTITIAL_ID = "native_interstitial_id";
	public final static String INTERSTITIAL_REWAED_ID = "interstitial_reward_id";
	public final static String FLOAT_BALL_ID = "float_ball_id";
	public final static String FULLSCREEN_VIDEO_ID = "fullscreen_video_id";
	//Interstitial AdType
	public final static String ADS_NAME_RESUME_INTERSTITIAL = "interstitial_resume";
	public final static String ADS_NAME_INTERSTITIAL = "interstitial";
	/**
	 * Read by getAdsDisplayThreshold as a JSON string that maps ad-type strings to integer
	 * thresholds.
	 */
	public final static String DISPLAY_THRESHOLD = "threshold";
}
