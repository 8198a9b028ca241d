/*
 * Robolectric tests of two screens reached from the main activity: the authorization rows under
 * settings and the support manual in the side menu. The authorization test switches each row on
 * and off, then builds a second screen from the same intent to show the choice is kept. The manual
 * tests wait for a ReaderView to be added to the support container. They compare the
 * external-storage copy with the bundled asset, then overwrite the copy to prove later starts
 * reuse it. The last test uses a paused AsyncTask executor so the copy runs only after the
 * activity is gone.
 */
package com.evsavo.project;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.artifex.mupdfdemo.ReaderView;
import com.evsavo.project.ui.ItemActivity;
import com.evsavo.project.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** 授权，帮助手册 */
@RunWith(RobolectricTestRunner.class)
public class AuthorizeSupportTest {
	/**
	 * Robolectric's application, used for string resources, assets and the shadow that records
	 * started activities.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private static void idle() {
		// Advances the main looper's clock by a whole second, so every message posted with a delay
		// under that runs too.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void authorizeAndRemoveFacebookAndTwitterFromSettings() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.menu_set).performClick();
		idle();
		main.findViewById(R.id.set_authorize_item).performClick();
		// This intent is used again below to build a second screen, as a later opening of the same
		// item would be.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ItemActivity.SET_AUTHORIZE, intent.getStringExtra(ItemActivity.KEY_ITEM));
		ItemActivity item = Robolectric.buildActivity(ItemActivity.class, intent).setup().get();
		String yes = app.getString(R.string.authorize_yes_text);
		String no = app.getString(R.string.authorize_no_text);
		assertEquals(yes, text(item, R.id.authorize_email_text));

		// Each row holds the clickable row, its status text and its check image, in that order:
		// row[0] is clicked, row[1] is read and row[2]'s visibility is checked.
		int[][] rows = { { R.id.authorize_facebook_check, R.id.authorize_facebook_text, R.id.authorize_facebook_check_img },
				{ R.id.authorize_twitter_check, R.id.authorize_twitter_text, R.id.authorize_twitter_check_img } };
		for (int[] row : rows) {
			assertEquals(no, text(item, row[1]));
			item.findViewById(row[0]).performClick();
			idle();
			assertEquals(yes, text(item, row[1]));
			assertEquals(View.VISIBLE, item.findViewById(row[2]).getVisibility());
			// The second click is asserted without idling, so turning a row off must take effect
			// at once.
			item.findViewById(row[0]).performClick();
			assertEquals(no, text(item, row[1]));
			assertEquals(View.INVISIBLE, item.findViewById(row[2]).getVisibility());
		}
		// 授权保留：再次打开仍显示已授权
		item.findViewById(R.id.authorize_twitter_check).performClick();
		idle();
		// A fresh activity from the same intent must show twitter on and facebook off, so the
		// choice outlives the first screen's views.
		ItemActivity again = Robolectric.buildActivity(ItemActivity.class, intent).setup().get();
		assertEquals(yes, text(again, R.id.authorize_twitter_text));
		assertEquals(no, text(again, R.id.authorize_facebook_text));
	}

	/** 应用启动，从侧边菜单进入帮助，等手册显示出来 */
	private static ReaderView openManual() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.menu_support).performClick();
		ViewGroup layout = (ViewGroup) main.findViewById(R.id.support_pdf_view);
		// The copy is made off the main thread, so this polls up to 200 times, each idling a
		// second of looper time and sleeping 30 ms of real time, and stops as soon as the
		// container has a child.
		for (int i = 0; i < 200 && layout.getChildCount() == 0; i++) {
			idle();
			Thread.sleep(30);
		}
		// One more idle before isShown, so the reader added on the last pass has been laid out.
		idle();
		assertTrue(layout.getChildAt(0).isShown());
		return (ReaderView) layout.getChildAt(0);
	}

	@Test
	public void supportManualCopiedOnceThenReusedAndShownPageByPage() throws Exception {
		openManual();
		File copy = new File(Environment.getExternalStorageDirectory(), "BBQ/support/de.pdf");
		InputStream asset = app.getAssets().open("de.pdf");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Reads the asset whole in 8 KB chunks; read returns -1 at the end of the stream.
		for (int n; (n = asset.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		assertArrayEquals(bytes.toByteArray(), Files.readAllBytes(copy.toPath()));

		// 已有的副本直接用：换成三页的文档，下次启动显示三页
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n1 0 obj <</Type /Pages /Kids [2 0 R 3 0 R 4 0 R] /Count 3>> endobj\n");
		// Page objects 2 to 4, each naming object 1 as parent; the text is written as ISO-8859-1
		// so each character is one byte.
		for (int page = 2; page <= 4; page++) {
			pdf.append(page).append(" 0 obj <</Type /Page /Parent 1 0 R>> endobj\n");
		}
		Files.write(copy.toPath(), pdf.append("%%EOF\n").toString().getBytes("ISO-8859-1"));
		// A new start does not copy the asset over the changed file: the reader has 3 pages, opens
		// at index 0 and labels it "1 / 3".
		ReaderView reader = openManual();
		assertEquals(3, reader.getAdapter().getCount());
		assertEquals(0, reader.getCurrentItem());
		assertEquals("1 / 3", ((TextView) reader.getChildAt(0)).getText().toString());
	}

	/** 复制完成前已离开，或副本打不开：不显示手册，应用照常 */
	@Test
	public void leftScreenOrBrokenCopyShowsNoManual() throws Exception {
		// The paused executor holds AsyncTask work until runAll, so the copy started at launch
		// runs only after the activity below is destroyed.
		PausedExecutorService copier = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(copier);
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		copier.runAll();
		idle();
		File copy = new File(Environment.getExternalStorageDirectory(), "BBQ/support/de.pdf");
		assertTrue(copy.exists());

		// Non-PDF bytes replace the copy; the second runAll runs whatever work opening the support
		// screen queued, and the container must stay empty.
		Files.write(copy.toPath(), "broken".getBytes());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.menu_support).performClick();
		copier.runAll();
		idle();
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.support_pdf_view)).getChildCount());
	}
}
