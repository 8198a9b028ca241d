/*
 * Checks the settings screen and the RunningPool values behind it. It covers the °C/°F toggle and
 * its survival across a fresh process, the three-digit temperature wheels and their clamps, and
 * the hour, minute and second countdown wheels. wheels() opens an item screen from a settings row
 * and stores the views it names, so current() and drag() on the wheels array work only after it.
 * kept() reads the stored target temperature, which stays in °C even while the wheels show °F.
 */
package com.evsavo.project;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.evsavo.project.ui.ItemActivity;
import com.evsavo.project.ui.fragment.SetFragment;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.SPUtils;
import com.ezonwatch.android4g2.widget.wheel.WheelView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** The unit, the target temperature wheels and their clamps, the countdown length wheels. */
public class SettingsTest extends AppRun {

	private WheelView[] wheels;

	private ActivityController<ItemActivity> wheels(int row, int... ids) {
		ActivityController<ItemActivity> item = openItem(row);
		wheels = new WheelView[ids.length];
		for (int i = 0; i < ids.length; i++)
			wheels[i] = (WheelView) item.get().findViewById(ids[i]);
		return item;
	}

	private List<Integer> current() {
		// Reads only the first three wheels, matching the three ids every test passes.
		return Arrays.asList(wheels[0].getCurrentItem(), wheels[1].getCurrentItem(), wheels[2].getCurrentItem());
	}

	private int kept() {
		return SPUtils.getIntPreference(app, "KEY_CUR_TEMPERATURE", 0);
	}

	private String setText(int id) {
		return text(fragment(SetFragment.class).getView(), id);
	}

	@Test
	public void unitToggleConvertsLabelsAndIsKept() throws Exception {
		start();
		menu(R.id.menu_set);
		assertEquals("50°C", setText(R.id.set_temperature_text));
		fragment(SetFragment.class).getView().findViewById(R.id.set_unit_f).performClick();
		idle(100);
		// 50°C is 122°F, and home converts too: 76°C is 168.8°F and shows as 168°F, so the
		// fraction is dropped.
		assertEquals("122°F", setText(R.id.set_temperature_text));
		assertEquals("°F", text(home(), R.id.tv_curr_unit));
		assertEquals("168°F", text(home(), R.id.main_record_params));

		// The unit must survive a fresh process.
		main.pause().stop().destroy();
		freshProcess();
		start();
		assertEquals("°F", text(home(), R.id.tv_curr_unit));
		menu(R.id.menu_set);
		assertEquals("122°F", setText(R.id.set_temperature_text));
		fragment(SetFragment.class).getView().findViewById(R.id.set_unit_c).performClick();
		idle(100);
		assertEquals("50°C", setText(R.id.set_temperature_text));
		assertEquals("76°C", text(home(), R.id.main_record_params));
	}

	@Test
	public void temperatureWheelsClampInCelsius() throws Exception {
		start();
		ActivityController<ItemActivity> item = wheels(R.id.set_temperature_item, R.id.wheel_view_hundred, R.id.wheel_view_ten, R.id.wheel_view_one);
		assertEquals("°C", text(item.get().getWindow().getDecorView(), R.id.tem_unit_text));
		// The hundreds wheel holds a minus item before the digits, so its index is the digit plus
		// one: 1,5,0 reads 050, that is 50.
		assertEquals(Arrays.asList(1, 5, 0), current());
		drag(wheels[2], 5);
		assertEquals(55, kept());
		// 355 is pulled back to 300; the tens and ones shrink to a single 0
		drag(wheels[0], 3);
		assertEquals(300, kept());
		assertEquals(Arrays.asList(4, 0, 0), current());
		// At 300 the tens wheel holds only 0, so dragging it changes nothing.
		drag(wheels[1], 5);
		assertEquals(Arrays.asList(4, 0, 0), current());
		// "-00" is 0 and gives the digits back; -90 is pulled up to -25
		drag(wheels[0], -4);
		assertEquals(0, kept());
		drag(wheels[1], 9);
		assertEquals(-25, kept());
		assertEquals(Arrays.asList(0, 2, 5), current());

		leave(item);
		assertEquals("-25°C", setText(R.id.set_temperature_text));
		menu(R.id.menu_home);
		mode(R.id.main_pop_temperature);
		assertEquals("-25°C", text(home(), R.id.main_record_params));
	}

