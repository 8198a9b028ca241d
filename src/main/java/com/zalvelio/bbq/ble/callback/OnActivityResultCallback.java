/*
 * Lets a caller start an activity under its own request code and then receive that activity's
 * result.
 */
package com.zalvelio.bbq.ble.callback;

import android.app.Activity;
import android.content.Intent;

public interface OnActivityResultCallback {
	public int requestCode();
	public void onStartActivity(Activity act);
	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
