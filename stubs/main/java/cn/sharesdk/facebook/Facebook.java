package cn.sharesdk.facebook;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * 替代品：代替社交登录与分享服务 cn.sharesdk 的 Facebook 平台（那个服务拿不到，这里是一个简单的替身）。
 * 登录与发帖见 Platform。
 */
public class Facebook extends Platform {
	public static final String NAME = "Facebook";

	/** Facebook 的分享内容 */
	public static class ShareParams extends Platform.ShareParams {
	}

	public Facebook(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}
}
