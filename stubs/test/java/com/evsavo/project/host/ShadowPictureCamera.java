/*
 * Shadows Camera so takePicture gives the JPEG callback a drawn two-colour image at the current
 * picture size, unlike a real Android camera, which returns a captured photo.
 */
package com.evsavo.project.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * 宿主替身（只在 Robolectric 下运行）：相机拍到的照片。Robolectric 的相机给 takePicture
 * 一个空字节数组；这里给一张真的 JPEG：按当前照片尺寸画一幅图（上下两色），压成 JPEG。
 * 也记下最近打开的相机，测试用它看预览。列在 src/test/resources/robolectric.properties 的 shadows 里。
 */
@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {
	private static Camera lastCamera;

	@RealObject
	private Camera realCamera;

	@Implementation
	protected static Camera open(int cameraId) {
		lastCamera = ShadowCamera.open(cameraId);
		return lastCamera;
	}

	/** 最近打开的相机 */
	public static Camera getLastCamera() {
		return lastCamera;
	}

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		super.takePicture(shutter, raw, null);
		stopPreview();
		if (jpeg != null) {
			jpeg.onPictureTaken(encodePicture(), realCamera);
		}
	}

	private byte[] encodePicture() {
		Camera.Size size = getParameters().getPictureSize();
		Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(Color.rgb(90, 140, 200));
		canvas.clipRect(0, size.height / 2, size.width, size.height);
		canvas.drawColor(Color.rgb(80, 150, 70));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		picture.recycle();
		return out.toByteArray();
	}
}
