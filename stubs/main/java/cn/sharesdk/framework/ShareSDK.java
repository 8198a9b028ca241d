package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.twitter.Twitter;

/**
 * 替代品：代替社交登录与分享服务 cn.sharesdk 的入口（那个服务拿不到，这里是一个简单的替身）。
 * initSDK 记下应用的 Context，getPlatform 按名字给出平台。
 */
public class ShareSDK {
	private static Context sContext;

	public static void initSDK(Context context) {
		sContext = context.getApplicationContext();
	}

	/** 未知的名字给 null */
	public static Platform getPlatform(String name) {
		// Knows only Facebook and Twitter; real ShareSDK offers many.
		if (Facebook.NAME.equals(name)) {
			return new Facebook(sContext);
		} else if (Twitter.NAME.equals(name)) {
			return new Twitter(sContext);
		}
		return null;
	}
}
