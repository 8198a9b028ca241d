package com.evsavo.project;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evsavo.project.host.Ringtones;
import com.evsavo.project.host.Thermometer;
import com.evsavo.project.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start (README: mvn test -Dtest=AppStart): the host creates MainActivity, and so
 * MainApplication, with the phone's Bluetooth on, a thermometer in range and three ringtones in
 * the media store; about ten seconds of looper time pass; the home screen's texts are printed and
 * the home screen and the opened side menu are written to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		Ringtones.install("Argon", "Beep", "Chime");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Thermometer.install(RuntimeEnvironment.getApplication());

		MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
		run(10000);
		View home = app.findViewById(R.id.main_record_name_text).getRootView();
		System.out.println("mode:        " + text(home, R.id.main_middle_text));
		System.out.println("record:      " + text(home, R.id.main_record_name_text).replace('\n', ' '));
		System.out.println("target:      " + text(home, R.id.main_record_params));
		System.out.println("temperature: " + text(home, R.id.tv_curr_temp) + text(home, R.id.tv_curr_unit));
		System.out.println("button:      " + text(home, R.id.main_start_time_btn));
		save(app, "home.png");

		app.showOrHideMenu();
		run(1000);
		save(app, "menu.png");
	}

	/** Looper time and real time in turns, so the app's Timer threads get to post. */
	private static void run(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void save(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screens", name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("wrote " + file);
	}
}
