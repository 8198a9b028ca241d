package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

/**
 * 替代品：代替社交登录与分享服务 cn.sharesdk 的平台（那个服务拿不到，这里是一个简单的替身）。
 * authorize 把平台记为已登录（SharedPreferences），removeAccount 登出；share 把帖子
 * （平台、文字、图片）记进应用 files 目录下的发件箱文件。结果像真的服务一样稍后在主线程
 * 经监听者报告：成功 onComplete，图片文件不在或写不进发件箱时 onError。
 */
public abstract class Platform {
	/** 记录登录状态的 SharedPreferences */
	private static final String PREFS_NAME = "sharesdk_accounts";
	/** 发件箱文件，每个帖子一行：平台、图片路径、文字，用 tab 分开 */
	public static final String OUTBOX_FILE = "sharesdk_outbox.txt";
	private static final int ACTION_AUTHORIZING = 1;
	private static final int ACTION_SHARE = 2;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private PlatformActionListener mListener;
	/** true：不用客户端单点登录，走网页登录 */
	private boolean mDisableSSO = false;

	/** 分享内容 */
	public static class ShareParams {
		private String text;
		private String imagePath;

		public void setText(String text) {
			this.text = text;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}
	}

	protected Platform(Context context) {
		mContext = context.getApplicationContext();
	}

	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public void SSOSetting(boolean disableSSO) {
		mDisableSSO = disableSSO;
	}

	/** 已登录 */
	public boolean isValid() {
		return prefs().contains(getName());
	}

	/** 登出 */
	public void removeAccount() {
		prefs().edit().remove(getName()).commit();
	}

	/** 登录，记下登录方式（网页或单点登录），然后报告 onComplete */
	public void authorize() {
		// Authorization here always succeeds with no sign-in step, so it never reports onError or
		// onCancel, unlike ShareSDK, where the user can cancel or the sign-in can fail.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				prefs().edit().putString(getName(), mDisableSSO ? "web" : "sso").commit();
				if (mListener != null) {
					mListener.onComplete(Platform.this, ACTION_AUTHORIZING, new HashMap<String, Object>());
				}
			}
		});
	}

	/** 发帖：图片在就记进发件箱并报告 onComplete，否则 onError */
	public void share(final ShareParams params) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (params.imagePath == null || !new File(params.imagePath).isFile()) {
						throw new FileNotFoundException("image not found: " + params.imagePath);
					}
					FileWriter out = new FileWriter(new File(mContext.getFilesDir(), OUTBOX_FILE), true);
					try {
						out.write(getName() + "\t" + params.imagePath + "\t" + params.text + "\n");
					} finally {
						out.close();
					}
				} catch (IOException e) {
					if (mListener != null) {
						mListener.onError(Platform.this, ACTION_SHARE, e);
					}
					return;
				}
				if (mListener != null) {
					mListener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		});
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
