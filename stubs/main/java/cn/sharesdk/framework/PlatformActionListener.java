package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * 替代品：代替社交登录与分享服务 cn.sharesdk 的结果监听（那个服务拿不到，这里是一个简单的替身）。
 * 每个授权或分享的结果都经它报告。
 */
public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> result);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
