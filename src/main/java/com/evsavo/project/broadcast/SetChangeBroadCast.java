package com.evsavo.project.broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * 设置变化的广播，HomeFragment 和 MainActivity 的接收者按 action 处理
 */
public class SetChangeBroadCast {

	public static void sendSetBroadcast(Context context, String action) {
		context.sendBroadcast(new Intent(action));
	}
}
