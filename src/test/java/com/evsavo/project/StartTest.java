/*
 * Runs the app's start once through AppRun, then reads back what it left in shared preferences, on
 * the home screen, in the RunningPool ringtone choice and in Robolectric's record of permission
 * requests.
 */
package com.evsavo.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.evsavo.project.utils.RunningPool;

import org.junit.Test;

/** The app's start seeds the built-in records, shows the first one and picks a ringtone. */
public class StartTest extends AppRun {

	@Test
	public void startSeedsRecordsShowsFirstAndPicksFirstRingtone() throws Exception {
		start();
		String records = app.getSharedPreferences("BBQ_PREFERENCE_V12", 0).getString("KEY_RECORD", "");
		assertTrue(records.startsWith("DEFAULT_SYS_BEEF@1@2006#-#76"));
		// Split on ∮, the stored string must give seven entries, so adding or removing a built-in
		// record breaks this check.
		assertEquals(7, records.split("∮").length);
		assertEquals("Record", text(home(), R.id.main_middle_text));
		assertEquals("Beef\nWell done", text(home(), R.id.main_record_name_text));
		assertEquals("76°C", text(home(), R.id.main_record_params));
		assertEquals("Argon", RunningPool.getInstance().getRingInfo(app).getName());
		assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(app).getLastRequestedPermission().requestedPermissions[0]);
	}
}