	@Test
	public void temperatureWheelsClampInFahrenheit() throws Exception {
		pref("KEY_TEMPERATURE_UNIT", "F");
		start();
		ActivityController<ItemActivity> item = wheels(R.id.set_temperature_item, R.id.wheel_view_hundred, R.id.wheel_view_ten, R.id.wheel_view_one);
		assertEquals("°F", text(item.get().getWindow().getDecorView(), R.id.tem_unit_text));
		// 2,2,2 reads 122°F, the default 50°C; below, 6,7,2 is 572 and 0,1,3 is -13.
		assertEquals(Arrays.asList(2, 2, 2), current());
		// 622 °F is pulled back to 572 °F, kept as 300 °C
		drag(wheels[0], 5);
		assertEquals(Arrays.asList(6, 7, 2), current());
		assertEquals(300, kept());
		// -72 °F is pulled up to -13 °F, kept as -25 °C
		drag(wheels[0], -6);
		assertEquals(Arrays.asList(0, 1, 3), current());
		assertEquals(-25, kept());
		leave(item);
		assertEquals("-13°F", setText(R.id.set_temperature_text));
	}

	@Test
	public void countdownLengthWheelsKeepHms() throws Exception {
		start();
		ActivityController<ItemActivity> item = wheels(R.id.set_timing_item, R.id.wheel_view_hour, R.id.wheel_view_minute, R.id.wheel_view_second);
		// 0,2,0 is the default two minutes, matching the 120 seconds checked elsewhere.
		assertEquals(Arrays.asList(0, 2, 0), current());
		drag(wheels[0], 1);
		drag(wheels[1], 3);
		drag(wheels[2], 30);
		assertEquals("1,5,30", SPUtils.getStringPreference(app, "KEY_CUR_TIME_V2", ""));
		// 1 h 5 min 30 s gives 3600 + 300 + 30 = 3930 seconds.
		assertEquals(3930, RunningPool.getInstance().getTimeToSecond(app));
		leave(item);
		assertEquals("01" + app.getString(R.string.set_time_hour) + " 05" + app.getString(R.string.set_time_minute) + " 30"
				+ app.getString(R.string.set_time_second), setText(R.id.set_timing_text));
		menu(R.id.menu_home);
		mode(R.id.main_pop_time);
		assertEquals("01" + app.getString(R.string.main_pop_time_unit_hr) + "05" + app.getString(R.string.main_pop_time_unit_min) + " 30"
				+ app.getString(R.string.main_pop_time_unit_sec), text(home(), R.id.main_record_params));
	}

	@Test
	public void poolTimeAndTemperatureRules() throws Exception {
		start();
		RunningPool pool = RunningPool.getInstance();
		assertEquals("C", pool.getTemUnix(app));
		assertEquals(50, pool.getTemperature(app));
		assertEquals(120, pool.getTimeToSecond(app));
		pool.setTime(app, "1,20,30");
		// 3600 + 1200 + 30 = 4830 seconds.
		assertEquals(4830, pool.getTimeToSecond(app));
		// only the stored copy is capped at 300
		pool.setTemperature(app, 400);
		assertEquals(400, pool.getTemperature(app));
		assertEquals(300, kept());
		pool.setTemUnix(app, "F");

		freshProcess();
		pool = RunningPool.getInstance();
		// After a fresh process the pool reloads 300 from storage, not the 400 it held in memory.
		assertEquals(300, pool.getTemperature(app));
		assertEquals("F", pool.getTemUnix(app));
		assertEquals(4830, pool.getTimeToSecond(app));
	}
}
