/*
 * Robolectric tests, built on the AppRun helpers, that drive the home countdown into
 * TaskCompletedActivity and check which ringtone the alert plays. Each test seeds preferences
 * before start(), so the countdown length and the stored ringtone are fixed. Ringtones.playing()
 * reports what is sounding. countdownToAlert is shared: it starts Time mode, waits for the app's
 * start intent and builds the alert activity from that intent.
 */
package com.evsavo.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evsavo.project.host.Ringtones;
import com.evsavo.project.ui.ItemActivity;
import com.evsavo.project.ui.TaskCompletedActivity;
import com.evsavo.project.ui.fragment.SetFragment;
import com.evsavo.project.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The countdown to the alert screen, and the alert sound. */
public class AlertTest extends AppRun {

	/**
	 * Assigned inside the waitUntil lambda, which cannot assign a local variable, then handed to
	 * the alert activity.
	 */
	private Intent alert;

	/** Home in Time mode, Start, and the alert screen the app opens at zero. */
	private ActivityController<TaskCompletedActivity> countdownToAlert() throws Exception {
		mode(R.id.main_pop_time);
		home().findViewById(R.id.main_start_time_btn).performClick();
		assertEquals(app.getString(R.string.main_stop_time_text), text(home(), R.id.main_start_time_btn));
		// The wait has to outlast the seeded countdown of one or two seconds before the app starts
		// TaskCompletedActivity.
		assertTrue(waitUntil(5000, () -> (alert = startedIntent(TaskCompletedActivity.class)) != null));
		return Robolectric.buildActivity(TaskCompletedActivity.class, alert).setup();
	}

	@Test
	public void countdownOpensTheAlertAndResetsOnDismissal() throws Exception {
		// The seeded value 0,0,2 is expected to show as 00 min 02 sec, as the next assertions
		// check.
		pref("KEY_CUR_TIME_V2", "0,0,2");
		start();
		mode(R.id.main_pop_time);
		String left = app.getString(R.string.main_curr_rever_time_format, "00", "02");
		assertEquals("00" + app.getString(R.string.main_pop_time_unit_min) + " 02" + app.getString(R.string.main_pop_time_unit_sec),
				text(home(), R.id.main_record_params));
		assertEquals(left, text(home(), R.id.main_cur_time));

		ActivityController<TaskCompletedActivity> done = countdownToAlert();
		assertEquals(app.getString(R.string.main_time_taskcompleted), text(done.get().getWindow().getDecorView(), R.id.show_text));
		// No ringtone was stored, and the alert plays Argon, the first installed one.
		assertEquals("Argon", Ringtones.playing());

		done.get().findViewById(R.id.layout_task_done).performClick();
		idle(100);
		assertTrue(done.get().isFinishing());
		assertNull(Ringtones.playing());
		assertEquals(app.getString(R.string.main_start_time_text), text(home(), R.id.main_start_time_btn));
		// After dismissal the countdown shows its full seeded time again rather than zero.
		assertEquals(left, text(home(), R.id.main_cur_time));
	}

	@Test
	public void chosenSoundIsKeptShownAndPlayedByTheAlert() throws Exception {
		pref("KEY_CUR_TIME_V2", "0,0,1");
		start();
		ActivityController<ItemActivity> ring = openItem(R.id.set_ring_item);
		ListView list = (ListView) ring.get().findViewById(R.id.ring_list);
		assertEquals(3, list.getCount());
		assertEquals("Beep", list.getItemAtPosition(1));
		// Row 0 is checked although nothing was stored, matching the Argon default the alert uses.
		assertEquals(0, list.getCheckedItemPosition());

		shadowOf(list).performItemClick(2);
		assertEquals(2, list.getCheckedItemPosition());
		assertEquals("Chime", Ringtones.playing());
		// The stored value begins with id and title separated by commas; Chime, the third
		// installed ringtone, has id 3.
		assertTrue(SPUtils.getStringPreference(app, "KEY_CURRENT_RING_ID", "").startsWith("3,Chime,"));
		leave(ring);
		assertNull(Ringtones.playing());
		// The settings screen shows the new choice after the ringtone screen is left.
		assertEquals("Chime", text(fragment(SetFragment.class).getView(), R.id.set_ring_text));

		menu(R.id.menu_home);
		countdownToAlert();
		assertEquals("Chime", Ringtones.playing());
	}

	@Test
	public void keptSoundWhoseTitleHasACommaIsShownAndPlayed() throws Exception {
		// The title itself holds a comma, so reading this value must take the id first and the
		// path last, with everything between as the title.
		pref("KEY_CURRENT_RING_ID", "2,Beep, twice,/system/media/audio/ringtones/Beep.ogg");
		pref("KEY_CUR_TIME_V2", "0,0,1");
		start();
		menu(R.id.menu_set);
		assertEquals("Beep, twice", text(fragment(SetFragment.class).getView(), R.id.set_ring_text));
		menu(R.id.menu_home);
		countdownToAlert();
		// Playback is expected to report Beep, not the stored title "Beep, twice".
		assertEquals("Beep", Ringtones.playing());
	}
}
