package com.evsavo.project;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsavo.project.host.Ringtones;
import com.evsavo.project.ui.ItemActivity;
import com.evsavo.project.ui.MainActivity;
import com.evsavo.project.ui.fragment.HomeFragment;
import com.evsavo.project.ui.fragment.MenuFragment;
import com.evsavo.project.ui.fragment.SetFragment;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.SPUtils;
import com.ezonwatch.android4g2.widget.wheel.WheelView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** The app started as the host starts it, and the user's steps the settings tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
	protected ActivityController<MainActivity> main;
	protected MainActivity app;

	/** A new process: RunningPool's singleton goes with the old one; the phone has three ringtones. */
	@Before
	public void freshProcess() throws Exception {
		Field instance = RunningPool.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Ringtones.install("Argon", "Beep", "Chime");
	}

	protected static void pref(String key, Object value) {
		SPUtils.setEntryPreference(RuntimeEnvironment.getApplication(), key, value);
	}

	protected MainActivity start() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		app = main.get();
		// initRingtone queries the media store off the main thread
		waitUntil(2000, () -> RunningPool.getInstance().getRingInfo(app) != null);
		return app;
	}

	protected static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Lets real time pass for the app's java.util.Timer threads, idling the main looper in turns. */
	protected static boolean waitUntil(long ms, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + ms;
		do {
			idle(10);
			if (done.call())
				return true;
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	/** The next activity of this kind the app started (others, like the permission request, are passed over). */
	protected static Intent startedIntent(Class<?> type) {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName()))
				return intent;
		return null;
	}

	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T fragment(Class<T> type) {
		for (Fragment f : app.getSupportFragmentManager().getFragments())
			if (type.isInstance(f))
				return (T) f;
		return null;
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected View home() {
		return fragment(HomeFragment.class).getView();
	}

	/** Opens the side menu from the action bar icon and taps an entry. */
	protected void menu(int entryId) {
		home().findViewById(R.id.action_left_layout).performClick();
		idle(300);
		fragment(MenuFragment.class).getView().findViewById(entryId).performClick();
		idle(300);
	}

	/** Settings, then a row; builds the screen the app asks for. */
	protected ActivityController<ItemActivity> openItem(int rowId) {
		menu(R.id.menu_set);
		fragment(SetFragment.class).getView().findViewById(rowId).performClick();
		Intent intent = startedIntent(ItemActivity.class);
		main.pause().stop();
		ActivityController<ItemActivity> item = Robolectric.buildActivity(ItemActivity.class, intent).setup();
		idle(100);
		return item;
	}

	/** Back from an item screen to the main one. */
	protected void leave(ActivityController<ItemActivity> item) {
		item.get().onBackPressed();
		item.pause().stop().destroy();
		main.restart().start().resume();
		idle(100);
	}

	/** The home title's pop-up: Record, Temperature or Time. */
	protected void mode(int popId) {
		((View) home().findViewById(R.id.main_middle_text).getParent()).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(popId).performClick();
		idle(100);
	}

	/** Drags a wheel by whole rows (it shows three): positive moves to later items. */
	protected static void drag(WheelView wheel, int items) {
		float row = wheel.getHeight() / 3f, x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, x, y - items * row * i / 10, 0));
		// a rest before lifting: no fling
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x, y - items * row, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 610, MotionEvent.ACTION_UP, x, y - items * row, 0));
		idle(1000);
	}
}
